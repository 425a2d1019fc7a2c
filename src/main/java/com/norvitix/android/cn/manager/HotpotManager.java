/*
 * Builds signed hotpot API requests, turns their JSON responses into list, detail and search-total
 * models, and caches code lists in local SQLite tables. The request methods fill an ApiWrapper,
 * sign it, and start an ORAPIGetTask whose callback receives the raw response; the JSON parsers
 * are then called on that text. Every parser walks a Root object, then a Data object, and returns
 * null when either is missing or parsing throws. saveHotpotCodeListFromJsonString stores code-list
 * responses in tables, and the query methods below read them back, so cached tables feed
 * getConditionString and the pickers.
 */
package com.norvitix.android.cn.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.hotpot.HotpotDetail;
import com.norvitix.android.cn.model.hotpot.UnlimitedPlanDetail;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; the one state it shares is the SQLite database reached
 * through SettingManager's helper, which the save methods write and the list methods read.
 */
public class HotpotManager {

	/**
	 * Starts an asynchronous page fetch of 20 listings and returns the running task; results
	 * arrive through aCallback, not the return value.
	 */
	public static ORAPITask getHotpotList(Context aContext, int aPage, String aCondition, boolean isCouponOnly, boolean isReservationOnly, boolean isAwardOnly, boolean aShowProgress, ORAPITaskCallback aCallback){
		ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
		aWrapper.addParam("method", "or.hotpot.getlist");
		aWrapper.addParam("per_page", 20);
		aWrapper.addParam("page", aPage);
		// An empty condition still sends the defaults, which with all blanks is just
		// "&all_you_can_eat=" (no price filter).
		if(StringUtil.isStringEmpty(aCondition)){
			aWrapper.addParams(HotpotManager.getConditionString("","","","","","","","","","")); // Default
		} else {
			aWrapper.addParams(aCondition);
		}
		// The current region decides which query parameter each of the three flags adds; a region
		// other than "0", "1" or "2" makes the flags add nothing.
		String region = SettingManager.getCurrentRegion();
		// In region "1", isCouponOnly adds is_online_booking, the filter that isReservationOnly
		// adds in region "0"; each flag's parameter is looked up per region, not per flag name.
		if(isCouponOnly){
			if(region.equals("0")){
				aWrapper.addParam("has_coupon", "1");
			}else if(region.equals("1")){
				aWrapper.addParam("is_online_booking", "1");
			}else if(region.equals("2")){
				aWrapper.addParam("condition", "openlate");
			}
		}
		if(isReservationOnly){
			if(region.equals("0")){
				aWrapper.addParam("is_online_booking", "1");
			}else if(region.equals("1")){
				// Regions "1" and "2" map more than one flag to the "condition" parameter, so
				// setting two of those flags adds "condition" twice.
				aWrapper.addParam("condition", "openlate");
			}else if(region.equals("2")){
				aWrapper.addParam("condition", "viproom");
			}
		}
		if(isAwardOnly){
			if(region.equals("0")){
				aWrapper.addParam("award", SettingManager.getAwardStatus());
			}else if(region.equals("1")){
				aWrapper.addParam("condition", "viproom");
			}else if(region.equals("2")){
				aWrapper.addParam("condition", "24hours");
			}
		}
		// getSign is called only after every other parameter has been added; keep new parameters
		// above this line.
		aWrapper.addParam("api_sig", aWrapper.getSign());
		ORAPIGetTask aTask = new ORAPIGetTask(aCallback, aShowProgress,aContext);
		aTask.execute(aWrapper.getApiUrl());
		return aTask;
	}
	
	/**
	 * Fetches one listing's detail by poi_id; parse the response text with
	 * getHotpotDetailFromJsonString.
	 */
	public static ORAPIGetTask getHotpotDetail(Context aContext, String poiId, boolean aShowProgress, ORAPITaskCallback aCallback){
		ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
		aWrapper.addParam("method", "or.hotpot.getdetail");
		aWrapper.addParam("poi_id", poiId);
		aWrapper.addParam("api_sig", aWrapper.getSign());
		ORAPIGetTask aTask = new ORAPIGetTask(aCallback, aShowProgress,aContext);
		aTask.execute(aWrapper.getApiUrl());
		return aTask;
	}
	
	/**
	 * Sends only the given method name plus signature; the response is meant for
	 * saveHotpotCodeListFromJsonString, which stores it only when its System.Check value names one
	 * of five code-list methods.
	 */
	public static ORAPIGetTask getHotpotCodeListWithMethod(Context aContext, String aMethod, boolean aShowProgress, ORAPITaskCallback aCallback){
		ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
		aWrapper.addParam("method", aMethod);
		aWrapper.addParam("api_sig", aWrapper.getSign());
		ORAPIGetTask aTask = new ORAPIGetTask(aCallback, aShowProgress,aContext);
		aTask.execute(aWrapper.getApiUrl());
		return aTask;
	}
	
