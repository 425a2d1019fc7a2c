/*
 * Sends one signed API request on a background thread and picks the transport by URL. URLs
 * containing sr2api.htm are fetched with GET and may use the HTTP cache; all others go through
 * doPostTaskInBackground, which posts the query string as the body. Both paths add api_sig to the
 * ApiWrapper only when isRetry is false. The result is the body text on HTTP 200, the caught
 * IOException on I/O failure, and null otherwise, with noInternet, timeout and the logging fields
 * written into inherited state.
 */
package com.norvitix.android.cn.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NetworkConnective;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class ORAPIGetTask extends ORAPITask {

	/**
	 * Shared by both request paths; each one assigns it and disconnects it in a finally block
	 * after the response.
	 */
	HttpURLConnection mUrlConnection = null;
	/**
	 * Set through setPostParams and only written to the log; the POST body comes from the URL's
	 * query string.
	 */
	private String postParam = null;
	/**
	 * When true, GET requests to sr2api.htm still enable caching but also send Cache-Control:
	 * no-cache.
	 */
	private boolean forceNoCache = false;

	public ORAPIGetTask(ORAPITaskCallback asyncTaskCallback) {
		super(asyncTaskCallback);

	}

	public ORAPIGetTask(ORAPITaskCallback asyncTaskCallback, boolean showLoadingDialog, Context context) {
		super(asyncTaskCallback, showLoadingDialog, context);
	}

	public ORAPIGetTask(ORAPITaskCallback asyncTaskCallback, boolean showLoadingDialog, Context context, boolean forceNoCache) {
		super(asyncTaskCallback, showLoadingDialog, context);
		this.forceNoCache = forceNoCache;
	}

	private void logCat(String log) {

		LogController.log("ORAPIGetTask >>> " + log);

	}

	@Override
	public void setPostParams(String param) {
		postParam = param;
	}

	// The requested method type is ignored; POST is always passed on
	@Override
	public void execute(String httpType, ApiWrapper apiObj) {
		super.execute("POST", apiObj);
	}

	@SuppressLint("NewApi")
	public void execute(ApiWrapper apiObj) {
		execute("POST", apiObj);
	}

	@Override
	protected Object doInBackground(String... requestUrl) {

		// Without an ApiWrapper this stays empty, and an empty URL is sent down the POST path.
		String targetUrl = "";
		if (apiWrapper != null) {

			targetUrl = apiWrapper.getNewApiUrl();
		}

		if (targetUrl.indexOf("sr2api.htm") == -1)
			return doPostTaskInBackground(requestUrl);

		// Only the GET path checks for a network before sending.
		if (!NetworkConnective.checkNetwork(NorvitixApp.getContext())) {
			noInternet = true;
			return null;
		}

		if (requestUrl.length >= 1) {
			if (requestUrl[0] == null)
				return null;

			if (this.apiWrapper != null) {
				// Signing happens only on the first attempt, so a retried task does not sign
				// again.
				if (!isRetry)
					this.apiWrapper.addApiSignToParam("api_sig", this.apiWrapper.getNewSign(NorvitixApp.getContext()));

				// Read again after signing, because the parameters have just changed.
				targetUrl = apiWrapper.getNewApiUrl();
			}

			logCat("URL >>> " + targetUrl);

			try {
				URL url = new URL(targetUrl);
				mUrlConnection = (HttpURLConnection) url.openConnection();
				// Only the connect phase is capped at 30000 ms; no read timeout is set here.
				mUrlConnection.setConnectTimeout(30000);
				// APIs which hit sr2api.htm can use cache
				if (targetUrl.indexOf("sr2api.htm") > 0) {
					mUrlConnection.setUseCaches(true);

					if (forceNoCache) {
						mUrlConnection.addRequestProperty("Cache-Control", "no-cache");
					}
				}

				logCat("Url=" + requestUrl[0] + ", params=" + postParam);

				mUrlConnection.setRequestMethod("GET");
				// Gives "NorviTix <version name> (<device model>; <Android release>; <locale
				// display name>)".
				String ua = String.format("NorviTix %s (%s; %s; %s)", DeviceUtil.getVersionName(NorvitixApp.getContext()), android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, NorvitixApp.getContext()
						.getResources().getConfiguration().locale.getDisplayName());
				mUrlConnection.setRequestProperty("User-Agent", ua);

			} catch (MalformedURLException e) {

				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalArgumentException e) {
				// This exception is only logged, and the request then goes on with whatever the
				// connection already holds.
				logCat(e.getLocalizedMessage());
			}
			String responseString;
			if (mUrlConnection != null) {

				long start = 0;
				long end = 0;
				// Cancellation is checked before and after the status call, so a cancelled task
				// does not read the body.
				if (isCancelled()) {
					return null;
				}

				try {

					if ((mUrlConnection != null) && (mUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)) {

						// Timing starts once the status is known, so loggingResponseTime covers
						// only reading the body.
						start = System.currentTimeMillis();
						if (isCancelled()) {
							return null;
						}
						InputStream in = mUrlConnection.getInputStream();
						responseString = HttpUtil.readFully(in);

						logCat("responseString:" + responseString);

						end = System.currentTimeMillis();

					} else {

						logCat("http status fail:" + mUrlConnection.getResponseCode());
						// A status other than 200 gives null rather than an exception.
						return null;
					}

				} catch (SocketTimeoutException e) {

					// A timeout sets the inherited flag and returns the exception itself, so the
					// result is an Exception instead of a String.
					timeout = true;
					return e;
				} catch (ConnectTimeoutException e) {

					timeout = true;
					return e;
				} catch (IOException e) {
					// Other I/O errors are returned the same way but leave timeout unset.
					e.printStackTrace();
					return e;
				} finally {
					// The disconnect runs on every exit from the try, including the early return
					// on cancellation.
					try {
						if (mUrlConnection != null) {
							mUrlConnection.disconnect();
						}
					} catch (Exception e2) {

						e2.printStackTrace();
					}

				}
				long repTime = end - start;

				// Logging fields are recorded only after a successful read; loggingTime is a
				// millisecond timestamp as text.
				loggingTime = System.currentTimeMillis() + "";
				loggingAPI = targetUrl;
				loggingResponseTime = repTime + "";
				return responseString;

			}
		}

		return null;
	}

	protected Object doPostTaskInBackground(String... requestUrl) {
		String targetUrl;
		String[] temp;
		String paramStr;
		if (requestUrl.length >= 1) {
			if (requestUrl[0] == null)
				return null;
			targetUrl = "";
			if (this.apiWrapper != null) {
				if (!isRetry) {
					// The POST path signs with getSignWithArray rather than the getNewSign used
					// for GET.
					this.apiWrapper.addApiSignToParam("api_sig", this.apiWrapper.getSignWithArray(NorvitixApp.getContext()));
				}
				targetUrl = this.apiWrapper.getNewApiUrl();
			}

			logCat("URL >>> " + targetUrl);

			boolean doLegacyPost = false;
			try {
				temp = targetUrl.split("\\?");
				if (temp.length == 2) {
					paramStr = temp[1];
				} else if (1 == temp.length) {
					doLegacyPost = true;
					paramStr = null;
				} else {
					return null;
				}

				// An empty query also falls back to the bodyless POST to the full URL.
				if (!StringUtil.isStringEmpty(paramStr)) {
					// Here the timing covers connection setup and the body write, before any
					// response is read.
					long start = System.currentTimeMillis();

					URL url = new URL(temp[0]);
					mUrlConnection = (HttpURLConnection) url.openConnection();
					mUrlConnection.setConnectTimeout(30000);

					logCat("Url=" + temp[0] + ", params=" + paramStr);
					mUrlConnection.setRequestMethod("POST");
					if (targetUrl.indexOf("sr2api.htm") > 0) {
						mUrlConnection.setUseCaches(true);
					}
					String ua = String.format("NorviTix %s (%s; %s; %s)", DeviceUtil.getVersionName(NorvitixApp.getContext()), android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, NorvitixApp
							.getContext().getResources().getConfiguration().locale.getDisplayName());
					mUrlConnection.setRequestProperty("User-Agent", ua);

					mUrlConnection.setDoOutput(true);

					DataOutputStream strm = new DataOutputStream(mUrlConnection.getOutputStream());
					// getBytes uses the platform default charset, and this code sets no
					// Content-Type.
					byte[] strmBytes = paramStr.getBytes();

					strm.write(strmBytes);
					strm.flush();
					strm.close();

					long end = System.currentTimeMillis();
					long repTime = end - start;

					loggingTime = System.currentTimeMillis() + "";
					loggingAPI = targetUrl;
					loggingResponseTime = repTime + "";
				} else {
					doLegacyPost = true;
				}
				// The fallback posts to the full URL without a body and records no logging fields.
				if (doLegacyPost) {
					URL url = new URL(targetUrl);
					mUrlConnection = (HttpURLConnection) url.openConnection();
					mUrlConnection.setConnectTimeout(30000);

					logCat("Url=" + requestUrl[0] + ", params=" + postParam);

					mUrlConnection.setRequestMethod("POST");
					String ua = String.format("NorviTix %s (%s; %s; %s)", DeviceUtil.getVersionName(NorvitixApp.getContext()), android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, NorvitixApp
							.getContext().getResources().getConfiguration().locale.getDisplayName());
					mUrlConnection.setRequestProperty("User-Agent", ua);
				}

			} catch (MalformedURLException e) {

				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O failure during setup or the body write disconnects before returning null.
				if (mUrlConnection != null) {
					mUrlConnection.disconnect();
				}
				return null;
			} catch (IllegalArgumentException e) {
				logCat(e.getLocalizedMessage());
			}
			String responseString;
			if (mUrlConnection != null) {

				if (isCancelled()) {
					return null;
				}

				try {

					// Responses are handled as in the GET path: the body on 200, null on other
					// statuses, and the exception on I/O failure.
					if ((mUrlConnection != null) && (mUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)) {
						if (isCancelled()) {
							return null;
						}
						InputStream in = mUrlConnection.getInputStream();
						responseString = HttpUtil.readFully(in);
						logCat("responseString:" + responseString);

					} else {

						logCat("http status fail:" + mUrlConnection.getResponseCode());
						return null;
					}

				} catch (SocketTimeoutException e) {

					timeout = true;
					return e;
				} catch (ConnectTimeoutException e) {

					timeout = true;
					return e;
				} catch (IOException e) {
					e.printStackTrace();
					return e;
				} finally {
					try {
						if (mUrlConnection != null) {
							mUrlConnection.disconnect();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

				return responseString;

			}
		}

		return null;
	}

	@Override
	public void releaseTaskData() {
	}

}
