/*
 * Modal dialog that shows one image in a pinch-zoom view. Touches outside and normal cancelling
 * are turned off, so only a tap on the image or the back key closes it. Callers show the dialog
 * and then pass the image URL to showImage, which fits the image to the screen and starts the
 * download.
 */
package com.norvitix.android.cn.activity.detailinfo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.ImageUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;

public class DetailInfoImageDialog extends Dialog {

	private ImageViewTouch stretchableImage;

	public DetailInfoImageDialog(Context context) {
		super(context, R.style.image_dialog);

		init();
	}

	private void init() {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stretchable_image);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		// Find the ImageView by its ID
		stretchableImage = (ImageViewTouch)findViewById(R.id.img_stretchableImage);
		stretchableImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The base call does not close a dialog made non-cancelable, so back closes it here
		// explicitly.
		dismiss();
	}

	public void showImage(String imagePath) {
		// Let's set the display type to "fit to screen"
		stretchableImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		stretchableImage.resetDisplay();
		
		// The loader gets only a weak reference to the view, so a dismissed dialog is not held by
		// a pending download.
		WeakReference<ImageView> ref = new WeakReference<ImageView>(stretchableImage);
		ImageUtil.downloadAndUpdate(getContext(), ref, imagePath);
	}
}
