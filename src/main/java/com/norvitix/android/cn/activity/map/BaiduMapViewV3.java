/*
 * Embeds a Baidu map in the base view's container and draws numbered place markers, a highlighted
 * selection, the user's location and an optional compass pointer. initMap must run first, because
 * it creates mapView_Baidu, which most other methods need. Marker clicks are routed through
 * highlightUpdated and then notifyOnSelect with a zero-based index. curItem holds the selected or
 * single marker, and its position is the target of the pointer in directionToRestPtr. Location
 * updates and camera rotation both recompute that pointer. Coordinates are passed through
 * DataUtil.convertBaiduLoc unless Constants.REGION is "cn".
 */
package com.norvitix.android.cn.activity.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.util.DataUtil;

public class BaiduMapViewV3 extends MapBaseView {

	/**
	 * Set by enableCompass and cleared by disableCompass; every pointer update returns early while
	 * it is false.
	 */
	private boolean directionEnabled = false;
	private com.baidu.mapapi.map.MapView mapView_Baidu = null;

	/**
	 * Holds one pointer overlay, created lazily by updateDirectionMarker; exitDirectionMode hides
	 * it rather than removing it, so later updates reuse it.
	 */
	private Overlay directionToRestPtr = null;

	/**
	 * Holds the highlighted marker, or the marker from addSingleMarker; its position is the
	 * pointer's target.
	 */
	private Overlay curItem = null;
	
	/**
	 * Starting camera for initMap; with the defaults, zoom 1 is raised to 3 by getBaiduZoomLevel.
	 */
	float initLat = 0;
	float initLong = 0;
	int initZoom = 1;

	public BaiduMapViewV3(Context context) {
		super(context);
	}
	
	public BaiduMapViewV3(Context context, float lat, float lng, int zoom) {
		super(context);
		this.initLat = lat;
		this.initLong = lng;
		this.initZoom = zoom;
	}

	@Override
	public void initMap(Context context) {
		// The SDK is initialized with the application context before the MapView is constructed.
		SDKInitializer.initialize(context.getApplicationContext());
		mapView_Baidu = new com.baidu.mapapi.map.MapView(context);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mapView_Baidu.setLayoutParams(param);
		mapView_Baidu.setClickable(true);
		mapView_Baidu.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mapContainer.addView(mapView_Baidu);

		mapView_Baidu.showZoomControls(false);
		mapView_Baidu.getMap().setMaxAndMinZoomLevel(18.0f, 1.0f);
		mapView_Baidu.getMap().getUiSettings().setRotateGesturesEnabled(false);
		mapView_Baidu.getMap().getUiSettings()
				.setOverlookingGesturesEnabled(false);

		// Passes true because centerMap only moves the camera when animated is set; initOverlay
		// then clears all overlays and installs the click listener.
		centerMap(initLat, initLong, initZoom, true);
		initOverlay(getResources().getDrawable(
				getMarkerResId(1)));
	}

	public void centerMap(float lat, float lng, int ZL, boolean animated) {
		LatLng loc;
		if (Constants.REGION.equals("cn")) {
			loc = new LatLng(lat, lng);
		} else {
			loc = DataUtil.convertBaiduLoc(lat, lng);
		}
		if (null == mapView_Baidu) {
			return;
		}
		if (animated) {
			MapStatusUpdate m = MapStatusUpdateFactory
					.newLatLngZoom(loc, getBaiduZoomLevel(ZL));
			mapView_Baidu.getMap().setMapStatus(m);
		}
	}

	public void locate(float lat, float lng, int ZL) {
		if (null == mapView_Baidu) {
			return;
		}
		
		// Coordinates and zoom are used exactly as given, with no region conversion or clamping;
		// addSingleMarker passes values it has already converted and clamped.
		LatLng loc = new LatLng(lat, lng);
		MapStatusUpdate m = MapStatusUpdateFactory.newLatLngZoom(loc, ZL);
		mapView_Baidu.getMap().setMapStatus(m);
	}

	@Override
	public void locationUpdated(float lat, float lng) {
		Log.e("MAP", "locationUpdated - " + lat + "," + lng);
		// Stored before the null check, so later calls to updateCamera and updateDirectionMarker
		// use the latest fix.
		currentLatitude = lat;
		currentLongitude = lng;

		if (null == mapView_Baidu) {
			return;
		}

		// The pin moves first, then the pointer is recomputed from the new position, and only then
		// is the base class told.
		updateUserLocationPin(lat, lng, true);
		updateDirectionMarker();
		super.locationUpdated(lat, lng);
	}

	public void updateCamera(float degreeGap) {
		MapStatus.Builder builder = new MapStatus.Builder();
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(builder.rotate(degreeGap).build());
		mapView_Baidu.getMap().animateMapStatus(u);
		// The pin is refreshed without animation so the camera is not recentred; the pointer is
		// recomputed because its angle includes the map rotation.
		updateUserLocationPin(currentLatitude, currentLongitude, false);
		updateDirectionMarker();
	}

