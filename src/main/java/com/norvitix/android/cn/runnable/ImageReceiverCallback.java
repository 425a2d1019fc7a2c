package com.norvitix.android.cn.runnable;

import android.graphics.Bitmap;

/**
 * This callback is used to provide a downloaded Bitmap image to Activity.
 *
 */
public interface ImageReceiverCallback {

	/**
	 * This method is used to pass in the downloaded Bitmap.
	 * @param bitmap	the downloaded image
	 * @param type		the image type
	 * @param url		the image url
	 */
	public void updateToView(Bitmap bitmap, int type, String url);


}
