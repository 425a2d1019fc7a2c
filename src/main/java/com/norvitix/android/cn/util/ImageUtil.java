/*
 * Image helpers for the app. The theme methods map a theme id to fixed drawable resources and set
 * them as tiled view backgrounds. getFile and getBitmapViaHttp fetch a URL with HttpURLConnection,
 * either saving it to a file or decoding it to a bitmap, and log the timing to
 * ORNetworkLoggingManager. The downloadAndUpdate variants hand the work to an ImageReceiver task,
 * whose callback reaches the ImageView through a weak reference. The static mCurrentPhotoName is
 * set by createImageFileName and read by the two MediaStore delete methods, so a name must be
 * created before those methods can match a row.
 */
package com.norvitix.android.cn.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.asynctask.ImageReceiver;
import com.norvitix.android.cn.logging.ORNetworkLoggingManager;
import com.norvitix.android.cn.runnable.ImageReceiverCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {
	/**
	 * Starts out empty, and holds the last name from createImageFileName until the next call
	 * replaces it.
	 */
	static private String mCurrentPhotoName = "";

	/**
	 * Tile resources indexed by theme. Ids 201, 202, 203 and 204 select indexes 3, 1, 0 and 2, and
	 * any other id falls back to index 3.
	 */
	static private int[] themes = { 2130837593, 2130837595,
			2130837596, 2130837597 };

	static private void log(String string) {
		LogController.log("ImageUtil >>> " + string);
	}

	/**
	 * The link is ignored: every image goes to the same folder, and callers append the file name
	 * to the result.
	 */
	static public String localLinkFromWebLink(String imageLink, Context c) {
		return Constants.getImageFolder(c);
	}

	/**
	 * Applies the tiled theme background for the given theme id
	 * @param c
	 * @param view
	 * @param PoiThemeid
	 */
	public static void settingDetailInfoBg(Context c, View view, int PoiThemeid) {
		Bitmap bitmap = null;
		Log.v("bg", "settingDetailInfoBg PoiThemeid:" + PoiThemeid);
		// Any id outside 201 to 204 falls back to the same tile as 201.
		switch (PoiThemeid) {
		case 201:
			bitmap = getBitmapFromResoure(c, themes[3]);
			break;
		case 202:
			bitmap = getBitmapFromResoure(c, themes[1]);
			break;
		case 203:
			bitmap = getBitmapFromResoure(c, themes[0]);
			break;
		case 204:
			bitmap = getBitmapFromResoure(c, themes[2]);
			break;
		default:
			bitmap = getBitmapFromResoure(c, themes[3]);
			break;
		}
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// Repeating on both axes makes a small pattern fill the whole view instead of being
		// stretched.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		view.setBackgroundDrawable(bd);

	}
	
	/**
	 * Applies the theme backgrounds for the given theme id to each non-null view
	 * @param c
	 * @param view
	 * @param top
	 * @param menubarView
	 * @param titlView
	 * @param PoiThemeid
	 */
	public static void settingDetailInfoBg(Context c, View view, View top,
			View menubarView, View titlView,  int PoiThemeid) {
		Bitmap bitmap = null;
		Bitmap topbitmap = null;
		Bitmap menubar = null;
		
		// These three arrays and themes share one index order, so the titleindex chosen in the
		// switch picks the matching entry from each set.
		int[] menutops = { 2130837582,
				2130837583, 2130837584,
				2130837585 };
		
		int[] menubars = { 2130837623, 2130837624,
				2130837625, 2130837626 };
		int[] titlebar = { 2130838428, 2130838429,
				2130838430, 2130838431 };
				
		int titleindex = 0;
		switch (PoiThemeid) {
		case 201:
			bitmap = getBitmapFromResoure(c, themes[3]);
			topbitmap = getBitmapFromResoure(c,menutops[3]);
			menubar = getBitmapFromResoure(c,menubars[3]);
			titleindex = 3;
			break;
		case 202:
			bitmap = getBitmapFromResoure(c, themes[1]);
			topbitmap = getBitmapFromResoure(c,menutops[1]);
			menubar = getBitmapFromResoure(c,menubars[1]);
			titleindex = 1;
			break;
		case 203:
			bitmap = getBitmapFromResoure(c, themes[0]);
			topbitmap = getBitmapFromResoure(c,menutops[0]);
			menubar = getBitmapFromResoure(c,menubars[0]);
			titleindex = 0;
			break;
		case 204:
			bitmap = getBitmapFromResoure(c, themes[2]);
			topbitmap = getBitmapFromResoure(c,menutops[2]);
			menubar = getBitmapFromResoure(c,menubars[2]);
			titleindex = 2;
			break;
		default:
			bitmap = getBitmapFromResoure(c, themes[3]);
			topbitmap = getBitmapFromResoure(c,menutops[3]);
			menubar = getBitmapFromResoure(c,menubars[3]);
			titleindex = 3;
			break;
		}
		
		// Every target view is optional and a null one is skipped, though all three bitmaps are
		// still loaded above.
		if (view != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bd.setDither(true);
			view.setBackgroundDrawable(bd);
		}
		
		if(top!= null){
			BitmapDrawable topdrawable = new BitmapDrawable(topbitmap);
			topdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			topdrawable.setDither(true);
			top.setBackgroundDrawable(topdrawable);
		}
		
		if(menubarView!=null){
			BitmapDrawable menudrawable = new BitmapDrawable(menubar);
			menudrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			menudrawable.setDither(true);
			menubarView.setBackgroundDrawable(menudrawable);
		}
		
		if(titlView != null){
			// The title bar takes its resource as is, without tiling or dithering.
			titlView.setBackgroundResource(titlebar[titleindex]);
		}
		

	}

	public static Bitmap getBitmapFromResoure(Context context, int res) {
		// The cast requires that res is a bitmap drawable; any other drawable type throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(
				res)).getBitmap();
		return bitmap;
	}

	public static void deleteAllCacheImage(Context c) {
		try {
			// Only the overview/ subfolder of the image folder is pruned; any failure is printed
			// and swallowed.
			File f = new File(Constants.getImageFolder(c) + "overview/");
			if (f.isDirectory()) {
				String[] children = f.list();
				for (int i = 0; i < children.length; i++) {
					File file = new File(f, children[i]);

					long before = file.lastModified();

					Date now = new Date();
					long currentTime = now.getTime();

					// 12 * 2 * 60 * 60 * 1000 is 86,400,000 ms, so only files last modified more
					// than a day ago are deleted.
					if ((currentTime - before) > (12 * 2 * 60 * 60 * 1000)) // 24hr
						file.delete();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// Download and save
	public static boolean getFile(Context c, String webLink,
			String localPathOnly, String fileName) throws Exception {
		
		// The manager may be null, in which case the timing log is skipped.
		ORNetworkLoggingManager manager = ORNetworkLoggingManager.getManager(c);
		
		// Stays -1 when the request fails before a response arrives, so the check at the end turns
		// that failure into an exception.
		int responseCode = -1;
		boolean jsonValidity = false;
		
		try {
			
			long startTime = System.currentTimeMillis();

	        URL url = new URL(webLink);

			
			HttpURLConnection c2 = (HttpURLConnection) url.openConnection();
			// The connect timeout is 2 seconds and the read timeout is 20 seconds.
			c2.setConnectTimeout(2000);
			c2.setReadTimeout(20000);
			c2.setRequestMethod("GET");
			c2.setUseCaches(true);
			c2.connect();
			
			responseCode = c2.getResponseCode();
			
			log("getFile Bitmap from: " + responseCode + " " + webLink);

			if (responseCode == HttpURLConnection.HTTP_OK) {

				// The body is written to disk only for a 200 response; the result is true only
				// when the whole stream was copied.
				jsonValidity = ImageFromHttp.imageFromHttp.getImageFromHttp(c2, localPathOnly, fileName);
			}
			c2.disconnect();

			long endTime = System.currentTimeMillis();
			long repTime = endTime - startTime;
			
	        String startTimeStr = "" + startTime;
	        String logString = webLink;
	        String repTimeStr = "" + repTime;
	        
	        if (manager != null) {
	        	if (startTimeStr != null && logString != null && repTimeStr != null) {
	        		// Turning '&' into newlines puts each query parameter on its own line in the
	        		// log.
	        		logString = logString.replace('&', '\n');
	        	}
	        	manager.addLog(startTimeStr, logString, repTimeStr);
	        }
			
			
		} catch (Exception e) {
			// Exceptions are swallowed here, so the response code decides the outcome: after a
			// 200, a later exception still returns jsonValidity, while an earlier one leaves -1.
			e.printStackTrace();
			log("Could not load Bitmap from: " + webLink);
		}

		if (responseCode != HttpURLConnection.HTTP_OK) {
			// For example, a 404 throws "responseCode >>> 404" and a failed connection throws
			// "responseCode >>> -1".
			throw new Exception("responseCode >>> " + responseCode);
		}
			
		return jsonValidity;
	}

	private static class ImageFromHttp {
		/**
		 * A single shared instance; the class keeps no fields, so it only groups the copy routine.
		 */
		static ImageFromHttp imageFromHttp = new ImageFromHttp();

		private boolean getImageFromHttp(HttpURLConnection c2,
				String localPathOnly, String fileName) {
			InputStream is = null;
			FileOutputStream fos = null;
			boolean jsonValidity = false;

			try {
				is = c2.getInputStream();
				File folder;
				folder = new File(localPathOnly);
				// localPathOnly must end with a path separator, because the file name is joined to
				// it by plain concatenation.
				if (!folder.exists()) {
					folder.mkdirs();
					log("mkdirs:" + localPathOnly + ":" + folder.isDirectory());
				}

				fos = new FileOutputStream(localPathOnly + fileName);

				int r;
				byte[] b = new byte[256]; // buffer for 256 bytes
				// Copies in 256-byte chunks until read returns -1; r can be smaller than the
				// buffer, so only r bytes are written each time.
				r = is.read(b, 0, b.length);

				while (r != -1) {
					fos.write(b, 0, r);
					b = new byte[256];
					r = is.read(b, 0, b.length);
				}

				// Reached only once the stream has ended without an exception.
				jsonValidity = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both streams are closed whether or not the copy succeeded, the output stream first.
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// A partly written file is removed when the copy failed after the file was opened, so
			// blockDownload never finds a broken cached file.
			if (!jsonValidity && fos != null)
				new File(localPathOnly + fileName).delete();

			return jsonValidity;
		}
	}
	
	/**
	 * Follows the same request, logging and throw rules as getFile, but decodes the body in
	 * memory. A 200 whose body cannot be decoded returns null without throwing.
	 */
	public static Bitmap getBitmapViaHttp(Context c, String webLink) throws Exception {
		
		ORNetworkLoggingManager manager = ORNetworkLoggingManager.getManager(c);
		
		int responseCode = -1;
		Bitmap b = null;
		
		try {
			
			long startTime = System.currentTimeMillis();
	        URL url = new URL(webLink);
	        
			HttpURLConnection c2 = (HttpURLConnection) url.openConnection();
			c2.setConnectTimeout(2000);
			c2.setReadTimeout(20000);
			c2.setRequestMethod("GET");
			c2.setUseCaches(true);
			c2.connect();
			
			responseCode = c2.getResponseCode();
			
			log("getFile Bitmap from: " + responseCode + " " + webLink);

			if (responseCode == HttpURLConnection.HTTP_OK) {
	            InputStream in = null;
	            try {       
	            	in = c2.getInputStream();   
	            	// decodeStream returns null when the bytes are not a decodable image.
	            	b = BitmapFactory.decodeStream(in);   
	            } catch (Exception e) {   
	            	e.printStackTrace();    
	            }

	            if(in != null){   
	            	try {   
	            		in.close();    
		            } catch (IOException e) {   
		            	e.printStackTrace();    
		            }   
	            }  
			}
			c2.disconnect();
			
			long endTime = System.currentTimeMillis();
			long repTime = endTime - startTime;
			
	        String startTimeStr = "" + startTime;
	        String logString = webLink;
	        String repTimeStr = "" + repTime;
	        
	        if (manager != null) {
	        	if (startTimeStr != null && logString != null && repTimeStr != null) {
	        		logString = logString.replace('&', '\n');
	        	}
	        	manager.addLog(startTimeStr, logString, repTimeStr);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			log("Could not load Bitmap from: " + webLink);
		}

		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new Exception("responseCode >>> " + responseCode);
		}

		return b;
	}

	/*
	 * Download to save The Image if not saved, it will be saved
	 */

	static public String blockDownload(Context c, String img_path) {
		String file_name = img_path.substring(img_path.lastIndexOf("/") + 1);
		String localPathOnly = localLinkFromWebLink(img_path, c);
		
		String localFullpath = localPathOnly + file_name;
		File f = new File(localFullpath);

		/*
		 * if image is exists, return the filename. and don't need to download
		 * image again.
		 */
		if (f.exists()) {
			// Any existing file counts as cached, whatever its age, and the network is skipped.
			return localFullpath;
		}

		/* if image not exists, download the image. */
		try {
			// Returns null both when the copy reports failure and when getFile throws, for example
			// on a non-200 response.
			if (getFile(c, img_path, localPathOnly, file_name))
				return localFullpath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void downloadAndUpdate(Context c, ImageView image,
			String img_url) {
		// The weak reference lets a pending task hold the view without keeping it alive; once the
		// view is collected, the callback does nothing.
		final WeakReference<ImageView> w = new WeakReference<ImageView>(image);

		String imgPathOnly = localLinkFromWebLink(img_url, c);
		ImageReceiver ir = new ImageReceiver(c, img_url, imgPathOnly,
				new ImageReceiverCallback() {

					@Override
					public void updateToView(Bitmap bitmap, int id, String url) {
						// The bitmap is set even when it is null, which clears the view, unlike
						// the retry variant.
						if (w != null && w.get() != null)
							w.get().setImageBitmap(bitmap);
					}
				}, 0/* don't care */, true);

		ir.execute(img_url);
	}
	
	public static void downloadAndUpdateToFitWidth(Context c, ImageView image,
			String img_url, final int fitToWidth) {
		final WeakReference<ImageView> w = new WeakReference<ImageView>(image);

		String imgPathOnly = localLinkFromWebLink(img_url, c);
		ImageReceiver ir = new ImageReceiver(c, img_url, imgPathOnly,
				new ImageReceiverCallback() {

					@Override
					public void updateToView(Bitmap bitmap, int id, String url) {
						// The view gets the fitted width and a proportional height. For example,
						// with fitToWidth 300 and a 600x400 bitmap, scale is 0.5 and the view's
						// height is set to 200.
						if (bitmap != null && w != null && w.get() != null) {
							ImageView imageView = w.get();
							
							// MATRIX mode is needed so that the image matrix scaled below controls
							// how the bitmap is drawn.
							imageView.setScaleType(ImageView.ScaleType.MATRIX);
							int imageWidth = bitmap.getWidth();
				            float scale = (float) fitToWidth / (float) imageWidth;
				            float newImageHeight = bitmap.getHeight() * scale;
			
				            Matrix martrix = imageView.getImageMatrix();
				            martrix.setScale(scale, scale);
				            imageView.getLayoutParams().height = Math.round(newImageHeight);
							imageView.setImageBitmap(bitmap);
						}
					}
				}, 0/* don't care */, true);

		ir.execute(img_url);
	}

	public static void downloadAndUpdate(Context c,
			final WeakReference<ImageView> w, String imgd) {

		String imgPathOnly = localLinkFromWebLink(imgd, c);
		ImageReceiver ir = new ImageReceiver(c, imgd, imgPathOnly,
				new ImageReceiverCallback() {

					@Override
					public void updateToView(Bitmap bitmap, int id, String url) {
						if (w != null && w.get() != null)
							w.get().setImageBitmap(bitmap);
					}
				}, 0/* don't care */, true);

		ir.execute(imgd);
	}

	public static void downloadAndUpdateWithRetry(Context c,
			final WeakReference<ImageView> w, String imgd, int retries) {

		String imgPathOnly = localLinkFromWebLink(imgd, c);
		// The trailing true and retries are passed to ImageReceiver, which handles the retrying.
		ImageReceiver ir = new ImageReceiver(c, imgd, imgPathOnly,
				new ImageReceiverCallback() {

					@Override
					public void updateToView(Bitmap bitmap, int id, String url) {
						if (w != null && w.get() != null) {
							// A null bitmap is ignored, so a failed attempt leaves the current
							// image in place.
							if (bitmap != null) {
								w.get().setImageBitmap(bitmap);
							}
						}
					}
				}, 0/* don't care */, true, true, retries);

		ir.execute(imgd);
	}

	/**
	 * Draws the view, with its background, into a new bitmap
	 * 
	 * @param v
	 *            the view being drawn
	 * @return the bitmap, or null if the view has no width or height
	 */
	public static Bitmap getBitmapFromView(View v) {
		// A view with zero width or height returns null, because Bitmap.createBitmap rejects zero
		// dimensions.
		if (v.getWidth() != 0 && v.getHeight() != 0) {
			Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(),
					v.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas c = new Canvas(returnedBitmap);
				Drawable bgDrawable = v.getBackground();
				// The background is drawn first and the view on top. Without a background the
				// canvas is filled white, so transparent areas come out white.
				if (bgDrawable != null)
					bgDrawable.draw(c);
				else
					c.drawColor(Color.WHITE);

				v.draw(c);

				return returnedBitmap;
		}
		return null;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		
		// Uses the smaller of the two rounded ratios, not a power of two. For example, 2000x1500
		// against 500x500 gives height ratio 3 and width ratio 4, so 3.
		if (height > reqHeight || width > reqWidth) {
	
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
	
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		
		return inSampleSize;
		
	}

	public static int calSampleSize(double bmpWidth, double bmpHeight,
			double reqWidth, double reqHeight) {
		double scale = 1;
		int sampleSize = 1;
	
		if ((bmpWidth > reqWidth) || bmpHeight > reqHeight) {
			// Compares the larger bitmap side with the smaller requested side, then raises
			// sampleSize while scale >= 2 * sampleSize. For example, 4000x3000 against 800x600
			// gives scale 6.67, and sampleSize stops at 4 because 6.67 < 8.
			scale = Math.max(bmpWidth, bmpHeight)
					/ Math.min(reqWidth, reqHeight);
	
			while (scale >= sampleSize * 2) {
				sampleSize++;
			}
	
		}
		LogController.log("sampleSize >>> "+bmpWidth+"X"+bmpHeight+" , "+reqWidth+"X"+reqHeight
				+" , "+"scale: "+scale+" , "+"sampleSize: "+sampleSize);
		return sampleSize;
	}

	public static Bitmap getScaleImageByMaxWidth(Bitmap bitmap, int maxW) {
		// Scales so the width equals maxW, upscaling narrower bitmaps too. For example, 1000x500
		// with maxW 400 gives 400x200, without filtering.
		double ratio = (double) maxW / bitmap.getWidth();
		int w = (int) (bitmap.getWidth() * ratio);
		int h = (int) (bitmap.getHeight() * ratio);
		Bitmap b = Bitmap.createScaledBitmap(bitmap, w, h, false);
		return b;
	}

	public static String createImageFileName() {
		Date date = new Date();
		// The time stamp is only accurate to the second, so two calls within one second produce
		// the same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = df.format(date);

		String prefix = "OR_";
		String suffix = ".jpg";

		// The name is kept so that the MediaStore delete methods can compare it with the gallery's
		// display names.
		mCurrentPhotoName = prefix + timeStamp + suffix;
		Log.d("!!!!!!!", "mCurrentPhotoName: " + mCurrentPhotoName);
		return mCurrentPhotoName;
	}

	public static String getCurImageFileName() {
		return mCurrentPhotoName;
	}

	/**
	 * Applies the theme title bar background and padding for the given theme id
	 * @param c
	 * @param view
	 * @param PoiThemeid
	 */
	public static void settingJobAdapterBg(Context c, TextView view, int PoiThemeid) {
		Resources r = c.getResources();
		// Converts 5, 15 and 10 dip to pixels; the cast to int truncates any fraction.
		int ToppaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		int leftpaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		int rightpaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
		
		// Each id picks the same title resource that settingDetailInfoBg gives that id, with 201
		// as the default.
		switch (PoiThemeid) {
		case 201:
			view.setBackgroundResource(2130838431);
			break;
		case 202:
			view.setBackgroundResource(2130838429);
			break;
		case 203:
			view.setBackgroundResource(2130838428);
			break;
		case 204:
			view.setBackgroundResource(2130838430);
			break;
		default:
			view.setBackgroundResource(2130838431);
			break;
		}
		// The bottom padding is always 0.
		view.setPadding(leftpaddingPx, ToppaddingPx, rightpaddingPx, 0);
	}

	
	/**
	 * Deletes the smallest image if it is the one named by the current photo name
	 * @param currentAct
	 */
	public static void deleteEmptyImageFile(Activity currentAct) {
		// choose the columns for the projection parameter
		// we only need the size, name, data, date-taken, and ID
		String[] projection = { 
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DISPLAY_NAME, 
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media._ID
		};

		Cursor cursor = null;
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (baseUri != null) {
			// Sorted by SIZE ascending, so the first row is the smallest image on external
			// storage.
			cursor = currentAct.managedQuery(baseUri, projection, null, null,
					MediaStore.Images.Media.SIZE);
		}

		if (cursor != null && (cursor.moveToFirst())) {

			String displayName;
			ContentResolver cr = currentAct.getContentResolver();
			int columnIndex_Display_Name = cursor
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

			displayName = cursor.getString(columnIndex_Display_Name);
			Log.d("!!!!!!!", "first file name: " + displayName);
			// Only that smallest row is checked, and it is deleted by its _ID only when its
			// display name equals the current photo name.
			if ((mCurrentPhotoName != null)
					&& (mCurrentPhotoName
							.equals(cursor
									.getString(columnIndex_Display_Name)))) {
				int i = cr
						.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Images.Media._ID
										+ "="
										+ cursor.getString(cursor
												.getColumnIndex(MediaStore.Images.Media._ID)),
								null);
				Log.d("!!!!!!!", "Number of column deleted : " + i);

			}

		}
	}
	
	
	/**
	 * Deletes the most recently taken image when its matching the current
	 * photo name differs from keepLast
	 * @param currentAct
	 * @param keepLast
	 */
	public static void deleteLastCapturedImage(Activity currentAct, boolean keepLast) {
		// choose the columns for the projection parameter
		// we only need the size, name, data, date-taken, and ID
		String[] projection = { 
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DISPLAY_NAME, 
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media._ID
		};

		Cursor cursor = null;
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (baseUri != null) {
			// Sorted by DATE_TAKEN descending, so the first row is the most recently taken image.
			cursor = currentAct.managedQuery(baseUri, projection, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
		}

		if (cursor != null && (cursor.moveToFirst())) {

			String displayName;
			ContentResolver cr = currentAct.getContentResolver();
			int columnIndex_Display_Name = cursor
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

			displayName = cursor.getString(columnIndex_Display_Name);
			Log.d("!!!!!!!", "first file name: " + displayName);

			// With keepLast false, the newest image is deleted when its name matches the current
			// photo name; with keepLast true, it is deleted when the name differs.
			if ((mCurrentPhotoName.equals(cursor.getString(columnIndex_Display_Name))) != keepLast) {
				int i = cr
						.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Images.Media._ID
										+ "="
										+ cursor.getString(cursor
												.getColumnIndex(MediaStore.Images.Media._ID)),
								null);
				Log.d("!!!!!!!", "Number of column deleted : " + i);

			}

		}
	}
}
