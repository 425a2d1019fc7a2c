/*
 * Static helpers for review screens: building styled title and input views, loading
 * UploadPhotoItem images as downsampled, rotated bitmaps, starting rotation tasks for photos, and
 * encoding resource images as PNG data URIs. Photo loading first swaps an http path for a local
 * file from ImageUtil.blockDownload, then decodes bounds only, picks a sample size for the
 * requested size and decodes again. taskMap, keyed by image path, holds the rotation tasks still
 * running so calibrateAllPhoto starts at most one per path at a time, and each task's callback
 * removes its entry. clearAllCalibratedPhotos empties the upload folder under external storage.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.asynctask.CalibrateImageOrientationTask;
import com.norvitix.android.cn.asynctask.callback.CalibrateImageOrientationCallback;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewHelper {
	/**
	 * Computed once when the class loads; it ends in "/" so a file name can be appended directly.
	 */
	private static final  String MODIFIED_PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NorviTix/Upload/";
	/**
	 * Image path mapped to its running rotation task; an entry lives from task start until its
	 * callback fires.
	 */
	private static Map<String, CalibrateImageOrientationTask> taskMap = new HashMap<String, CalibrateImageOrientationTask>();
	/**
	 * The style goes both to the constructor and through setTextAppearance; the "space" dimension,
	 * truncated to int, pads both the left and right sides.
	 */
	public static TextView getTitle(Context context, int titleStrId) {
		TextView title = new TextView(context,null,R.style.Text_item);
		title.setBackgroundResource(R.drawable.review_round_corner);
		title.setText(titleStrId);
		title.setTextAppearance(context, R.style.Text_item);
		float left = context.getResources().getDimension((R.dimen.space));
		title.setPadding((int)left, 0, (int)left, 0);
		title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		
		return title;
	}
	
	/**
	 * Left padding comes from menu_hint_padding and right padding from space; the focus and click
	 * flags let the field take touch input.
	 */
	public static EditText getTypeingView(Context context) {

		EditText title = new EditText(context,null,R.style.Text_item);
		title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.setClickable(true);
        title.setBackgroundResource(R.drawable.stroke_4_line_bg);        
		title.setTextAppearance(context, R.style.Text_item);
		int left = (int)context.getResources().getDimension((R.dimen.menu_hint_padding));
		int right = (int)context.getResources().getDimension((R.dimen.space));
		title.setPadding(left, 0, right, 0);
		title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		
		return title;
	}
	
	/**
	 * Returns a cached bitmap for the path when one exists, otherwise decodes the file. A
	 * downloaded http image replaces item.imagePath, so the item is changed and later calls use
	 * the local copy. Only rotated bitmaps are cached, keyed by the local path; null comes back
	 * for an empty path or an undecodable file.
	 */
	public static Bitmap getBitmapFromUploadPhotoItem(UploadPhotoItem item, Context context, int width, int height) {
		
		Bitmap bm = null;
		if (!StringUtil.isStringEmpty(item.imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			//blockDownload
			if (item.imagePath.startsWith("http")) {
				String tmpStr = ImageUtil.blockDownload(context, item.imagePath); 
				if (!StringUtil.isStringEmpty(tmpStr)) {
					item.imagePath = tmpStr;
				}
			}
			
			bm = ImageCacheManager.getInstance().getImage(item.imagePath);
			
			if (bm != null) {
				return bm;
			}
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			BitmapFactory.decodeFile(item.imagePath, options);
			
			options.inSampleSize = ImageUtil.calSampleSize(options.outWidth, options.outHeight, width, height);
			LogController.log("imageSize options.outWidth >>>> " + options.outWidth);
			LogController.log("imageSize options.outHeight >>>> " + options.outHeight);
			LogController.log("imageSize width >>>> " + width);
			LogController.log("imageSize height >>>> " + height);
			LogController.log("imageSize inSampleSize >>>> " + options.inSampleSize);
			options.inJustDecodeBounds = false;			
			bm = BitmapFactory.decodeFile(item.imagePath, options);

			if (item.rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(item.rotation);
				Log.d("!!!!!!!", null == bm ? "null" : bm.toString());
				// an undecodable file yields no bitmap to rotate
				if (bm != null) {
					Bitmap tmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
					
					// createBitmap may hand back the same object when the matrix changes nothing,
					// so the source is recycled only when a new bitmap was made.
					if (!bm.equals(tmp)) {
						bm.recycle();
					}

					bm = tmp;
					// Cached after rotation, so a later call gets the rotated image from the cache
					// without rotating again.
					ImageCacheManager.getInstance().setImage(item.imagePath, bm);
				}
			}
		}
		return bm;
	}
	
	/**
	 * Same download and two-pass decode as getBitmapFromUploadPhotoItem, but it never writes to
	 * the cache; it still returns a cached bitmap when one exists, and the bounds pass runs even
	 * then.
	 */
	public static Bitmap getBitmapFromUploadPhotoItemNoCache(Context context, UploadPhotoItem item, int width, int height) {
		
		Bitmap bm = null;
		if (!StringUtil.isStringEmpty(item.imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			//blockDownload
			if (item.imagePath.startsWith("http")) {
				String tmpStr = ImageUtil.blockDownload(context, item.imagePath); 
				if (!StringUtil.isStringEmpty(tmpStr)) {
					item.imagePath = tmpStr;
				}
			}
			
			bm = ImageCacheManager.getInstance().getImage(item.imagePath);
			BitmapFactory.decodeFile(item.imagePath, options);
			if (bm == null) {
				options.inSampleSize = ImageUtil.calSampleSize(options.outWidth, options.outHeight, width, height);
				options.inJustDecodeBounds = false;			
				bm = BitmapFactory.decodeFile(item.imagePath, options);
				
				if (item.rotation != 0 && bm != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(item.rotation);
					Bitmap tmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
					if (!bm.equals(tmp)) {
						bm.recycle();
					}
					bm = tmp;
				}
			}
		}

		return bm;
	}
	
	/**
	 * Maps a path to a file of the same name in MODIFIED_PHOTO_DIR. For example,
	 * "/sdcard/DCIM/a.jpg" becomes ".../NorviTix/Upload/a.jpg". A path without "/" is returned
	 * unchanged.
	 */
	public static String getCalibratedPhotoPath(String path) {
		String tempPath = path;

		if (path.contains("/")) {
			int lastDiv = path.lastIndexOf("/");
			String fileName = path.substring(lastDiv + 1);

			tempPath = MODIFIED_PHOTO_DIR.concat(fileName);
		}
		Log.d("!!!!!!!", "tempPath: " + tempPath);
		return tempPath;
	}

	/**
	 * Starts one task per item that has a nonzero rotation, no calibrated path yet and no running
	 * task for its path. The entry is put before execute so the callback's remove cannot come
	 * before the put.
	 */
	public static void calibrateAllPhoto(List<UploadPhotoItem> items) {
		for (UploadPhotoItem item : items) {
			if (item.rotation != 0 && !taskMap.containsKey(item.imagePath) && StringUtil.isStringEmpty(item.calibratedPath)) {
				CalibrateImageOrientationTask task = new CalibrateImageOrientationTask(item, new CalibrateImageOrientationCallback() {
					public void imageCalibrated(String path) {
						Log.d("!!!!!!!", path + " has been calibrated");
						// Clears the entry only when the reported path equals the item.imagePath
						// key used on put.
						taskMap.remove(path);
					}
				});				
				taskMap.put(item.imagePath, task);
				Log.d("!!!!!!!", item.imagePath + " is starting calibrating");
				task.execute();
			}
		}
	}
	
	/**
	 * Deletes each entry of the folder, one level deep; File.delete removes only files and empty
	 * subfolders, and its result is ignored. Does nothing when the folder is missing.
	 */
	public static void clearAllCalibratedPhotos() {
		File dir = new File(MODIFIED_PHOTO_DIR);
		String[] children;
		
		if (dir.exists() && dir.isDirectory()) {
			children = dir.list();
			
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
	}
	
	/**
	 * Returns an http or https path unchanged, passes a local path through item.ImagePath(), and
	 * gives an empty string for a null path; no bitmap is decoded here.
	 */
	public static String getBase64FromUploadPhotoItem(UploadPhotoItem item, Context context, int width, int height) {
		LogController.log("getBase64FromUploadPhotoItem >>> " + item.imagePath);
		
		if (item.imagePath != null) {
		
			if (item.imagePath.startsWith("http://") || item.imagePath.startsWith("https://")) {
				return item.imagePath;
			} 
			else {
				Log.d("!!!!!!!", String.format("img path: %s, new path: %s", item.imagePath, item.calibratedPath));

				return item.ImagePath();
			}
		} 
		return "";
	}
	
	/**
	 * Encodes as PNG, so the quality argument has no effect, and Base64.DEFAULT puts line breaks
	 * in the text; the result is a data URI string, or null for a null bitmap.
	 */
	private static String getBase64FromBitmap(Bitmap bm) {
		if (bm == null) return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		bm.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos); 
		byte[] b = baos.toByteArray(); 
		String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
		return  "data:image/png;base64," + encodedImage;
	}
	
	public static String getImagePrefix() {
		return "";
	}
	
	/**
	 * Two-pass decode using ImageUtil.calculateInSampleSize; inTargetDensity is set only for the
	 * second pass, which makes BitmapFactory scale the resource toward xhdpi density.
	 */
	public static String getBase64FromResources(Resources res, int resourceId,  int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();

	    // First decode with inJustDecodeBounds=true to check dimensions
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resourceId, options);
	    options.inSampleSize = ImageUtil.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		options.inTargetDensity = DisplayMetrics.DENSITY_XHIGH;
		Bitmap bm = BitmapFactory.decodeResource(res, resourceId, options);
		
		return  getBase64FromBitmap(bm);
	}
	
	/**
	 * Opens the raw resource only to fill the TypedValue and closes it at once, logging a close
	 * failure; the bitmap is then decoded with default options and no downsampling.
	 */
	public static String getBase64FromResources(Resources res, int resourceId) {
		TypedValue value = new TypedValue();
        InputStream is = res.openRawResource(resourceId, value);
        try {
            is.close();
        } catch (IOException e) {
            LogController.log("getBase64FromResources close failed >>> " + e.getMessage());
        }
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeResource(res, resourceId, options);
		
		return  getBase64FromBitmap(bm);
	}
	
	/**
	 * Downsampled decode, then mirrored; the unmirrored original is recycled once the mirrored
	 * copy replaces it.
	 */
	public static Bitmap getFlipBitmapFromResources(Resources res, int resourceId,  int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();

	    // First decode with inJustDecodeBounds=true to check dimensions
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resourceId, options);
	    options.inSampleSize = ImageUtil.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeResource(res, resourceId, options);
		
		Bitmap tmp = flip(bm);
		if (tmp != null) {
			if (bm != tmp) {
				bm.recycle();
			}
			bm = tmp;
		}

		return  bm;
	}
	
	/**
	 * A scale of -1 on x mirrors the image left to right; createBitmap over the whole source keeps
	 * the same size, and src must not be null.
	 */
	public static Bitmap flip(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
