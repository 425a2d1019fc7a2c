/*
 * Shows one restaurant on a map, using the coordinates, zoom, names, address and share data passed
 * in the launching intent's extras. onCreate first looks up the views and sets up the map, centred
 * on the point when both coordinates are nonzero. Only then does it place a single marker and fill
 * the labels, because loadDetail writes to the TextViews that initView looks up. The copy button
 * puts the full name and address on the clipboard, and the nearby button opens a nearby-restaurant
 * list for the stored point. The share getters hand the intent values back unchanged, and
 * onResume/onPause report page timing to the Umeng agent in the "cn" region.
 */
package com.norvitix.android.cn.activity.map;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.restaurant.NearbyListNoUpdateActivity;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class RestaurantDetailOnMapActivity extends RestaurantOnMapBaseActivity {
	/**
	 * Used both as the log tag and as the page name reported to the analytics agent.
	 */
	private final String TAG = "RestaurantDetailOnMapActivity";
	private TextView name;
	private TextView address;
	private ImageView copyBtn;
	private RelativeLayout root;
	private ImageView viewNearbyBtn;
	private String nameInfo;
	private String fullNameInfo;
	private String fullAddressInfo;
	/**
	 * Coordinates and zoom are stored as floats, and 0 doubles as "not given" in onCreate and
	 * viewNeayByRestaurants.
	 */
	private float poiLocLat;
	private float poiLocLng;
	private float poiZoom;
	String poiId = null;
	String restaurantTitle = null;
	String shareInfo = null;
	ShareContentObject shareDetail = null;
	String restaurantPopularTagList = null;

	@Override
	protected void languageChanged() {

	}

	@Override
	public View getRootView() {
		return this.root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_rest_detail_map,
				null);

		root = (RelativeLayout) this.findViewById(R.id.poi_detail_map_ll);

		Bundle mapIntentBundle = getIntent().getExtras();
		if (mapIntentBundle != null) {
			// The extras are read as doubles and narrowed to float, and a missing key gives 0.
			poiLocLat = (float) mapIntentBundle.getDouble("lat", 0);
			poiLocLng = (float) mapIntentBundle.getDouble("long", 0);
			poiZoom = mapIntentBundle.getFloat("zoom", 0);
			// In the "cn" region a given zoom is raised by one, for example 15 becomes 16. A zero
			// zoom is left alone so it still means "none given".
			if (Constants.REGION.equals("cn") && poiZoom != 0) {
				poiZoom += 1;
			}
			nameInfo = mapIntentBundle.getString("name");
			fullNameInfo = mapIntentBundle.getString("full_name");
			fullAddressInfo = mapIntentBundle.getString("full_address");
			poiId = mapIntentBundle.getString("poi_id");
			restaurantTitle = mapIntentBundle.getString("restaurant_title");
			shareInfo = mapIntentBundle.getString("share_info");
			shareDetail = (ShareContentObject)mapIntentBundle.getParcelable("share_detail");
			restaurantPopularTagList = mapIntentBundle.getString("restaurant_popular_tag_list");
			Log.d(TAG, "get it");

		}

		// Both coordinates must be nonzero for the centred map, so a point with exactly one
		// coordinate at 0 falls back to the default map setup.
		if (poiLocLat != 0 && poiLocLng != 0) {
			initView(poiLocLat, poiLocLng, poiZoom);
		} else {
			initView();
		}
		
		// Drag Up Share Bar
		if (!StringUtil.isStringEmpty(shareInfo) && shareDetail != null) {
			addDragUpMenu();
		} else {
			removeDragUpMenu();
		}

		// Whenever extras exist the marker is placed, even at 0,0 when no coordinates were passed.
		// Without extras the labels stay empty.
		if (mapIntentBundle != null) {
			locPOI(poiLocLat, poiLocLng, poiZoom);
			loadDetail();
		}

	}

	@Override
	protected void locateUser() {
		super.locateUser();
		mapView.pointerDirectionChanged();
	}
	
	@Override
	protected void notifyLocationChanged(double latitude, double longitude) {
		super.notifyLocationChanged(latitude, longitude);
		// Unlike locateUser, this path checks mapView for null before refreshing the pointer.
		if(mapView != null){
			mapView.pointerDirectionChanged();
		}
	}
	
	/**
	 * Location POI on the map
	 */
	private void locPOI(double shopLatitude, double shopLongitude,
							double shopZoom) {
		// The values started as floats in onCreate, so narrowing them back loses nothing.
		mapView.addSingleMarker((float) shopLatitude, (float) shopLongitude,
				(float) shopZoom);
	}

	/**
	 * Initial page control and load map
	 */
	private void initView() {
		name = (TextView) this.findViewById(R.id.detail_shop_name);
		address = (TextView) this.findViewById(R.id.detail_shop_address);
		copyBtn = (ImageView) this.findViewById(R.id.detail_copy_btn);
		viewNearbyBtn = (ImageView) this
				.findViewById(R.id.detail_nearby_view_btn);

		// set initial image
		viewNearbyBtn.setImageResource(LanguageUtil.localizedResId(
				R.drawable.button_restaurant_map_01_zh,
				R.drawable.button_restaurant_map_01));

		mapViewContainer = (LinearLayout) this
				.findViewById(R.id.poi_detail_map_view);
		initButtons();

		initMap();
	}

	/**
	 * Same setup as initView(), except the map starts centred on the given point and zoom.
	 */
	private void initView(double shopLatitude, double shopLongitude,
			double shopZoom) {
		name = (TextView) this.findViewById(R.id.detail_shop_name);
		address = (TextView) this.findViewById(R.id.detail_shop_address);
		copyBtn = (ImageView) this.findViewById(R.id.detail_copy_btn);
		viewNearbyBtn = (ImageView) this
				.findViewById(R.id.detail_nearby_view_btn);

		// set initial image
		viewNearbyBtn.setImageResource(LanguageUtil.localizedResId(
				R.drawable.button_restaurant_map_01_zh,
				R.drawable.button_restaurant_map_01));

		mapViewContainer = (LinearLayout) this
				.findViewById(R.id.poi_detail_map_view);
		initButtons();

		initMap((float) shopLatitude, (float) shopLongitude, (float) shopZoom);

	}

	@Override
	protected void initButtons() {

		super.initButtons();

		copyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The copy is skipped only when both texts are empty. Otherwise a null part
				// becomes "", so name "A" with a null address copies "A\r\n".
				if (StringUtil.isStringEmpty(fullNameInfo)
						&& StringUtil.isStringEmpty(fullAddressInfo)) {
					return;
				}
				copyToClipboard(String.format("%s\r\n%s",
						fullNameInfo == null ? "" : fullNameInfo,
						fullAddressInfo == null ? "" : fullAddressInfo));
			}
		});

		viewNearbyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewNeayByRestaurants();
			}
		});
	}

	private void loadDetail() {
		name.setText(fullNameInfo);
		address.setText(fullAddressInfo);
		setHeaderTitle(nameInfo);
	}

	@SuppressLint({"NewApi", "ServiceCast"})
	@SuppressWarnings("deprecation")
	private void copyToClipboard(String fullText) {
		// Versions before Honeycomb use the deprecated text clipboard, and later ones set a
		// plain-text ClipData as the primary clip.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(fullText);
		} else {

			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = android.content.ClipData.newPlainText("text label",
					fullText);
			clipboard.setPrimaryClip(clip);

		}
		// The copy is confirmed with a one-button alert popup.
		PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
				R.string.detail_copy_to_clipboard, null,
				R.string.global_function_ok, null, 0);
	}

	private void viewNeayByRestaurants() {
		// Both zero means no point was passed, so there is nothing to search around.
		if (0 == poiLocLat && 0 == poiLocLng) {
			return;
		}

		Intent intent = new Intent(this, NearbyListNoUpdateActivity.class);
		Bundle bundle = new Bundle();
		// The point is passed on as floats under "lat" and "long".
		bundle.putFloat("lat", poiLocLat);
		bundle.putFloat("long", poiLocLng);

		Log.d(TAG, String.format("Entering NearbyListNoUpdateActivity: lat=%f long=%f", poiLocLat, poiLocLng));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public String getShareInfo() {
		// Each override returns the intent value as read, or null when that extra was missing.
		return shareInfo;
	}

	@Override
	public ShareContentObject getShareDetail() {
		return shareDetail;
	}
	
	@Override
	public String getPoiId() {
		return poiId;
	}

	@Override
	public String getRestaurantTitle() {
		return restaurantTitle;
	}

	@Override
	public String getRestaurantPopularTagList() {
		return this.restaurantPopularTagList;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume are reported only in the "cn" region, matching the end and pause
		// calls in onPause.
		if (Constants.REGION.equals("cn")){
			MobclickAgent.onPageStart(TAG);
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")){
			MobclickAgent.onPageEnd(TAG);
			MobclickAgent.onPause(this);
		}
	}
}