	/**
	 * Builds a query fragment where each non-empty argument adds "&name=value"; every result
	 * contains all_you_can_eat, and an all-empty call gives "&all_you_can_eat=".
	 */
	public static String getConditionString(String area, String district, String cuisine, String category, String price, String min_price_range, String max_price_range, String extra, String keyword, String search_type){
		String condition = "";
		// district wins over area: district "12", area "3" gives "&district_id=12"; area is used
		// only when district is empty.
		if(!StringUtil.isStringEmpty(district)){
			condition += "&district_id="+district;
		}else if(!StringUtil.isStringEmpty(area)){
			condition += "&district_id="+area;
		}
		if(!StringUtil.isStringEmpty(cuisine)){
			condition += "&cuisine_id="+cuisine;
		}
		if(!StringUtil.isStringEmpty(category)){
			condition += "&list_category="+category;
		}
		if(!StringUtil.isStringEmpty(price)){
			condition += "&price_range_id="+price;
		}
		// With both price bounds empty, all_you_can_eat is sent blank; if either bound is set it
		// becomes 1. Example: min "100", max "" gives "&from_price=100&all_you_can_eat=1".
		if(StringUtil.isStringEmpty(min_price_range) && StringUtil.isStringEmpty(max_price_range)){
			condition += "&all_you_can_eat=";
		}else{
			if(!StringUtil.isStringEmpty(min_price_range)){
				condition += "&from_price="+min_price_range;
			}
			if(!StringUtil.isStringEmpty(max_price_range)){
				condition += "&to_price="+max_price_range;
			}
			condition += "&all_you_can_eat=1";
		}
		if(!StringUtil.isStringEmpty(keyword)){
			// Only the keyword is URL-encoded; other values are appended as given, so callers pass
			// plain ids.
			condition += "&keyword="+HttpUtil.urlEncode(keyword);
		}
		if(!StringUtil.isStringEmpty(search_type)){
			condition += "&search_type="+search_type;
		}
		// extra is tested against every cached Hotpot_Condition row, so this needs
		// saveHotpotCodeListFromJsonString to have stored that table first.
		if(!StringUtil.isStringEmpty(extra)){
			List<SearchItem> list = HotpotManager.getHotpotConditionList();
			ArrayList<String> conArr = new ArrayList<String>();
			for(Iterator<SearchItem> i = list.iterator(); i.hasNext();) {
				SearchItem item = i.next();
				// A row matches when its Id occurs anywhere in extra as a substring; no separator
				// parsing is done.
				if(StringUtil.isStringEmpty(item.itemSearchId) == false && extra.contains(item.itemSearchId)){
					// A matched row with a QueryName goes into one comma-joined condition value; a
					// row with only a ParameterName adds its own "&name=1"; rows with neither add
					// nothing.
					if(StringUtil.isStringEmpty(item.queryName) == false){
						conArr.add(item.queryName);
					}else if(StringUtil.isStringEmpty(item.parameterName) == false){
						condition += "&"+item.parameterName+"=1";
					}
				}
			}
			// Matched query names "late" and "vip" become "&condition=late,vip"; no condition
			// parameter is added when none match.
			if(conArr.size() > 0){
				String con = "";
				for(Iterator<String> i = conArr.iterator(); i.hasNext();) {
					String conditionId = i.next();
					if(con.length() > 0){
						con += ",";
					}
					con += conditionId;
				}
				condition += "&condition="+con;
			}
		}
		return condition;
	}
	
