package com.gt.snssharinglibrary.qq.util;

import org.json.JSONObject;

import com.gt.snssharinglibrary.util.LogController;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Hands a QQ reply to doComplete as the JSON object it is; an error or a cancel is only logged.
 */
public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		doComplete((JSONObject) response);
	}

	protected void doComplete(JSONObject values) {
	}

	@Override
	public void onError(UiError e) {
		LogController.log("QQ onError: " + e);
	}

	@Override
	public void onCancel() {
		LogController.log("QQ onCancel");
	}
}