	public void updateUserLocationPin(double lat, double lng, boolean animated) {
		// Direction 0 and NORMAL mode with a null icon show the default location dot, unrotated;
		// location display is re-enabled on every call.
		MyLocationData data = new MyLocationData.Builder().direction(0)
				.latitude(lat).longitude(lng).build();
		mapView_Baidu.getMap().setMyLocationEnabled(true);
		mapView_Baidu.getMap().setMyLocationData(data);
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false, null);
		mapView_Baidu.getMap().setMyLocationConfigeration(config);
		if (animated) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
			mapView_Baidu.getMap().animateMapStatus(u);
		}

	}

	public void initOverlay(Drawable img) {
		if (null == mapView_Baidu) {
			Log.e("MAP", "mapView_Baidu null");
			return;
		}
		// Removes every overlay on the map, so it has to come before any markers are added.
		mapView_Baidu.getMap().clear();
		mapView_Baidu.getMap().setOnMarkerClickListener(
				new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker clickedMarker) {
						if (clickedMarker != null && clickedMarker.getExtraInfo() != null) {
							int index = clickedMarker.getExtraInfo().getInt("id");
							Log.d("MAP", "click in index " + index);
							// An id of -1 is ignored; markers without extra info, like the one
							// from addSingleMarker, never reach marker_OnClicked.
							if (index != -1) {
								marker_OnClicked(index, clickedMarker);
							}
						}
						return false;
					}
				});
	}

	public void addMarker(float lat, float lng, String title, int index) {
		LatLng loc;
		if (Constants.REGION.equals("cn")) {
			loc = new LatLng(lat, lng);
		} else {
			loc = DataUtil.convertBaiduLoc(lat, lng);
		}
		BitmapDrawable bmp = (BitmapDrawable) getBaiduIcon(title, false);
		BitmapDescriptor pointer = BitmapDescriptorFactory
				.fromBitmap(bmp.getBitmap());
		// The "id" extra lets the click listener and highlightUpdated recover the marker's index.
		Bundle data = new Bundle();
		data.putInt("id", index);
		OverlayOptions option = new MarkerOptions().position(loc)
				.icon(pointer).extraInfo(data);
		Marker mrk = (Marker) mapView_Baidu.getMap().addOverlay(option);

		// Stores the title by index so highlightUpdated can redraw this marker's icon in either
		// state.
		descDict.put(index, title);
		// Indexes start at 1; the marker with index 1 is highlighted as soon as it is added and
		// reported as selection "0", the same conversion marker_OnClicked uses.
		if (1 == index) {
			highlightUpdated(mrk);
			this.notifyOnSelect("0");
		}
	}

	public void addSingleMarker(float lat, float lng, float ZL) {
		LatLng loc;
		if (Constants.REGION.equals("cn")) {
			loc = new LatLng(lat, lng);
		} else {
			loc = DataUtil.convertBaiduLoc(lat, lng);
		}
		BitmapDrawable bmp = (BitmapDrawable) getBaiduSingleIcon();
		BitmapDescriptor pointer = BitmapDescriptorFactory
				.fromBitmap(bmp.getBitmap());
		OverlayOptions option = new MarkerOptions().position(loc).icon(pointer);
		// The single marker becomes the pointer target; the camera then jumps to it with the zoom
		// clamped.
		curItem = mapView_Baidu.getMap().addOverlay(option);

		this.locate((float) loc.latitude, (float) loc.longitude,
				getBaiduZoomLevel((int) ZL));
	}

	/**
	 * Each angle is atan2(longitude offset, latitude offset) around the fixed point, and the
	 * result is their difference in degrees. Example: fixed (0,0), point 1 (50,0) gives 0°, point
	 * 2 (0,10) gives 90°, so the result is -90.
	 */
	public float angleBetweenTwoPointsWithFixedPoint(double latitude1,
			double longitude1, double latitude2, double longitude2,
			double fixedLatitude, double fixedLongitude) {
		double a = latitude1 - fixedLatitude;
		double b = longitude1 - fixedLongitude;

		double angle1 = Math.atan2(b, a);

		a = latitude2 - fixedLatitude;
		b = longitude2 - fixedLongitude;

		double angle2 = Math.atan2(b, a);

		return (float) Math.toDegrees(angle1 - angle2);
	}
	
	private Bitmap getDirectionPointer () {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// 10 dp is converted to pixels and rounded, e.g. density 2 gives 20 px; the crop keeps the
		// top half of the image plus that many rows.
		int pixels = (int) (10.0f * scale + 0.5f);
		Bitmap anchorPtr_bmp = BitmapFactory.decodeResource(getResources(),
				2130838376);
		Bitmap anchorPtr_bmp_cut = Bitmap.createBitmap(anchorPtr_bmp, 0, 0,
				anchorPtr_bmp.getWidth(), (anchorPtr_bmp.getHeight() / 2) + pixels);
		return anchorPtr_bmp_cut;
	}
	
	public void updateDirectionMarker() {
		Marker mrk = (Marker ) curItem;
		// Draws nothing unless there is a target and the compass is enabled.
		if (null != mrk && directionEnabled) {
			updateDirectionMarker(currentLatitude, currentLongitude,
					mrk.getPosition());
		} else {
			Log.e("MAP","directionEnabled is false");
		}
	}
	
	private void exitDirectionMode() {
		if (directionToRestPtr != null){
			directionToRestPtr.setVisible(false);
			mapView_Baidu.invalidate();
		}
		// Resets the map rotation to 0 whether or not a pointer was ever created.
		MapStatus.Builder builder = new MapStatus.Builder();
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(builder.rotate(0).build());
		mapView_Baidu.getMap().animateMapStatus(u);
	}

	public void updateDirectionMarker(float userLocationLatitude,
			float userLocationLongitude, LatLng restVenueLatLng) {
		if (directionEnabled) {
			updateDirectionMarker(userLocationLatitude, userLocationLongitude,
					(float) restVenueLatLng.latitude,
					(float) restVenueLatLng.longitude);
		}
	}

	public void updateDirectionMarker(float userLocationLatitude,
			float userLocationLongitude, float restVenueLatitude,
			float restVenueLongitude) {
		if (null == mapView_Baidu) {
			return;
		}
		if (directionEnabled == false) {
			return;
		}
		// A position with both values at most 0.1, such as an unset zero position, draws nothing.
		if (userLocationLatitude <= 0.1 && userLocationLongitude <= 0.1) {
			return;
		}
		// The first point is 50 degrees north of the user, so the angle is measured from north
		// toward the venue.
		float rotatedDegree = angleBetweenTwoPointsWithFixedPoint(
				userLocationLatitude + 50, userLocationLongitude,
				restVenueLatitude, restVenueLongitude, userLocationLatitude,
				userLocationLongitude);
		// The current map rotation is added so the pointer stays aimed at the venue when the map
		// is rotated.
		rotatedDegree += mapView_Baidu.getMap().getMapStatus().rotate;
		// A single pointer marker is created once and afterwards only shown, moved and rotated.
		if (directionToRestPtr != null) {
			directionToRestPtr.setVisible(true);
			((Marker) directionToRestPtr).setPosition(
					new LatLng(userLocationLatitude, userLocationLongitude));
			((Marker) directionToRestPtr).setRotate(rotatedDegree);
		} else {
			LatLng loc = new LatLng(userLocationLatitude, userLocationLongitude);
			Bitmap bmp = getDirectionPointer();
			BitmapDescriptor pointer = BitmapDescriptorFactory.fromBitmap(bmp);
			OverlayOptions option = new MarkerOptions().position(loc)
					.rotate(rotatedDegree).icon(pointer);
			directionToRestPtr = (Overlay) mapView_Baidu.getMap()
					.addOverlay(option);
		}
	}

	public void highlightUpdated(Marker mrkr) {
		// The previous selection is redrawn with the plain icon looked up by its id; the new
		// marker then gets the highlighted icon and becomes curItem.
		if (curItem != null) {
			int idcur = curItem.getExtraInfo().getInt("id");
			BitmapDrawable bmp = (BitmapDrawable) getBaiduIcon(
					descDict.get(idcur), false);
			BitmapDescriptor pointer = BitmapDescriptorFactory.fromBitmap(bmp.getBitmap());
			((Marker) curItem).setIcon(pointer);
		}
		int id = mrkr.getExtraInfo().getInt("id");
		BitmapDrawable bmp = (BitmapDrawable) getBaiduIcon(
				descDict.get(id), true);
		BitmapDescriptor pointer = BitmapDescriptorFactory.fromBitmap(bmp.getBitmap());
		mrkr.setIcon(pointer);
		curItem = mrkr;
		pointerDirectionChanged();
	}

	@Override
	public void pointerDirectionChanged() {
		// do nothing
	}

	private void marker_OnClicked(int index, Marker marker) {
		highlightUpdated(marker);
		// Converts the 1-based marker id to a 0-based string, e.g. id 3 becomes "2".
		this.notifyOnSelect((index - 1) + "");
	}
	
	public void enableCompass () {
		directionEnabled = true;
		// If a target already exists, the pointer is drawn at once.
		updateDirectionMarker();
	}
	
	public void disableCompass () {
		directionEnabled = false;
		exitDirectionMode();
	}
	
	/**
	 * Maps 0 to 18, raises values below 3 to 3 and caps values above 18 at 18. Examples: -5 gives
	 * 3, 12 gives 12, 25 gives 18.
	 */
	public int getBaiduZoomLevel (int value) {
		if (0 == value) {
			return 18;
		}
		if (value < 3) {
			value = 3;
		}
		if (value > 18) {
			return 18;
		}
		return value;
	}

	@Override
	protected void onPause() {
        super.onPause();
        // Forwards the lifecycle event to the MapView, which must already exist from initMap.
        mapView_Baidu.onPause(); 
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        mapView_Baidu.onResume();
	}
}
