/*
 * Downloads a bitmap over HTTP in the background and passes it, with the position and URL it was
 * created with, to a callback on completion. With retries on, the download repeats until a bitmap
 * arrives or the attempt count runs out.
 */
package com.norvitix.android.cn.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norvitix.android.cn.runnable.ImageReceiverCallback;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.LogController;

public class ImageReceiver extends AsyncTask<String, Integer, Bitmap>
{

	protected Context context;
	protected String url;
	protected String savePath;
	protected boolean saveImage;
	protected int position;
	protected ImageReceiverCallback imageReceiverCallback;
	protected boolean isRetryOn = false;
	/**
	 * Total number of attempts, not extra ones, and it only counts while isRetryOn is true.
	 */
	protected int retryTimes = 1;

	public ImageReceiver(Context context, String url, String savePath, ImageReceiverCallback imageImageReceiverCallback, int position, boolean saveImage)
	{
		this.context = context;
		this.url = url;
		this.savePath = savePath;
		this.imageReceiverCallback = imageImageReceiverCallback;
		this.position = position;
		this.saveImage = saveImage;
	}
	
	public ImageReceiver(Context context, String url, String savePath, ImageReceiverCallback imageImageReceiverCallback, int position, boolean saveImage, boolean isRetryOn, int retryTimes)
	{
		this.context = context;
		
		this.url = url;
		this.savePath = savePath;
		this.imageReceiverCallback = imageImageReceiverCallback;
		this.position = position;
		this.saveImage = saveImage;
		this.isRetryOn = isRetryOn;
		this.retryTimes = retryTimes;
		// Zero or negative counts are raised to one attempt.
		if (this.retryTimes < 1)
			this.retryTimes = 1;
		
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		// A null or empty URL gives a null bitmap, which onPostExecute still passes to the
		// callback.
		if (this.url == null)
			return null;
		if (this.url.equals(""))
			return null;
		Bitmap results = null;
		// Used only to tag the log lines for this URL.
		String imagePath = url.replace("/", "_");
		int i = 0;
		try {
			// The first attempt always runs; with retries on and retryTimes 3, a URL that keeps
			// failing is tried at i = 0, 1 and 2, and the loop stops when i reaches 3.
			do {
				LogController.log("Image Retry Mechanism >>> " + imagePath + " currentRetryTimes " + i);
				try {
					// An exception from one attempt is caught here and leaves results null, so the
					// loop condition allows another attempt.
					results = ImageUtil.getBitmapViaHttp(context, url);
				}catch(Exception e){
					e.printStackTrace();
				}
				i++;
			}while (isRetryOn && i < retryTimes && results == null);
	
			return results;
		}catch(Exception e) {
			e.printStackTrace();
			LogController.log("Image Retry Mechanism >>> " + imagePath + " currentRetryTimes " + i + " Exception >>> " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap results)
	{
		super.onPostExecute(results);
		// This runs on the UI thread; a null bitmap means the URL was empty or every attempt
		// failed.
		if (this.imageReceiverCallback != null)
			this.imageReceiverCallback.updateToView(results, this.position, this.url);
	}
}
