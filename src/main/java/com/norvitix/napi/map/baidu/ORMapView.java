/*
 * An Android activity that shows points of interest as markers on a Baidu MapView. onCreate starts
 * the map manager, then init reads the language, JSON data, display type, region and button labels
 * from saved state or the launching intent. renderMap parses the JSON into OROverlayItem markers
 * and centerOverlays fits the view to them. Tapping a marker opens a BaloonLayout callout through
 * OROverlay. In multiple mode, clicking the callout returns the POI id to the caller as the
 * activity result.
 */
package com.norvitix.napi.map.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norvitix.android.cn.R;
import com.norvitix.gson.Gson;
import com.norvitix.gson.JsonArray;
import com.norvitix.gson.JsonObject;
import com.norvitix.gson.JsonParser;
import com.norvitix.napi.BaloonLayout;
import com.norvitix.napi.FontUtil;
import com.norvitix.napi.cls.Categories;
import com.norvitix.napi.cls.Data;
import com.norvitix.napi.cls.DoorPhotos;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ORMapView extends Activity {
	private BMapManager		mapManager			= null;
	/**
	 * Looked up in renderMap; the lifecycle methods guard against null because it is only set once
	 * renderMap has run.
	 */
	private MapView			mapView				= null;
	// interface
	public static final int	SINGLE				= 1;
	/**
	 * renderMap compares type only against MULTIPLE; any other value, including the 0 that init
	 * starts from, renders just the first array element.
	 */
	public static final int	MULTIPLE			= 2;
	public static final int	HK					= 0;
	public static final int	MACAU				= 1;
	public static final int	SZ					= 2;

	public static final int	T_GROUP				= 1;
	public static final int	T_SINGLE			= 2;

	/**
	 * This initial value never survives, because init resets type to 0 before reading it from
	 * state or the intent.
	 */
	private int				type				= T_SINGLE;

	// data-layer
	private DisplayMetrics	mtx					= null;
	private String			lang				= "";
	/**
	 * Holds the raw JSON only between init and renderMap; onCreate clears it afterwards.
	 */
	private String			mapData				= null;
	/**
	 * Every marker point added by renderMap; centerOverlays reads it to compute the bounds and the
	 * zoom.
	 */
	private List<GeoPoint>	geoPointList;
	private int				regionID			= 0;

	/**
	 * The one open callout; each path that opens a new callout removes the current one from the
	 * MapView first.
	 */
	private BaloonLayout	infoOverlay			= null;

	// merchant data
	public static final String	N_MAP_LATITUDE			= "MapLatitude";
	public static final String	N_MAP_LONGITUDE			= "MapLongitude";
	public static final String	N_MAP_POI_ID			= "Id";
	public static final String	N_MAP_MARKER_GROUP_ID	= "MapMarkerGroupId";
	public static final String	N_MAP_NAME_LANG1		= "NameLang1";
	public static final String	N_MAP_NAME_LANG2		= "NameLang2";
	public static final String	N_MAP_DISTRICT			= "District";
	public static final String	N_MAP_CATEGORY			= "Category";
	public static final String	N_MAP_CATEGORIES		= "Categories";
	public static final String	N_MAP_SCORE_SMILE		= "ScoreSmile";
	public static final String	N_MAP_SCORE_CRY			= "ScoreCry";
	public static final String	N_MAP_AMEX_PROMO		= "AmexPromo";
	public static final String	N_MAP_PROMOTION_POIS	= "PromotionPois";
	public static final String	N_MAP_DOOR_PHOTO		= "DoorPhoto";
	public static final String	N_MAP_URL_MEDIUM		= "UrlMedium";
	public static final String	N_MAP_DISTRICTS			= "Districts";
	public static final String	N_LANG					= "lang";
	public static final String	N_DATA					= "data";
	public static final String	N_REGION				= "region";
	public static final String	N_MAP_DOOR_PHOTOS		= "DoorPhotos";
	public static final String	N_TYPE					= "type";

	public static final String	N_NEXT					= "next";
	public static final String	N_PREV					= "prev";

	// callout texts
	private String				lbNext					= "";
	private String				lbPrev					= "";

	// bmap api key
	public static final String	api_key					= "YOUR_BAIDU_MAP_API_KEY";

	/**
	 * Static, so the value set by the most recent renderMap is shared by every instance of this
	 * activity.
	 */
	private static boolean		clickableCallout		= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The manager is created and initialised before super.onCreate and setContentView, so it
		// is ready before the layout containing the MapView is inflated.
		if (mapManager == null) {
			mapManager = new BMapManager(getApplication());
			mapManager.init(api_key, null);
		}

		super.onCreate(savedInstanceState);


		setContentView(R.layout.map);
		init(savedInstanceState);
		renderMap(mapData);

		// Dropped after rendering; onSaveInstanceState re-saves the data from the intent rather
		// than from this field.
		mapData = null;
	}

	/**
	 * Restored state, when present, takes priority over the intent; keys missing from the chosen
	 * source leave the defaults set here in place.
	 */
	public void init(Bundle savedInstanceState) {
		mtx = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mtx);

		lang = null;
		type = 0;

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(N_LANG)) {
				lang = (String) savedInstanceState.getSerializable(N_LANG);
			}

			if (savedInstanceState.containsKey(N_DATA)) {
				mapData = (String) savedInstanceState.getSerializable(N_DATA);
			}

			if (savedInstanceState.containsKey(N_TYPE)) {
				// Saved with putInt, so the serializable value is a boxed Integer and the cast
				// holds.
				type = (Integer) savedInstanceState.getSerializable(N_TYPE);
			}

			if (savedInstanceState.containsKey(N_REGION)) {
				try {
					// The region is saved as a String, so it is parsed back here; a missing or
					// non-numeric value gives 0.
					regionID = Integer.parseInt((String) savedInstanceState.getSerializable(N_REGION));
				} catch (Exception e) {
					regionID = 0;
				}
			}
			if (savedInstanceState.containsKey(N_NEXT)) {
				try {
					lbNext = (String) savedInstanceState.getSerializable(N_NEXT);
				} catch (Exception e) {
					lbNext = "";
				}
			}
			if (savedInstanceState.containsKey(N_PREV)) {
				try {
					lbPrev = (String) savedInstanceState.getSerializable(N_PREV);
				} catch (Exception e) {
					lbPrev = "";
				}
			}
		} else {
			if (getIntent().hasExtra(N_LANG)) {
				lang = getIntent().getStringExtra(N_LANG);
			}

			if (getIntent().hasExtra(N_DATA)) {
				mapData = getIntent().getStringExtra(N_DATA);
			}

			if (getIntent().hasExtra(N_TYPE)) {
				// If the extra is present but is not an int, getIntExtra returns the MULTIPLE
				// default.
				type = getIntent().getIntExtra(N_TYPE, MULTIPLE);
			}

			if (getIntent().hasExtra(N_REGION)) {
				try {
					regionID = Integer.parseInt(getIntent().getStringExtra(N_REGION));
				} catch (Exception e) {
					regionID = 0;
				}
			}

			if (getIntent().hasExtra(N_NEXT)) {
				try {
					lbNext = getIntent().getStringExtra(N_NEXT);
				} catch (Exception e) {
					lbNext = "";
				}
			}

			if (getIntent().hasExtra(N_PREV)) {
				try {
					lbPrev = getIntent().getStringExtra(N_PREV);
				} catch (Exception e) {
					lbPrev = "";
				}
			}
		}
		// Rebuilt on every init, so markers from an earlier render never affect centring.
		geoPointList = new ArrayList<GeoPoint>();
	}

	/**
	 * Inflates markers from the JSON array in data; with null data it only refreshes the empty
	 * map.
	 */
	public void renderMap(String data) {

		mapView = (MapView) findViewById(R.id.ap_mapview);
		if (data != null) {

			mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			mapView.setClickable(true);

			// overlay options

			OROverlay overlays = new OROverlay(getResources().getDrawable(R.drawable.ormarker_more), this, mapView);

			if (type == MULTIPLE) {

				JsonArray jsa = null;
				try {
					// On a parse failure jsa stays null, so no markers are added, but the map
					// still refreshes and callouts are still made clickable.
					jsa = new JsonParser().parse(data).getAsJsonArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				int position = 0;
				// Entries sharing a MapMarkerGroupId are collected under one key and later drawn
				// as a single marker.
				HashMap<Long, List<MapData>> overlayGroup = new HashMap<Long, List<MapData>>();

				if (jsa != null) {
					for (; position < jsa.size(); position++) {
						JsonObject jso = jsa.get(position).getAsJsonObject();
						if (jso.has(N_MAP_MARKER_GROUP_ID)) {
							long groupID = jso.get(N_MAP_MARKER_GROUP_ID).getAsLong();
							MapData mapData = parseMapData(jso);
							Log.d("ORMapView", "lat: " + mapData.MapLatitude + " lon: " + mapData.MapLongitude);
							// Entries whose coordinates are missing, zero or negative keep
							// latitude or longitude at 0 or below and are skipped.
							if (mapData.MapLatitude > 0 && mapData.MapLongitude > 0) {
								if (overlayGroup.containsKey(groupID)) {
									overlayGroup.get(groupID).add(mapData);
								} else {
									List<MapData> mapDataList = new ArrayList<MapData>();
									mapDataList.add(mapData);
									overlayGroup.put(groupID, mapDataList);
								}
							} else {
								Log.d("ORMapView", "skipping empty POI ");
							}
						} else {
							Log.d("ORMapView", "position: " + position + " has no group id defined!");
						}
					}

					// HashMap iteration order is unspecified, so markers are not added in input
					// order.
					for (List<MapData> mapDataList : overlayGroup.values()) {

						// group
						if (mapDataList.size() > 1) {
							// The group marker sits at the first member's position; the other
							// members' coordinates are not drawn.
							MapData md = mapDataList.get(0);
							GeoPoint point = new GeoPoint(md.MapLatitude, md.MapLongitude);
							OROverlayItem item = new OROverlayItem(point, lang, md.mapData.toString(), true);
							item.setMarker(getResources().getDrawable(R.drawable.ormarker_more));
							geoPointList.add(point);

							// Every member, including the first, is appended, so snippet index 0
							// is the first entry in the group.
							for (MapData m : mapDataList) {
								if (m.mapData == null) {
									Log.d("ORMapView", "warning: null data. skipping snippet value for (lat: " + m.MapLatitude + " lon: " + m.MapLongitude + ")");
								} else {
									item.addData(m.mapData.toString());
								}
							}

							overlays.addItem(item);
						}
						// single overlay
						else {
							MapData md = mapDataList.get(0);
							GeoPoint point = new GeoPoint(md.MapLatitude, md.MapLongitude);
							OROverlayItem item = new OROverlayItem(point, lang, md.mapData.toString(), false);
							item.setMarker(getResources().getDrawable(R.drawable.ormarker));
							geoPointList.add(point);
							overlays.addItem(item);
						}
					}

				}
				// Only multiple mode makes the callout return the POI id when it is clicked.
				clickableCallout = true;
			} else {
				JsonObject jso = null;
				try {
					// In single mode only the first array element is used, and its coordinates are
					// not checked.
					JsonArray jsa = new JsonParser().parse(data).getAsJsonArray();
					if (jsa != null) {
						jso = jsa.get(0).getAsJsonObject();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (jso != null) {
					MapData md = parseMapData(jso);
					GeoPoint point = new GeoPoint(md.MapLatitude, md.MapLongitude);
					OROverlayItem item = new OROverlayItem(point, lang, md.mapData.toString(), false);
					item.setMarker(getResources().getDrawable(R.drawable.ormarker));
					geoPointList.add(point);
					overlays.addItem(item);
				}

				clickableCallout = false;
			}
			// Added after all items so the overlay holds the complete set of markers.
			mapView.getOverlays().add(overlays);

			// centre on overlays
			centerOverlays();
		}

		mapView.refresh();
	}

	/**
	 * Fetches and decodes an image URL on a background thread, then hands the bitmap to the
	 * callback on the UI thread.
	 */
	public class ImageGetter extends Thread {
		private String				url;
		public Bitmap				bitmap		= null;
		private ImageGetterCallback	callback;
		private int					size;

		public ImageGetter(String url, int size, ImageGetterCallback callback) {
			this.url = url;
			this.callback = callback;
			this.size = size;
		}

		@Override
		public void run() {
			InputStream in = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Tags the decoded bitmap with the screen density read in init.
				opts.inDensity = mtx.densityDpi;
				opts.outWidth = size;
				in = (InputStream) new URL(url).getContent();
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The callback only runs when decoding produced a bitmap; on failure nothing is posted
			// and the ImageView keeps its inflated image.
			if (bitmap != null) {
				getParentActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onDrawImage(bitmap);
						}
					}
				});
			}
		}
	}

	public interface ImageGetterCallback {
		public void onDrawImage(Bitmap bitmap);
	}

	/**
	 * Coordinates in E6 integer form, plus the snippet JSON string that drawCallout later decodes.
	 */
	public class MapData {
		public int		MapLatitude		= 0;
		public int		MapLongitude	= 0;
		public String	mapData			= null;
		public boolean IsGoogleLatLng = false;
	}

	/**
	 * Copies the fields that drawCallout needs into a flat JSON object and falls back to defaults
	 * for missing or malformed scores and flags.
	 */
	public MapData parseMapData(JsonObject jso) {
		MapData mapData = new MapData();



		if (jso.has(N_MAP_LATITUDE)) {
			// Null or empty coordinate strings leave the value at 0, which renderMap's positive
			// check then filters out.
			if (!jso.get(N_MAP_LATITUDE).isJsonNull() && !jso.get(N_MAP_LATITUDE).getAsString().isEmpty()) {
				// For example, 22.3 becomes 22300000; the int cast truncates any fraction below a
				// millionth of a degree.
				mapData.MapLatitude = (int) (jso.get(N_MAP_LATITUDE).getAsDouble() * 1E6);
			}
		}
		if (jso.has(N_MAP_LONGITUDE)) {
			if (!jso.get(N_MAP_LONGITUDE).isJsonNull() && !jso.get(N_MAP_LONGITUDE).getAsString().isEmpty()) {
				mapData.MapLongitude = (int) (jso.get(N_MAP_LONGITUDE).getAsDouble() * 1E6);
			}
		}

		JsonObject mapItem = new JsonObject();
		mapItem.add(N_MAP_NAME_LANG1, jso.get(N_MAP_NAME_LANG1));
		mapItem.add(N_MAP_NAME_LANG2, jso.get(N_MAP_NAME_LANG2));
		// Takes the first District inside the first Districts element; a null result means the key
		// is omitted.
		JsonObject dist = getJsonObject(jso, N_MAP_DISTRICTS, N_MAP_DISTRICT);
		if (dist != null) {
			mapItem.add(N_MAP_DISTRICT, dist);
		}
		JsonArray cats = getJsonArray(jso, N_MAP_CATEGORIES, N_MAP_CATEGORY);
		if (cats != null) {
			mapItem.add(N_MAP_CATEGORIES, cats);
		}
		// Each score is written even when absent or not an int, so the snippet always carries
		// ScoreSmile and ScoreCry.
		if (jso.has(N_MAP_SCORE_SMILE)) {
			try {
				mapItem.addProperty(N_MAP_SCORE_SMILE, jso.get(N_MAP_SCORE_SMILE).getAsInt());
			} catch (Exception e) {
				mapItem.addProperty(N_MAP_SCORE_SMILE, 0);
			}
		} else {
			mapItem.addProperty(N_MAP_SCORE_SMILE, 0);
		}
		if (jso.has(N_MAP_POI_ID)) {
			// Unlike the scores, Id has no fallback, so a non-numeric value throws out of this
			// method.
			mapItem.addProperty(N_MAP_POI_ID, jso.get(N_MAP_POI_ID).getAsInt());
		}
		if (jso.has(N_MAP_SCORE_CRY)) {
			try {
				mapItem.addProperty(N_MAP_SCORE_CRY, jso.get(N_MAP_SCORE_CRY).getAsInt());
			} catch (Exception e) {
				mapItem.addProperty(N_MAP_SCORE_CRY, 0);
			}
		} else {
			mapItem.addProperty(N_MAP_SCORE_CRY, 0);
		}
		if (jso.has(N_MAP_AMEX_PROMO)) {
			try {
				mapItem.addProperty(N_MAP_AMEX_PROMO, jso.get(N_MAP_AMEX_PROMO).getAsBoolean());
			} catch (Exception e) {
				mapItem.addProperty(N_MAP_AMEX_PROMO, false);
			}
		} else {
			mapItem.addProperty(N_MAP_AMEX_PROMO, false);
		}
		if (jso.has(N_MAP_PROMOTION_POIS)) {
			try {
				mapItem.addProperty(N_MAP_PROMOTION_POIS, jso.get(N_MAP_PROMOTION_POIS).getAsInt());
			} catch (Exception e) {
				mapItem.addProperty(N_MAP_PROMOTION_POIS, 0);
			}
		} else {
			mapItem.addProperty(N_MAP_PROMOTION_POIS, 0);
		}

		JsonArray doorPhoto = getJsonArray(jso, N_MAP_DOOR_PHOTOS, N_MAP_DOOR_PHOTO);
		if (doorPhoto != null) {
			mapItem.add(N_MAP_DOOR_PHOTOS, doorPhoto);
		}

		// The flag is kept on MapData only and is not written into the snippet JSON.
		if (jso.has("IsGoogleLatLng")) {
			int isGCJ = jso.get("IsGoogleLatLng").getAsInt();
			if (isGCJ == 1) {
				mapData.IsGoogleLatLng = true;
			}
		}
		mapData.mapData = mapItem.toString();
		return mapData;
	}

	@Override
	protected void onDestroy() {
		if (mapView != null) {
			mapView.destroy();
		}
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onDestroy();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		if (mapManager != null) {
			mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		if (mapManager != null) {
			mapManager.start();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(N_LANG, lang);
		// Saves the intent's original data, since the mapData field has already been cleared after
		// rendering.
		outState.putString(N_DATA, getIntent().getStringExtra(N_DATA));
		outState.putInt(N_TYPE, type);
		outState.putString(N_REGION, String.valueOf(regionID));
		outState.putString(N_NEXT, lbNext);
		outState.putString(N_PREV, lbPrev);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	public Activity getParentActivity() {
		return ORMapView.this;
	}

	/**
	 * Fits the zoom to the distance across the marker bounds and centres on their midpoint. Points
	 * with a zero coordinate are ignored; with none, the bounds keep their starting extremes.
	 */
	public void centerOverlays() {
		int minlat = 81000000, maxlat = -81000000;
		int minlon = 181000000, maxlon = -181000000;
		for (GeoPoint point : geoPointList) {
			int lat, lon;
			lat = point.getLatitudeE6();
			lon = point.getLongitudeE6();
			if (lat != 0 && lon != 0) {
				minlat = Math.min(lat, minlat);
				maxlat = Math.max(lat, maxlat);
				minlon = Math.min(lon, minlon);
				maxlon = Math.max(lon, maxlon);
			}
		}

		MapController mc = mapView.getController();

		// The distance is measured diagonally between the bounding box corners and is compared
		// below in the same unit as the thresholds.
		double d = DistanceUtil.getDistance(new GeoPoint(maxlat, maxlon), new GeoPoint(minlat, minlon));
		int idealzoom = 19;
		int zoomfactor = 0;
		double div_factor = 1.0;
		int div_baseval = 12 * 1000;
		// The divisor grows by 0.75 for each full 12000 beyond the first, so wider spreads lose
		// zoom more slowly.
		int div_mod = (int) (Math.floor((d) / (double) div_baseval));
		if (div_mod > 0) {
			div_mod = div_mod - 1;
		}
		div_factor = 1.0 + 0.75 * (div_mod);
		// For example, with d = 30000: div_mod = floor(30000/12000) = 2, reduced to 1; div_factor
		// = 1.75; zoomfactor = floor(30000/4200) + 1 = 8; idealzoom = 19 - 8 = 11. With d = 5000:
		// factor 1.0, zoomfactor 3, zoom 16.
		if (d < 300) {
			idealzoom = (int) (mapView.getMaxZoomLevel()) - 1;
		} else if (d > 360000) {
			idealzoom = mapView.getMinZoomLevel();
		} else {
			int base = 2400;
			zoomfactor = (int) (Math.floor((d) / (base * div_factor))) + 1;
			if (zoomfactor > 16) {
				zoomfactor = 16;
			} else if (idealzoom < 1) {
				zoomfactor = 1;
			}
			idealzoom = idealzoom - zoomfactor;
		}

		Log.d("ORMapView", "distance: " + d);
		Log.d("ORMapView", "zoom modifier: " + zoomfactor);
		Log.d("ORMapView", "ideal zoom: " + idealzoom);
		Log.d("ORMapView", "min zoom: " + mapView.getMinZoomLevel());
		Log.d("ORMapView", "max zoom: " + mapView.getMaxZoomLevel());
		Log.d("ORMapView", "div modifier: " + div_factor);

		mc.setZoom(idealzoom);
		// The integer midpoint of the E6 bounds.
		mc.setCenter(new GeoPoint((maxlat + minlat) / 2, (maxlon + minlon) / 2));
	}

	/**
	 * Returns jso[parent][0][id][0] as an object, or null when any step is missing or of the wrong
	 * type.
	 */
	public JsonObject getJsonObject(JsonObject jso, String parent, String id) {
		JsonObject object = null;
		try {
			object = jso.get(parent).getAsJsonArray().get(0).getAsJsonObject().get(id).getAsJsonArray().get(0).getAsJsonObject();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return object;
	}

	/**
	 * Same walk as getJsonObject but returns the whole id array, or null on any failure.
	 */
	public JsonArray getJsonArray(JsonObject jso, String parent, String id) {
		JsonArray object = null;
		try {
			object = jso.get(parent).getAsJsonArray().get(0).getAsJsonObject().get(id).getAsJsonArray();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return object;
	}

	/**
	 * Screens at least 480 by 640 pixels get the large photo URL; any smaller screen gets the
	 * medium one.
	 */
	public String SelectDoorPhoto(DoorPhotos doorPhoto) {
		if (mtx.widthPixels >= 480 && mtx.heightPixels >= 640) {
			return doorPhoto.UrlLarge;
		} else {
			return doorPhoto.UrlMedium;
		}
	}

	/**
	 * Holds the markers; a marker tap opens a callout and a tap elsewhere on the map closes it.
	 */
	public class OROverlay extends ItemizedOverlay {

		public OROverlay(Drawable defaultMarker, Context context, MapView mapView) {
			super(defaultMarker, mapView);

		}

		@Override
		protected boolean onTap(int index) {
			// Returning true marks the tap as handled after the callout has been drawn.
			drawOverlay(index);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Closes any open callout, and returns false so the tap stays unhandled by this
			// overlay.
			if (infoOverlay != null) {
				mapView.removeView(infoOverlay);
			}
			super.onTap(p, mapView);
			return false;
		}

		private Button	nextButton	= null;
		private Button	prevButton	= null;
		/**
		 * Index into the tapped group's snippets; it is shared by the whole overlay and reset to 0
		 * on each marker tap.
		 */
		private int		position	= 0;

		/**
		 * Re-inflates the callout for the snippet at position, fills it in, and anchors it to the
		 * item's point. The group layout also rebinds nextButton and prevButton to the new views.
		 */
		public void drawCallout(final OROverlayItem item) {

			// remove previous overlay
			if (infoOverlay != null) {
				mapView.removeView(infoOverlay);
				infoOverlay = null;
			}

			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				infoOverlay = (BaloonLayout) inflater.inflate(item.isGroup() ? R.layout.callout_group : R.layout.callout, null);

				// For example, a width of 480 at 240 dpi gives (115200 + 80) / 160 = 720 after
				// integer division, and restoSize = round(720 * 0.264) = 190.
				final int dpi = (mtx.widthPixels * mtx.densityDpi + 80) / 160;
				final int restoSize = Math.round(dpi * 0.264f);

				// set font sizes
				final int fontSize = FontUtil.scale(0.017f, 14, mtx);

				StringBuffer name, location;
				name = new StringBuffer();
				location = new StringBuffer();
				// The snippet is the JSON string written by parseMapData, decoded into Data.
				Data dap = new Gson().fromJson(item.getSnippet(position), Data.class);
				if (dap != null) {
					if (clickableCallout) {
						infoOverlay.setOnClickListener(new CalloutOnClickListener(dap.Id));
					}
					TextView tv = (TextView) infoOverlay.findViewById(R.id.note_title);
					tv.setTextSize(fontSize);
					String addon = "";
					// English uses the second-language names and falls back to the first-language
					// name when NameLang2 is empty; every other language uses NameLang1.
					if ("en".equals(lang)) {
						if (dap.NameLang2.length() > 0) {
							name.append(dap.NameLang2);
						} else {
							name.append(dap.NameLang1);
						}
						if (dap.District != null) {
							name.append(" (" + dap.District.NameLang2 + ")");
						}

						// Categories are joined with ", ", so the names A and B give "A, B".
						for (Categories c : dap.Categories) {
							location.append(addon + c.NameLang2);
							addon = ", ";
						}
					} else {
						name.append(dap.NameLang1);
						if (dap.District != null) {
							name.append(" (" + dap.District.NameLang1 + ")");
						}

						for (Categories c : dap.Categories) {
							location.append(addon + c.NameLang1);
							addon = ", ";
						}
					}
					tv.setText(name.toString());
					tv = (TextView) infoOverlay.findViewById(R.id.note_categories);
					tv.setTextSize(fontSize);
					tv.setText(location.toString());

					tv = (TextView) infoOverlay.findViewById(R.id.note_smile);
					tv.setText(dap.ScoreSmile + "");
					tv.setTextSize(fontSize);
					tv = (TextView) infoOverlay.findViewById(R.id.note_cry);
					tv.setText(dap.ScoreCry + "");
					tv.setTextSize(fontSize);

					ImageView amex = (ImageView) infoOverlay.findViewById(R.id.ae_img);
					if (amex != null) {
						if (dap.AmexPromo) {
							amex.setImageResource(R.drawable.ae_logo);
							amex.setVisibility(View.VISIBLE);
							amex.setEnabled(true);
						} else {
							amex.setVisibility(View.GONE);
						}
					}

					// mapImage
					final ImageView restaurant = (ImageView) infoOverlay.findViewById(R.id.resto_img);
					if (restaurant != null) {
						restaurant.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}

					// Only the first door photo is loaded, and it is sized with restoSize.
					if (dap.DoorPhotos != null) {
					new ImageGetter(SelectDoorPhoto(dap.DoorPhotos[0]), restoSize, new ImageGetterCallback() {

						@Override
						public void onDrawImage(Bitmap bitmap) {
							if (bitmap != null) {
								restaurant.setImageBitmap(bitmap);
							} else {
								restaurant.setImageResource(R.drawable.placeholder);
							}
						}
					}).start();
					}

					ImageView close = (ImageView) infoOverlay.findViewById(R.id.close_button);
					if (close != null) {
						close.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (infoOverlay != null) {
									mapView.removeView(infoOverlay);
								}
							}
						});
					}

					// Every redraw starts with next enabled and prev disabled; the click handlers
					// below then adjust those freshly bound buttons.
					if (item.isGroup()) {
						// next, prev buttons
						nextButton = (Button) infoOverlay.findViewById(R.id.next_button);
						prevButton = (Button) infoOverlay.findViewById(R.id.prev_button);

						nextButton.setText(lbNext);
						nextButton.setEnabled(true);
						nextButton.setBackgroundResource(R.drawable.button_shape);
						prevButton.setText(lbPrev);
						prevButton.setEnabled(false);
						prevButton.setBackgroundResource(R.drawable.button_shape_disabled);

						nextButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// drawCallout runs first because it replaces the button fields, so
								// the enable states set afterwards apply to the new callout. With
								// three entries, two presses move position to 2, and 2 + 1 >= 3
								// disables next.
								position++;
								if (position <= item.size()) {
									drawCallout(item);
								if (position + 1 >= item.size()) {
									nextButton.setEnabled(false);
									nextButton.setBackgroundResource(R.drawable.button_shape_disabled);
								}
								prevButton.setEnabled(true);
								prevButton.setBackgroundResource(R.drawable.button_shape);
								}
							}
						});

						prevButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// As with next, the redraw comes before the button states are
								// changed.
								position--;
								if (position >= 0) {
									drawCallout(item);
								if (position - 1 <= 0) {
									prevButton.setEnabled(false);
									prevButton.setBackgroundResource(R.drawable.button_shape_disabled);
								}
								nextButton.setEnabled(true);
								nextButton.setBackgroundResource(R.drawable.button_shape);
								}

							}
						});
					}
				}

				MapController mc = mapView.getController();
				mc.animateTo(item.getPoint());
				// layout, anchored bottom-center on the point
				MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), 81);

				mapView.addView(infoOverlay, params);
				mapView.setEnabled(true);
				// show layout
				infoOverlay.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Resets the group position so every marker tap starts at the first entry.
		 */
		public void drawOverlay(int index) {
			final OROverlayItem item = (OROverlayItem) getItem(index);
			if (infoOverlay != null) {
				mapView.removeView(infoOverlay);
				infoOverlay = null;
			}
			if (item != null) {
				position = 0;
				drawCallout(item);
			}
		}
	}

	/**
	 * A marker that can carry several snippets; group items read from snippetData and single items
	 * from the base snippet.
	 */
	public class OROverlayItem extends OverlayItem {
		private List<String>	snippetData			= null;
		private boolean			isGroupOverlay		= false;

		public OROverlayItem(GeoPoint point, String title, String snippet, boolean isGroupOverlay) {
			super(point, title, snippet);
			this.isGroupOverlay = isGroupOverlay;
			this.snippetData = new ArrayList<String>();
		}

		public void addData(String data) {
			snippetData.add(data);
		}

		public boolean isGroup() {
			return isGroupOverlay;
		}

		/**
		 * For non-group items the position is ignored.
		 */
		public String getSnippet(int position) {
			return ((isGroupOverlay) ? snippetData.get(position) : this.getSnippet());
		}

		public int size() {
			return snippetData.size();
		}
	}

	/**
	 * Finishes the activity with RESULT_OK and returns the POI id in the "poi_id" extra.
	 */
	public class CalloutOnClickListener implements View.OnClickListener {
		private int	poi_id	= 0;

		public CalloutOnClickListener(int id) {
			poi_id = id;
		}

		@Override
		public void onClick(View v) {
			Intent resultData = new Intent();
			resultData.putExtra("poi_id", poi_id);
			setResult(RESULT_OK, resultData);
			finish();
		}
	}
}
