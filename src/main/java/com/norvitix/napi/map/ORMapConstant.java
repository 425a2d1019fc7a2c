/*
 * Holds the string keys and type codes shared by the map code: the top-level names under which a
 * map screen's language, data string, map type and compass and current-location labels travel in
 * an Intent or saved Bundle, the field names inside the map data, and the two map-type codes.
 * ORMapViewEx reads the top-level keys on both of its restore paths and falls back to MULTIPLE for
 * the type.
 */
package com.norvitix.napi.map;

public class ORMapConstant {
	/**
	 * Top-level keys; ORMapViewEx uses each one both as an Intent extra name and as a
	 * saved-instance Bundle key.
	 */
	public static final String N_DATA             = "data";
	public static final String N_LANG             = "lang";
	public static final String N_TYPE             = "type";
	public static final String N_COMPASS_ON       = "compass_on";
	public static final String N_COMPASS_OFF      = "compass_off";
	public static final String N_CURRENT_LOCATION = "current";

	// mapData - the key object names
	public static final String N_MAP_CATEGORIES             = "Categories";
	public static final String N_MAP_POI_ID                 = "Id";
	public static final String N_MAP_CATEGORY               = "Category";
	public static final String N_MAP_NAME_LANG1             = "NameLang1";
	public static final String N_MAP_NAME_LANG2             = "NameLang2";
	public static final String N_MAP_DOOR_PHOTOS            = "DoorPhotos";
	public static final String N_MAP_PROMOTION_POIS         = "PromotionPois";
	public static final String N_MAP_DOOR_PHOTO             = "DoorPhoto";
	public static final String N_MAP_LATITUDE               = "MapLatitude";
	public static final String N_MAP_URL_MEDIUM             = "UrlMedium";
	public static final String N_MAP_LONGITUDE              = "MapLongitude";
	public static final String N_MAP_MARKER_GROUP_ID        = "MapMarkerGroupId";
	public static final String N_MAP_DISTRICTS              = "Districts";
	public static final String N_MAP_DISTRICT               = "District";
	public static final String N_MAP_AMEX_PROMO             = "AmexPromo";
	public static final String N_MAP_SCORE_CRY              = "ScoreCry";
	public static final String N_MAP_SCORE_SMILE            = "ScoreSmile";

	// map type
	public static final int SINGLE                          = 1;
	/**
	 * MULTIPLE is the type ORMapViewEx keeps when neither the saved state nor the Intent supplies
	 * one.
	 */
	public static final int MULTIPLE                        = 2;
}
