package com.gt.snssharinglibrary.service.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.service.SNSServiceCallback;

/**
 * Base of the services: the callbacks registered with a service, each held once, and the results
 * handed round to them with the service's network flag. A callback may unregister itself while a
 * result is being handed round. With Config.SHOW_LOADING_DIALOG a service shows a progress dialog
 * from a login or post until it reports the result. The lifecycle calls do nothing unless a
 * service needs them.
 */
public abstract class SNSServiceSuperImpl {

	protected List<SNSServiceCallback> snsServiceCallbackList = new CopyOnWriteArrayList<SNSServiceCallback>();

	/** The flag that the callbacks hear with each result (see SNSService). */
	private final int platformFlag;

	private ProgressDialog loadingDialog;

	/** For QQServiceImpl, which hands its results (flag 4) round itself. */
	protected SNSServiceSuperImpl() {
		this(4);
	}

	protected SNSServiceSuperImpl(int platformFlag) {
		this.platformFlag = platformFlag;
	}

	public void registerSNSServiceCallback(SNSServiceCallback snsServiceCallback) {
		if (snsServiceCallback != null
				&& !snsServiceCallbackList.contains(snsServiceCallback)) {
			snsServiceCallbackList.add(snsServiceCallback);
		}
	}

	public void unregisterSNSServiceCallback(SNSServiceCallback snsServiceCallback) {
		if (snsServiceCallback != null) {
			snsServiceCallbackList.remove(snsServiceCallback);
		}
	}

	/** Listeners hear the login status first and then the profile status. */
	public void logginStatus(Context context, boolean isSuccessLogin, Object object) {
		dismissLoadingDialog();
		for (SNSServiceCallback snsServiceCallback : snsServiceCallbackList) {
			snsServiceCallback.logginStatus(platformFlag, isSuccessLogin, object);
		}
		getProfileStatus(context, isSuccessLogin, object);
	}

	public void loggoutStatus(Context context, boolean isSuccessLogout, Object object) {
		for (SNSServiceCallback snsServiceCallback : snsServiceCallbackList) {
			snsServiceCallback.loggoutStatus(platformFlag, isSuccessLogout, object);
		}
	}

	public void getProfileStatus(Context context, boolean isSuccessLogin, Object object) {
		for (SNSServiceCallback snsServiceCallback : snsServiceCallbackList) {
			snsServiceCallback.getProfileStatus(platformFlag, isSuccessLogin, object);
		}
	}

	public void postStatus(boolean isSuccessPost, Object object) {
		dismissLoadingDialog();
		for (SNSServiceCallback snsServiceCallback : snsServiceCallbackList) {
			snsServiceCallback.postStatus(platformFlag, isSuccessPost, object);
		}
	}

	public void onCreate(Activity mActivity, Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void requestPublishPermission(Activity activity, int requestPermissionCode) {
	}

	public void loadConfig() {
	}

	protected void showLoadingDialog(Activity activity) {
		dismissLoadingDialog();
		if (Config.SHOW_LOADING_DIALOG && activity != null && !activity.isFinishing()) {
			loadingDialog = ProgressDialog.show(activity, null, null, true);
		}
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
