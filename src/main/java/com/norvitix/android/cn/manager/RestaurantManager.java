/*
 * Builds signed point-of-interest list queries, runs them as background GET tasks and turns the
 * JSON replies into list, slide, banner, sponsor and search-total models. It also formats
 * addresses and names for display according to the build region. The single shared instance keeps
 * the last paging-capable query in `latestCall` and also keeps one query per caller hash code in
 * `latestCallMapping`. A builder such as `getTableMapList` or `getNearbyList` stores its wrapper
 * there. `getLatestList*` later re-sends that same wrapper with only the page changed, so one of
 * those builders must run before paging returns a task. The static parsers and formatters share no
 * state and depend only on their arguments, the build region and stored preferences.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListNoUpdateActivity;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.BannerObject;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.model.buffet.BuffetDetail;
import com.norvitix.android.cn.model.coupon.PoiItem;
import com.norvitix.android.cn.model.hotpot.HotpotDetail;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem_RMS;
import com.norvitix.android.cn.model.poi_detail.RestaurantSponsorChainListItem;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods read and write the shared paging state. Static methods can be called without
 * `getInstance`.
 */
public class RestaurantManager {
	/**
	 * Created lazily on the first `getInstance` call and kept for the life of the process.
	 */
	private static RestaurantManager manager;
	/**
	 * Maps a caller-chosen hash code, usually that of the calling screen class, to the last
	 * wrapper that caller built. A later builder call with the same code replaces the entry.
	 * `removeLatestCallCache` is the only thing that deletes one.
	 */
	private Map<Integer, ApiWrapper> latestCallMapping = new HashMap<Integer, ApiWrapper>();
	/**
	 * The wrapper most recently stored by any builder or by
	 * `applyAsLatestCallByHashCodeIndentity`. It stays null until one of them runs, and
	 * `getLatestList` relies on it.
	 */
	private ApiWrapper latestCall = null;
	
	public static RestaurantManager getInstance() {
		if (manager == null) {
			manager = new RestaurantManager();
		}
		return manager;
	}
	
	/**
	 * Re-sends the last stored query for another page. It returns null, and starts no request,
	 * when no builder has stored a wrapper yet. For example, after `getTableMapList` ran for page
	 * 1, calling this with page 2 sends the same filters with `page=2` and a new signature.
	 */
	public ORAPITask getLatestList(Context context, int page, boolean showLoading, ORAPITaskCallback callback) {
		if (latestCall != null) {
			// Only the `page` key is named for clearing, so the filters the builder added as
			// permanent params are not touched.
			List<String> tmpKey = new ArrayList<String>();
			tmpKey.add("page");
			latestCall.clearTempParams(tmpKey);
			latestCall.addTempParam("page", page);
			// The signature is requested only after the new page is in place, and it is added last
			// among the temp params.
			latestCall.addTempParam("api_sig", latestCall.getSign());
			// Each call makes a new task while the wrapper itself is reused. Every page request
			// therefore carries the builder's original filters.
			ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
			task.execute(latestCall.getApiUrl());
			return task;
		}
		
		return null;
	}
	
	/**
	 * Works like `getLatestList`, but it looks the wrapper up by the caller's hash code instead of
	 * using the shared field. The local variable hides the field, so `latestCall` is left
	 * unchanged. It returns null when that caller has no stored query.
	 */
	public ORAPITask getLatestListWithHashCodeIdentity(Context context, int page, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper latestCall = latestCallMapping.get(classHashCode);
		if (latestCall != null) {
			List<String> tmpKey = new ArrayList<String>();
			tmpKey.add("page");
			latestCall.clearTempParams(tmpKey);
			latestCall.addTempParam("page", page);
			latestCall.addTempParam("api_sig", latestCall.getSign());
			ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
			task.execute(latestCall.getApiUrl());
			return task;
		}
		
		return null;
	}	

	/**
	 * Requests the first page of a general POI list, 15 items per page, with address info. It
	 * stores the wrapper both as the latest call and under the caller's hash code, so
	 * `getLatestList*` can fetch page 2 and beyond.
	 */
	public ORAPIGetTask getRandomList(Context context, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper w = ORAPILib.getSR1ApiWrapperWithPrefix();
		w.addParam("method", "or.poi.getlist");
		w.addParam("ret_info", "addr,default");
		w.addParam("per_page", "15");	

		// A `lang` param is sent only when the stored region setting is "0". A language setting of
		// "1" sends an empty value, and any other language sends "en". Every builder below repeats
		// this rule.
		if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
			w.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage").equals("1") ? "" : "en"); 
		}
		
		// The wrapper is stored before page and signature are added as temp params. Paging then
		// swaps only those two.
		latestCall = w;
		latestCallMapping.put(classHashCode, w);
		