	/**
	 * Returns null when Root or Data is missing or parsing throws, but an empty list when Data
	 * exists without Listings or Listing entries.
	 */
	public static List<RestaurantListItem> getHotpotListFromJsonString(String json){
		try {
			// Throws on malformed text; the catch blocks below turn that into a null return.
			JSONObject dictionary = JSONUtil.getJSONObject(new JSONObject(json), "Root");
			if(dictionary != null){
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(dictionary, "Data");
				if(dataDict != null){
					List<RestaurantListItem> itemList = new ArrayList<RestaurantListItem>();
					
					JSONObject poisDict = JSONUtil.getJSONObjectNoException(dataDict, "Listings");
					if(poisDict != null){
						JSONArray poiList = JSONUtil.getJSONArrayNoException(poisDict, "Listing");
						if(poiList != null){
							for(int i = 0; i < poiList.length(); i++){
								// optJSONObject gives null for non-object entries, which are
								// skipped rather than stopping the loop.
								JSONObject poiDetail = poiList.optJSONObject(i);
								if(poiDetail != null){
									RestaurantListItem aItem = HotpotManager.getHotpotListItemFromJSONObject(poiDetail);
									if(aItem != null){
										itemList.add(aItem);
									}
								}
							}
						}
					}
					return itemList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Builds one HotpotDetail from Data; each section is optional, and a missing one leaves the
	 * model's defaults in place.
	 */
	public static HotpotDetail getHotpotDetailFromJsonString(String json){
		try {
			JSONObject dictionary = JSONUtil.getJSONObject(new JSONObject(json), "Root");
			if(dictionary != null){
				JSONObject hotpotData = JSONUtil.getJSONObjectNoException(dictionary, "Data");
				if(hotpotData != null){
					HotpotDetail aItem = new HotpotDetail();
					// optString returns "" for absent keys, so string fields here are empty rather
					// than null when the server omits them.
					aItem.isPremium = hotpotData.optString("IsPremium");
					
					// PremiumPhotos
					JSONObject premPhotosDict = JSONUtil.getJSONObjectNoException(hotpotData, "PremiumPhotos");
					if(premPhotosDict != null){
						JSONArray photoArr = JSONUtil.getJSONArrayNoException(premPhotosDict, "Photo");
						if(photoArr != null){
							// Only the large URL is kept for each premium photo; other photo
							// fields are not read.
							for(int i = 0; i < photoArr.length(); i++){
								JSONObject photoDict = photoArr.optJSONObject(i);
								if(photoDict != null){
									PhotoDetail aPhoto = new PhotoDetail();
									aPhoto.photoUrlLarge = photoDict.optString("UrlLarge");
									aItem.premiumPhotoArray.add(aPhoto);
								}
							}
						}
					}
					aItem.premiumArticleTitle = hotpotData.optString("PremiumArticleTitle");
					aItem.premiumArticleBody = hotpotData.optString("PremiumArticleBody");
					// Joins title and body with a newline, e.g. "Menu" and "Spicy" give
					// "Menu\nSpicy"; with no title the body alone is used.
					if(aItem.premiumArticleTitle.length() > 0){
						aItem.premiumArticle = aItem.premiumArticleTitle + "\n" + aItem.premiumArticleBody;
					}else{
						aItem.premiumArticle = aItem.premiumArticleBody;
					}
					
					// PoiDetail
					JSONObject poiDict = JSONUtil.getJSONObjectNoException(hotpotData, "Poi");
					if(poiDict != null){
						aItem.poiId = poiDict.optString("Id");
						aItem.nameLang1 = poiDict.optString("NameLang1");
						aItem.nameLang2 = poiDict.optString("NameLang2");
						aItem.addressLang1 = poiDict.optString("AddressLang1");
						aItem.addressLang2 = poiDict.optString("AddressLang2");
						
						//Phone
						String phoneStr = poiDict.optString("Phone");
						String[] phones = phoneStr.split(",");
						if(phones.length <= 1){
							phones = phoneStr.split(" / ");
						}
						if(phones.length <= 1){
							phones = phoneStr.split("/");
						}
						// Parts are not trimmed, so "1, 2" gives "1" and " 2"; an empty Phone
						// still gives one empty entry, because "".split(",") returns [""].
						aItem.phoneArray = new ArrayList<String>(Arrays.asList(phones));
						
						// District
						JSONObject disDict = JSONUtil.getJSONObjectNoException(poiDict, "Districts");
						if(disDict != null){
							JSONObject districtDict = JSONUtil.getJSONObjectNoException(disDict, "District");
							if(districtDict != null){
								aItem.districtLang1 = districtDict.optString("NameLang1");
								aItem.districtLang2 = districtDict.optString("NameLang2");
							}
						}
						
						// Coordinate
						aItem.mapZoom = NumberUtil.tryParseFloat(poiDict.optString("MapZoom"), 0);
						aItem.mapLatitude = NumberUtil.tryParseFloat(poiDict.optString("MapLatitude"), 0);
						aItem.mapLongitude = NumberUtil.tryParseFloat(poiDict.optString("MapLongitude"), 0);
						
						// Photo
						JSONObject doorPhotosDict = JSONUtil.getJSONObjectNoException(poiDict, "DoorPhotos");
						if(doorPhotosDict != null){
							JSONObject doorPhotoDict = JSONUtil.getJSONObjectNoException(doorPhotosDict, "DoorPhoto");
							// A DoorPhotoId of "0" means no URL is taken; a missing id reads as ""
							// and does not block the URL.
							if(doorPhotoDict != null && doorPhotoDict.optString("DoorPhotoId").equals("0") == false){
								aItem.doorPhotoSquare = doorPhotoDict.optString("UrlSquare");
							}
						}
						
						// Condition
						JSONObject conditionsDict = JSONUtil.getJSONObjectNoException(poiDict, "Conditions");
						if(conditionsDict != null){
							JSONArray conditionList = JSONUtil.getJSONArrayNoException(conditionsDict, "Condition");
							if(conditionList != null){
								// isFirst keys off the first non-null entry, not index 0, so a
								// skipped entry does not leave a leading separator.
								boolean isFirst = true;
								for(int i = 0; i < conditionList.length(); i++){
									JSONObject conditionDict = conditionList.optJSONObject(i);
									if(conditionDict != null){
										if(isFirst){
											aItem.conditionListLang1 = conditionDict.optString("NameLang1");
											aItem.conditionListLang2 = conditionDict.optString("NameLang2");
											isFirst = false;
										}else{
											// Lang1 names join with "、" and Lang2 names with ", ":
											// entries A and B give "A、B" and "A, B".
											aItem.conditionListLang1 += "、" + conditionDict.optString("NameLang1");
											aItem.conditionListLang2 += ", " + conditionDict.optString("NameLang2");
										}
									}
								}
							}
						}
					}

					// Coupon
					JSONObject couponsDict = JSONUtil.getJSONObjectNoException(hotpotData, "Coupons");
					if(couponsDict != null){
						JSONArray couponList = JSONUtil.getJSONArrayNoException(couponsDict, "Coupon");
						if(couponList != null){
							for(int i = 0; i < couponList.length(); i++){
								JSONObject couponDict = couponList.optJSONObject(i);
								if(couponDict != null){
									CouponDetail aCoupon = new CouponDetail();
									aCoupon.couponId = couponDict.optString("Id");
									aCoupon.couponType = couponDict.optString("CouponType");
									JSONObject titleDict = JSONUtil.getJSONObjectNoException(couponDict, "Title");
									if(titleDict != null){
										aCoupon.couponTitleLang1 = titleDict.optString("NameLang1");
										aCoupon.couponTitleLang2 = titleDict.optString("NameLang2");
									}
									// The coupon description is read from the lowercase "value"
									// key of the coupon object itself, not from the Title object.
									aCoupon.couponDescLang1 = couponDict.optString("value");
									aCoupon.isMobileCoupon = couponDict.optString("HasMobile");
									
									JSONObject doorPhotosDict = JSONUtil.getJSONObjectNoException(couponDict, "DoorPhotos");
									if(doorPhotosDict != null){
										JSONObject doorPhotoDict = JSONUtil.getJSONObjectNoException(doorPhotosDict, "DoorPhoto");
										if(doorPhotoDict != null){
											String doorPhotoId = doorPhotoDict.optString("DoorPhotoId");
											// Same "0" rule as the listing door photo, but the
											// coupon keeps the small URL rather than the square
											// one.
											if(doorPhotoId.equals("0") == false){
												aCoupon.couponThumbnail = doorPhotoDict.optString("UrlSmall");
											}
										}
									}
									aCoupon.isGuest = couponDict.optString("IsGuest");
									
									aItem.couponArray.add(aCoupon);
								}
							}
						}
					}
					
					// The three name lists below use the same first-entry and separator scheme as
					// Conditions.
					JSONObject hotpotDetail = JSONUtil.getJSONObjectNoException(hotpotData, "HotpotDetails");
					if(hotpotDetail != null){
						JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(hotpotDetail, "Listings");
						if(categoriesDict != null){
							JSONArray categoryList = JSONUtil.getJSONArrayNoException(categoriesDict, "Listing");
							if(categoryList != null){
								boolean isFirst = true;
								for(int i = 0; i < categoryList.length(); i++){
									JSONObject categoryDict = categoryList.optJSONObject(i);
									if(categoryDict != null){
										if(isFirst){
											aItem.hotpotStyleLang1  = categoryDict.optString("NameLang1");
											aItem.hotpotStyleLang2  = categoryDict.optString("NameLang2");
											isFirst = false;
										}else{
											aItem.hotpotStyleLang1 += "、" + categoryDict.optString("NameLang1");
											aItem.hotpotStyleLang2 += ", " + categoryDict.optString("NameLang2");
										}
									}
								}
							}
						}	
						JSONObject dishesDict = JSONUtil.getJSONObjectNoException(hotpotDetail, "RecommendedDishes");
						if(dishesDict != null){
							JSONArray dishList = JSONUtil.getJSONArrayNoException(dishesDict, "RecommendedDish");
							if(dishList != null){
								boolean isFirst = true;
								for(int i = 0; i < dishList.length(); i++){
									JSONObject dishDict = dishList.optJSONObject(i);
									if(dishDict != null){
										if(isFirst){
											aItem.hotpotRecommendLang1 = dishDict.optString("NameLang1");
											aItem.hotpotRecommendLang2 = dishDict.optString("NameLang2");
											isFirst = false;
										}else{
											aItem.hotpotRecommendLang1+= "、" + dishDict.optString("NameLang1");
											aItem.hotpotRecommendLang2+= ", " + dishDict.optString("NameLang2");
										}
									}
								}
							}
						}
						JSONObject foodsDict = JSONUtil.getJSONObjectNoException(hotpotDetail, "ThemeFoods");
						if(foodsDict != null){
							JSONArray foodList = JSONUtil.getJSONArrayNoException(foodsDict, "ThemeFood");
							if(foodList != null){
								boolean isFirst = true;
								for(int i = 0; i < foodList.length(); i++){
									JSONObject foodDict = foodList.optJSONObject(i);
									if(foodDict != null){
										if(isFirst){
											aItem.hotpotThemeFoodLang1 = foodDict.optString("NameLang1");
											aItem.hotpotThemeFoodLang2 = foodDict.optString("NameLang2");
											isFirst = false;
										}else{
											aItem.hotpotThemeFoodLang1+= "、" + foodDict.optString("NameLang1");
											aItem.hotpotThemeFoodLang2+= ", " + foodDict.optString("NameLang2");
										}
									}
								}
							}
						}
						
						// Plans are read from the top-level Data object, but inside the
						// HotpotDetails branch, so they are parsed only when HotpotDetails is
						// present.
						JSONObject unlimitedPlanDict = JSONUtil.getJSONObjectNoException(hotpotData, "UnlimitedPlanDetails");
						if(unlimitedPlanDict != null){
							JSONArray unlimitedPlanList = JSONUtil.getJSONArrayNoException(unlimitedPlanDict, "UnlimitedPlanDetail");
							if(unlimitedPlanList != null){
								for(int i = 0; i < unlimitedPlanList.length(); i++){
									JSONObject planDict = unlimitedPlanList.optJSONObject(i);
									if(planDict != null){
										UnlimitedPlanDetail planDetail = new UnlimitedPlanDetail();
										planDetail.timeCategory = planDict.optString("TimeCategory");
										planDetail.timeDescription = planDict.optString("TimeDescription");
										planDetail.priceDescription = planDict.optString("PriceDescription");
										planDetail.themeTitle = planDict.optString("ThemeTitle");
										planDetail.themeFood = planDict.optString("ThemeFood");
										planDetail.description = planDict.optString("Description");
										aItem.unlimitedPlanDetailArray.add(planDetail);
									}
								}
							}
						}
					}
					
					return aItem;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Hands the Listings object to RestaurantManager's search-result parser; null when Root, Data
	 * or Listings is missing or parsing fails.
	 */
	public static SearchResult getSearchTotalFromJsonString(String json){
		try {
			JSONObject dictionary = JSONUtil.getJSONObject(new JSONObject(json), "Root");
			if(dictionary != null){
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(dictionary, "Data");
				if(dataDict != null){
					
					JSONObject listDict = JSONUtil.getJSONObjectNoException(dataDict, "Listings");
					if(listDict != null){
						return RestaurantManager.getSearchResultFromJSONObject(listDict);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Maps one Listing object to a list row; unlike the detail parser it takes an already-parsed
	 * object and has no try/catch, so exceptions reach the caller.
	 */
	public static RestaurantListItem getHotpotListItemFromJSONObject(JSONObject hotpotDetail){
		RestaurantListItem aItem = new RestaurantListItem();
		aItem.poiId = hotpotDetail.optString("Id");
		
		// Coordinate
		aItem.mapZoom = NumberUtil.tryParseFloat(hotpotDetail.optString("MapZoom"), 0);
		aItem.mapLatitude = NumberUtil.tryParseFloat(hotpotDetail.optString("MapLatitude"), 0);
		aItem.mapLongitude = NumberUtil.tryParseFloat(hotpotDetail.optString("MapLongitude"), 0);
		
		//Priority List
		aItem.isPriorityList = hotpotDetail.optString("IsPremium");
		
		//Phone
		aItem.phone = hotpotDetail.optString("Phone");
		
		// SubListing
		JSONObject topSubListing = JSONUtil.getJSONObjectNoException(hotpotDetail, "TopSubListing");
		if(topSubListing != null){
			JSONObject dataDoc = JSONUtil.getJSONObjectNoException(topSubListing, "DataDoc");
			if(dataDoc != null){
				JSONObject subListing = JSONUtil.getJSONObjectNoException(dataDoc, "SubListing");
				if(subListing != null){
					aItem.themeTitle = subListing.optString("Description");
				}
			}
		}
		
		// PoiDetail
		JSONObject poiDict = JSONUtil.getJSONObjectNoException(hotpotDetail, "Poi");
		if(poiDict != null){
			// Price
			aItem.price = poiDict.optString("Price");
			aItem.priceRangeLang1 = poiDict.optString("PriceDescription");
			aItem.priceRangeLang2 = poiDict.optString("PriceDescriptionLang2");
			
			// Name
			aItem.nameLang1 = poiDict.optString("NameLang1");
			aItem.nameLang2 = poiDict.optString("NameLang2");
			
			// Award Status
			aItem.awardStatus = poiDict.optString("AwardStatus");
			
			// District
			JSONObject disDict = JSONUtil.getJSONObjectNoException(poiDict, "Districts");
			if(disDict != null){
				JSONObject districtDict = JSONUtil.getJSONObjectNoException(disDict, "District");
				if(districtDict != null){
					aItem.districtLang1 = districtDict.optString("NameLang1");
					aItem.districtLang2 = districtDict.optString("NameLang2");
				}
			}
			
			// Photo
			JSONObject doorPhotoDict = JSONUtil.getJSONObjectNoException(poiDict, "DoorPhoto");
			if(doorPhotoDict != null && doorPhotoDict.optString("DoorPhotoId").equals("0") == false){
				aItem.doorPhotoSquare = doorPhotoDict.optString("UrlSquare");
			}
			
			// Table Map Desc
			JSONObject tableMapElement = JSONUtil.getJSONObjectNoException(poiDict, "TableMapPromotionPoi");
			if(tableMapElement != null){
				aItem.tableMapDescLang1 = tableMapElement.optString("NameLang1");
				aItem.tableMapDescLang2 = tableMapElement.optString("NameLang2");
			}
			
			// Coupon Desc
			JSONObject couponsDict = JSONUtil.getJSONObjectNoException(poiDict, "Coupons");
			if(couponsDict != null){
				// Only a single Coupon object is read here; the detail parser instead reads a
				// Coupon array.
				JSONObject couponDict = JSONUtil.getJSONObjectNoException(couponsDict, "Coupon");
				if(couponDict != null){
					aItem.couponDescLang1 = couponDict.optString("NameLang1");
					aItem.couponDescLang2 = couponDict.optString("NameLang2");
				}
			}
		}
			
		// Category
		JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(poiDict, "Categories");
		if(categoriesDict != null){
			JSONArray categoryList = JSONUtil.getJSONArrayNoException(categoriesDict, "Category");
			if(categoryList != null){
				for(int i = 0; i < categoryList.length(); i++){
					JSONObject categoryDict = categoryList.optJSONObject(i);
					if(categoryDict != null){
						// Only the first three positions count: A, B, C, D gives "A、B..." and "A,
						// B..."; entries after index 2 are ignored, and a single entry gives just
						// "A".
						switch(i){
						case 0:
							aItem.categoryListLang1 = categoryDict.optString("NameLang1");
							aItem.categoryListLang2 = categoryDict.optString("NameLang2");
							break;
						case 1:
							aItem.categoryListLang1 += "、" + categoryDict.optString("NameLang1");
							aItem.categoryListLang2 += ", " + categoryDict.optString("NameLang2");
							break;
						case 2:
							aItem.categoryListLang1 += "...";
							aItem.categoryListLang2 += "...";
							break;
						default:
							break;
						}
					}
				}
			}
		}
		
		// Base Info
		aItem.liveTV = hotpotDetail.optString("LiveTV");
		aItem.vipRoom = hotpotDetail.optString("VipRoom");
		aItem.onePersonOnePot = hotpotDetail.optString("OnePersonOnePot");
		aItem.outDoorSeats = hotpotDetail.optString("OutDoorSeats");
		return aItem;
	}
	
	/**
	 * The System.Check value picks the handler; each handler rebuilds one table, and a name that
	 * matches none writes nothing.
	 */
	public static void saveHotpotCodeListFromJsonString(String json){
		try {
			JSONObject dictionary = JSONUtil.getJSONObject(new JSONObject(json), "Root");
			if(dictionary != null){
				String methodName = "";
				JSONObject systemDict = JSONUtil.getJSONObjectNoException(dictionary, "System");
				if(systemDict != null){
					methodName = systemDict.optString("Check");
				}
				// Data is read before dispatch and may be null; each handler then looks up its own
				// wrapper key inside it.
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(dictionary, "Data");
				if(methodName.equals("or.code.hotpot.category.getlist")){
					handleCategory(dataDict);
				}
				if(methodName.equals("or.code.hotpot.condition.getlist")){
					handleCondition(dataDict);
				}
				if(methodName.equals("or.code.hotpot.food.getlist")){
					handleFood(dataDict);
				}
				if(methodName.equals("or.code.hotpot.minpricerange.getlist")){
					handleMinPriceRange(dataDict);
				}
				if(methodName.equals("or.code.hotpot.maxpricerange.getlist")){
					handleMaxPriceRange(dataDict);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("HotpotManager", e.toString());
		}
	}
	
	/**
	 * The table is dropped and recreated only when the response has at least one category, so a
	 * missing or empty array keeps the previous cache.
	 */
	private static void handleCategory(JSONObject dataDict){
		JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(dataDict, "Categories");
		if(categoriesDict == null){
			return;
		}
		
		JSONArray hotpotCategoryArray = JSONUtil.getJSONArrayNoException(categoriesDict, "Category");
		if(hotpotCategoryArray != null && hotpotCategoryArray.length() > 0){
			String tableName = "Hotpot_Category";
			String dropStr = "DROP TABLE IF EXISTS " + tableName;
	        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
	        if(helper != null){
	        	SQLiteDatabase db = helper.getWritableDatabase();
	        	// Drop, create and every insert run between SettingManager's beginTransaction and
	        	// endTransaction on the same db handle.
	        	SettingManager.getInstance().beginTransaction(db);
	        	db.execSQL(dropStr);
	        	String createStr = "CREATE TABLE " + tableName + " (Id Text, NameLang1 Text, NameLang2 Text)";
	        	db.execSQL(createStr);
	        	
	        	for(int i = 0; i < hotpotCategoryArray.length(); i++){
	        		JSONObject categoryDict = hotpotCategoryArray.optJSONObject(i);
	        		if(categoryDict != null){
	            		ContentValues values = new ContentValues();
	            		values.put("Id", categoryDict.optString("Id"));
	            		values.put("NameLang1", categoryDict.optString("NameLang1"));
	            		values.put("NameLang2", categoryDict.optString("NameLang2"));
	        			db.insert(tableName, null, values);
	        		}
	        	}
	        	SettingManager.getInstance().endTransaction(db);
	        }
		}
	}
	
	/**
	 * Stores QueryName and ParameterName too, because getConditionString reads them back through
	 * getHotpotConditionList.
	 */
	private static void handleCondition(JSONObject dataDict){
		JSONObject conditionsDict = JSONUtil.getJSONObjectNoException(dataDict, "Conditions");
		if(conditionsDict == null){
			return;
		}
		
		// The variable is named priceType but holds the Condition array.
		JSONArray priceTypeArray = JSONUtil.getJSONArrayNoException(conditionsDict, "Condition");
		if(priceTypeArray != null && priceTypeArray.length() > 0){
			String tableName = "Hotpot_Condition";
			String dropStr = "DROP TABLE IF EXISTS " + tableName;
	        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
	        if(helper != null){
	        	SQLiteDatabase db = helper.getWritableDatabase();
	        	SettingManager.getInstance().beginTransaction(db);
	        	db.execSQL(dropStr);
	        	String createStr = "CREATE TABLE " + tableName + " (Id Text, NameLang1 Text, NameLang2 Text, QueryName Text, ParameterName Text)";
	        	db.execSQL(createStr);
	        	
	        	for(int i = 0; i < priceTypeArray.length(); i++){
	        		JSONObject priceTypeDict = priceTypeArray.optJSONObject(i);
	        		if(priceTypeDict != null){
	            		ContentValues values = new ContentValues();
	            		values.put("Id", priceTypeDict.optString("Id"));
	            		values.put("NameLang1", priceTypeDict.optString("NameLang1"));
	            		values.put("NameLang2", priceTypeDict.optString("NameLang2"));
	            		values.put("QueryName", priceTypeDict.optString("QueryName"));
	            		values.put("ParameterName", priceTypeDict.optString("ParameterName"));
	        			db.insert(tableName, null, values);
	        		}
	        	}
	        	SettingManager.getInstance().endTransaction(db);
	        }
		}
	}
	
	/**
	 * Rebuilds Hotpot_Food from ListCategoryItem entries; Id and GroupId come from
	 * ListingCategoryId and ListCategoryGroupId.
	 */
	private static void handleFood(JSONObject dataDict){
		JSONObject food = JSONUtil.getJSONObjectNoException(dataDict, "ListCategoryItems");
		if(food == null){
			return;
		}
		
		JSONArray foodListArray = JSONUtil.getJSONArrayNoException(food, "ListCategoryItem");
		if(foodListArray != null && foodListArray.length() > 0){
			String tableName = "Hotpot_Food";
			String dropStr = "DROP TABLE IF EXISTS " + tableName;
	        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
	        if(helper != null){
	        	SQLiteDatabase db = helper.getWritableDatabase();
	        	SettingManager.getInstance().beginTransaction(db);
	        	db.execSQL(dropStr);
	        	String createStr = "CREATE TABLE " + tableName + " (Id Text, GroupId Text, Status Text, NameLang1 Text, NameLang2 Text)";
	        	db.execSQL(createStr);
	        	
	        	for(int i = 0; i < foodListArray.length(); i++){
	        		JSONObject priceTypeDict = foodListArray.optJSONObject(i);
	        		if(priceTypeDict != null){
	            		ContentValues values = new ContentValues();
	            		values.put("Id", priceTypeDict.optString("ListingCategoryId"));
	            		values.put("GroupId", priceTypeDict.optString("ListCategoryGroupId"));
	            		values.put("NameLang1", priceTypeDict.optString("NameLang1"));
	            		values.put("NameLang2", priceTypeDict.optString("NameLang2"));
	            		String name_lang2 = priceTypeDict.optString("NameLang2");
	            		// Status is derived, not read: "20" when NameLang2 is empty, "10"
	            		// otherwise, e.g. NameLang2 "" gives "20".
	            		values.put("Status", StringUtil.isStringEmpty(name_lang2) ? "20" : "10");
	        			db.insert(tableName, null, values);
	        		}
	        	}
	        	SettingManager.getInstance().endTransaction(db);
	        }
		}
	}
	
	/**
	 * Writes the Buffet_MinPriceRange table; Id comes from PriceRangeId.
	 */
	private static void handleMinPriceRange(JSONObject dataDict){
		JSONObject prDict = JSONUtil.getJSONObjectNoException(dataDict, "PriceRanges");
		if(prDict == null){
			return;
		}
		
		JSONArray prArray = JSONUtil.getJSONArrayNoException(prDict, "PriceRange");
		if(prArray != null && prArray.length() > 0){
			String tableName = "Buffet_MinPriceRange";
			String dropStr = "DROP TABLE IF EXISTS " + tableName;
	        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
	        if(helper != null){
	        	SQLiteDatabase db = helper.getWritableDatabase();
	        	SettingManager.getInstance().beginTransaction(db);
	        	db.execSQL(dropStr);
	        	String createStr = "CREATE TABLE " + tableName + " (Id Text, NameLang1 Text, NameLang2 Text)";
	        	db.execSQL(createStr);
	        	
	        	for(int i = 0; i < prArray.length(); i++){
	        		JSONObject detailDict = prArray.optJSONObject(i);
	        		if(detailDict != null){
	            		ContentValues values = new ContentValues();
	            		values.put("Id", detailDict.optString("PriceRangeId"));
	            		values.put("NameLang1", detailDict.optString("NameLang1"));
	            		values.put("NameLang2", detailDict.optString("NameLang2"));
	            		db.insert(tableName, null, values);
	        		}
	        	}
	        	SettingManager.getInstance().endTransaction(db);
	        }
		}
	}
	
	/**
	 * Same steps as handleMinPriceRange, but writes Buffet_MaxPriceRange.
	 */
	private static void handleMaxPriceRange(JSONObject dataDict){
		JSONObject prDict = JSONUtil.getJSONObjectNoException(dataDict, "PriceRanges");
		if(prDict == null){
			return;
		}
		
		JSONArray prArray = JSONUtil.getJSONArrayNoException(prDict, "PriceRange");
		if(prArray != null && prArray.length() > 0){
			String tableName = "Buffet_MaxPriceRange";
			String dropStr = "DROP TABLE IF EXISTS " + tableName;
	        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
	        if(helper != null){
	        	SQLiteDatabase db = helper.getWritableDatabase();
	        	SettingManager.getInstance().beginTransaction(db);
	        	db.execSQL(dropStr);
	        	String createStr = "CREATE TABLE " + tableName + " (Id Text, NameLang1 Text, NameLang2 Text)";
	        	db.execSQL(createStr);
	        	
	        	for(int i = 0; i < prArray.length(); i++){
	        		JSONObject detailDict = prArray.optJSONObject(i);
	        		if(detailDict != null){
	            		ContentValues values = new ContentValues();
	            		values.put("Id", detailDict.optString("PriceRangeId"));
	            		values.put("NameLang1", detailDict.optString("NameLang1"));
	            		values.put("NameLang2", detailDict.optString("NameLang2"));
	            		db.insert(tableName, null, values);
	        		}
	        	}
	        	SettingManager.getInstance().endTransaction(db);
	        }
		}
	}
	
	/**
	 * String.valueOf turns a null keyword into the text "null", which is then searched for in both
	 * name columns.
	 */
	public static List<SearchItem> getHotpotCategoryList(String keyword){
		// Escape single quotes so the keyword stays inside the SQL string literal
		String safeKeyword = String.valueOf(keyword).replace("'", "''");
		return getListFromTable("Hotpot_Category", "(NameLang1 like '%%" + safeKeyword + "%%' or NameLang2 like '%%" + safeKeyword + "%%')");
	}
	
	/**
	 * Returns every cached condition row, or null when SettingManager has no db helper.
	 */
	public static List<SearchItem> getHotpotConditionList(){
        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
        if(helper != null){
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] column = new String[]{"Id", "NameLang1", "NameLang2", "QueryName", "ParameterName"};
            String selection = null;
            Cursor c = db.query("Hotpot_Condition", column, selection, null, null, null, null, null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            c.moveToFirst();
            List<SearchItem> resultList = new ArrayList<SearchItem>();
            while(!c.isAfterLast()){
               SearchItem item = new SearchItem();
               item.itemSearchId = c.getString(0);
               item.itemNameLang1 = c.getString(1);
               item.itemNameLang2 = c.getString(2);
               item.queryName = c.getString(3);
               item.parameterName = c.getString(4);
               resultList.add(item);
               c.moveToNext();
            }
            c.close();
            return resultList;
        }
        return null;
	}
	
	/**
	 * Reads all cached food rows including GroupId and Status, which getListFromTable's
	 * three-column read would drop.
	 */
	public static List<SearchItem> getHotpotFoodList(){
        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
        if(helper != null){
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] column = new String[]{"Id", "GroupId", "Status", "NameLang1", "NameLang2"};
            String selection = null;
            Cursor c = db.query("Hotpot_Food", column, selection, null, null, null, null, null);
            c.moveToFirst();
            List<SearchItem> resultList = new ArrayList<SearchItem>();
            while(!c.isAfterLast()){
               SearchItem item = new SearchItem();
               item.itemSearchId = c.getString(0);
               item.itemGroupId = c.getString(1);
               item.itemStatus = c.getString(2);
               item.itemNameLang1 = c.getString(3);
               item.itemNameLang2 = c.getString(4);
               resultList.add(item);
               c.moveToNext();
            }
            c.close();
            return resultList;
        }
        return null;
	}
	
	/**
	 * selection is used as the raw WHERE clause with no bound arguments; a null selection returns
	 * every row.
	 */
	private static List<SearchItem> getListFromTable(String tableName, String selection){
        SQLiteOpenHelper helper = SettingManager.getInstance().getDbHelper();
        if(helper != null){
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] column = new String[]{"Id", "NameLang1", "NameLang2"};
            Cursor c = db.query(tableName, column, selection, null, null, null, null, null);
            c.moveToFirst();
            List<SearchItem> resultList = new ArrayList<SearchItem>();
            while(!c.isAfterLast()){
               SearchItem item = new SearchItem();
               item.itemSearchId = c.getString(0);
               item.itemNameLang1 = c.getString(1);
               item.itemNameLang2 = c.getString(2);
               resultList.add(item);
               c.moveToNext();
            }
            c.close();
            return resultList;
        }
        return null;
	}
}
