/*
 * Sends a multipart POST of text fields and files on an AsyncTask. It reuses the parent task's
 * dialog, callback and result handling in onPostExecute. Callers add fields with addPostParams and
 * files with addPostFiles, then call execute(url). doInBackground builds the request through
 * getUploadFileRequest, which appends an api_sig field computed from the collected text pairs and
 * swaps each EXIF-rotated image for an upright copy in the per-task scratch directory. The result
 * is the body String on HTTP 200, an IOException on a network failure, or null otherwise, and the
 * scratch directory is removed when the task finishes or is cancelled.
 */
package com.norvitix.android.cn.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NetworkConnective;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ORAPIPostTask extends ORAPITask {
	
	JsonObject jsonParams = new JsonObject();
	/**
	 * Flat list of alternating keys and values in insertion order, used only as the signature
	 * input; fields a=1 and b=2 give [a, 1, b, 2].
	 */
	ArrayList<String> signList = new ArrayList<String>();
	/**
	 * Per-task scratch directory for rotated copies of images. onPostExecute deletes the whole directory
	 * after each task completes.
	 */
	String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NorviTix/.Upload/" + UUID.randomUUID().toString() + "/";
	
	public ORAPIPostTask(ORAPITaskCallback asyncTaskCallback, boolean showLoadingDialog, Context context) {
		super(asyncTaskCallback, showLoadingDialog, context);
		LogController.log("ORAPIPostTask >>> ");
	}

	/**
	 * Null keys and values become empty strings, and the pair is appended to the signature list
	 * and the multipart field lists. A repeated key is added a second time in those lists, not
	 * replaced.
	 */
	public void addPostParams(String key, String value) {
		if (key == null){
			key = "";
		}
		
		if (value == null){
			value = "";
		}
		
		jsonParams.addProperty(key, value);

		signList.add(key);
		signList.add(value);
	
		keys.add(key);
		values.add(value);
	
		LogController.log("ORAPIPostTask >>> " + key + "=" + value);
	}

	
	/**
	 * Parallel lists: keys.get(i) is the part name for values.get(i). getUploadFileRequest also
	 * appends api_sig to both.
	 */
	List<String> keys = new ArrayList<String>();
	List<String> values = new ArrayList<String>();
	
	/**
	 * Parallel lists of part name and local file path, in the order the files were added.
	 */
	List<String> fileKeys = new ArrayList<String>();
	List<String> fileLocs = new ArrayList<String>();
	
	/**
	 * Only records the path. The file is read, and possibly replaced by a rotated copy, when the
	 * request is built in the background.
	 */
	public void addPostFiles(String key, String fileDir) {
		if (key == null){
			key = "";
		}
		
		if (fileDir == null){
			fileDir = "";
		}
		
		fileKeys.add(key);
		fileLocs.add(fileDir);
	}

	
	/**
	 * Stores the URL and starts the task. From Honeycomb on it uses the thread-pool executor so
	 * uploads run in parallel with other tasks; on older versions it uses the default execute.
	 */
	@SuppressLint("NewApi")
	public void execute(String url) {

		this.url = url;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Log.d("ORAPIPostTask", "Parallel async:Url=" + url);
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
		} else {
			Log.d("ORAPIPostTask", "Normal async");
			super.execute(new String[] { url });
		}
	}

	
	@Override
	protected Object doInBackground(String... urls) {



		// With no network the task sets noInternet and returns null. The parent's onPostExecute
		// turns that into a NoInternetException failure and a prompt.
		if (!NetworkConnective.checkNetwork(NorvitixApp.getContext())) {
			noInternet = true;
			return null;
		}

		if (urls.length >= 1) {


			// Create a new HttpClient and Post Header

			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts are both 30 seconds. A connect timeout sets the timeout
			// flag, which makes the parent show the Timeout prompt.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			try {
			String paraStr = String.format("NorviTix %s (%s; %s; %s)",
					DeviceUtil.getVersionName(NorvitixApp.getContext()),
					Build.MODEL, 
					Build.VERSION.RELEASE, 
					NorvitixApp.getContext().getResources().getConfiguration().locale.getDisplayName()); // NorviTix <version> (<model>; <release>; <locale>)

			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, paraStr);
			HttpUriRequest request = null;
			
			if (urls[0] == null){
				return null;
				
			}else{
				Log.d("ORAPIPostTask", "Url=" + urls[0]);
			}
			
			// A failure while building the request is only logged. request stays null, so the
			// method falls through to return null, which is reported as a failure.
			try {
				request = getUploadFileRequest(urls[0]);
	
			} catch (IllegalArgumentException e) {
				Log.d("ORAPIPostTask", e.getLocalizedMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (request != null){
				try {
										
					long startTime = System.currentTimeMillis();
					
					// Cancellation is checked before and after the blocking call, so a cancelled
					// task returns null without reading the body.
					if (isCancelled()){
						return null;
					}
	
					HttpResponse response = httpclient.execute(request);
					
					if (isCancelled()){
						return null;
					}
						
					StatusLine statusLine = response.getStatusLine();
					
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						String responseString = out.toString();
						
						Log.d("ORAPIPostTask", "response:"+response.toString());
						Log.d("ORAPIPostTask", "responseString:"+responseString);
						
						long endTime = System.currentTimeMillis();
						
						// Elapsed time spans sending the upload, receiving the response and
						// reading its body; a start of 1000 ms and an end of 1450 ms give "450".
						long repTime = endTime-startTime;
						// These three fields are read by the parent's onPostExecute to add a
						// network log entry.
						loggingTime = ""+System.currentTimeMillis();
						loggingAPI = urls[0];
						loggingResponseTime = ""+repTime;
	
						return responseString;
	
					} else {
						// Closes the connection.
						Log.d("ORAPIPostTask", "http status fail:" + statusLine.getStatusCode());
	
						// On a non-200 status the body stream is closed and execution falls
						// through to return null.
						response.getEntity().getContent().close();
					}
	
				} catch (ConnectTimeoutException e) {
					timeout = true;
					e.printStackTrace();
					// The exception itself is returned, so onPostExecute passes it to
					// onResultFail.
					return e;
				} catch (IOException e) {
					e.printStackTrace();
					return e;
				}
			}
			} finally {
				// Shuts down the client's connections on every exit from the try block, including
				// the early null returns.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	
	/**
	 * Each call appends a fresh api_sig to keys and values, signed over signList, so file parts
	 * are not covered by the signature. Text parts are added first in insertion order as UTF-8,
	 * then one file part per recorded path after it passes through handleImageOrientation.
	 */
	public HttpPost getUploadFileRequest(String url) throws IOException {
		
		Charset chars = Charset.forName("UTF-8");
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		try {
			
			if(signList != null) {
				String[] paramArray = signList.toArray(new String[signList.size()]);
				String apiSig = ORAPILib.getSigniture(NorvitixApp.getContext(), paramArray);
				keys.add("api_sig");
				values.add(apiSig);
			}
			Log.d("ORAPIPostTask", "strart upload file");
			HttpPost httppost = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			Charset ch = Charset.forName("UTF-8");
			if(keys != null && values != null){
				for(int i=0; i < keys.size(); i++){
					entity.addPart(keys.get(i), new StringBody(values.get(i), ch));
				}
			}
			if(fileKeys != null && fileLocs != null){
				for(int i=0; i < fileKeys.size(); i++){
					FileBody fb = new FileBody(new File(handleImageOrientation(fileLocs.get(i))));
					entity.addPart(fileKeys.get(i),fb);
				}
			}
			httppost.setEntity(entity);
			httppost.setParams(params);
			return httppost;
		}catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing, so doInBackground's catch leaves the request null.
			throw e;
		}
	}
	
	@Override
	protected void onPostExecute(Object response) {
		super.onPostExecute(response);
		// Runs after the parent has dispatched the result, so rotated copies last until the upload
		// has completed.
		deleteScratchDirectory();
	}

	/**
	 * A cancelled task gets no onPostExecute, so its own scratch directory is deleted here.
	 */
	@Override
	protected void onCancelled(Object response) {
		super.onCancelled(response);
		deleteScratchDirectory();
	}

	private void deleteScratchDirectory() {
		File dir = new File(filepath);
		if (dir.exists()) {
			deleteRecursive(dir);
		}
	}
	
	/**
	 * Children are deleted depth-first before their directory, because File.delete does not remove
	 * a non-empty directory.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}
	
	/**
	 * Returns the path to upload. This is the original path, or a JPEG copy rotated upright inside
	 * filepath when the EXIF orientation is 90, 180 or 270 degrees. A failure to read the tag,
	 * decode, allocate or write falls back to the original path, so the file is still uploaded
	 * unrotated.
	 */
	private String handleImageOrientation(String originalFilePath) {
		if (originalFilePath == null || originalFilePath.equals("")) {
			return originalFilePath;
		}
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(originalFilePath);
			// A missing tag yields the default 0, which matches none of the three rotations below,
			// so the file is used as is.
			int orii = NumberUtil.tryParseInt(
					exif.getAttribute(ExifInterface.TAG_ORIENTATION), 0);
			if (orii == ExifInterface.ORIENTATION_ROTATE_180) {
				orientation = 180;
			}
			if (orii == ExifInterface.ORIENTATION_ROTATE_90) {
				orientation = 90;
			}
			if (orii == ExifInterface.ORIENTATION_ROTATE_270) {
				orientation = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (orientation != 0) {
			Bitmap bm = null;
			Bitmap bm2;
			try {
				bm = BitmapFactory.decodeFile(originalFilePath);
				if (bm == null) {
					return originalFilePath;
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				// The rotation matrix swaps width and height for 90 and 270 degrees; a 4000x3000
				// image rotated 90 becomes 3000x4000.
				bm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				if (bm != null) {
					bm.recycle();
				}
				return originalFilePath;
			}
			// createBitmap can return the same object as its source, so the source is recycled
			// only when a new bitmap was made.
			if (!bm.equals(bm2)) {
				bm.recycle();
			}
			bm = bm2;
			try {
				File dir = new File(filepath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The timestamp in the name keeps copies of several images in one task apart
				// within the shared scratch directory.
				File file = new File(filepath,"buffer"+ System.currentTimeMillis() + ".jpeg");
				file.createNewFile();
				OutputStream fOut = new FileOutputStream(file);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				return file.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bm.recycle();
				bm2.recycle();
			}
		}
		return originalFilePath;
	}
}
