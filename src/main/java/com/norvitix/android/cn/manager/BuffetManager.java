/*
 * Talks to the buffet part of the app's API and turns its JSON replies into model objects. Static
 * methods build signed GET requests and start an ORAPIGetTask with the resulting URL; parsing is
 * left to separate methods that take the reply as a string. Code lists (categories, price types,
 * tags, price ranges) follow a fixed order: getBuffetCodeListWithMethod fetches one,
 * saveBuffetCodeListFromJsonString replaces its SQLite table, and only after that do the list
 * readers at the end find rows. Region code, award status and the database helper are all read
 * from SettingManager.
 */
package com.norvitix.android.cn.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.buffet.BuffetDetail;
import com.norvitix.android.cn.model.buffet.BuffetSection;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every setting and table it uses is reached through SettingManager.
 */
public class BuffetManager
{
    /**
     * Numeric ids that getBuffetListItemFromJSONObject compares with each sublisting's
     * SubListingCategoryId to sort it into a day or night slot. No constant carries the id 7.
     */
    public enum BuffetType
    {
        Breakfast(1),
        Lunch(2),
        Dinner(3),
        LateSupper(4),
        Tea(5),
        Brunch(6),
        WholeDay(8);
        private int type;
        BuffetType(int typeId)
        {
            this.type = typeId;
        }
        public int getNumericType() {return this.type;}
    }

