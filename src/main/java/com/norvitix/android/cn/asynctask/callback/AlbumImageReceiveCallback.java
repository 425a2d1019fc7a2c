/*
 * Delivers a bitmap together with a request code and an int value.
 */
package com.norvitix.android.cn.asynctask.callback;

import android.graphics.Bitmap;

public interface AlbumImageReceiveCallback {
	public void onImageReceived(int mlang, int requestCode, Bitmap bitmap);
}
