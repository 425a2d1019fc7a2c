/*
 * Full-screen zoomable view of one photo, whose URL comes from the intent extra
 * "restaurant_detail_enlarge_photo_url". onCreate reads the URL, then initView fits the
 * ImageViewTouch to the screen and passes a weak reference to it to ImageUtil.downloadAndUpdate.
 * onResume and onPause report page start and end to MobclickAgent only when Constants.REGION is
 * "cn".
 */
package com.norvitix.android.cn.activity.restaurant;

import android.os.Bundle;
import android.widget.ImageView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;

public class RestaurantDetailSlidePhotoEnlargeActivity extends AndroidProjectFrameworkActivity {
	private final String TAG = "RestaurantDetailSlidePhotoEnlargeActivity";
	private ImageViewTouch enlargePhoto;
	private WeakReference<ImageView> ref = null;
	private String photoUrl = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_restaurant_detail_slide_enlarge_photo);
		
		this.photoUrl = getIntent().getStringExtra("restaurant_detail_enlarge_photo_url");

		initView();
		
	}

	private void initView() {
		enlargePhoto = (ImageViewTouch) findViewById(R.id.restaurantDetailSlidePhotoEnlargePhoto);
		// Does nothing when the view is missing or the URL is empty.
		if (enlargePhoto != null && !"".equals(photoUrl)){


			if (ref != null) {
	            ref.clear();
	        }

			enlargePhoto.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			enlargePhoto.resetDisplay();
			// A WeakReference does not stop the view from being garbage collected while the
			// download runs.
			ref = new WeakReference<ImageView>(enlargePhoto);

			ImageUtil.downloadAndUpdate(getBaseContext(),ref, photoUrl);

		}
	}

	/**
	 * Nothing here depends on the language, so nothing is refreshed.
	 */
	@Override
	protected void languageChanged() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same region check in onPause makes every onPageStart(TAG) pair with an
		// onPageEnd(TAG).
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart(TAG); //统计页面
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd(TAG);
			MobclickAgent.onPause(this);
		}
	}
}
