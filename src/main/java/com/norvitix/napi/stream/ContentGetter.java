/*
 * Fetches a URL's body as a string with HttpURLConnection, making up to five attempts. The result
 * status and last error stay in the static fields connectionState and ErrorMessage, for callers to
 * read after get returns. init stores the activity that NetConnectivity uses and turns off HTTP
 * keep-alive on API levels below Froyo. get is synchronized, so those shared fields describe one
 * request at a time.
 */
package com.norvitix.napi.stream;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class ContentGetter {
	public static final String TAG = "ContentGetter";

	public static final int MAX_BUFFER_SIZE = 10240;
	public static final int MAX_CONNECTION_TIMEOUT = 60000;
	public static final int S_OK = 1000;
	public static final int S_FAILED = 2000;

	public static int connectionState = S_OK;
	public static String ErrorMessage = "";

	protected static Activity activity = null;
	
	public static void init(Activity activity) {
		ContentGetter.activity = activity;

		// Build.VERSION.SDK is a string; parsing it gives the API level compared with FROYO (8).
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static synchronized String get(String url) {

		HttpURLConnection urlConnection = null;
		InputStream is = null;
		String html = "";
		// Starts as failed so that every exit except a successful read reports S_FAILED.
		connectionState = S_FAILED;
		ErrorMessage = "";
		Log.d(TAG, "url: " + url);
		int trials = 5;
		// Post-decrement gives five passes, with trials at 4, 3, 2, 1 and 0 inside the loop.
		while(trials-- > 0) {

			try {
				urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
				if (urlConnection != null) {
					urlConnection.setConnectTimeout(MAX_CONNECTION_TIMEOUT);
					is = urlConnection.getInputStream();
					if (is != null) {
						urlConnection.getContentLength();
						
						byte[] buffer = new byte[4096];
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int len;
						// Copies the whole stream in 4096-byte chunks into memory until read
						// returns -1.
						while((len = is.read(buffer)) != -1){
							baos.write(buffer, 0, len);
						}
						
						// Decodes with the platform default charset; the body is trimmed on
						// return.
						html = baos.toString();
						Log.d(TAG, "data: " + html);
						connectionState = S_OK;
						return html.trim();
					}
	
					is = null;
					ErrorMessage = "null InputStream";
				}
				urlConnection = null;
			} catch (UnknownHostException ex) {
	            ex.printStackTrace();
				ErrorMessage = ex.getMessage() != null ? ex.getMessage() : "";
				// Escapes each double quote with a backslash, so a message containing bad "host"
				// becomes bad \"host\".
				ErrorMessage = ErrorMessage.replaceAll("\"","\\\\\"");
				Log.d(TAG, "Exception: " + ex.getMessage());
				// an unknown host is not retried
				break;
			} catch (Exception ex) {
	            ex.printStackTrace();
				ErrorMessage = ex.getMessage() != null ? ex.getMessage() : "";
				ErrorMessage = ErrorMessage.replaceAll("\"","\\\\\"");
				// Other exceptions fall through to the next attempt, keeping only the last
				// message.
				Log.d(TAG, "Exception: " + ex.getMessage());
			} finally {
	
				// Runs after every attempt, including the successful return, so each stream and
				// connection is closed.
				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					is = null;
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
					urlConnection = null;
				}
			}
		}
		// Reached only after every attempt fails, and html is still the empty string then.
		return html != null ? html.trim() : html;
	}

}