	/**
	 * Starts a paged list request with 20 items per page. refineCondition is a ready-made query
	 * fragment of the form getConditionString builds. The three boolean filters have no fixed
	 * parameters: each is translated by the current region code, and a region code other than "0",
	 * "1" or "2" makes all three add nothing.
	 */
	public static ORAPITask getBuffetList(Context context, int page, String refineCondition, boolean isCouponOnly, boolean isReservationOnly, 
			boolean isAwardOnly, boolean showLoading, ORAPITaskCallback callback) {
		ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
		w.addParam("method", "or.buffet.getlist");
		w.addParam("per_page", 20);
		w.addParam("page", page);
		w.addParams(refineCondition);
		String region = SettingManager.getCurrentRegion();
		// Example: with region "1", isCouponOnly sends is_online_booking=1, while the same flag
		// with region "0" sends has_coupon=1.
		if (isCouponOnly) {
			if (region.equals("0")) {
				w.addParam("has_coupon", "1");
			} else if (region.equals("1")) {
				w.addParam("is_online_booking", "1");
			} else if (region.equals("2")) {
				w.addParam("condition", "openlate");
			}
		}
		if (isReservationOnly) {
			if (region.equals("0")) {
				w.addParam("is_online_booking", "1");
			} else if (region.equals("1")) {
				w.addParam("condition", "openlate");
			} else if (region.equals("2")) {
				w.addParam("condition", "viproom");
			}
		}
		if (isAwardOnly) {
			if (region.equals("0")) {
				// This is the only branch that sends a value read from settings rather than a
				// fixed string.
				w.addParam("award", SettingManager.getAwardStatus());
			} else if (region.equals("1")) {
				w.addParam("condition", "viproom");
			} else if (region.equals("2")) {
				w.addParam("condition", "24hours");
			}
		}
		// The signature is requested only after every other parameter has been added; new
		// parameters belong above this line.
		w.addParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask (callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
	}
	
	/**
	 * Requests one buffet by poi_id; the reply is meant for getBuffetDetailFromJsonString.
	 */
	public static ORAPITask getBuffetDetail(Context context, String poiId, boolean showLoading, ORAPITaskCallback callback)
	{
		ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
		w.addParam("method", "or.buffet.getdetail");
		w.addParam("poi_id", poiId);
		w.addParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask (callback, true, context);
		task.execute(w.getApiUrl());
		return task;
	}
	
	/**
	 * Sends only the method name and signature. The reply is meant for
	 * saveBuffetCodeListFromJsonString, which acts only on the five method names it tests against
	 * the reply's System.Check field.
	 */
	public static ORAPITask getBuffetCodeListWithMethod (Context context, String aMethod, boolean showLoading, ORAPITaskCallback callback) 
	{
		ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
		w.addParam("method", aMethod);
		w.addParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask (callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;		
	}
	
	/**
	 * Builds the refineCondition fragment for getBuffetList. Each non-empty argument adds one
	 * &key=value pair, in a fixed order. Empty arguments add nothing, so all-empty input yields
	 * "". Example: district "12", area "3", category "5" and the rest empty give
	 * "&district_id=12&list_category=5".
	 */
	public static String getConditionString(String area, String district, String category, String period, String specialDay, String minPriceRange, 
			String maxPriceRange, String keyword, String keywordType) {
		String condition = "";
		// district wins over area. Both are sent as district_id, so area is used only when
		// district is empty.
		if (!StringUtil.isStringEmpty(district)) {
			condition += "&district_id=" + district;
		} else if (!StringUtil.isStringEmpty(area)) {
			condition += "&district_id=" + area;		
		}
		if (!StringUtil.isStringEmpty(category)) condition += "&list_category=" + category;
		if (!StringUtil.isStringEmpty(period)) condition += "&price_type_id=" + period;
		// Only the tag and keyword values are URL-encoded; the other values are appended as given.
		if (!StringUtil.isStringEmpty(specialDay)) condition += "&tag=" + HttpUtil.urlEncode(specialDay);
		if (!StringUtil.isStringEmpty(minPriceRange)) condition += "&from_price=" + minPriceRange;
		if (!StringUtil.isStringEmpty(maxPriceRange)) condition += "&to_price=" + maxPriceRange;
		if (!StringUtil.isStringEmpty(keyword)) condition += "&keyword=" + HttpUtil.urlEncode(keyword);
		if (!StringUtil.isStringEmpty(keywordType)) condition += "&search_type=" + keywordType;
		return condition;
	}
	
	/**
	 * Parses a getBuffetList reply. Returns null when Root or Data is missing or when parsing
	 * throws. Returns an empty list when Data has no Listings.Listing array, so a well-formed page
	 * with no entries can be told apart from a bad reply.
	 */
	public static List<RestaurantListItem> getBuffetListFromJsonString (String jsonString) {
		try 
		{ 
			JSONObject root = JSONUtil.getJSONObject(new JSONObject(jsonString), "Root");
			if (root == null) return null;
			JSONObject dataDict = JSONUtil.getJSONObjectNoException(root, "Data");
			if (dataDict == null) return null;            
			List<RestaurantListItem> itemList = new ArrayList<RestaurantListItem>();
			JSONObject poisDict = JSONUtil.getJSONObjectNoException(dataDict, "Listings");
			if (poisDict != null) {
				JSONArray poiArray = JSONUtil.getJSONArrayNoException(poisDict, "Listing");
				if (poiArray != null) {
                    for (int i=0; i<poiArray.length(); i++) {
                        // optJSONObject gives null for entries that are not objects. Those entries
                        // are skipped, so one bad entry does not drop the whole page.
                        JSONObject poiDetail = poiArray.optJSONObject(i);
                        if (poiDetail != null) {
                            RestaurantListItem aItem = getBuffetListItemFromJSONObject(poiDetail);
                            if (aItem!=null) itemList.add(aItem);
                        }
                    }
                }
            }
            return itemList;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("BuffetManager", e.toString());
        } catch (Exception e) {
        	e.printStackTrace();
            Log.d("BuffetManager", e.toString());
		}
		return null;
	}

	/**
	 * Parses a getBuffetDetail reply from Root.Data into a BuffetDetail: premium photos and
	 * article, poi fields, coupons and buffet sections. A missing block leaves its fields at their
	 * defaults. Null comes back only when Root or Data is missing or when something throws.
	 */
	public static BuffetDetail getBuffetDetailFromJsonString (String jsonString) {
		try 
		{ 
			JSONObject root = JSONUtil.getJSONObject(new JSONObject(jsonString), "Root");
			if (root == null) return null;
			JSONObject buffetDetail = JSONUtil.getJSONObjectNoException(root, "Data");
			if (buffetDetail == null) return null;            
			BuffetDetail aItem = new BuffetDetail();
            aItem.isPremium = buffetDetail.optString("IsPremium");
            JSONObject premPhotosDict = JSONUtil.getJSONObjectNoException(buffetDetail, "PremiumPhotos");
            if (premPhotosDict!=null) {
                JSONArray photoArray = JSONUtil.getJSONArrayNoException(premPhotosDict, "Photo");
                if (photoArray != null) {
                    for (int i=0; i<photoArray.length(); i++) {
                        JSONObject photoDict = photoArray.optJSONObject(i);
                        if (photoDict!=null) {
                            PhotoDetail aPhoto = new PhotoDetail();
                            aPhoto.photoUrlLarge = photoDict.optString("UrlLarge");
                            aItem.premiumPhotoArray.add(aPhoto);
                        }
                    }
                }
            }
            // optString gives "" for a missing key, so premiumArticleTitle is never null here.
            // Example: title "A" with body "B" gives "A\nB"; an empty title gives just "B", with
            // no leading newline.
            aItem.premiumArticleTitle = buffetDetail.optString("PremiumArticleTitle");
            aItem.premiumArticleBody = buffetDetail.optString("PremiumArticleBody");
            if (aItem.premiumArticleTitle.length()>0) {
                aItem.premiumArticle = aItem.premiumArticleTitle + "\n" + aItem.premiumArticleBody;
            } else {
                aItem.premiumArticle = aItem.premiumArticleBody;
            }
            
            JSONObject poiDict = JSONUtil.getJSONObjectNoException(buffetDetail, "Poi");
            if (poiDict != null) {
                aItem.poiId = poiDict.optString("Id");
                aItem.nameLang1 = poiDict.optString("NameLang1");
                aItem.nameLang2 = poiDict.optString("NameLang2");
                aItem.addressLang1 = poiDict.optString("AddressLang1");
				aItem.addressLang2 = poiDict.optString("AddressLang2");
				String phoneStr = poiDict.optString("Phone");

				// The phone field is split on the first separator that yields more than one piece:
				// comma, then " / ", then a bare "/". Example: "1234 / 5678" has no comma, so the
				// second split gives ["1234", "5678"]. A number with no separator, or an empty
				// field, ends up as a one-element list.
				String[] phones = phoneStr.split(",");
				if(phones.length <= 1)
					phones = phoneStr.split(" / ");
				if(phones.length <= 1)
					phones = phoneStr.split("/");
				// Arrays.asList is wrapped in an ArrayList so the resulting phone list can be
				// resized.
				aItem.phoneArray = new ArrayList<String>(Arrays.asList(phones));
				// The outer lookup's result is passed straight into the inner one, so a missing
				// Districts object reaches the inner call as null. districtDict is then checked
				// before use.
				JSONObject districtDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDict, "Districts"), "District");
                if (districtDict != null) {
                    aItem.districtLang1 = districtDict.optString("NameLang1");
                    aItem.districtLang2 = districtDict.optString("NameLang2"); 
                }
                // 0 is the fallback passed to tryParseFloat for missing or unparsable map values.
                aItem.mapZoom = NumberUtil.tryParseFloat(poiDict.optString("MapZoom"), 0);            
                aItem.mapLatitude = NumberUtil.tryParseFloat(poiDict.optString("MapLatitude"), 0);            
                aItem.mapLongitude = NumberUtil.tryParseFloat(poiDict.optString("MapLongitude"), 0);
                
                JSONObject photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDict, "DoorPhotos"), "DoorPhoto");
                if (photoDict != null) {
                    // The square photo URL is copied only when DoorPhotoId is not "0"; otherwise
                    // doorPhotoSquare keeps its default.
                    if (!photoDict.optString("DoorPhotoId").equals("0")) aItem.doorPhotoSquare = photoDict.optString("UrlSquare");
                }
                // The first non-null listing sets the names, and each later one appends to them,
                // Lang1 with "、" and Lang2 with ", ". Example: Lang1 names A then B give "A、B",
                // and Lang2 names X then Y give "X, Y". A flag decides rather than the index, so a
                // null entry at index 0 does not leave a leading separator.
                boolean firstCategory = true;
                JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(poiDict, "Listings");
                if (categoriesDict != null) {
                    JSONArray categoryArray = JSONUtil.getJSONArrayNoException(categoriesDict, "Listing");
                    if (categoryArray != null) {
                        for (int i=0; i<categoryArray.length(); i++) {
                            JSONObject categoryDict = categoryArray.optJSONObject(i);
                            if (categoryDict != null) {
                                if (firstCategory) {
                                    aItem.categoryListLang1 = categoryDict.optString("NameLang1");
                                    aItem.categoryListLang2 = categoryDict.optString("NameLang2");
                                    firstCategory = false;
                                } else {
                                    aItem.categoryListLang1 += "、" + categoryDict.optString("NameLang1");
                                    aItem.categoryListLang2 += ", " + categoryDict.optString("NameLang2");
                                }
                            }
                        }
                    }
                }
                
                // Conditions are joined the same way as the categories above, with the same
                // separators.
                boolean firstCondition = true;
                JSONObject conditionsDict = JSONUtil.getJSONObjectNoException(poiDict, "Conditions");
                if (conditionsDict != null) {
                    JSONArray conditionArray = JSONUtil.getJSONArrayNoException(conditionsDict, "Condition");
                    if (conditionArray != null) {
                        for (int i=0; i<conditionArray.length(); i++) {
                            JSONObject conditionDict = conditionArray.optJSONObject(i);
                            if (conditionDict != null) {
                                if (firstCondition) {
                                    aItem.conditionListLang1 = conditionDict.optString("NameLang1");
                                    aItem.conditionListLang2 = conditionDict.optString("NameLang2");
                                    firstCondition = false;
                                } else {
                                    aItem.conditionListLang1 += "、" + conditionDict.optString("NameLang1");
                                    aItem.conditionListLang2 += ", " + conditionDict.optString("NameLang2");
                                }
                            }
                        }
                    }
                }
            }
            
