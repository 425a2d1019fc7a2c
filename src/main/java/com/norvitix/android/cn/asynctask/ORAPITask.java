/*
 * Runs one API call as an AsyncTask and turns the outcome into callback calls and on-screen
 * prompts. The ApiWrapper overload of execute passes the HTTP method. doInBackground then signs
 * the wrapper's parameters, takes its URL, sends a GET or a form-encoded POST with 30-second
 * timeouts, and returns the body on HTTP 200, an IOException on failure, or null. On the UI
 * thread, onPostExecute reads the noInternet and timeout flags and the returned value, and reports
 * failures through onResultFail. It also recognises API error responses: for an invalid token it
 * builds a retry task, hands it to ApiErrorManager and asks the active activity for a new token.
 * Otherwise it passes the body to onPostExecuteCallback.
 */
package com.norvitix.android.cn.asynctask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.NoInternetException;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.logging.ORNetworkLoggingManager;
import com.norvitix.android.cn.manager.ApiErrorManager;
import com.norvitix.android.cn.model.ApiError;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.NetworkConnective;
import com.norvitix.android.cn.util.PopupHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class ORAPITask extends AsyncTask<String, Integer, Object> {

	protected boolean showDialog = false;
	
	protected ProgressDialog 	dialog;
	protected ORAPITaskCallback orapiTaskCallback;
	
	/**
	 * Set on the background thread after a connect timeout and read in onPostExecute to choose the
	 * Timeout prompt.
	 */
	protected boolean 			timeout = false;
	/**
	 * Filled only on an HTTP 200 response and passed to loggingManager.addLog in onPostExecute.
	 */
	protected String 			loggingTime;
	protected String 			loggingAPI;
	protected String 			loggingResponseTime;
	protected boolean 			noInternet = false;
	/**
	 * When true, doInBackground does not add a new api_sig to the wrapper.
	 */
	protected boolean 			isRetry = false;
	
	public String  				url = "";
	
	public ApiWrapper  			apiWrapper;
	
	protected Context 			context;
	protected ORNetworkLoggingManager loggingManager;
	
	/**
	 * Raw POST body, sent as given with a form-urlencoded content type; null means the POST has no
	 * body.
	 */
	private String postParam = null;
	
	/**
	 * Leaves context and dialog null, so no loading dialog is shown, and the token-retry path
	 * below creates none either.
	 */
	public ORAPITask(ORAPITaskCallback asyncTaskCallback) {
		orapiTaskCallback = asyncTaskCallback;
		showDialog = false;
		loggingManager = ORNetworkLoggingManager.getManager(NorvitixApp.getContext());
	}
	
	/**
	 * The dialog is created here but shown only in onPreExecute, and it is dismissed in
	 * onPostExecute or onCancelled.
	 */
	public ORAPITask(ORAPITaskCallback asyncTaskCallback, boolean showLoadingDialog, Context context) {
		orapiTaskCallback = asyncTaskCallback; 
		this.context = context; 
		showDialog = showLoadingDialog;
		if (showDialog) {
			dialog = PopupHelper.getLoadingDialog(context);
		}

		loggingManager = ORNetworkLoggingManager.getManager(NorvitixApp.getContext());
	}
	
	 public void setPostParams(String params) {
		postParam = params;
	}
	

	/**
	 * Stores the wrapper and hands ApiErrorManager a copy of this task holding a cloned wrapper.
	 * It then starts the task with the method and an empty URL. doInBackground fills the URL from
	 * apiWrapper, so with a null wrapper it stays empty.
	 */
	@SuppressLint("NewApi")
	public void execute(String httpType, ApiWrapper apiWrapper) {
		this.apiWrapper = apiWrapper;
		
		String url = "";
		
		ORAPITask cloneTask = new ORAPITask(orapiTaskCallback, showDialog, context);
		
		if(apiWrapper != null) {
			cloneTask.apiWrapper = (ApiWrapper) apiWrapper.clone();
			
			ApiErrorManager.updateLatestAPITask(cloneTask, orapiTaskCallback);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Log.d("ORAPITask", "Parallel async: Method=" + httpType + ",Url=" + url);
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { httpType, url });
		} else {
			Log.d("ORAPITask", "Normal async");
			super.execute(new String[] { httpType, url });
		}
	}

	@Override
	protected Object doInBackground(String... urls) {

		if (!NetworkConnective.checkNetwork(NorvitixApp.getContext())) {
			noInternet = true;
			return null;
		}

		// urls[0] is the HTTP method and urls[1] the URL, which the wrapper's URL replaces when a
		// wrapper is set.
		if (urls.length >= 2) {
			
			if(apiWrapper != null) {
				if(!isRetry) {
					
					apiWrapper.addApiSignToParam("api_sig", apiWrapper.getNewSign(NorvitixApp.getContext()));
				}
				
				String newUrl = apiWrapper.getNewApiUrl();
				urls[1] = newUrl;
			}
			// Create a new HttpClient and Post Header

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpUriRequest request = null;
			
			if (urls[0] == null){
				return null;
			}else{
				Log.d("ORAPITask", "Method=" + urls[0] + ",Url=" + urls[1] + ", params=" + postParam);
			}

			// The method is matched case-insensitively. Any method other than GET or POST leaves
			// request null, and the task returns null.
			if (urls[0].toUpperCase(Locale.US).equals("GET")) {
				try {
					request = new HttpGet(urls[1]);
					
					// NorviTix <version> (<model>; <release>; <locale>)
					String paraStr = String.format("NorviTix %s (%s; %s; %s)",
							DeviceUtil.getVersionName(NorvitixApp.getContext()),
							Build.MODEL, 
							Build.VERSION.RELEASE, 
							NorvitixApp.getContext().getResources().getConfiguration().locale.getDisplayName()); 
					request.setHeader("User-Agent", paraStr);
				} catch (IllegalArgumentException e) {
					Log.d("ORAPITask", e.getLocalizedMessage());
				}
			} else if (urls[0].toUpperCase(Locale.US).equals("POST")) {

				try {
					HttpPost httppost = new HttpPost(urls[1]);
					if(postParam != null) {
						StringEntity se = new StringEntity(postParam);
						httppost.setEntity(se);
					}
					
					
					String paraStr = String.format("NorviTix %s (%s; %s; %s)",
							DeviceUtil.getVersionName(NorvitixApp.getContext()),
							Build.MODEL, 
							Build.VERSION.RELEASE, 
							NorvitixApp.getContext().getResources().getConfiguration().locale.getDisplayName()); // NorviTix <version> (<model>; <release>; <locale>)
					httppost.setHeader("User-Agent", paraStr);
					httppost.setHeader(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8"));
					HttpParams params = new BasicHttpParams();
					// Turns off Expect: 100-continue, so the body is sent without waiting for an
					// interim server reply.
					params.setBooleanParameter("http.protocol.expect-continue", false);
					httppost.setParams(params);
					request = httppost;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e) {
					Log.d("ORAPITask", e.getLocalizedMessage());
				}
			}

			try {
				// Cancellation is checked before and after the blocking call; a cancelled task
				// gets onCancelled, not onPostExecute.
				if (isCancelled()){
					return null;
				}
				if (request != null) {
					long startTime = System.currentTimeMillis();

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
						
						Log.d("ORAPITask", "response:"+response.toString());
						Log.d("ORAPITask", "responseString:"+responseString);
						
						long endTime = System.currentTimeMillis();
						
						long repTime = endTime-startTime;
						loggingTime = ""+System.currentTimeMillis();
						// Logs the final request URI, including the query string from the wrapper.
						loggingAPI = request.getURI().toString();
						loggingResponseTime = ""+repTime;
						
						return responseString;

					} else {
						// Closes the connection.
						Log.d("ORAPITask", "http status fail:" + statusLine.getStatusCode());

						// Only a present body stream is closed, and the result falls through to
						// null.
						if (response.getEntity() != null) {
							response.getEntity().getContent().close();
						}
					}
				}
			} catch (ConnectTimeoutException e) {
				timeout = true;
				return e;
			} catch (IOException e) {
				e.printStackTrace();
				return e;
			} finally {
				// Shuts down the client's connections on every exit from the try block, including
				// early returns.
				httpclient.getConnectionManager().shutdown();
			}
		}

		return null;
	}

	/**
	 * Runs on the UI thread before the background work. Any exception from showing the dialog is
	 * printed and ignored.
	 */
	@Override
	protected void onPreExecute() {
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only dismisses the dialog; no callback method is called for a cancelled task.
	 */
	@Override
	protected void onCancelled(Object response) {
		Log.d("ORAPITask", "onCancelled");
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Checks run in a fixed order: dismiss the dialog, then noInternet, timeout, a null result,
	 * and finally the String body. noInternet therefore wins over timeout.
	 */
	@Override
	protected void onPostExecute(Object response) {
		super.onPostExecute(response);

		Log.d("ORAPITask", "onPostExecute response");
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		ORAPITaskCallback callback = null;
		if (orapiTaskCallback != null) {
			callback = orapiTaskCallback;
		}

		
		if (noInternet){
			Log.d("ORAPITask", "onPostExecute fail: noInternet");
			if (callback != null) {
				callback.onResultFail(new NoInternetException());
			}
			
			Activity a = GeneralServiceFactory.getActivityMonitorService().getActiveActivity();
			if (a instanceof AndroidProjectFrameworkActivity) {

				AndroidProjectFrameworkActivity aa = (AndroidProjectFrameworkActivity) a;
				aa.showPrompt(PopupHelper.PopupType.NoInternet);
			}
			return;
			
		}else if (timeout){
			Log.d("ORAPITask", "onPostExecute fail: timeout");
			if (callback != null) {
				callback.onResultFail(response);
			}
			
			Activity a = GeneralServiceFactory.getActivityMonitorService().getActiveActivity();
			if (a instanceof AndroidProjectFrameworkActivity) {

				AndroidProjectFrameworkActivity aa = (AndroidProjectFrameworkActivity) a;
				aa.showPrompt(PopupHelper.PopupType.Timeout);
			}
			return;
		}
		
		// A null result covers a non-200 status, an unknown or null method, and a request that
		// could not be built.
		if (response == null){
			Log.d("ORAPITask", "onPostExecute null response");
			if (callback != null) {
				callback.onResultFail(response);
			}
			return;
		}
		
		if (callback != null) {

			Log.d("ORAPITask", "onPostExecuteCallback");
			if (response instanceof String) {
				
				if(loggingManager!=null) {

					// Each & becomes a newline so query parameters appear one per line; a?x=1&y=2
					// is logged as a?x=1 and y=2 on the next line.
					if (loggingTime != null && loggingAPI != null && loggingResponseTime != null){
						loggingAPI = loggingAPI.replace('&', '\n');
					}
					loggingManager.addLog(loggingTime, loggingAPI, loggingResponseTime);
				}

				// Carriage returns are stripped before the error check, so both the check and the
				// callbacks see the same text.
				response = ((String) response).replaceAll("\r", "");

				if(ApiErrorManager.isErrorResponse((String)response)) {

					ApiError error = ApiErrorManager.getTokenErrorFromJson((String)response);

					// The retry path runs only for the "Invalid API Token" description with an id
					// other than 44, 45 or 46. Those ids go to the branches below: 20000 shows an
					// alert, and any other id gets onResultFail.
					if(error.getDescription().equals("Invalid API Token") && !error.getId().equals("44") && !error.getId().equals("45") && !error.getId().equals("46")) {

						// Queue a retry of this request while a new API token is fetched
						ORAPITask cloneTask;
						// The GET and plain clones get a cloned wrapper. The POST clone gets only
						// the callback, dialog flag and context, plus postParam below.
						if (this instanceof ORAPIGetTask){
							cloneTask = new ORAPIGetTask(orapiTaskCallback, showDialog, context);
							cloneTask.apiWrapper = (ApiWrapper) apiWrapper.clone();
						}
						else if (this instanceof ORAPIPostTask){
							cloneTask = new ORAPIPostTask(orapiTaskCallback, showDialog, context);
						}else {
							cloneTask = new ORAPITask(orapiTaskCallback, showDialog, context);
							cloneTask.apiWrapper = (ApiWrapper) apiWrapper.clone();
						}
						cloneTask.isRetry =  true;
						cloneTask.setPostParams(postParam);

						ApiErrorManager.updateLatestAPITask(cloneTask, orapiTaskCallback);

						// Prepares a new loading dialog on this task, but only when a context was
						// given.
						showDialog = true;
						if (showDialog && context != null) {
							dialog = PopupHelper.getLoadingDialog(context);
						}

						
						Activity a = GeneralServiceFactory.getActivityMonitorService().getActiveActivity();
						if (a instanceof AndroidProjectFrameworkActivity) {

							AndroidProjectFrameworkActivity aa = (AndroidProjectFrameworkActivity) a;
							// The active activity is asked for a new token with the parsed error;
							// no callback method is called on this path.
							aa.getApiToken(error);
						}

						return;
					} else if (error.getId().equals("20000")) {

						ApiErrorManager.showApiErrorAlert(context, error);
						return;

					} else {

						// Execution continues after this branch, so the same body also reaches
						// onPostExecuteCallback below.
						callback.onResultFail(response);
					}

				}

				String responseStr = (String) response;
				responseStr = responseStr.replaceAll("\r", "");
				callback.onPostExecuteCallback(responseStr);

			} else {
				// A non-String result, such as a returned IOException, is reported as a failure.
				callback.onResultFail(response);
			}

			return;
		} else {
			Log.d("ORAPITask", "onPostExecuteCallback == null");
			if (orapiTaskCallback != null) {
				orapiTaskCallback.onResultFail(response);
			}
		}
		
	}
	
	/**
	 * Dismisses the dialog and drops the dialog and callback. If this runs before onPostExecute,
	 * the result reaches no callback.
	 */
	public void releaseTaskData() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		dialog = null;
		orapiTaskCallback = null;

	}

}
