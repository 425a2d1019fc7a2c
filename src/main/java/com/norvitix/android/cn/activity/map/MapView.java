/*
 * Wraps either a Google or a Baidu map view behind one set of calls. The constructor asks
 * MapManager which MapType applies and builds only that view, and every later method switches on
 * the stored type and forwards to it. The field for the other type stays null, so the stored type
 * and the built view must agree.
 */
package com.norvitix.android.cn.activity.map;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.MapManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.LogController;

import java.util.ArrayList;
import java.util.HashMap;

public class MapView {
	
	private MapType mapType=null;
	private GoogleMapView googleMap;
	private BaiduMapViewV3 baiduMap;
	
	public MapView(Context ctx)
	{
		super();
		
		SettingManager.getStringFromPreference("CurrentRegion");
		MapType mapType = MapManager.getMapType(ctx);
		this.setMapType(mapType);
		this.initMap(ctx);
	}
	
	public MapView(Context ctx, float lat, float lng, float zoom)
	{
		super();
		
		SettingManager.getStringFromPreference("CurrentRegion");
		MapType mapType = MapManager.getMapType(ctx);
		this.setMapType(mapType);
		this.initMap(ctx, lat, lng, zoom);
	}
	
	/**
	 * Only stores the type and builds no view; initMap must run afterwards so the switches find
	 * one.
	 */
	public void setMapType(MapType mapType){
		MapType prevMapType = this.mapType;
		this.mapType = mapType;
	}
	
	// This 'View' is return as the view-parent within a view 
	public View getView()
	{
		View view = null;
		
		switch (this.mapType) {
		case GoogleMap:
			view = this.googleMap;
			break;
		case BaiduMap:
			view = this.baiduMap;
			break;
		}
		
		return view;
	}
	
	public void initMap(Context ctx)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap = new GoogleMapView(ctx);
			googleMap.initMap(ctx);
			break;
			