            // Each coupon object becomes one CouponDetail, added in array order.
            JSONObject couponsDict = JSONUtil.getJSONObjectNoException(buffetDetail, "Coupons");
            if (couponsDict!=null) {
            	JSONArray couponArray = JSONUtil.getJSONArrayNoException(couponsDict, "Coupon");
                if (couponArray != null) {
                    for (int i=0; i<couponArray.length(); i++) {
                        JSONObject coupon = couponArray.optJSONObject(i);
                        if (coupon != null) {
                            CouponDetail aCoupon = new CouponDetail();
                            aCoupon.couponId = coupon.optString("Id");
                            aCoupon.couponType = coupon.optString("CouponType");
                            JSONObject titleDict = JSONUtil.getJSONObjectNoException(coupon, "Title");
                            if (titleDict != null) {
                                aCoupon.couponTitleLang1 = titleDict.optString("NameLang1");
                                aCoupon.couponTitleLang2 = titleDict.optString("NameLang2");
                            }
                            // The description is read from the lowercase "value" key, unlike the
                            // capitalised keys around it, and only its Lang1 field is filled.
                            aCoupon.couponDescLang1 = coupon.optString("value");
                            aCoupon.isMobileCoupon = coupon.optString("HasMobile");
                            JSONObject photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(coupon, "DoorPhotos"), "DoorPhoto");
                            if (photoDict != null) {
                                String doorPhotoId = photoDict.optString("DoorPhotoId");
                                // Coupon thumbnails use UrlSmall where the poi photo above uses
                                // UrlSquare, with the same "0" id check.
                                if (!doorPhotoId.equals("0")) aCoupon.couponThumbnail = photoDict.optString("UrlSmall");
                            }
                            aCoupon.isGuest = coupon.optString("IsGuest");
                            aItem.couponArray.add(aCoupon);
                        }
                    }
                }
            }

            // BuffetDetails is an array directly under Data, with no wrapping object like the
            // other lists have. Each entry becomes one BuffetSection, in order.
            JSONArray descArray = JSONUtil.getJSONArrayNoException(buffetDetail, "BuffetDetails");
            if (descArray!=null) {
                for (int i=0; i<descArray.length(); i++) {
                    JSONObject description = descArray.optJSONObject(i);
                    if (description!=null) {
                        BuffetSection aSection = new BuffetSection();
                        aSection.themeTitle = description.optString("ThemeTitle");
                        aSection.themeFood = description.optString("ThemeFood");
                        aSection.priceDescription = description.optString("PriceDescritpion");
                        aSection.timeCategory = description.optString("TimeCategory");
                        aSection.timeDescription = description.optString("TimeDescription");
                        aSection.fromDate = description.optString("FromDate");
                        aSection.toDate = description.optString("ToDate");
                        aItem.buffetSectionArray.add(aSection);
                    }
                }
            }
            return aItem;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("BuffetManager", e.toString());
        } catch (Exception e) {
        	e.printStackTrace();
            Log.d("BuffetManager", e.toString());
		}
		return null;
	}
    
    /**
     * Returns what RestaurantManager.getSearchResultFromJSONObject makes of Root.Data.Listings.
     * Returns null if any of those levels is missing or parsing throws.
     */
    public static SearchResult getSearchTotalFromJsonString (String jsonString)
    {
        try
        {
            JSONObject root = JSONUtil.getJSONObject(new JSONObject(jsonString), "Root");
			if (root == null) return null;
			JSONObject dataDict = JSONUtil.getJSONObjectNoException(root, "Data");
            if (dataDict == null) return null;
            JSONObject listDict = JSONUtil.getJSONObjectNoException(dataDict, "Listings");
            if (listDict != null) return RestaurantManager.getSearchResultFromJSONObject(listDict);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("BuffetManager", e.toString());
        } catch (Exception e) {
        	e.printStackTrace();
            Log.d("BuffetManager", e.toString());
		}
        return null;
    }
	
	/**
	 * Builds one list row from a listing object; getBuffetListFromJsonString calls it for each
	 * entry. The item is returned even when sub-objects are missing. Besides names, district,
	 * photo and coupon text, it shortens the categories to at most two names and picks one day
	 * buffet and one night buffet, each with a price, from the SubListings array.
	 */
	public static RestaurantListItem getBuffetListItemFromJSONObject (JSONObject buffetDetail) {
        RestaurantListItem aItem = new RestaurantListItem();
        aItem.poiId = buffetDetail.optString("Id");
        aItem.mapZoom = NumberUtil.tryParseFloat(buffetDetail.optString("MapZoom"), 0);
        aItem.mapLatitude = NumberUtil.tryParseFloat(buffetDetail.optString("MapLatitude"), 0); 
        aItem.mapLongitude = NumberUtil.tryParseFloat(buffetDetail.optString("MapLongitude"), 0);
		aItem.isPriorityList = buffetDetail.optString("IsPremium");
		aItem.phone = buffetDetail.optString("Phone");
        JSONObject poiDict = JSONUtil.getJSONObjectNoException(buffetDetail, "Poi");
        if (poiDict != null) {
            aItem.nameLang1 = poiDict.optString("NameLang1");
            aItem.nameLang2 = poiDict.optString("NameLang2");
            aItem.awardStatus = poiDict.optString("AwardStatus");
            JSONObject districtDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDict, "Districts"), "District");
            if (districtDict != null) {
                aItem.districtLang1 = districtDict.optString("NameLang1");
                aItem.districtLang2 = districtDict.optString("NameLang2");
            }
            // Here DoorPhoto sits directly under Poi, not under a DoorPhotos wrapper as in the
            // detail reply.
            JSONObject photoDict = JSONUtil.getJSONObjectNoException(poiDict, "DoorPhoto");
            if (photoDict != null) {
                if (!photoDict.optString("DoorPhotoId").equals("0")) { aItem.doorPhotoSquare = photoDict.optString("UrlSquare"); }
            }
            JSONObject tableMapElement = JSONUtil.getJSONObjectNoException(poiDict, "TableMapPromotionPoi");
            if (tableMapElement != null) {
                aItem.tableMapDescLang1 = tableMapElement.optString("NameLang1");
                aItem.tableMapDescLang2 = tableMapElement.optString("NameLang2");
            }
            // Only a single Coupon object is read, and the row's coupon text comes from its names.
            JSONObject couponDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDict, "Coupons"), "Coupon");
            if (couponDict != null) {
                aItem.couponDescLang1 = couponDict.optString("NameLang1");
                aItem.couponDescLang2 = couponDict.optString("NameLang2");
            }
        } 
        JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(buffetDetail, "ListingCategories");
        if (categoriesDict != null) {
            JSONArray categoryArray = JSONUtil.getJSONArrayNoException(categoriesDict, "ListingCategory");
            if (categoryArray != null) {
                for (int i=0; i<categoryArray.length(); i++) {
                    JSONObject categoryDict = categoryArray.optJSONObject(i);
                    if (categoryDict != null) {
						// Show the first two categories, then an ellipsis if there are more
						switch(i)
						{
							// The case is chosen by array index, not by a count of kept entries,
							// so anything past index 2 is ignored. Example: A, B, C, D give
							// "A、B...".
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
						}
                    }
                }
            }
        }
        JSONObject subListingsDict = JSONUtil.getJSONObjectNoException(buffetDetail, "SubListings");
        if (subListingsDict != null) {
            JSONArray subListingArray = JSONUtil.getJSONArrayNoException(subListingsDict, "SubListing");
            if (subListingArray != null) {
            	// minPrice lives outside the loop, so a sublisting without DataDoc.SubListing
            	// reuses the price read for the one before it.
            	String minPrice = "";
				// 5 ranks below every rank in position (0 to 4), so the first day sublisting that
				// has a price is always accepted.
				int currentItemIndex = 5;
				// Preferred order of day buffet types; a lower index takes precedence
				SparseIntArray position = new SparseIntArray();
				// The keys 0 to 4 are the ranks: Lunch 0, Tea 1, Brunch 2, Breakfast 3, WholeDay
				// 4. SparseIntArray keeps its keys sorted, so indexOfValue turns a type id back
				// into its rank, or -1 for other ids.
				position.put(0, BuffetType.Lunch.getNumericType());
				position.put(1, BuffetType.Tea.getNumericType());
				position.put(2, BuffetType.Brunch.getNumericType());
				position.put(3, BuffetType.Breakfast.getNumericType());
				position.put(4, BuffetType.WholeDay.getNumericType());

				Log.d("BuffetManager", "====================================");
				Log.d("BuffetManager", aItem.nameLang1);
                for (int i=0; i<subListingArray.length(); i++) {
                    JSONObject subListing = subListingArray.optJSONObject(i);
                    if (subListing != null) {
						JSONObject themeDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(subListing, "DataDoc"), "SubListing");
						if(themeDict != null)
						{
                            // themeTitle is overwritten by each sublisting that has one, so the
                            // last one wins.
                            aItem.themeTitle = themeDict.optString("ThemeTitle");
                            minPrice = themeDict.optString("MinPrice");
                        }

						JSONObject subCatogoryDict = JSONUtil.getJSONObjectNoException(subListing, "SubListingCategory");
						// A sublisting without a category is skipped here, but only after its
						// themeTitle and minPrice have already been taken.
						if (subCatogoryDict == null) continue;
						int subListingId = NumberUtil.tryParseInt(subCatogoryDict.optString("SubListingCategoryId"), 0);
						boolean needUpdate = false;

						int dayBuffetId = NumberUtil.tryParseInt(aItem.dayBuffetId, 0);
						
						if (subListingId == BuffetType.Lunch.getNumericType()
							|| subListingId == BuffetType.Tea.getNumericType()
							|| subListingId == BuffetType.Brunch.getNumericType()
							|| subListingId == BuffetType.Breakfast.getNumericType()
							|| subListingId == BuffetType.WholeDay.getNumericType()) { 
							// A day type replaces the current pick when its rank is equal or
							// better and a price is known. Example: Breakfast at "100", then Lunch
							// at "150". Breakfast (rank 3) is taken first and currentItemIndex
							// becomes 3; Lunch (rank 0) then replaces it at 150, and a later Tea
							// (rank 1) is refused. Because the test is <=, a second sublisting of
							// the same type replaces the first.
							if(position.indexOfValue(subListingId) <= currentItemIndex
								&& position.indexOfValue(subListingId) >= 0
								&& minPrice.length() > 0) 
							{	
								aItem.dayBuffetId = subCatogoryDict.optString("SubListingCategoryId");
								aItem.dayBuffetType = subCatogoryDict.optString("NameLang1");
								aItem.dayBuffetPrice = minPrice;
								currentItemIndex = position.indexOfValue(subListingId);
							}


							if(!StringUtil.isStringEmpty(aItem.dayBuffetPrice))
							{
								needUpdate = true;
							}
							else if(subListingId == BuffetType.Lunch.getNumericType())
							{
								needUpdate = true;
							}
							else if(subListingId == BuffetType.Tea.getNumericType()
									&& dayBuffetId != BuffetType.Lunch.getNumericType())
							{
								needUpdate = true;
							}
							else if(subListingId == BuffetType.Brunch.getNumericType()
										&& dayBuffetId != BuffetType.Lunch.getNumericType()
										&& dayBuffetId != BuffetType.Tea.getNumericType())
							{
								needUpdate = true;
							}
							else if(subListingId == BuffetType.Brunch.getNumericType()
									&& dayBuffetId == BuffetType.WholeDay.getNumericType())
							{
								needUpdate = true;
							}
						}
						
						// Night slot: Dinner replaces the current choice whenever it has a price,
						// while LateSupper only fills an empty nightBuffetPrice. Example:
						// LateSupper at "200", then Dinner at "250", ends with Dinner at 250. In
						// the reverse order Dinner stays, because the price is no longer empty
						// when LateSupper arrives.
						if (subListingId == BuffetType.Dinner.getNumericType()
							|| subListingId == BuffetType.LateSupper.getNumericType()) 
						{ 
							if(subListingId == BuffetType.Dinner.getNumericType())
							{									
								needUpdate = true;
							} else if(StringUtil.isStringNullOrNoLength(aItem.nightBuffetPrice))
							{								
								needUpdate = true;
							}
							
							if (needUpdate) {
								// With no price nothing is stored, so an earlier priced choice
								// survives.
								if (minPrice.length() > 0)
                                {
                                    aItem.nightBuffetId = subCatogoryDict.optString("SubListingCategoryId");
                                    aItem.nightBuffetType = subCatogoryDict.optString("NameLang1");
                                    aItem.nightBuffetPrice = minPrice;
                                }
							}
						}


                    }
                }
            }
        }
        return aItem;		
	}



	/**
	 * Stores a code-list reply in SQLite. The reply's System.Check value names the request method.
	 * Only the five names tested below cause a table to be written; any other value, or a missing
	 * System block, writes nothing. Data is passed on as found, including when it is null.
	 */
	public static void saveBuffetCodeListFromJsonString (String jsonString)
	{	
		try
        {
            JSONObject root = JSONUtil.getJSONObject(new JSONObject(jsonString), "Root");
			if (root == null) return;
			String method = "";
			JSONObject systemDict = JSONUtil.getJSONObjectNoException(root, "System");
            if (systemDict != null) { method = systemDict.optString("Check"); }
			JSONObject dataDict = JSONUtil.getJSONObjectNoException(root, "Data");
			if (method.equals("or.code.buffet.category.getlist")) 
				handleCategory(dataDict);				
            if (method.equals("or.code.buffet.pricetype.getlist")) 
				handlePriceType(dataDict);
            if (method.equals("or.code.buffet.tag.getlist")) 
				handleTag(dataDict);
            if (method.equals("or.code.buffet.minpricerange.getlist")) 
				handleMinPriceRange(dataDict);
            if (method.equals("or.code.buffet.maxpricerange.getlist")) 
				handleMaxPriceRange(dataDict);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("BuffetManager", e.toString());
        } catch (Exception e) {
        	e.printStackTrace();
            Log.d("BuffetManager", e.toString());
		}	

	}
	
	/**
	 * Replaces the Buffet_Category table with the Categories.Category entries. The table is
	 * dropped and recreated only when the array has at least one entry, so an empty or missing
	 * list keeps the rows cached earlier. All three columns are Text, and rows are inserted in
	 * array order.
	 */
	private static void handleCategory (JSONObject dataDict) {
		JSONObject specialDaysDict = JSONUtil.getJSONObjectNoException(dataDict, "Categories"); 
		if (specialDaysDict == null) return;
		JSONArray specialDayArray = JSONUtil.getJSONArrayNoException(specialDaysDict, "Category");
        if (specialDayArray != null && specialDayArray.length() > 0) {
        	String tableName = "Buffet_Category";
        	String dropSql = "DROP TABLE IF EXISTS " + tableName;  
        	SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        	if (dbHelper != null) {
        		SQLiteDatabase writedb = dbHelper.getWritableDatabase();
        		// The drop, create and inserts all run between SettingManager's beginTransaction
        		// and endTransaction on the same database handle.
        		SettingManager.getInstance().beginTransaction(writedb);
        		
        		// The table is dropped and recreated rather than emptied, so each save replaces
        		// the whole table, schema included.
        		writedb.execSQL(dropSql);        	
            	String createSql = "CREATE TABLE " + tableName + " (" + "Id Text, NameLang1 Text, NameLang2 Text)"; 
            	writedb.execSQL(createSql);
            	
            	for (int i=0; i<specialDayArray.length(); i++) {
            		JSONObject detail = specialDayArray.optJSONObject(i);
            		if (detail != null) {
            			ContentValues val = new ContentValues();
            			val.put("Id", detail.optString("Id"));
            			val.put("NameLang1", detail.optString("NameLang1"));
            			val.put("NameLang2", detail.optString("NameLang2"));
            			writedb.insert(tableName, null, val);
            		}
            	}
            	SettingManager.getInstance().endTransaction(writedb);
        	}
        }
	}	
	
	/**
	 * Same replace-when-non-empty pattern as handleCategory, except that the PriceType array sits
	 * directly under Data with no wrapping object.
	 */
	private static void handlePriceType (JSONObject dataDict) {
		JSONArray priceTypeArray = JSONUtil.getJSONArrayNoException(dataDict, "PriceType");
        if (priceTypeArray != null && priceTypeArray.length() > 0) {
        	String tableName = "Buffet_PriceType";
        	String dropSql = "DROP TABLE IF EXISTS " + tableName;  
        	SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        	if (dbHelper != null) {
        		SQLiteDatabase writedb = dbHelper.getWritableDatabase();
        		SettingManager.getInstance().beginTransaction(writedb);
        		
        		writedb.execSQL(dropSql);        	
            	String createSql = "CREATE TABLE " + tableName + " (" + "Id Text, NameLang1 Text, NameLang2 Text)"; 
            	writedb.execSQL(createSql);
            	
            	for (int i=0; i<priceTypeArray.length(); i++) {
            		JSONObject detail = priceTypeArray.optJSONObject(i);
            		if (detail != null) {
            			ContentValues val = new ContentValues();
            			val.put("Id", detail.optString("Id"));
            			val.put("NameLang1", detail.optString("NameLang1"));
            			val.put("NameLang2", detail.optString("NameLang2"));
            			writedb.insert(tableName, null, val);
            		}
            	}
            	SettingManager.getInstance().endTransaction(writedb);
        	}
        }		
	}
	
	/**
	 * Same pattern, stored as Buffet_SpecialDay. The Id column takes each tag's Value field rather
	 * than an Id field.
	 */
	private static void handleTag (JSONObject dataDict) {
		JSONObject specialDaysDict = JSONUtil.getJSONObjectNoException(dataDict, "Tags"); 
		if (specialDaysDict == null) return;
		JSONArray specialDayArray = JSONUtil.getJSONArrayNoException(specialDaysDict, "Tag");
        if (specialDayArray != null && specialDayArray.length() > 0) {
        	String tableName = "Buffet_SpecialDay";
        	String dropSql = "DROP TABLE IF EXISTS " + tableName;  
        	SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        	if (dbHelper != null) {
        		SQLiteDatabase writedb = dbHelper.getWritableDatabase();
        		SettingManager.getInstance().beginTransaction(writedb);
        		
        		writedb.execSQL(dropSql);        	
            	String createSql = "CREATE TABLE " + tableName + " (" + "Id Text, NameLang1 Text, NameLang2 Text)"; 
            	writedb.execSQL(createSql);
            	
            	for (int i=0; i<specialDayArray.length(); i++) {
            		JSONObject detail = specialDayArray.optJSONObject(i);
            		if (detail != null) {
            			ContentValues val = new ContentValues();
            			val.put("Id", detail.optString("Value"));
            			val.put("NameLang1", detail.optString("NameLang1"));
            			val.put("NameLang2", detail.optString("NameLang2"));
            			writedb.insert(tableName, null, val);
            		}
            	}
            	SettingManager.getInstance().endTransaction(writedb);
        	}
        }			
	}
	
	/**
	 * Min and max price ranges are read from the same PriceRanges.PriceRange path; only the method
	 * name that led here decides which table gets the rows. Id comes from PriceRangeId.
	 */
	private static void handleMinPriceRange (JSONObject dataDict) {
		JSONObject prDict = JSONUtil.getJSONObjectNoException(dataDict, "PriceRanges"); 
		if (prDict == null) return;
		JSONArray prArray = JSONUtil.getJSONArrayNoException(prDict, "PriceRange");
        if (prArray != null && prArray.length() > 0) {
        	String tableName = "Buffet_MinPriceRange";
        	String dropSql = "DROP TABLE IF EXISTS " + tableName;  
        	SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        	if (dbHelper != null) {
        		SQLiteDatabase writedb = dbHelper.getWritableDatabase();
        		SettingManager.getInstance().beginTransaction(writedb);
        		
        		writedb.execSQL(dropSql);        	
            	String createSql = "CREATE TABLE " + tableName + " (" + "Id Text, NameLang1 Text, NameLang2 Text)"; 
            	writedb.execSQL(createSql);
            	
            	for (int i=0; i<prArray.length(); i++) {
            		JSONObject detail = prArray.optJSONObject(i);
            		if (detail != null) {
            			ContentValues val = new ContentValues();
            			val.put("Id", detail.optString("PriceRangeId"));
            			val.put("NameLang1", detail.optString("NameLang1"));
            			val.put("NameLang2", detail.optString("NameLang2"));
            			writedb.insert(tableName, null, val);
            		}
            	}
            	SettingManager.getInstance().endTransaction(writedb);
        	}
        }		
	}
	
	/**
	 * Mirrors handleMinPriceRange but writes Buffet_MaxPriceRange.
	 */
	private static void handleMaxPriceRange (JSONObject dataDict) {
		JSONObject prDict = JSONUtil.getJSONObjectNoException(dataDict, "PriceRanges"); 
		if (prDict == null) return;
		JSONArray prArray = JSONUtil.getJSONArrayNoException(prDict, "PriceRange");
        if (prArray != null && prArray.length() > 0) {
        	String tableName = "Buffet_MaxPriceRange";
        	String dropSql = "DROP TABLE IF EXISTS " + tableName;  
        	SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        	if (dbHelper != null) {
        		SQLiteDatabase writedb = dbHelper.getWritableDatabase();
        		SettingManager.getInstance().beginTransaction(writedb);
        		
        		writedb.execSQL(dropSql);        	
            	String createSql = "CREATE TABLE " + tableName + " (" + "Id Text, NameLang1 Text, NameLang2 Text)"; 
            	writedb.execSQL(createSql);
            	
            	for (int i=0; i<prArray.length(); i++) {
            		JSONObject detail = prArray.optJSONObject(i);
            		if (detail != null) {
            			ContentValues val = new ContentValues();
            			val.put("Id", detail.optString("PriceRangeId"));
            			val.put("NameLang1", detail.optString("NameLang1"));
            			val.put("NameLang2", detail.optString("NameLang2"));
            			writedb.insert(tableName, null, val);
            		}
            	}
            	SettingManager.getInstance().endTransaction(writedb);
        	}        	
        }		
	}	
	
    /**
     * Each reader returns the rows last saved by the matching handler. The table must already
     * exist, because querying a table that was never created makes SQLite throw rather than return
     * no rows.
     */
    public static List<SearchItem> getBuffetCategoryList () { return getListFromTable("Buffet_Category"); }
    public static List<SearchItem> getBuffetPriceTypeList () { return getListFromTable("Buffet_PriceType"); }
    public static List<SearchItem> getBuffetSpecialDayList () { return getListFromTable("Buffet_SpecialDay"); }
    
    /**
     * Returns null when SettingManager has no database helper, an empty list when the table has no
     * rows, and otherwise one SearchItem per row in cursor order.
     */
    private static List<SearchItem> getListFromTable (String tableName) {
    	SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
    	if (dbHelper != null) {
    		SQLiteDatabase readdb = dbHelper.getReadableDatabase();
    		Cursor cursor = readdb.query(tableName, getListParams(), null, null, null, null, null, null);
    		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
    		// runs.
    		cursor.moveToFirst();
        	List<SearchItem> items = new ArrayList<SearchItem>();
        	while (!cursor.isAfterLast()) {
        		SearchItem item = cursorToSearchItem(cursor);
            	if (item != null) items.add(item);
            	cursor.moveToNext();
            }
            cursor.close();
            return items;
    	}
    	return null;
    }
    
    /**
     * This column order fixes the indices 0, 1 and 2 that cursorToSearchItem reads; changing one
     * means changing the other.
     */
    private static String[] getListParams () {
    	return new String[] {"Id", "NameLang1", "NameLang2"};
    }
    
    /**
     * Reads columns by position, not by name, and relies on the projection that getListParams
     * supplies.
     */
    private static SearchItem cursorToSearchItem (Cursor cursor) {
    	SearchItem item = new SearchItem(); 
    	item.itemSearchId = cursor.getString(0);
    	item.itemNameLang1 = cursor.getString(1);
    	item.itemNameLang2 = cursor.getString(2);
    	return item;
    }
}
