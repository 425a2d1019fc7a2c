/*
 * Loads one micro thumbnail from MediaStore on whatever thread runs it. It then passes the bitmap
 * to the callback with the position and ID it was given. If the callback is set it is called in
 * every case, with a null bitmap when the resolver is missing or either number is -1.
 */
package com.norvitix.android.cn.asynctask;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.norvitix.android.cn.asynctask.callback.AlbumImageReceiveCallback;

public class AlbumImageReceiveRunnable implements Runnable {
	
	protected int position = -1;
	protected int requestId = -1;
	protected ContentResolver contentResolver;
	protected Bitmap results;
	protected AlbumImageReceiveCallback albumImageReceiveCallback;
	public AlbumImageReceiveRunnable(int position, ContentResolver contentResolver, int requestId, AlbumImageReceiveCallback albumImageReceiveCallback) {
		super();
		this.contentResolver = contentResolver;
		this.position = position;
		this.requestId = requestId;
		this.albumImageReceiveCallback = albumImageReceiveCallback;
	}

	@Override
	public void run() {
		// -1 is the unset default of both numbers, so an item without a position or an ID skips
		// the query and reports null.
		if (this.contentResolver != null && this.position != -1 && this.requestId != -1) {
			// requestId is used as the image ID for the lookup; passing null options uses the
			// default decoding.
			this.results = MediaStore.Images.Thumbnails.getThumbnail(this.contentResolver, this.requestId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		if (this.albumImageReceiveCallback != null) {
			this.albumImageReceiveCallback.onImageReceived(this.position, this.requestId, this.results);
		}
		
	}

}