		// The page is passed as the string "1" here, while the other builders pass the int page.
		w.addTempParam("page", "1");
		w.addTempParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
	}

	/**
	 * Location search around a map point, 20 per page. `refineCondition` and
	 * `quickSearchCondition` are query fragments such as those from `getConditionString` and
	 * `getQuickSearchConditionString`. The returned task is already executing.
	 */
	public ORAPITask getNearbyList(Context context, int page, String refineCondition, String quickSearchCondition, double mapLatitude, double mapLongtitude, boolean isSortByDist, boolean isAeOnly, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
		w.addParam("method", "or.poi.getlistbylocation");
		w.addParams(refineCondition);
		// The quick-search fragment is skipped whenever the refine fragment already has the text
		// "keyword" anywhere. For example, "&district_id=5&keyword=noodle" causes the quick
		// fragment to be dropped.
		if (!refineCondition.contains("keyword")) {
			w.addParams(quickSearchCondition);
		}
		w.addParam("maplat", String.valueOf(mapLatitude));
		w.addParam("maplng", String.valueOf(mapLongtitude));
		// The radius depends on the build region: "1000" for the cn build and "500" for every
		// other build.
		if (Constants.REGION.equals("cn")) {
			w.addParam("distance", "1000");
		} else {
			w.addParam("distance", "500");
		}
			
		w.addParam("is_spatial", "1");
				
		// Restricts results to the promotion with id "3", which `getAEList` also uses.
		if (isAeOnly) {
			w.addParam("promotion_id", "3");
		}
			
		// Distance sort puts the nearest places first. Otherwise results are ordered by descending
		// score.
		if (isSortByDist) {
			w.addParam("order_by", "displacementasc");
		} else {
			w.addParam("order_by", "orscoredesc");
		}
			
		w.addParam("ret_info", "default,addr,displacement");
		w.addParam("per_page", 20);
		
		// In the cn build, both the input coordinates and the returned ones use the bd09
		// coordinate system.
		if (Constants.REGION.equals("cn")) {
			w.addParam("geo_sys", "bd09");
			w.addParam("input_geosys", "bd09");
		}
		
		if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
			w.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage").equals("1") ? "" : "en"); 
		}
		
		// Only calls made from the nearby list are kept for paging
		boolean invokedInNearbyList = false;		
		if (context instanceof AndroidProjectFrameworkActivity) {
			AndroidProjectFrameworkActivity a = (AndroidProjectFrameworkActivity) context;			
			if (a instanceof NearbyListActivity
					|| a instanceof NearbyListNoUpdateActivity) {				
				invokedInNearbyList = true;				
			}
		}		
		// A kept query gets page and signature as temp params so that paging can replace them
		// later. An unkept one gets them as ordinary params and is not stored anywhere, so it
		// cannot be paged through `getLatestList*`.
		if (invokedInNearbyList) {			
			latestCall = w;
			latestCallMapping.put(classHashCode, w);
			w.addTempParam("page", page);
			w.addTempParam("api_sig", w.getSign());
		} else {
			w.addParam("page", page);
			w.addParam("api_sig", w.getSign());
		}			
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
	}
	
	
	/**
	 * Same as the other `getNearbyList`, but it can also narrow results to one POI id. Unlike that
	 * overload, it adds no `geo_sys` params for the cn build.
	 */
	public ORAPITask getNearbyList(Context context, int page, String refineCondition, String quickSearchCondition, double mapLatitude, double mapLongtitude, boolean isSortByDist, boolean isAeOnly, String poiid, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
		w.addParam("method", "or.poi.getlistbylocation");
		w.addParams(refineCondition);
		if (!refineCondition.contains("keyword")) {
			w.addParams(quickSearchCondition);
		}
		w.addParam("maplat", String.valueOf(mapLatitude));
		w.addParam("maplng", String.valueOf(mapLongtitude));
		if (Constants.REGION.equals("cn")) {
			w.addParam("distance", "1000");
		} else {
			w.addParam("distance", "500");
		}
			
		w.addParam("is_spatial", "1");
				
		if (isAeOnly) {
			w.addParam("promotion_id", "3");
		}
			
		if (isSortByDist) {
			w.addParam("order_by", "displacementasc");
		} else {
			w.addParam("order_by", "orscoredesc");
		}
			
		w.addParam("ret_info", "default,addr,displacement");
		w.addParam("per_page", 20);
		if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
			w.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage").equals("1") ? "" : "en"); 
		}

		// An empty or missing `poiid` leaves the query unchanged, so the search then covers the
		// whole area.
		if(!StringUtil.isStringEmpty(poiid))
			w.addParam("poi_id", poiid);

		// Only calls made from the nearby list are kept for paging
		boolean invokedInNearbyList = false;		
		if (context instanceof AndroidProjectFrameworkActivity) {
			AndroidProjectFrameworkActivity a = (AndroidProjectFrameworkActivity) context;			
			if (a instanceof NearbyListActivity
					|| a instanceof NearbyListNoUpdateActivity) {				
				invokedInNearbyList = true;				
			}
		}		
		if (invokedInNearbyList) {			
			latestCall = w;
			latestCallMapping.put(classHashCode, w);
			w.addTempParam("page", page);
			w.addTempParam("api_sig", w.getSign());
		} else {
			w.addParam("page", page);
			w.addParam("api_sig", w.getSign());
		}
		
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
	}
	
	/**
	 * Lists only POIs that take online booking, 20 per page, with no `ret_info` or extra filter
	 * flags. The query is always stored for paging.
	 */
	public ORAPITask getTableMapListForCN(Context context, int page, String refineCondition, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper w = ORAPILib.getSR1ApiWrapperWithPrefix();
		w.addParam("method", "or.poi.getlist");
		w.addParams(refineCondition);
		w.addParam("is_online_booking", "1");
		w.addParam("per_page", 20);
		
		if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
			w.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage").equals("1") ? "" : "en"); 
		}
		
		latestCall = w;
		latestCallMapping.put(classHashCode, w);

		w.addTempParam("page", page);
		w.addTempParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());

		return task;		
	}

	/**
	 * General list with the refine fragment plus the three region-specific filter flags that
	 * `setCondition` resolves. The query is always stored for paging.
	 */
	public ORAPITask getTableMapList(Context context, int page, String refineCondition, boolean isCouponOnly, boolean isReservationOnly, boolean isAwardOnly, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper w = ORAPILib.getSR1ApiWrapperWithPrefix();
		w.addParam("method", "or.poi.getlist");
		w.addParams(refineCondition);
		
		setCondition(w, isCouponOnly, isReservationOnly, isAwardOnly);
		
		w.addParam("ret_info", "default,addr,displacement");
		w.addParam("per_page", 20);
		if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
			w.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage")
					.equals("1") ? "" : "en"); 
		}
		
		latestCall = w;
		latestCallMapping.put(classHashCode, w);
		
		w.addTempParam("page", page);
		w.addTempParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
	}
	
	/**
	 * Like `getTableMapList`, but limited to promotion "3". `setCondition` runs before the method
	 * and refine params are added, so its params come first in the query.
	 */
	public ORAPITask getAEList(Context context, int page, String refineCondition, boolean isCouponOnly, boolean isReservationOnly, boolean isAwardOnly, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper w = ORAPILib.getSR1ApiWrapperWithPrefix();
		String region = SettingManager.getCurrentRegion();
		
		setCondition(w, isCouponOnly, isReservationOnly, isAwardOnly);
		
		w.addParam("method", "or.poi.getlist");
		// These are the two region settings for which `setCondition`, in the hk build, already
		// adds `is_online_booking=1` itself. Stripping the same text from the refine fragment
		// keeps it from being added twice. For example, "&cuisine_id=3&is_online_booking=1"
		// becomes "&cuisine_id=3".
		if ((isCouponOnly && region.equals("1"))
			|| (isReservationOnly && region.equals("0"))) {
			
			if (refineCondition.contains("&is_online_booking=1")) {
				refineCondition = refineCondition.replace("&is_online_booking=1", "");
			}
		}
		w.addParams(refineCondition);
		w.addParam("promotion_id", "3");
		w.addParam("ret_info", "default,addr,displacement");
		w.addParam("per_page", 20);
		
		if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
			w.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage")
					.equals("1") ? "" : "en"); 
		}
		
		latestCall = w;
		latestCallMapping.put(classHashCode, w);
		
		w.addTempParam("page", page);
		w.addTempParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
	}

	/**
	 * Runs a search from a prebuilt condition fragment. It switches to the location method when
	 * the fragment has "&maplat", which `getQuickSearchConditionString` adds whenever it is given
	 * non-zero coordinates.
	 */
	public ORAPITask getSearchResultList(Context context, int page, String aCondition, boolean isCouponOnly, boolean isReservationOnly, boolean isAwardOnly, boolean showLoading, ORAPITaskCallback callback, int classHashCode) {
		ApiWrapper w = ORAPILib.getSR1ApiWrapperWithPrefix();
		if (aCondition.contains("&maplat")) {
			w.addParam("method", "or.poi.getlistbylocation");
		} else {
			w.addParam("method", "or.poi.getlist");
		}
		
		
		w.addParams(aCondition);
		// The cn build also sends `is_trans_geosys=1` here, which the nearby search does not.
		if (Constants.REGION.equals("cn")) {
			w.addParam("geo_sys", "bd09");
			w.addParam("input_geosys", "bd09");
			w.addParam("is_trans_geosys", "1");
		}
		
		SettingManager.getCurrentRegion();
		setCondition(w, isCouponOnly, isReservationOnly, isAwardOnly);
		
		w.addParam("ret_info", "default,addr,displacement");
		w.addParam("per_page", 20);

		if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
			w.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage")
					.equals("1") ? "" : "en"); 
		}
		
		latestCall = w;
		latestCallMapping.put(classHashCode, w);
		
		w.addTempParam("page", page);
		w.addTempParam("api_sig", w.getSign());
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
		
	}
	
	/**
	 * Builds a quick-search query fragment from a "what" and a "where" part. A preset condition
	 * string for either part replaces its free text. The fragment always ends with
	 * "&search_type=ctag". For example, in a non-cn build, with "sushi", no preset conditions,
	 * zero coordinates and where "Central", it gives
	 * "&keyword_what=sushi&keyword_where=Central&search_type=ctag".
	 */
	public static String getQuickSearchConditionString(String what2Eat, String where2Eat, String what2EatCondition, String where2EatCondition, float mapLat, float mapLong) {
		String condition = "";
		// The free-text key depends on the build: "keyword" for cn and "keyword_what" for the
		// rest. A non-empty `what2EatCondition` is used as given, without encoding.
		if (Constants.REGION.equals("cn")) {
			if (StringUtil.isStringEmpty(what2EatCondition)) {
				condition += "&keyword=" + HttpUtil.urlEncode(what2Eat);
			} else {
				condition = what2EatCondition;
			}
		} else {
			if (StringUtil.isStringEmpty(what2EatCondition)) {
				condition += "&keyword_what=" + HttpUtil.urlEncode(what2Eat);
			} else {
				condition = what2EatCondition;
			}
		}
		
		
		// Coordinates win over the "where" text as soon as either one is non-zero. Only an exact
		// 0.0 pair falls back to the where part. Floats are appended with Java's default
		// formatting, so 22.28f becomes "22.28".
		if (mapLat != 0.0 || mapLong != 0.0) {
			condition += "&maplat=" + mapLat + "&maplng=" + mapLong;
		} else {
			if (StringUtil.isStringEmpty(where2EatCondition)) {
				condition += "&keyword_where=" + HttpUtil.urlEncode(where2Eat);
			} else {
				condition += where2EatCondition;
			}
		}
		
		condition += "&search_type=ctag";
		
		return condition;
	}
	
	/**
	 * Builds a refine fragment from filter ids, adding only the non-empty ones in a fixed order.
	 * Ids go in as given, and only the keyword is URL-encoded. All-empty input gives "". For
	 * example, area "1", empty district, cuisine "7", keyword "pizza" and type "ctag" give
	 * "&district_id=1&cuisine_id=7&keyword=pizza&search_type=ctag".
	 */
	public static String getConditionString(
			String area, 
			String district, 
			String landmark, 
			String cusine, 
			String dish, 
			String restType, 
			String feature, 
			String priceRange,
			String onlineBooking,
			String keyword,
			String keywordType) {
		String condition = "";
		
		// District and area share the `district_id` key. A non-empty district wins and the area is
		// dropped.
		if (!StringUtil.isStringEmpty(district)) {
			condition += "&district_id=" + district;
		} else if (!StringUtil.isStringEmpty(area)) {
			condition += "&district_id=" + area;
		}
		
		if (!StringUtil.isStringEmpty(landmark)) {
			condition += "&landmark_id=" + landmark;
		}

		if (!StringUtil.isStringEmpty(cusine)) {
			condition += "&cuisine_id=" + cusine;
		}
		
		if (!StringUtil.isStringEmpty(dish)) {
			condition += "&dish_id=" + dish;
		}
		
		if (!StringUtil.isStringEmpty(restType)) {
			condition += "&amenity_id=" + restType;
		}
		
		if (!StringUtil.isStringEmpty(feature)) {
			condition += "&theme_id=" + feature;
		}
		
		if (!StringUtil.isStringEmpty(priceRange)) {
			condition += "&price_range_id=" + priceRange;
		}
		
		if (!StringUtil.isStringEmpty(onlineBooking)) {
			condition += "&is_online_booking=" + onlineBooking;
		}
		
		if (!StringUtil.isStringEmpty(keyword)) {
			condition += "&keyword=" + HttpUtil.urlEncode(keyword);
			
			// The search type is sent only together with a keyword. With no keyword, `keywordType`
			// is ignored.
			if (!StringUtil.isStringEmpty(keywordType)) {
				condition += "&search_type=" + keywordType;
			}
		}

		return condition;
	}
	
	/**
	 * Parses a list reply along the path Root, Data, Pois, Poi into restaurant items. It returns
	 * null on bad JSON, a thrown lookup or a missing Root or Data. A missing Pois block gives an
	 * empty list.
	 */
	public static List<RestaurantListItem> getPoiListFromJsonString(String json) {
		try {
			
			JSONObject rootObject = new JSONObject(json);
			JSONObject rootDict = JSONUtil.getJSONObject(rootObject, "Root");
			if (rootDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
				if (dataDict != null) {
					List<RestaurantListItem> itemList = getPoiListFromJsonString(new ArrayList<RestaurantListItem>(), dataDict, false);
					if (null != itemList) {
						return itemList;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Reads header info for a company, chain or landmark page. It checks CorpAccount, then Chain,
	 * then Landmark, and fills a new object from the first one present. The description key
	 * differs for landmarks, which use TopicBody. It returns null when none of the three is
	 * present or parsing fails.
	 */
	public static RestaurantListItem_RMS getRMSFromJsonString(String json) {
		try {
			
		JSONObject rootObject = new JSONObject(json);
		JSONObject rootDict = JSONUtil.getJSONObject(rootObject, "Root");
			if (rootDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
				if (dataDict != null) {
					RestaurantListItem_RMS rms = new RestaurantListItem_RMS();
					JSONObject rmsDict = JSONUtil.getJSONObjectNoException(dataDict, "CorpAccount");
					if (rmsDict != null) {
						rms.descriptionLang1 = rmsDict.optString("CompanyDescriptionLang1");
						rms.descriptionLang2 = rmsDict.optString("CompanyDescriptionLang2");
						
						rms.nameLang1 = rmsDict.optString("CompanyNameLang1");
						rms.nameLang2 = rmsDict.optString("CompanyNameLang2");
						
						rms.mobileCoverPhotoUrl = rmsDict.optString("MobileCoverPhotoUrl");
						return rms;
					}else{
						rmsDict = JSONUtil.getJSONObjectNoException(dataDict, "Chain");
						if (rmsDict != null) {
							rms.descriptionLang1 = rmsDict.optString("DescriptionLang1");
							rms.descriptionLang2 = rmsDict.optString("DescriptionLang2");
							
							rms.nameLang1 = rmsDict.optString("NameLang1");
							rms.nameLang2 = rmsDict.optString("NameLang2");
							
							rms.mobileCoverPhotoUrl = rmsDict.optString("MobileCoverPhotoUrl");
							return rms;
						}else{
							rmsDict = JSONUtil.getJSONObjectNoException(dataDict, "Landmark");
							if (rmsDict != null) {
								rms.descriptionLang1 = rmsDict.optString("TopicBodyLang1");
								rms.descriptionLang2 = rmsDict.optString("TopicBodyLang2");
								
								rms.nameLang1 = rmsDict.optString("NameLang1");
								rms.nameLang2 = rmsDict.optString("NameLang2");
								
								rms.mobileCoverPhotoUrl = rmsDict.optString("MobileCoverPhotoUrl");
								return rms;
							}
						}
						
						
					}					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Same path as `getPoiListFromJsonString`, but it reads the SponsorPois block and marks every
	 * item as a sponsor with priority "1".
	 */
	public static List<RestaurantListItem> getSponsorPoiListFromJsonString(String json) {
		try {
			JSONObject rootObject = new JSONObject(json);
			JSONObject rootDict = JSONUtil.getJSONObject(rootObject, "Root");
			if (rootDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
				if (dataDict != null) {
					return getPoiListFromJsonString(new ArrayList<RestaurantListItem>(), dataDict, true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Parses Data, SponsorChains, Chain into chain items, each marked as a sponsor chain with
	 * priority "1". It returns an empty list when the SponsorChains block or its array is absent.
	 * It returns null when Root or Data is missing or any exception is thrown.
	 */
	public static List<RestaurantSponsorChainListItem> getSponsorChainsListFromJsonString(String json) {
			try {
				JSONObject rootObject = new JSONObject(json);
				JSONObject rootDict = JSONUtil.getJSONObject(rootObject, "Root");
			
				if (rootDict != null) {
					JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
					if (dataDict != null) {
						
						JSONObject poiDetail = null;
						List<RestaurantSponsorChainListItem> itemList = new ArrayList<RestaurantSponsorChainListItem>();
						
						JSONObject poisDict = JSONUtil.getJSONObjectNoException(dataDict, "SponsorChains");
						if (poisDict != null) {
							JSONArray poiArray = JSONUtil.getJSONArrayNoException(poisDict, "Chain");
							if (poiArray != null) {
								for (int i = 0; i < poiArray.length(); i++) {
									poiDetail = poiArray.optJSONObject(i);
									if (poiDetail != null) {
										RestaurantSponsorChainListItem aItem = new RestaurantSponsorChainListItem();
										aItem.allBranchesText = poiDetail.optString("AllBranchesText");
										aItem.allBranchesTextLang2 = poiDetail.optString("AllBranchesTextLang2");
										aItem.chainId = poiDetail.optString("ChainId");
										// The chain's logo URL is stored in the same field that
										// restaurant items use for their square door photo, so
										// list views can show both in one way.
										aItem.doorPhotoSquare = poiDetail.optString("LogoPhotoURL");
										aItem.nameLang1 = poiDetail.optString("NameLang1");
										aItem.nameLang2 = poiDetail.optString("NameLang2");
										aItem.price = poiDetail.optString("Price");
										aItem.priceRangeLang1 = poiDetail.optString("PriceDescription");
										aItem.priceRangeLang2 = poiDetail.optString("PriceDescriptionLang2");
										aItem.regionId = poiDetail.optString("RegionId");
										
										if (aItem != null) {
											aItem.isSponsor = true;
											aItem.isSponsorChain = true;
											aItem.isPriorityList = "1";
											// The item joins the list before its categories and
											// position are filled. Because the list holds the same
											// object, those later fields still show up in the
											// returned list.
											itemList.add(aItem);
										}										
										
										getDataFromCategories(poiDetail, aItem);
										// A position that is not a number is logged and leaves the
										// field at its default. The item is still kept.
										if(poiDetail.has("SponsorItemPosition")){
											String sponsorItemPosition = poiDetail.optString("SponsorItemPosition");
											if(!StringUtil.isStringEmpty(sponsorItemPosition))
												try{aItem.sponsorItemPosition = Integer.parseInt(sponsorItemPosition);}catch(Exception e){e.printStackTrace();}
										}
									}
								}
							}
						}					
						return itemList;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("RestaurantManager", e.toString());
			}
			return null;
	}
	
	/**
	 * Appends items from the Pois or SponsorPois block of `rootDict` to the caller's list and
	 * returns that same list. A null list returns null at once. On an exception it returns null,
	 * but items added before the failure stay in the caller's list.
	 */
	public static List<RestaurantListItem> getPoiListFromJsonString(List<RestaurantListItem> itemList, JSONObject rootDict, boolean isSponsor) {
		if (null == itemList) {
			return null;
		}
		try {
					RestaurantListItem aItem;
					JSONObject poiDetail = null;
					JSONObject poisDict = JSONUtil.getJSONObjectNoException(rootDict, isSponsor ? "SponsorPois" : "Pois");
					if (poisDict != null) {
						JSONArray poiArray = JSONUtil.getJSONArrayNoException(poisDict, "Poi");
						if (poiArray != null) {
							for (int i = 0; i < poiArray.length(); i++) {
								poiDetail = poiArray.optJSONObject(i);
								if (poiDetail != null) {
									// Non-object array entries are skipped. Each entry is mapped
									// by `getRestaurantListItemFromJSONObject`, which needs a
									// non-null object.
									aItem = getRestaurantListItemFromJSONObject(poiDetail);
									if (aItem != null) {
										aItem.isSponsor = isSponsor;
										// Only sponsor items get priority "1". Normal items keep
										// whatever default the model gives them.
										if (isSponsor) {
											aItem.isPriorityList = "1";
										}
										itemList.add(aItem);
									}
								}
							}
						}
					}
					return itemList;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
			return null;
		}
	}
	
	/**
	 * Parses up to three POIs from Data, Pois, Poi into slide items for a carousel. It returns
	 * null on bad JSON or missing Root or Data, and an empty list when Pois is absent.
	 */
	public static List<SlideItem> getSlideItemListFromJSONString(String json) {
		try {
			JSONObject rootObject = new JSONObject(json);
			JSONObject rootDict = JSONUtil.getJSONObject(rootObject, "Root");
			if (rootDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
				if (dataDict != null) {
					SlideItem aItem;
					List<SlideItem> itemList = new ArrayList<SlideItem>();
					JSONObject poiDetail = null;
					JSONObject photoDict = null;

					JSONObject poisDict = JSONUtil.getJSONObjectNoException(dataDict, "Pois");
					if (poisDict != null) {
						JSONArray poiArray = JSONUtil.getJSONArrayNoException(poisDict, "Poi");
						if (poiArray != null) {
							// The cap counts only items actually added, so skipped non-object
							// entries do not use up one of the three places.
							for (int i = 0; i < poiArray.length() && itemList.size() < 3 ; i++) {
								poiDetail = poiArray.optJSONObject(i);
								if (poiDetail != null) {
									aItem = new SlideItem();
									aItem.itemId = poiDetail.optString("Id");
									aItem.itemNameLang1 = poiDetail.optString("NameLang1");
									aItem.itemNameLang2 = poiDetail.optString("NameLang2");
									photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDetail, "DoorPhotos"), "DoorPhoto");						
									// A door photo with id "0", or no photo block, leaves
									// `itemPhoto` unset.
									if (photoDict != null && !photoDict.optString("DoorPhotoId").equals("0"))
										aItem.itemPhoto = photoDict.optString("UrlLarge");

									aItem.itemDisplacement = poiDetail.optString("Displacement");
									// District names default to "" so they are never null when the
									// reply has no district.
									aItem.poiDistLang1 = "";
									aItem.poiDistLang2 = "";	
									JSONObject districtsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Districts"); 
									if (districtsDict != null) {
										JSONObject districtDict = JSONUtil.getJSONObjectNoException(districtsDict, "District"); 
										if (districtDict != null) {
											aItem.poiDistLang1 = districtDict.optString("NameLang1");
											aItem.poiDistLang2 = districtDict.optString("NameLang2");
										}
									}
									
									aItem.poiAddrLang1 = poiDetail.optString("AddressLang1");
									aItem.poiAddrLang2 = poiDetail.optString("AddressLang2");
									aItem.poiPhoneNo = poiDetail.optString("Phone");
									aItem.poiScoreSmile = poiDetail.optString("ScoreSmile");
									aItem.poiScoreCry = poiDetail.optString("ScoreCry");
									aItem.poiScoreOK = poiDetail.optString("ScoreOK");
									aItem.poiAwardStatus = poiDetail.optString("AwardStatus");
									aItem.poiIsVirtual = poiDetail.optString("IsVirtualPoi");
									// Every slide built here gets the same type code "17".
									aItem.itemType = "17";
									if (aItem != null) {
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
			Log.d("RestaurantManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Maps one POI object to a list item. Missing keys become "" through `optString`. The argument
	 * must be non-null, because calling `optString` on null throws. Both callers in this class
	 * check for that first.
	 */
	public static RestaurantListItem getRestaurantListItemFromJSONObject(JSONObject poiDetail) {
		RestaurantListItem aItem = new RestaurantListItem();
		
		aItem.poiId = poiDetail.optString("Id");
		aItem.statusId = poiDetail.optString("Status");
		aItem.statusLang1 = poiDetail.optString("StatusText");
		aItem.statusLang2 = poiDetail.optString("StatusTextLang2");
		aItem.awardStatus = poiDetail.optString("AwardStatus");
		aItem.nameLang1 = poiDetail.optString("NameLang1");
		aItem.nameLang2 = poiDetail.optString("NameLang2");
		JSONObject districtsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Districts"); 
		if (districtsDict != null) {
			JSONObject districtDict = JSONUtil.getJSONObjectNoException(districtsDict, "District"); 
			if (districtDict != null) {
				aItem.districtLang1 = districtDict.optString("NameLang1");
				aItem.districtLang2 = districtDict.optString("NameLang2");
			}
		}
		
		aItem.addressLang1 = poiDetail.optString("AddressLang1");
		aItem.addressLang2 = poiDetail.optString("AddressLang2");
		aItem.price = poiDetail.optString("Price");
		aItem.priceRangeLang1 = poiDetail.optString("PriceDescription");
		aItem.priceRangeLang2 = poiDetail.optString("PriceDescriptionLang2");
		getDataFromCategories(poiDetail, aItem);
		// Photo URLs are kept only when a DoorPhoto block exists and its id is not "0". Otherwise
		// both photo fields keep their defaults.
		JSONObject photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDetail, "DoorPhotos"), "DoorPhoto");						
		if (photoDict != null) {
			if (!photoDict.optString("DoorPhotoId").equals("0")) {
				aItem.doorPhotoSquare = photoDict.optString("UrlSquare");
				aItem.doorPhotoLarge = photoDict.optString("UrlLarge");
			}
		}
		
		aItem.scoreSmile = poiDetail.optString("ScoreSmile");
		aItem.scoreCry = poiDetail.optString("ScoreCry");
		aItem.scoreOK = poiDetail.optString("ScoreOK");
		// Only the first Coupon object's names are read, through nested lookups that yield null
		// when either level is missing.
		JSONObject couponDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDetail, "Coupons"), "Coupon");
		if (couponDict != null) {
			aItem.couponDescLang1 = couponDict.optString("NameLang1");
			aItem.couponDescLang2 = couponDict.optString("NameLang2");
		}
		
		aItem.tableMapId = poiDetail.optString("TableMapPoiId");
		JSONObject tableMapElement = JSONUtil.getJSONObjectNoException(poiDetail, "TableMapPromotionPoi");
		if (tableMapElement != null) {
			aItem.tableMapDescLang1 = tableMapElement.optString("NameLang1");
			aItem.tableMapDescLang2 = tableMapElement.optString("NameLang2");
		}
		
		// At most three promotions are kept
		JSONObject promotionsElement = JSONUtil.getJSONObjectNoException(poiDetail, "PromotionPois");
		if (promotionsElement != null) {
			JSONArray promotionArray = JSONUtil.getJSONArrayNoException(promotionsElement, "PromotionPoi");
			if (promotionArray != null) {
				JSONObject pDict;
				// The index counts raw array positions, so a non-object entry among the first
				// three reduces how many promotions are kept.
				for (int i = 0; i < promotionArray.length() && i < 3; i++) {
					pDict = promotionArray.optJSONObject(i);
					if (pDict != null) {
						aItem.promotionArray.add(new PromotionObject(pDict));
					}														
				}
			}
		}
		
		// The key read depends on the current language setting and is one of the two notice board
		// keys.
		aItem.noticeCount = poiDetail.optString(LanguageUtil.localizedContent("NoticeBoardLang1","NoticeBoardLang2"));
		aItem.displacement = poiDetail.optString("Displacement");
		aItem.isVirtual = poiDetail.optString("IsVirtualPoi");
		// Missing or unparseable map values become 0, which callers see as "no position".
		aItem.mapZoom = NumberUtil.tryParseFloat(poiDetail.optString("MapZoom"), 0);
		aItem.mapLatitude = NumberUtil.tryParseFloat(poiDetail.optString("MapLatitude"), 0);
		aItem.mapLongitude = NumberUtil.tryParseFloat(poiDetail.optString("MapLongitude"), 0);
		aItem.mapGroupValue = poiDetail.optString("MapMarkerGroupId");
		
		LogController.log("aItem.mapZoom " + aItem.mapZoom);
		LogController.log("aItem.phone " + poiDetail.optString("Phone"));
		
		aItem.phone = poiDetail.optString("Phone");
			
		// A non-numeric position is logged and ignored, leaving the model's default value.
		if(poiDetail.has("SponsorItemPosition")){
			String sponsorItemPosition = poiDetail.optString("SponsorItemPosition");
			if(!StringUtil.isStringEmpty(sponsorItemPosition))
				try{aItem.sponsorItemPosition = Integer.parseInt(sponsorItemPosition);}catch(Exception e){e.printStackTrace();}
		}
		
		return aItem;
	}
	
	/**
	 * Appends a `PoiItem` for each object in the array to `list`. It returns "1" if any entry has
	 * a non-zero numeric TMPoiId, otherwise "0". For example, ids "", "0" and "88" give "1". A
	 * null array or null list adds nothing and returns "0".
	 */
	public static String addPoiItemFromJsonArray(JSONArray poiArray, List<PoiItem> list) {
		JSONObject poiDict = null;
		String isTableMap = "0";
		if (poiArray != null && list != null) {
			for (int i = 0; i < poiArray.length() ; i++) {
				poiDict = poiArray.optJSONObject(i);
				if (poiDict != null) {					
					PoiItem aItem = new PoiItem();
					aItem.poiId = poiDict.optString("Id");
					aItem.poiNameLang1 = poiDict.optString("NameLang1");
					aItem.poiNameLang2 = poiDict.optString("NameLang2");									
					JSONObject districtDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDict, "Districts"), "District");
					if (districtDict != null) {
						aItem.poiDistrictLang1 = districtDict.optString("NameLang1");
						aItem.poiDistrictLang2 = districtDict.optString("NameLang2");
					}
					aItem.poiAddressLang1 = poiDict.optString("AddressLang1");
					aItem.poiAddressLang2 = poiDict.optString("AddressLang2");
					
					try {
						// A missing TMPoiId reads as "", which throws `NumberFormatException`. The
						// catch swallows it, so that entry simply does not count as a table map.
						String tableMap = poiDict.optString("TMPoiId");
						if (Integer.parseInt(tableMap) != 0) {
							isTableMap = "1";
						}
					} catch (NumberFormatException e) { }
					
					aItem.poiPhone = poiDict.optString("Phone");
					
					list.add(aItem);
				}
			}
		}
		return isTableMap;
	}
	
	/**
	 * Reads the paging totals of a list reply from Root, Data, Pois. It returns null on bad JSON
	 * or any missing level.
	 */
	public static SearchResult getSearchTotalFromJsonString(String json) {

		try {
			JSONObject rootObject = new JSONObject(json);
			JSONObject rootDict = JSONUtil.getJSONObject(rootObject, "Root");
			if (rootDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
				if (dataDict != null) {

					JSONObject listDict = JSONUtil.getJSONObjectNoException(dataDict, "Pois");
					if (listDict != null) {
						return getSearchResultFromJSONObject(listDict);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Copies total, limit, count and page as the raw strings from the reply, with "" for any
	 * missing key. Null input returns null.
	 */
	public static SearchResult getSearchResultFromJSONObject(JSONObject listDict) {
		if (listDict != null) {
			SearchResult result = new SearchResult();
			result.total = listDict.optString("total");
			result.limit = listDict.optString("limit");
			result.count = listDict.optString("count");
			result.page = listDict.optString("page");
			
			return result;
		}
		return null;
	}
	
	/**
	 * Returns a banner object whenever Root and Data exist, even if both banner blocks are
	 * missing, in which case its fields stay unset. It returns null on bad JSON or missing Root or
	 * Data.
	 */
	public static BannerObject getBannersFromJsonString(String json) {
		try {
			JSONObject rootObject = new JSONObject(json);
			JSONObject rootDict = JSONUtil.getJSONObject(rootObject, "Root");
			if (rootDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
				if (dataDict != null) {
					BannerObject bannerObj = new BannerObject();
					JSONObject topFixedBannersDict = JSONUtil.getJSONObjectNoException(dataDict, "TopFixedBanners");
					if (topFixedBannersDict != null) {
						JSONObject topFixedBannerDict = JSONUtil.getJSONObjectNoException(topFixedBannersDict, "TopFixedBanner");
						if (topFixedBannerDict != null) {
							// Only the top fixed banner carries item, channel and sub-channel ids.
							// The scroll banner supplies HTML only.
							bannerObj.topFixedHtml = topFixedBannerDict.optString("Html");
							bannerObj.itemId = topFixedBannerDict.optString("FeatureItemId");
							bannerObj.channelId = topFixedBannerDict.optString("ChannelId");
							bannerObj.subChannelId = topFixedBannerDict.optString("SubChannelId");
						}
					}
					
					JSONObject topScrollBannersDict = JSONUtil.getJSONObjectNoException(dataDict, "TopScrollBanners");
					if (topScrollBannersDict != null) {
						JSONObject topScrollBannerDict = JSONUtil.getJSONObjectNoException(topScrollBannersDict, "TopScrollBanner");
						if (topScrollBannerDict != null) {
							bannerObj.topScrollHtml = topScrollBannerDict.optString("Html");
						}
					}
					
					return bannerObj;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Requests a single sign-on transit token for the logged-in user using the stored auth token.
	 * It is static and does not touch the paging state. The signature is added as a permanent
	 * param, so this wrapper cannot be paged.
	 */
	public static ORAPITask getSSOTransitToken(Context context, boolean showLoading, ORAPITaskCallback callback) {
		ApiWrapper w = ORAPILib.getApiWrapperWithPrefix(false);		
		w.addParam("method", "or.auth.user.getssotransittoken");		
		w.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);		
		w.addParam("api_sig", w.getSign());
		
		ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
		task.execute(w.getApiUrl());
		return task;
	}
	
	/**
	 * Extracts Root, Data, Auth, SsoTransitToken. It returns null when any level is missing or
	 * parsing fails, and "" when Auth is present but has no token key.
	 */
	public static String getSSOTransitTokenFromJSONString(String json) {	
		String SSOTransitToken = null;
		
		try {
			JSONObject rootObject = new JSONObject(json);
			JSONObject rootDict = JSONUtil.getJSONObjectNoException(rootObject, "Root");
			if (rootDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
				if (dataDict != null) {
					JSONObject authDict = JSONUtil.getJSONObjectNoException(dataDict, "Auth");
					if (authDict != null) {
						SSOTransitToken = authDict.optString("SsoTransitToken");
						Log.d("RestaurantManager", "SSO Transit Token got");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
		
		return SSOTransitToken;
	}

	/**
	 * Turns the three filter flags into query params. The mapping depends on the build region, and
	 * for hk also on the user's region setting "0", "1" or "2". Each set flag adds its own param
	 * independently. For example, an sg build with only the coupon flag adds
	 * `condition=acceptcreditcard`. Builds not listed, such as cn, add nothing. A null wrapper is
	 * ignored.
	 */
	private void setCondition(ApiWrapper w, boolean isCouponOnly,	boolean isReservationOnly, boolean isAwardOnly) {
		String region = SettingManager.getCurrentRegion();

		if (w != null) {
			if (isCouponOnly) {
				if (Constants.REGION.equals("hk")) {
					// In the hk build, each flag means a different filter for each region setting.
					// An hk region setting other than "0" to "2" adds nothing.
					if (region.equals("0")) {
						w.addParam("condition", "havecoupons");
					} else if (region.equals("1")) {
						w.addParam("is_online_booking", "1");
					} else if (region.equals("2")) {
						w.addParam("condition", "openlate");
					}
				} else if (Constants.REGION.equals("sg")) {
					w.addParam("condition", "acceptcreditcard");
				} else if (Constants.REGION.equals("th")) {
					w.addParam("condition", "alcohol");
				
				} else if (Constants.REGION.equals("id")) {
					w.addParam("condition", "delivery");
				} else if (Constants.REGION.equals("tw")) {
					w.addParam("condition", "servicecharge");
				} else if (Constants.REGION.equals("ph")) {
					w.addParam("condition", "acceptcreditcard");
				} else if (Constants.REGION.equals("my")) {
					w.addParam("condition", "24hours");
				} else if (Constants.REGION.equals("in")) {
					w.addParam("condition", "nonvegetarian");
				}
			}
			// The id build has no reservation-only entry, so this flag adds nothing there.
			if (isReservationOnly) {
				if (Constants.REGION.equals("hk")) {
					if (region.equals("0")) {
						w.addParam("is_online_booking", "1");
					} else if (region.equals("1")) {
						w.addParam("condition", "openlate");
					} else if (region.equals("2")) {
						w.addParam("condition", "viproom");
					}
				} else if (Constants.REGION.equals("sg")) {
					w.addParam("condition", "halal");
				} else if (Constants.REGION.equals("th")) {
					w.addParam("condition", "parking");
				
				} else if (Constants.REGION.equals("tw")) {
					w.addParam("condition", "wifi");
				} else if (Constants.REGION.equals("ph")) {
					w.addParam("condition", "delivery");
				} else if (Constants.REGION.equals("my")) {
					w.addParam("condition", "halal");
				} else if (Constants.REGION.equals("in")) {
					w.addParam("condition", "purevegetarian");
				}
			}
			if (isAwardOnly) {
				if (Constants.REGION.equals("hk")) {
					if (region.equals("0")) {
						// The award value comes from the stored award setting rather than a fixed
						// text.
						w.addParam("award", SettingManager.getAwardStatus());
					} else if (region.equals("1")) {
						w.addParam("condition", "viproom");
					} else if (region.equals("2")) {
						w.addParam("condition", "24hours");
					}
				} else if (Constants.REGION.equals("sg")) {
					w.addParam("condition", "alcohol");
				} else if (Constants.REGION.equals("th")) {
					w.addParam("condition", "seataircond");
				} else if (Constants.REGION.equals("id")) {
					w.addParam("condition", "alcohol");
				} else if (Constants.REGION.equals("tw")) {
					w.addParam("condition", "parking");
				} else if (Constants.REGION.equals("ph")) {
					w.addParam("condition", "24hours");
				} else if (Constants.REGION.equals("my")) {
					w.addParam("condition", "wifi");
				} else if (Constants.REGION.equals("in")) {
					w.addParam("condition", "seataircond");
				}
			}
		}
	}

	/**
	 * Builds a category summary from the Categories, Category array. The first entry sets both
	 * names, the second is appended with a separator, the third adds "..." and later ones are
	 * ignored. For example, a non-hk, non-tw build with Thai, Seafood, Bar and Cafe gives "Thai,
	 * Seafood...". Errors are logged and leave the item partly filled.
	 */
	public static void getDataFromCategories(JSONObject poiDetail,
			RestaurantListItem aItem) {
		try {
			JSONObject categoryDict;
			JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(poiDetail, "Categories");
			if (categoriesDict != null) {
				JSONArray categoryArray = JSONUtil.getJSONArrayNoException(categoriesDict, "Category");
				if (categoryArray != null) {
					for (int i = 0; i < categoryArray.length(); i++) {
						categoryDict = categoryArray.optJSONObject(i);
						if (categoryDict != null) {
							// The switch uses the raw array index, so a skipped non-object entry
							// still takes up its position.
							switch (i) {
							case 0:
								aItem.categoryListLang1 = categoryDict.optString("NameLang1");
								aItem.categoryListLang2 = categoryDict.optString("NameLang2");
								
								break;
							case 1:
								// HK and TW join the Chinese names with a small ideographic comma
								if (Constants.REGION.equals("hk")) {
									// In hk, only the Lang1 names use this separator, while Lang2
									// keeps ", ". In tw, both use it.
									aItem.categoryListLang1 += "\ufe51" + categoryDict.optString("NameLang1");
									aItem.categoryListLang2 += ", " + categoryDict.optString("NameLang2");
								} else if (Constants.REGION.equals("tw")) {
									aItem.categoryListLang1 += "\ufe51" + categoryDict.optString("NameLang1");
									aItem.categoryListLang2 += "\ufe51" + categoryDict.optString("NameLang2");
								} else {
									aItem.categoryListLang1 += ", " + categoryDict.optString("NameLang1");
									aItem.categoryListLang2 += ", " + categoryDict.optString("NameLang2");
								}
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
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RestaurantManager", e.toString());
		}
	}
	
	/**
	 * Drops only that caller's stored query. `latestCall` keeps its wrapper even if it was the
	 * same one.
	 */
	public void removeLatestCallCache(int classHashCodeIdentity) {
		try {
			latestCallMapping.remove(classHashCodeIdentity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes a caller's stored query the shared latest call again, so `getLatestList` continues
	 * that caller's list. An unknown hash code leaves `latestCall` as it was.
	 */
	public void applyAsLatestCallByHashCodeIndentity(int classHashCodeIndentity) {
		LogController.log("classHashCodeIndentity >>> " + classHashCodeIndentity);
		
		ApiWrapper latestCall = latestCallMapping.get(classHashCodeIndentity);
		if (latestCall != null) {
			this.latestCall = latestCall;
		}
		
		
	}
	
	/**
	 * Every type except `SR2_COUPON` uses the same region-based address formatting. `SR2_COUPON`
	 * returns only the language-picked address.
	 */
	public enum AddressFormatType {
		SR2,
		SR2_MAP,
		SR2_QUICK_PREVIEW,
		SR2_HOTPOT,
		SR2_BUFFET,
		SR2_COUPON,
		SHARING,
	}
	
	/**
	 * Pulls address fields from one of five model types and passes them to `formattedPoiAddress`.
	 * Only `RestaurantDetail` supplies a postal code. Only it and `RestaurantListItem` can mark a
	 * POI as virtual, which they do when `isVirtual` is "1". `PoiItem` has no district. A null
	 * argument or any other type returns "".
	 */
	public static String getFormattedPoiAddress(Object poiDetailObject, AddressFormatType addressFormatType) {
		if (poiDetailObject == null || addressFormatType == null) {
			return "";
		}
		
		String addressLang1 = null;
		String addressLang2 = null;
		String districtLang1 = null;
		String districtLang2 = null;
		String postalCode = null;
		boolean isVirtualPoi = false;
		
		if (poiDetailObject instanceof RestaurantListItem) {
			RestaurantListItem restaurantListItem = (RestaurantListItem)poiDetailObject;
			
			if ("1".equals(restaurantListItem.isVirtual)) {
				isVirtualPoi = true;
			} else {
				isVirtualPoi = false;
			}
			
			addressLang1 = restaurantListItem.addressLang1;
			addressLang2 = restaurantListItem.addressLang2;
			districtLang1 = restaurantListItem.districtLang1;
			districtLang2 = restaurantListItem.districtLang2;
			
		} else if (poiDetailObject instanceof RestaurantDetail) {
			RestaurantDetail restaurantDetail = (RestaurantDetail)poiDetailObject;
			
			if ("1".equals(restaurantDetail.isVirtual)) {
				isVirtualPoi = true;
			} else {
				isVirtualPoi = false;
			}
			
			addressLang1 = restaurantDetail.addressLang1;
			addressLang2 = restaurantDetail.addressLang2;
			districtLang1 = restaurantDetail.districtLang1;
			districtLang2 = restaurantDetail.districtLang2;
			postalCode = restaurantDetail.postalCode;
			
		} else if (poiDetailObject instanceof BuffetDetail) {
			BuffetDetail buffetDetail = (BuffetDetail)poiDetailObject;
			addressLang1 = buffetDetail.addressLang1;
			addressLang2 = buffetDetail.addressLang2;
			districtLang1 = buffetDetail.districtLang1;
			districtLang2 = buffetDetail.districtLang2;
			
		} else if (poiDetailObject instanceof HotpotDetail) {
			HotpotDetail hotpotDetail = (HotpotDetail)poiDetailObject;
			addressLang1 = hotpotDetail.addressLang1;
			addressLang2 = hotpotDetail.addressLang2;
			districtLang1 = hotpotDetail.districtLang1;
			districtLang2 = hotpotDetail.districtLang2;
			
		} else if (poiDetailObject instanceof PoiItem) {
			PoiItem poiItem = (PoiItem)poiDetailObject;
			
			addressLang1 = poiItem.poiAddressLang1;
			addressLang2 = poiItem.poiAddressLang2;
			
		} else {
			return "";
		}
		
		return formattedPoiAddress(isVirtualPoi, addressLang1, addressLang2, districtLang1, districtLang2, postalCode, addressFormatType);
	}
	
	private static String formattedPoiAddress(
			boolean isVirtualPoi,
			String addressLang1, 
			String addressLang2,
			String districtLang1, 
			String districtLang2, 
			String postalCode, 
			AddressFormatType addressFormatType) {
		// Stays "" when the selected branch finds nothing to add.
		String content = "";
		
		switch (addressFormatType) {
			case SR2:
			case SR2_QUICK_PREVIEW:
			case SR2_MAP:
			case SHARING:
			case SR2_BUFFET:
			case SR2_HOTPOT:
				// Virtual POIs show a fixed string resource, read through the application context,
				// instead of any address.
				if (isVirtualPoi) {
					return NorvitixApp.getContext().getResources().getString(2131165604);
				}
				
				// hk puts district and address together with no separator, for example "D" and "A"
				// give "DA". When the language setting is "2" and a Lang2 address exists, the
				// result becomes "addressLang2, districtLang2" followed by CRLF and then the Lang1
				// part.
				if (Constants.REGION.equals("hk")) {
					String langId = SettingManager.getStringFromPreference("CurrentLanguage");
					content = String.format("%s%s", 
							districtLang1, 
							!StringUtil.isStringNullOrNoLength(addressLang1) ? addressLang1 : "");
					if (langId.equals("2") && !StringUtil.isStringNullOrNoLength(addressLang2)) {
						content = String.format("%s, %s\r\n%s", addressLang2, districtLang2, content);
					}
				} else if (Constants.REGION.equals("sg")) {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content = addressLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(postalCode)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += " ";
						}
						content += "s" + postalCode;
					}
					if (!StringUtil.isStringNullOrNoLength(districtLang1)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += " ";
						}
						content += "(" + districtLang1 + ")";
					}
				} else if (Constants.REGION.equals("th")) {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content = addressLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(districtLang1)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += districtLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(postalCode)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += postalCode;
					}
				} else if (Constants.REGION.equals("id")) {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content = addressLang1;
					} 
					if (!StringUtil.isStringNullOrNoLength(districtLang1)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += districtLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(postalCode)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += postalCode;
					}
				} else if (Constants.REGION.equals("tw")) {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content = addressLang1;
					}
				} else if (Constants.REGION.equals("ph")) {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content = addressLang1;
					} 
					if (!StringUtil.isStringNullOrNoLength(districtLang1)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += districtLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(postalCode)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += postalCode;
					}
				} else if (Constants.REGION.equals("my")) {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content = addressLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(districtLang1)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += districtLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(postalCode)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += postalCode;
					}
				} else if (Constants.REGION.equals("in")) {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content = addressLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(districtLang1)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += districtLang1;
					}
					String regionId = SettingManager.getStringFromPreference("CurrentRegion");
					if (!"602".equals(regionId)
							&& !"603".equals(regionId)
							&& !"604".equals(regionId)) {
						String regionName = SettingManager.getStringFromPreference("CurrentRegionName");
						if (!StringUtil.isStringNullOrNoLength(regionName)) {
							if (!StringUtil.isStringNullOrNoLength(content)) {
								content += ", ";
							}
							content += regionName;
						}
					}
					if (!StringUtil.isStringNullOrNoLength(postalCode)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += postalCode;
					}
				} else {
					if (!StringUtil.isStringNullOrNoLength(addressLang1)) {
						content += addressLang1;
					}
					if (!StringUtil.isStringNullOrNoLength(districtLang1)) {
						if (!StringUtil.isStringNullOrNoLength(content)) {
							content += ", ";
						}
						content += districtLang1;
					}
				}
				break;
			case SR2_COUPON:
				// The coupon format skips the virtual check and every region rule.
				content = LanguageUtil.localizedContent(addressLang1, addressLang2);
				break;
		}
		return content;
	}
	
	/**
	 * Returns "name (district)" using each model's own name and district accessors. Empty parts
	 * are dropped and the result is trimmed, so a name "Cafe" with no district gives "Cafe". It
	 * returns null when both parts are empty, when the object is null or when its type is not one
	 * of the five.
	 */
	public static String getFormattedPoiName(Object poiDetailObject) {
		String poiName = null;
		String poiDistrict = null;
		
		if (poiDetailObject instanceof RestaurantListItem) {
			RestaurantListItem restaurantListItem = (RestaurantListItem)poiDetailObject;
			
			poiName = restaurantListItem.name();
			poiDistrict = restaurantListItem.district();
		} else if (poiDetailObject instanceof RestaurantDetail) {
			RestaurantDetail restaurantDetail = (RestaurantDetail)poiDetailObject;
			
			poiName = restaurantDetail.name();
			poiDistrict = restaurantDetail.district();
		} else if (poiDetailObject instanceof BuffetDetail) {
			BuffetDetail buffetDetail = (BuffetDetail)poiDetailObject;
			
			poiName = buffetDetail.name();
			poiDistrict = buffetDetail.district();
		} else if (poiDetailObject instanceof HotpotDetail) {
			HotpotDetail hotpotDetail = (HotpotDetail)poiDetailObject;
			
			poiName = hotpotDetail.name();
			poiDistrict = hotpotDetail.district();
		} else if (poiDetailObject instanceof PoiItem) {
			PoiItem poiItem = (PoiItem)poiDetailObject;
			
			poiName = poiItem.poiName();
			poiDistrict = poiItem.poiDistrict();
		}
		
		String formattedName = "";
		
		// poi name
		if (!StringUtil.isStringEmpty(poiName)) {
			// The trailing space separates the name from the district in brackets. The trim below
			// removes it when no district follows.
			formattedName += poiName + " ";
		}
		
		// district
		if (!StringUtil.isStringEmpty(poiDistrict)) {
			formattedName += "(" + poiDistrict + ")";
		}
		
		// trim
		formattedName = formattedName.trim();
		
		if (!StringUtil.isStringEmpty(formattedName)) {
			return formattedName;
		} else {
			return null;
		}
	}
}
