/*
 * Single-method callback that hands back a full image URL string.
 */
package com.norvitix.android.cn.asynctask.callback;

public interface CalibrateImageOrientationCallback {
	public void imageCalibrated(String fullImageUrl);
}
