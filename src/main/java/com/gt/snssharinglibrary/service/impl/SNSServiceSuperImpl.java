package com.gt.snssharinglibrary.service.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.ProgressDialog;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.service.SNSServiceCallback;

/**
 * Base of the services: the callbacks registered with a service, each held once. A callback may
 * unregister itself while a result is being handed round. With Config.SHOW_LOADING_DIALOG a
 * service shows a progress dialog from a login or post until it reports the result.
 */
public abstract class SNSServiceSuperImpl {

	protected List<SNSServiceCallback> snsServiceCallbackList = new CopyOnWriteArrayList<SNSServiceCallback>();

	private ProgressDialog loadingDialog;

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
