/*
 * Builds and sends the review-related API requests, and turns their JSON replies into model
 * objects for the UI layer. Each request method fills an ApiWrapper or an ORAPIPostTask with
 * parameters, starts the task, and returns it; the reply arrives later through the
 * ORAPITaskCallback, where the caller is expected to pass the body to the matching parser below.
 * The parsers walk a fixed Root → Data (or Root → System) envelope and return null when parsing
 * throws. A small static cache of rate-up replies, keyed by review id and tied to one POI id at a
 * time, lets a reloaded review list keep the user's likes. Text helpers strip markup and emoticon
 * codes for display and for length checks.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.RatingUpResponse;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.api.response.SubmitResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPIPostTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.WriteReviewCode;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewManager {
	
	/**
	 * These three lists are the only instance state; every other field and method in the class is
	 * static, so getInstance matters only for sharing these lists.
	 */
	public List<String> userRecommendList = new ArrayList<String>();
	public List<String> selectedRecommendList = new ArrayList<String>();
	public List<String> recommendList = new ArrayList<String>();
	
	private static ReviewManager manager;

	/**
	 * Lazily creates one shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static ReviewManager getInstance(){
		if (manager == null){
			manager = new ReviewManager();
		}
		return manager;
	}
	/**
	 * Requests one page of the latest reviews, 20 per page, filtered by review type, smile and
	 * member type; the returned task can be kept by the caller, and the reply goes to callback.
	 */
	public static ORAPITask getLatestReviewList(Context context, String reviewtype, String smile, String membertype, int page, boolean callFromSr1, boolean showDialog, ORAPITaskCallback callback){
		ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
		wrapper.addParam("method", "or.review.getlist");
		wrapper.addParam("per_page", 20);		
		wrapper.addParam("page", page);
		wrapper.addParam("body_type_id", "1");
		wrapper.addParam("reviewtype", reviewtype);
		wrapper.addParam("smile", smile);
		wrapper.addParam("membertype", membertype);

        // The lang parameter is only added when the stored region preference is "0": it is sent
        // empty when the stored language is "1" and "en" for any other language value.
        if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
            wrapper.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage").equals("1") ? "" : "en");
        }
		// Keep api_sig as the last parameter added; every request method here adds it only after
		// all other parameters are in place.
		wrapper.addParam("api_sig", wrapper.getSign());
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showDialog, context);
		task.execute(wrapper.getApiUrl());
		return task;
	}
	
	/**
	 * Fetches one page (20 per page) of reviews for a single POI; the reply can be read with
	 * getReviewListFromJSONString and getReviewListTotalCount.
	 */
	public static ORAPITask getReviewList(Context context, String poi_id, int page, boolean callFromSr1, boolean showDialog, ORAPITaskCallback callback){
		ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
		wrapper.addParam("method", "or.poi.getreview");
		wrapper.addParam("per_page", 20);		
		wrapper.addParam("page", page);
		wrapper.addParam("body_type_id", "1");
		wrapper.addParam("poi_id", poi_id);
		wrapper.addParam("api_sig", wrapper.getSign());
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showDialog, context);
		task.execute(wrapper.getApiUrl());
		return task;
	}
	
	/**
	 * Fetches one review by id; its reply is meant for getReviewDetailFromJsonString.
	 */
	public static ORAPITask getReviewDetailWithReviewId(Context context, String review_id, boolean showDialog, ORAPITaskCallback callback){
		ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
		wrapper.addParam("method", "or.review.getdetail");
		wrapper.addParam("body_type_id", "1");
		wrapper.addParam("review_id", review_id);
		wrapper.addParam("api_sig", wrapper.getSign());
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showDialog, context);
		task.execute(wrapper.getApiUrl());
		return task;
	}	
	
	/**
	 * Sends a rate-up for a review using the stored user token; the reply is read by
	 * getReviewRatingUpResponseFromJsonString and can then be stored with addRateUpItem.
	 */
	public static ORAPITask rateUpReviewWithReviewId(Context context, String review_id, boolean showDialog, ORAPITaskCallback callback){
		ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
		wrapper.addParam("method", "or.review.doratingup");
		wrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);
		wrapper.addParam("review_id", review_id);
		wrapper.addParam("api_sig", wrapper.getSign());
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showDialog, context);
		task.execute(wrapper.getApiUrl());
		return task;
	}	
	
	/**
	 * Fetches the code tables used by the write-review form; the reply is read by
	 * getWriteReviewCodeListFromJsonString.
	 */
	public static ORAPITask getWriteReviewCodeList(Context context, boolean showDialog, ORAPITaskCallback callback){
		ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
		wrapper.addParam("method", "or.code.getwritereview");
		wrapper.addParam("api_sig", wrapper.getSign());
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showDialog, context);
		task.execute(wrapper.getApiUrl());
		return task;
	}	
	
	/**
	 * Posts a review or a draft as a multipart POST with at most one photo per call. The score
	 * string and the photo fields are optional parts of the body, and pendingId is sent back as
	 * review_pending_id.
	 */
	public static ORAPITask submitReview(
			Context context
			, String aPoiId
			, String aReviewTitle
			, String aDiningMethod
			, String aWaitTime
			, String aReviewBody
			, int aPhotoCount
			, UploadPhotoItem aPhoto
			, String aScoreList
			, String aRecDishList
			, String aVisitDate
			, String aSpending
			, String aMealType
			, String aDiningOffer
			, String aDiningOfferStr
			, String aCelebrating
			, boolean isDraft
			, String pendingId
			, int photo_seq_num
			, boolean showDialog, ORAPITaskCallback callback){
		// The submit endpoint URL comes from ORAPILib instead of an ApiWrapper, and the prefix
		// parameters are added straight onto the POST task.
		String api = ORAPILib.getReviewDoSubmitApiUrl();
		ORAPIPostTask task = new ORAPIPostTask(callback, showDialog, context);
		ORAPILib.addApiPrefix(task);

		task.addPostParams("method","or.review.dosubmit");
		task.addPostParams("auth_token",SettingManager.getStringFromPreference("NorviTixUserToken"));
		task.addPostParams("poi_id",aPoiId);
		task.addPostParams("title",aReviewTitle);
		task.addPostParams("waiting_time",aWaitTime);
		task.addPostParams("dining_method_id",aDiningMethod);
		task.addPostParams("body",aReviewBody);
		task.addPostParams("is_draft",(isDraft ? "1" : "0"));

		// Scores arrive as one comma-separated string of six values: smile, then score1 to score5.
		// Java's split drops trailing empty parts, so "5,4,,,," gives only two elements and no
		// score field, not even no_score, is sent.
		String[] scoreArray = aScoreList.split(",");
		if(scoreArray.length == 6){
			// An empty first value marks a review without scores. For example, ",1,2,3,4,5" splits
			// into six parts with an empty first part, so only no_score=1 is sent. "3,4,5,4,3,2"
			// sends no_score=0, score_smile=3, score1=4 and so on.
			if (StringUtil.isStringEmpty(scoreArray[0])){
				task.addPostParams("no_score", "1");
			} else {
				task.addPostParams("no_score", "0");
				task.addPostParams("score_smile",scoreArray[0]);
				task.addPostParams("score1",scoreArray[1]);

				// score2 is not sent for dining method "3"
				if(!aDiningMethod.equals("3")){
					task.addPostParams("score2",scoreArray[2]);
				}

				task.addPostParams("score3",scoreArray[3]);
				task.addPostParams("score4",scoreArray[4]);
				task.addPostParams("score5",scoreArray[5]);
			}
		}

		task.addPostParams("tag",aRecDishList);
		task.addPostParams("meal_date",aVisitDate);
		task.addPostParams("price",aSpending);
		task.addPostParams("price_type_id",aMealType);
		task.addPostParams("dining_offers",aDiningOffer);
		task.addPostParams("dining_offer_remark",aDiningOfferStr);
		task.addPostParams("special_day_id",aCelebrating);
		task.addPostParams("tnc_agreement","1");
		// photo_count is always sent, even when it is 0 and no photo fields follow.
		task.addPostParams("photo_count", "" + aPhotoCount);

		// Any non-zero count requires aPhoto to be non-null, because its fields are read directly.
		if(aPhotoCount != 0){
			String photoPos = ""+aPhoto.photoPos;
			String photoType = ""+aPhoto.type.getNumericType();
			String photoRate = ""+aPhoto.rating.getNumericType();
			String photoCaption = aPhoto.caption;
			String photoFoodName = aPhoto.foodName;
			// A caption still equal to the form's placeholder resource string counts as no caption
			// and is sent as an empty string.
			if(aPhoto.caption.equals(NorvitixApp.getContext().getResources().getString(R.string.txt_review_add_photoopt_caption))){
					photoCaption = "";
			}
			task.addPostParams("photo_pos",photoPos);
			task.addPostFiles("image", aPhoto.ImagePath());
			task.addPostParams("dish_name",photoFoodName);
			task.addPostParams("photo_caption",photoCaption);
			task.addPostParams("photo_type_id",photoType);
			task.addPostParams("photo_rating_id",photoRate);
		}

		task.addPostParams("review_pending_id",pendingId);
		task.execute(api);
		return task;
    }	
	
	/**
	 * Turns a review-list reply into ReviewDetail objects, one per element of
	 * Root.Data.Reviews.Review. It returns an empty list when Data or the Review array is absent.
	 * It returns null when the body is not valid JSON or any step throws, for example a non-object
	 * entry in the array.
	 */
	public static List<ReviewDetail> getReviewListFromJSONString(String jsonStr){
		ReviewDetail aItem;
		List<ReviewDetail> itemList = new ArrayList<ReviewDetail>();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			JSONObject root = JSONUtil.getJSONObject(jsonObject, "Root");
			if(root != null) {
				JSONObject data = JSONUtil.getJSONObjectNoException(root, "Data");
				if(data != null) {
					JSONObject reviews = JSONUtil.getJSONObjectNoException(data, "Reviews");
					JSONArray reviewArray = JSONUtil.getJSONArrayNoException(reviews, "Review");
					if(reviewArray != null){
						for(int i = 0; i < reviewArray.length(); i++) {
							JSONObject aDict = reviewArray.optJSONObject(i);
							aItem = new ReviewDetail();
							aItem.reviewId = aDict.optString("Id");
							aItem.reviewTitle = aDict.optString("Title");
							aItem.reviewBody = aDict.optString("Body");
							// The submit-time key is chosen by LanguageUtil.localizedContent
							// between "SubmitTime" and "SubmitTimeLang2".
							aItem.reviewSubmitTime = aDict.optString(LanguageUtil.localizedContent("SubmitTime", "SubmitTimeLang2"));
							
							aItem.editorChoice = aDict.optString("EditorChoice");
							aItem.isTastingEvent = aDict.optString("IsTastingEvent");
							aItem.scoreSmile = aDict.optString("ScoreSmile");
							aItem.ratingUpCount = aDict.optString("RatingUpCount");
							aItem.otherInfo = aDict.optString("OtherInfo");
							
							aItem.poiId = aDict.optString("PoiId");
							aItem.poiName = aDict.optString("PoiName");
							aItem.poiDistrict = aDict.optString("PoiDistrict");
							
							// The author sits in a nested Users.User object; when it is missing,
							// the user fields keep whatever ReviewDetail starts with.
							JSONObject users = JSONUtil.getJSONObjectNoException(aDict, "Users");
							JSONObject user = JSONUtil.getJSONObjectNoException(users, "User");
							
							if(user != null) {
								aItem.userId = user.optString("Id");
								aItem.userName = user.optString("UserName");
								aItem.userNameLang2 = user.optString("UserNameLang2");
								aItem.userPhotoIcon = user.optString("PhotoIcon");
								aItem.userReviewCount = user.optString("ReviewCount");
								aItem.userGrade = user.optString("UserGrade");
							}
							
							aItem.noScore = aDict.optString("NoScore");
							// The server's numbered scores map to named fields: Score1 is taste, 2
							// environment, 3 service, 4 hygiene and 5 price. submitReview posts
							// them back as score1 to score5.
							aItem.scoreTaste = aDict.optString("Score1");
							aItem.scoreEnv = aDict.optString("Score2");
							aItem.scoreService = aDict.optString("Score3");
							aItem.scoreHygiene = aDict.optString("Score4");
							aItem.scorePrice = aDict.optString("Score5");
							
							aItem.dayCategoryLang1 = aDict.optString("DayCategoryLang1");
							aItem.dayCategoryLang2 = aDict.optString("DayCategoryLang2");
							aItem.diningMethodId = aDict.optString("DiningMethod");
							aItem.diningMethodLang1 = aDict.optString("DiningMethodLang1");
							aItem.diningMethodLang2 = aDict.optString("DiningMethodLang2");
							aItem.waitTime = aDict.optString("WaitTime");
							aItem.mealDate = aDict.optString("MealDate");
							aItem.diningOfferLang1 = aDict.optString("DiningOffersLang1");
							aItem.diningOfferLang2 = aDict.optString("DiningOffersLang2");
							aItem.price = aDict.optString("Price");
							aItem.priceDesc = aDict.optString("PriceDescription");							
							
							JSONObject priceTypes = JSONUtil.getJSONObjectNoException(aDict, "PriceTypes");
							JSONObject priceType = JSONUtil.getJSONObjectNoException(priceTypes, "PriceType");
							if(priceType != null){
								aItem.priceTypeLang1 = priceType.optString("NameLang1");
								aItem.priceTypeLang2 = priceType.optString("NameLang2");	
							}
							
							// Each photo entry is converted by uploadPhotoItemFromJsonObject and
							// appended to the item's existing photoArray.
							JSONObject photos = JSONUtil.getJSONObjectNoException(aDict, "Photos");
							if(photos!=null) {
								JSONArray photoArray = JSONUtil.getJSONArrayNoException(photos, "Photo");
								if(photoArray != null) {
									for(int j = 0; j < photoArray.length(); j++) {
										JSONObject photoDict = photoArray.optJSONObject(j);
										UploadPhotoItem item = uploadPhotoItemFromJsonObject(photoDict);
										aItem.photoArray.add(item);
									}	
								}								
							}	
							
							JSONObject tagsObject = JSONUtil.getJSONObjectNoException(aDict, "Tags");
							if(tagsObject!=null) {
								aItem.feature = tagsObject.optString("Tag");
							}		
							
							itemList.add(aItem);
						}
					}				
				}
			}
			return itemList;
		} 
		catch (JSONException e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
			return null;
		}		
		
		return null;
	}	
	
	/**
	 * Reads Root.Data.Reviews.total as a string. org.json's optString returns "" for a missing
	 * key, so a reply without total yields "" rather than null. Null comes back only when a level
	 * is missing or parsing fails.
	 */
	public static String getReviewListTotalCount(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			JSONObject root = JSONUtil.getJSONObject(jsonObject, "Root");
			if(root != null) {
				JSONObject data = JSONUtil.getJSONObjectNoException(root, "Data");
				if(data != null) {
					JSONObject reviews = JSONUtil.getJSONObjectNoException(data, "Reviews");
					if(reviews != null){
						String total = reviews.optString("total");
						if(total != null){
							return total;
						}
					}				
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
			return null;
		}

		return null;
	}	
	
	/**
	 * Parses a single-review reply. Once Root.Data exists, a ReviewDetail is always returned, left
	 * unfilled when Reviews.Review is absent. Null is returned only when Root or Data is missing
	 * or parsing throws.
	 */
	public static ReviewDetail getReviewDetailFromJsonString(String jsonStr){
		ReviewDetail aItem;
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			JSONObject root = JSONUtil.getJSONObject(jsonObject, "Root");
			if(root != null) {
				JSONObject data = JSONUtil.getJSONObjectNoException(root, "Data");
				if(data != null) {
					aItem = new ReviewDetail();					
					
					JSONObject reviews = JSONUtil.getJSONObjectNoException(data, "Reviews");
					JSONObject aDict = JSONUtil.getJSONObjectNoException(reviews, "Review");
					
					if(aDict != null){
						aItem.reviewId = aDict.optString("Id");
						aItem.reviewTitle = aDict.optString("Title");						
						aItem.reviewBody = aDict.optString("Body");
						aItem.reviewSubmitTime = aDict.optString(LanguageUtil.localizedContent("SubmitTime", "SubmitTimeLang2"));
						
						aItem.editorChoice = aDict.optString("EditorChoice");
						aItem.isTastingEvent = aDict.optString("IsTastingEvent");
						aItem.scoreSmile = aDict.optString("ScoreSmile");
						aItem.ratingUpCount = aDict.optString("RatingUpCount");
						aItem.otherInfo = aDict.optString("OtherInfo");
						
						// Unlike the list reply, the detail reply carries the POI as an array;
						// only its first element is read, and the name key is picked by the
						// current language.
						JSONArray poiJsonArray = aDict.optJSONArray("Poi");
						if(poiJsonArray != null && poiJsonArray.length() > 0) {
							JSONObject poiJsonObject = poiJsonArray.optJSONObject(0);
							if(poiJsonObject != null) {
								aItem.poiId = poiJsonObject.optString("Id");
								aItem.poiName = poiJsonObject.optString(LanguageUtil.localizedContent("NameLang1", "NameLang2"));								
							}
						}
						
						JSONObject users = JSONUtil.getJSONObjectNoException(aDict, "Users");
						JSONObject user = JSONUtil.getJSONObjectNoException(users, "User");						
						if(user != null) {
							aItem.userId = user.optString("Id");
							aItem.userName = user.optString("UserName");
							aItem.userNameLang2 = user.optString("UserNameLang2");
							aItem.userPhotoIcon = user.optString("PhotoIcon");
							aItem.userReviewCount = user.optString("ReviewCount");
							aItem.userGrade = user.optString("UserGrade");							
						}	
						
						aItem.noScore = aDict.optString("NoScore");
						aItem.scoreTaste = aDict.optString("Score1");
						aItem.scoreEnv = aDict.optString("Score2");
						aItem.scoreService = aDict.optString("Score3");
						aItem.scoreHygiene = aDict.optString("Score4");
						aItem.scorePrice = aDict.optString("Score5");
						
						aItem.dayCategoryLang1 = aDict.optString("DayCategoryLang1");
						aItem.dayCategoryLang2 = aDict.optString("DayCategoryLang2");
						aItem.diningMethodId = aDict.optString("DiningMethod");
						aItem.diningMethodLang1 = aDict.optString("DiningMethodLang1");
						aItem.diningMethodLang2 = aDict.optString("DiningMethodLang2");
						aItem.waitTime = aDict.optString("WaitTime");
						aItem.mealDate = aDict.optString("MealDate");
						aItem.diningOfferLang1 = aDict.optString("DiningOffersLang1");
						aItem.diningOfferLang2 = aDict.optString("DiningOffersLang2");
						aItem.price = aDict.optString("Price");
						aItem.priceDesc = aDict.optString("PriceDescription");						
						
						JSONObject priceTypes = JSONUtil.getJSONObjectNoException(aDict, "PriceTypes");
						JSONObject priceType = JSONUtil.getJSONObjectNoException(priceTypes, "PriceType");
						if(priceType != null){
							aItem.priceTypeLang1 = priceType.optString("NameLang1");
							aItem.priceTypeLang2 = priceType.optString("NameLang2");	
						}
						
						JSONObject photos = JSONUtil.getJSONObjectNoException(aDict, "Photos");
						if(photos!=null) {
							JSONArray photoArray = JSONUtil.getJSONArrayNoException(photos, "Photo");
							if(photoArray != null) {
								for(int j = 0; j < photoArray.length(); j++) {
									JSONObject photoDict = photoArray.optJSONObject(j);
									UploadPhotoItem item = uploadPhotoItemFromJsonObject(photoDict);
									aItem.photoArray.add(item);
								}	
							}								
						}	
						
						JSONObject tagsObject = JSONUtil.getJSONObjectNoException(aDict, "Tags");
						if(tagsObject!=null) {
							aItem.feature = tagsObject.optString("Tag");
						}		
					}
					return aItem;
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
			return null;
		}	
		
		return null;
	}	
	
	/**
	 * Builds a RatingUpResponse from Root.Data.Review, Root.Data.User and Root.System. A response
	 * object is returned even when Root is missing, with no fields filled. Null is returned only
	 * on a parse failure or other exception.
	 */
	public static RatingUpResponse getReviewRatingUpResponseFromJsonString(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			JSONObject root = JSONUtil.getJSONObject(jsonObject, "Root");
			RatingUpResponse response = new RatingUpResponse();
			if(root != null) {
				JSONObject data = JSONUtil.getJSONObjectNoException(root, "Data");
				if(data != null) {
					JSONObject reviews = JSONUtil.getJSONObjectNoException(data, "Review");
					
					response.reviewId = reviews.optString("Id");
					response.rateUpBefore = reviews.optString("IsRateUpBefore");
					response.rateUpSuccess = reviews.optString("RateUpSucceed");
					
					JSONObject user = JSONUtil.getJSONObjectNoException(data, "User");
					response.userId = user.optString("Id");
				}
				JSONObject system = JSONUtil.getJSONObjectNoException(root, "System");
				// Any status other than "200" is treated as an error: the first Errors.Error
				// description and id are copied when present, and an alert is shown for the
				// reply's Data object.
				response.statusId = system.optString("Status");
				
				if(!response.statusId.equals("200")){
					JSONObject errors = JSONUtil.getJSONObjectNoException(system, "Errors");
					JSONObject error = JSONUtil.getJSONObjectNoException(errors, "Error");
					
					if(error != null){
						response.errorMessage = error.optString("ErrorDescription");
						response.errorId = error.optString("Id");
					}

					SettingManager.displayAlertForApiError(data);
				}				
			}
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
			return null;
		}
		return null;
	}	
	
	/**
	 * Converts one photo JSON object into an UploadPhotoItem. An unparsable Flag becomes 0, and a
	 * flag that PhotoRating.fromInteger does not recognise falls back to PhotoRatingNoComment.
	 */
	public static UploadPhotoItem uploadPhotoItemFromJsonObject(JSONObject aDict){
		UploadPhotoItem item = new UploadPhotoItem();
		item.imagePath = aDict.optString("UrlLarge");
		item.caption = aDict.optString("Caption");
		item.foodName = aDict.optString("DishName");
		item.submitTime = aDict.optString(LanguageUtil.localizedContent("SubmitTime", "SubmitTimeLang2"));
		int flag = NumberUtil.tryParseInt(aDict.optString("Flag"), 0);
		item.rating = UploadPhotoItem.PhotoRating.fromInteger(flag);
		if(item.rating == null){
			item.rating = UploadPhotoItem.PhotoRating.PhotoRatingNoComment;
		}				
		
		// The position comes from the Tag text with "IMG" and the brackets removed. For example,
		// "[IMG3]" becomes "3", which gives photoPos 3. Text that still fails to parse gives 0.
		int photoPos = NumberUtil.tryParseInt(aDict.optString("Tag")
				.replace("IMG", "")
				.replace("[", "")
				.replace("]", "")
				,0);
		item.photoPos = photoPos;
		
		return item;
	}
	
	/**
	 * Builds the write-review option lists into a map keyed "DayCategory", "PriceType",
	 * "DiningMethod", "PhotoType" and "DiningOffer". The map is empty when Root or Data is absent,
	 * and the method returns null on a parse failure.
	 */
	public static Map<String, List<WriteReviewCode>> getWriteReviewCodeListFromJsonString(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			JSONObject root = JSONUtil.getJSONObject(jsonObject, "Root");
			Map<String, List<WriteReviewCode>> itemDict = new HashMap<String, List<WriteReviewCode>>();
			if(root != null) {
				JSONObject data = JSONUtil.getJSONObjectNoException(root, "Data");
				if(data != null) {
					JSONObject dayCate = JSONUtil.getJSONObjectNoException(data, "DayCategories");
					JSONArray dayCateArray = JSONUtil.getJSONArrayNoException(dayCate, "DayCategory");
					List<WriteReviewCode> dataCateCodeArray = getReviewCodeListFromJSONArray(dayCateArray);
					// add n/a
					WriteReviewCode naItem = new WriteReviewCode();
					if(Constants.REGION.equals("hk")){
						naItem.codeId = "";
						naItem.codeNameLang1 = "不適用";
						naItem.codeNameLang2 = "N/A";
					}
					else if(Constants.REGION.equals("sg")){
						naItem.codeId = "";
						naItem.codeNameLang1 = "N/A";
						naItem.codeNameLang2 = "N/A";
					}
					else if(Constants.REGION.equals("th")){
						naItem.codeId = "";
						naItem.codeNameLang1 = "\u0e44\u0e21\u0e48\u0e21\u0e35\u0e04\u0e27\u0e32\u0e21\u0e40\u0e2b\u0e47\u0e19";
						naItem.codeNameLang2 = "N/A";
					}
					else if(Constants.REGION.equals("id")){
						naItem.codeId = "";
						naItem.codeNameLang1 = "N/A";
						naItem.codeNameLang2 = "N/A";
					}				
					else if(Constants.REGION.equals("tw")){
						naItem.codeId = "";
						naItem.codeNameLang1 = "不適用";
						naItem.codeNameLang2 = "不適用";
					}			
					else if(Constants.REGION.equals("ph")){
						naItem.codeId = "";
						naItem.codeNameLang1 = "N/A";
						naItem.codeNameLang2 = "N/A";
					}
					else if(Constants.REGION.equals("my") || Constants.REGION.equals("in")){
						naItem.codeId = "";
						naItem.codeNameLang1 = "N/A";
						naItem.codeNameLang2 = "N/A";	
					}
					dataCateCodeArray.add(naItem);
					itemDict.put("DayCategory", dataCateCodeArray);
					JSONObject priceType = JSONUtil.getJSONObjectNoException(data, "PriceTypes");
					JSONArray priceTypeArray = JSONUtil.getJSONArrayNoException(priceType, "PriceType");
					List<WriteReviewCode> priceTypeCodeArray = getReviewCodeListFromJSONArray(priceTypeArray);
					itemDict.put("PriceType", priceTypeCodeArray);
					JSONObject diningMethod = JSONUtil.getJSONObjectNoException(data, "DiningMethods");
					JSONArray diningMethodArray = JSONUtil.getJSONArrayNoException(diningMethod, "DiningMethod");
					List<WriteReviewCode> diningMethodCodeArray = getReviewCodeListFromJSONArray(diningMethodArray);					
					itemDict.put("DiningMethod", diningMethodCodeArray);
					JSONObject photoType = JSONUtil.getJSONObjectNoException(data, "PhotoTypes");
					JSONArray photoTypeArray = JSONUtil.getJSONArrayNoException(photoType, "PhotoType");
					List<WriteReviewCode> photoTypeCodeArray = getReviewCodeListFromJSONArray(photoTypeArray);
					itemDict.put("PhotoType", photoTypeCodeArray);
					JSONObject diningOffer = JSONUtil.getJSONObjectNoException(data, "DiningOffers");
					JSONArray diningOfferArray = JSONUtil.getJSONArrayNoException(diningOffer, "DiningOffer");
					List<WriteReviewCode> diningOfferCodeArray = getReviewCodeListFromJSONArray(diningOfferArray);
					itemDict.put("DiningOffer", diningOfferCodeArray);
					
					return itemDict;
				}
			}
			return itemDict;
		} 
		catch (JSONException e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
			return null;
		}

		return null;
	}	
	
	/**
	 * Copies Id, NameLang1 and NameLang2 from each array element into a WriteReviewCode; a null
	 * array gives an empty list, never null.
	 */
	private static List<WriteReviewCode> getReviewCodeListFromJSONArray(JSONArray array){
		List<WriteReviewCode> codeArray = new ArrayList<WriteReviewCode>();
		if(array != null){
			for(int j = 0; j < array.length(); j++) {
				JSONObject codeDetail = array.optJSONObject(j);
				WriteReviewCode aItem = new WriteReviewCode();						
				aItem.codeId = codeDetail.optString("Id");
				aItem.codeNameLang1 = codeDetail.optString("NameLang1");
				aItem.codeNameLang2 = codeDetail.optString("NameLang2");
				codeArray.add(aItem);
			}
		}
		
		return codeArray;
	}
	
	/**
	 * Reads the submit reply's status. ReviewPendingId and IsReviewApproved are filled only for
	 * status "200"; submitReview sends a review_pending_id field under the same name.
	 */
	public static SubmitResponse getSubmitReviewResponseFromJsonString(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			JSONObject root = JSONUtil.getJSONObject(jsonObject, "Root");
			SubmitResponse aResponse = new SubmitResponse();
			if(root != null) {
				JSONObject system = JSONUtil.getJSONObjectNoException(root, "System");
				aResponse.statusId = system.optString("Status");
				
				JSONObject data = JSONUtil.getJSONObjectNoException(root, "Data");
				if(aResponse.statusId.equals("200")){				
					aResponse.reviewPendingId = data.optString("ReviewPendingId");
					aResponse.isReviewApproved = data.optString("IsReviewApproved");
				}
				return aResponse;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
			return null;
		}
		return null;
	}	
	
	/**
	 * Hands Root.Data.Reviews to RestaurantManager's search-result parser and returns null when
	 * any level is missing or parsing fails.
	 */
	public static SearchResult getSearchTotalFromJsonString(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			JSONObject root = JSONUtil.getJSONObject(jsonObject, "Root");
			if(root != null) {
				JSONObject data = JSONUtil.getJSONObjectNoException(root, "Data");				
				if(data != null) {
					JSONObject searchResults = JSONUtil.getJSONObjectNoException(data, "Reviews");
					if(searchResults != null){
						return RestaurantManager.getSearchResultFromJSONObject(searchResults);					
					}				
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("ReviewManager", e.toString());
			return null;
		}
		return null;
	}
	
	
	/**
	 * Strips markup for plain display: the two-character sequences backslash-r and backslash-n
	 * (not real line breaks), the bold, italic and underline tags, the two br forms, the emoticon
	 * codes, and image markers such as "[IMG:12]" with any number of digits.
	 */
	public static String removeHtmlContentInReview(String reviewContent){
		String s = reviewContent;
		s = s.replace("\\r", "");
		s = s.replace("\\n", "");
		s = s.replace("[b]", "");
		s = s.replace("[/b]", "");
		s = s.replace("[i]", "");
		s = s.replace("[/i]", "");
		s = s.replace("[u]", "");
		s = s.replace("[/u]", "");		
		
		s = s.replace("<br>", "");
		s = s.replace("<br/>", "");
		
		List<String> result = new ArrayList<String>();
		//small smile
		result.add(":chopstick:");
		result.add(":bowl:");
		result.add(":mad:");
		result.add(":D");
		result.add(":(");
		result.add(":huffy:");
		result.add(":o");
		result.add(":)");
		result.add(":P");
		
		for(String e: result) {
			s = s.replace(e, "");
		}
		
		s = s.replaceAll("\\[IMG:([\\d]+)\\]", "");
		
		return s;
	}
	
	/**
	 * Counts the characters that count toward a review's length, returning 0 for empty input. For
	 * example, "Good :) [IMG:3]\n" drops ":)", then "[IMG:3]", then the newline and spaces, which
	 * leaves "Good" and a count of 4.
	 */
	public static int countReviewText(String reviewContent){
		if(com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(reviewContent)){
			return 0;
		}
		String s = reviewContent;		
		
		List<String> result = new ArrayList<String>();
		//small smile
		result.add(":chopstick:");
		result.add(":bowl:");
		result.add(":mad:");
		result.add(":D");
		result.add(":(");
		result.add(":huffy:");
		result.add(":o");
		result.add(":)");
		result.add(":P");
		
		for(String e: result) {
			s = s.replace(e, "");
		}
		
		// Only image markers numbered 0 to 11 are removed here; a marker such as "[IMG:12]" stays
		// and its characters are counted.
		for(int i = 0; i < 12; i++){
			s = s.replace("[IMG:" + i + "]", "");
		}		
		
		s = s.replace("\n", "");
		s = s.replace(" ", "");
		s = s.replace("\r", "");
		s = s.replace(" ", "");
		
		return s.length();
	}
	
	/**
	 * poiId names the POI that the cached rate-up replies belong to; RateUpCache maps review id to
	 * the last rate-up reply for that POI.
	 */
	private static String poiId = "";
	private static HashMap<String, RatingUpResponse> RateUpCache = new HashMap<String, RatingUpResponse> ();
	
	/**
	 * Records a rate-up reply for the POI id. An empty id is stored as "-1", and switching to a
	 * different id first clears every cached reply. A null item only updates the tracked POI.
	 */
	public static void addRateUpItem(String id, RatingUpResponse item){
		if(com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(id)){
			id = "-1";
		}
		
		if(!id.equals(poiId)){
			Log.d("rate up review issue", String.format("poiId:%s id:%s", poiId, id));
			cleanRatingUpCache();
			poiId = id;
		}
		
		if(RateUpCache!=null && item != null){
			RateUpCache.put(item.reviewId, item);
		}
	}	
	
	public static void cleanRatingUpCache(){
		RateUpCache.clear();	
		Log.d("rate up review issue", "clear cache");
	}
	
	/**
	 * Applies cached rate-up replies to a freshly loaded review list for the same POI. A different
	 * id clears the cache, records the new id and returns without changing the list.
	 */
	public static void updateRateUpStatus(String id, List<ReviewDetail> detailList){
		if(null == detailList){
			return;
		}		
		
		if(com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(id)){
			id = "-1";
		}
		
		// A different POI resets the cache and leaves the list untouched
		if(!id.equals(poiId)){
			Log.d("rate up review issue", String.format("poiId:%s id:%s", poiId, id));			
			cleanRatingUpCache();
			poiId = id;
			return;
		}
		
		for(ReviewDetail detail : detailList){
			if(RateUpCache.containsKey(detail.reviewId)){
				RatingUpResponse item = RateUpCache.get(detail.reviewId);
				
				// A successful rate-up adds one to the displayed count and marks the review liked.
				// For example, "12" becomes "13", and a non-numeric count is treated as 0, which
				// gives "1". An earlier rate-up only sets liked and leaves the count as the server
				// sent it.
				if(item.rateUpSuccess.equals("1")){
					detail.ratingUpCount = String.valueOf(NumberUtil.tryParseInt(detail.ratingUpCount, 0) + 1);
					detail.liked = true;
				}
				else if(item.rateUpBefore.equals("1")){
					detail.liked = true;
				}
				Log.d("rate up review issue", String.format("update review id:%s in hash table", item.reviewId));
		    }
		} 
	}
	
	/**
	 * Gives the minimum review length for the build's region: 80 for hk, tw and cn, 200 for sg,
	 * th, id, ph, in and my, and 0 for any other region.
	 */
	public static int getWriteReviewContentMinCountByRegion(){
		int minWord = 0;
		if (Constants.REGION.equals("hk") || Constants.REGION.equals("tw") || Constants.REGION.equals("cn")) {
			minWord = 80;
		}
		else if (Constants.REGION.equals("sg")|| Constants.REGION.equals("th")|| Constants.REGION.equals("id")|| Constants.REGION.equals("ph")|| Constants.REGION.equals("in")|| Constants.REGION.equals("my")){
			minWord = 200;
		}
		else {
			minWord = 0;
		}
		return minWord;

	}
}