		case BaiduMap:
			baiduMap = new BaiduMapViewV3(ctx);
			baiduMap.initMap(ctx);
			break;
		 
		}
		
		return;
	}
	
	/**
	 * For Google, a zoom of exactly 0 means unset and becomes level 16; any other zoom is
	 * truncated, so 15.7 gives 15. Baidu gets the truncated zoom as is, 0 included.
	 */
	public void initMap(Context ctx, float lat, float lng, float zoom)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap = new GoogleMapView(ctx, GoogleMapView.getGoogleMapOptions(lat, lng, 
					0.0f == zoom ? 16 : (int) zoom));
			googleMap.initMap(ctx);
			break;
			
		case BaiduMap:
			Log.d("MapView.(BaiduMap)initMap",String.format("latitude: %f, longitude: %f", lat,lng));
			baiduMap = new BaiduMapViewV3(ctx, lat, lng, (int)zoom);
			baiduMap.initMap(ctx);
			break;
		 
		}
		
		return;
	}
	
	/**
	 * For Baidu the move-animation flag is not passed on; centerMap receives only the position,
	 * zoom and updateCamera.
	 */
	public void initLocation(float latitude, float longitude, int zoom, boolean updateCamera, 
			boolean enableMoveAnimation)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.initLocation(latitude, longitude, zoom, updateCamera, enableMoveAnimation);
			break;
			
		case BaiduMap:
			Log.d("MapView.(BaiduMap)initLocation",String.format("latitude: %f, longitude: %f", latitude,longitude));
			baiduMap.centerMap(latitude, longitude, zoom, updateCamera);
			break;
		 
		}
		
		return;
	}
	
	/**
	 * Marker keys must run from 1 to mapMarkers.size() with no gaps, since each key is fetched in
	 * turn and its entry read directly. A marker holding one restaurant is labelled with that
	 * restaurant's 1-based place in restaurantItems, so position 4 gives "5", and an absent one
	 * gives "0". A marker holding several is labelled "+". The select callback is registered
	 * before any marker is added.
	 */
	public void addMarkers(HashMap<Integer, MapMarkerItem> mapMarkers, ArrayList<RestaurantListItem> restaurantItems, ORAPITaskCallback delegate)
	{
		this.setOnSelectCallback(delegate);
		for(int i= 1; i <= mapMarkers.size(); i++)
		{
			MapMarkerItem item = mapMarkers.get(i);
			String desc = "";
			if(item.size() == 1)
			{
				desc = "" + (restaurantItems.indexOf(item.getRestaurantListItems().get(0)) + 1);
			}
			else
			{
				desc = "+";
			}
			addMarker(item.latitude, item.longitude, desc, i);
		}
	}
	
	public void addMarker(float latitude, float longitude, String desc, int index)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.addMarker(latitude, longitude, desc, index);
			break;
			
		case BaiduMap:
			baiduMap.addMarker(latitude, longitude, desc, index);
			break;
		default:
			break;
		}
	}
	
	public void addSingleMarker(float latitude, float longitude, float zoom)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.addSingleMarker(latitude, longitude, zoom);
			break;
			
		case BaiduMap:
			baiduMap.addSingleMarker(latitude, longitude, zoom);
			break;
		default:
			break;
		}
	}
	
	/**
	 * For Google the view locates the user itself. For Baidu the pin moves to the currentLatitude
	 * and currentLongitude already stored on the view, so those must be set first, as
	 * locateUser(lat, lng, locType) does.
	 */
	public void locateUser()
	{
		LogController.log("locateUser");
		switch (this.mapType) {
		case GoogleMap:
			googleMap.locateUser();
			break;
			
		case BaiduMap:
			Log.d("MapView.(BaiduMap)initMap",String.format("latitude: %f, longitude: %f", baiduMap.myLatitude,baiduMap.myLongitude));
			baiduMap.updateUserLocationPin(baiduMap.currentLatitude, baiduMap.currentLongitude, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * this method received the updated location coordinate, and convert it to baidu coordinate in case the coordi system is google coordi
	 * @param lat
	 * @param lng
	 * @param locType this type shows the received coordinate format (e.g. google coordinate), not the coordinate format used by this MapView
	 */
	public void locateUser(float lat, float lng, MapType locType)
	{
		MapBaseView map = null;
		switch (this.mapType) {
		case GoogleMap:
			map = googleMap;
			break;
			
		case BaiduMap:
			Log.d("MapView.(BaiduMap)locateUser",String.format("latitude: %f, longitude: %f", baiduMap.myLatitude,baiduMap.myLongitude));
			map = baiduMap;
			break;
		default:
			break;
		}
		
		if(map!=null){
			Log.d("MapView",String.format("MapType: %s, LocationCoordinateSystemType: %s", mapType.toString(),locType.toString()));
			// Conversion happens only when a Google-system fix reaches a Baidu map; every other
			// pairing stores the coordinates as given, so Baidu input on a Google map is not
			// converted.
			if (locType.equals(MapType.GoogleMap)&&mapType.equals(MapType.BaiduMap)){
				LatLng latLng = DataUtil.convertBaiduLoc(lat, lng);
				map.currentLatitude = (float) latLng.latitude;
				map.currentLongitude = (float) latLng.longitude;
			}else{
				map.currentLatitude = lat;
				map.currentLongitude = lng;
			}

			// This runs after the fields are set, so the type-specific locateUser reads the new
			// position.
			this.locateUser();
		}
	}
	
	public void enableCompass()
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.enableCompass();
			break;
			
		case BaiduMap:
			baiduMap.enableCompass();
			break;
		default:
			break;
		}
	}
	
	public void disableCompass()
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.disableCompass();
			break;
			
		case BaiduMap:
			baiduMap.disableCompass();
			break;
		default:
			break;
		}
	}
	
	public void locationUpdated(float latitude, float longitude)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.locationUpdated(latitude, longitude);
			break;
			
		case BaiduMap:
			Log.d("MapView.(BaiduMap)locationUpdate",String.format("latitude: %f, longitude: %f", latitude,longitude));
			baiduMap.locationUpdated(latitude, longitude);
			break;
		default:
			break;
		}
	}
	
	public void updateCamera(float angle)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.updateCamera(angle);
			break;
			
		case BaiduMap:
			baiduMap.updateCamera(angle);
			break;
		default:
			break;
		}
	}
	
	public void pointerDirectionChanged()
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.pointerDirectionChanged();
			break;
			
		case BaiduMap:
			baiduMap.pointerDirectionChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The callback goes to whichever view is active; addMarkers sets it again on every call.
	 */
	public void setOnSelectCallback(ORAPITaskCallback delegate)
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.setOnSelectCallback(delegate);
			break;
			
		case BaiduMap:
			baiduMap.setOnSelectCallback(delegate);
			break;
		default:
			break;
		}
	}
	
	public void NotifyLanguageChanged() {
	}
	
	/**
	 * onStop, onPause and onResume forward to the view of the stored type, which the constructor
	 * must have built.
	 */
	public void onStop()
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.onStop();
			break;
			
		case BaiduMap:
			baiduMap.onStop();
			break;
		default:
			break;
		}
	}
	
	public void onPause()
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.onPause();
			break;
			
		case BaiduMap:
			baiduMap.onPause();
			break;
		default:
			break;
		}
	}
	
	public void onResume()
	{
		switch (this.mapType) {
		case GoogleMap:
			googleMap.onResume();
			break;
			
		case BaiduMap:
			baiduMap.onResume();
			break;
		default:
			break;
		}
	}
}
