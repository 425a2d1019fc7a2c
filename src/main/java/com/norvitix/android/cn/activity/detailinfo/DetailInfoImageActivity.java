/*
 * Full-screen viewer for one image whose URL comes in the IMAGE_URL intent extra. The image
 * appears in a pinch-zoom view fitted to the screen, and a tap on it closes the screen. ImageUtil
 * fetches the image into the view once the layout is set up. Page analytics are reported only for
 * the cn region.
 */
package com.norvitix.android.cn.activity.detailinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;

public class DetailInfoImageActivity extends
		AndroidProjectFrameworkActivity {

	private ImageViewTouch stretchableImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stretchable_image);
		
		// Put here by DetailInfoImageView when its image is tapped; getStringExtra gives null if
		// the extra is absent.
		String imageUrl = getIntent().getStringExtra("IMAGE_URL");

		// Hide the progress bar and find the ImageView by its ID
		findViewById(R.id.progress_horizontal).setVisibility(View.GONE);
		stretchableImage = (ImageViewTouch)findViewById(R.id.img_stretchableImage);
		stretchableImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Let's set the display type to "fit to screen"
		stretchableImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		// Set before the download starts so the image is shown fitted when it arrives.
		stretchableImage.resetDisplay();
		
		// The loader receives only a weak reference, so it does not keep this view alive if the
		// screen closes before the download ends.
		WeakReference<ImageView> ref = new WeakReference<ImageView>(stretchableImage);
		ImageUtil.downloadAndUpdate(this, ref, imageUrl);
	}

	@Override
	protected void languageChanged() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics run only in the cn region; onPageStart here pairs with onPageEnd in onPause
		// under the same page name.
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("DetailInfoImageActivity");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("DetailInfoImageActivity");
			MobclickAgent.onPause(this);
		}
	}
}
