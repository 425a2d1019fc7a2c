/*
 * Connects the library's service interface to the Tencent QQ SDK for login. login creates the
 * shared Tencent client and starts the SDK login, whose reply carries an openid and a token that
 * are saved through QQSessionStore. A successful reply then triggers a user-info request, whose
 * nickname and gender are saved as well. logginStatus then notifies every registered callback and
 * follows up with getProfileStatus. A failure at either step reports a failed login through the
 * same path.
 */
package com.gt.snssharinglibrary.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.pojo.SNSShareDetail;
import com.gt.snssharinglibrary.qq.util.BaseUiListener;
import com.gt.snssharinglibrary.qq.util.QQSessionStore;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.weibo.util.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQServiceImpl extends SNSServiceSuperImpl implements SNSService {

	/**
	 * Static, so all instances share one client; each login replaces it, and logout reads it.
	 */
	public static Tencent mTencent;	
	private UserInfo info;
	/**
	 * Holds the id and token from the login reply, and the name, gender and picture URL from the
	 * profile reply; it is reused across logins, so old values stay until they are overwritten.
	 */
	private User users = new User();

	@Override
	public void registerSNSServiceCallback(SNSServiceCallback snsServiceCallback) {
		// Null callbacks and callbacks already in the list are skipped, so each callback is
		// notified at most once per event.
		if (snsServiceCallback != null
				&& !snsServiceCallbackList.contains(snsServiceCallback)) {
			snsServiceCallbackList.add(snsServiceCallback);
		}
	}

	@Override
	public void unregisterSNSServiceCallback(SNSServiceCallback snsServiceCallback) {
		if (snsServiceCallback != null
				&& snsServiceCallbackList.contains(snsServiceCallback)) {
			snsServiceCallbackList.remove(snsServiceCallback);
		}
	}

	@Override
	public boolean isLogged(Context context) {
		// Always returns false, even when QQSessionStore holds a saved token.
		return false;
	}

	@Override
	public void login(Activity mActivity, Handler mHandler,
			SNSServiceImpl.SNS_LOGIN_TYPE loginType) {
		onClickLogin(mActivity);
	}

	@Override
	public void logout(Activity mActivity, Handler mHandler) {
		// 检查是QQ 是否已登出，如果已登出就什么也不做，否则登出QQ
		if (mTencent != null && mTencent.isSessionValid()) {
			mTencent.logout(mActivity);
		}
			
	}

	@Override
	public void logginStatus(Context context, boolean isSuccessLogin,
			Object object) {
		// Each login result, success or failure, goes to the callbacks. A getProfileStatus with
		// the same flag and a null object then follows, so each listener gets two calls per
		// result.
		for (SNSServiceCallback snsServiceCallback : snsServiceCallbackList) {
			if (snsServiceCallback != null) {
				snsServiceCallback.logginStatus(
						4, isSuccessLogin,
						object);
			}
		}
		getProfileStatus(context, isSuccessLogin, null);
	}

	@Override
	public void loggoutStatus(Context context, boolean isSuccessLogout,
			Object object) {
	}

	public void getUserInfo(final Activity mActivity) {
		// Uses the token of the client that onClickLogin created; it is called only after the
		// login reply's ret equals "0".
		info = new UserInfo(mActivity, mTencent.getQQToken());
		IUiListener listener = new BaseUiListener() {
			@Override
			public void onError(UiError arg0) {
				super.onError(arg0);
				logginStatus(mActivity, false, arg0);
			}

			@Override
			protected void doComplete(JSONObject values) {
				// Only a ret of "0" counts as success; a missing ret reads as "" and goes to the
				// failure branch.
				if ("0".equals(values.optString("ret"))) {
					users.name = values.optString("nickname", null);
					users.gender = values.optString("gender", null);
					// The picture URL is kept in users only and is not saved to QQSessionStore.
					users.profile_image_url = values.optString("figureurl_qq_2", null);
					// Saved before notifying, so a callback that reads QQSessionStore on success
					// finds the name and gender.
					QQSessionStore.saveName(users.name, mActivity);
					QQSessionStore.saveGender(users.gender,mActivity);
					logginStatus(mActivity, true, null);
				} else {
					logginStatus(mActivity, false, null);
				}
			}
		};
		info.getUserInfo(listener);
	}

	/**
	 * The flow is login, store openid and token, fetch the user info, then notify. An error or a
	 * rejected reply dispatches a failed logginStatus to listeners.
	 */
	private void onClickLogin(final Activity mActivity) {
		// Each login creates a new client and replaces the static one.
		mTencent = Tencent.createInstance(Config.QQ_APP_ID, mActivity);
		IUiListener listener = new BaseUiListener() {
			@Override
			public void onError(UiError arg0) {
				super.onError(arg0);
				logginStatus(mActivity, false, arg0);
			}

			@Override
			protected void doComplete(JSONObject values) {
				if ("0".equals(values.optString("ret"))) {
					users.id = values.optString("openid", null);
					users.access_token = values.optString("access_token", null);
					// Saved before the profile request, so the id and token persist even if that
					// request later fails.
					QQSessionStore.saveID(users.id,mActivity);
					QQSessionStore.save(users.access_token,mActivity);
					getUserInfo(mActivity);
				} else {
					logginStatus(mActivity, false, null);
				}
			}
		};
		// "all" is the permission scope string passed to the SDK login.
		mTencent.login(mActivity, "all", listener);
	}

    @Override
    public void post(Activity mActivity, SNSShareDetail mSharingDetail) {

    }

    @Override
    public void postStatus(boolean isSuccessPost, Object object) {

    }

	@Override
	public void getProfile(Context context) {
		
	}

	/**
	 * Forwards to each non-null registered callback; within this class it is called only from
	 * logginStatus.
	 */
	@Override
	public void getProfileStatus(Context context, boolean isSuccessLogin,
			Object object) {
		for (SNSServiceCallback snsServiceCallback : snsServiceCallbackList) {
			if (snsServiceCallback != null) {
				snsServiceCallback.getProfileStatus(
						4, isSuccessLogin,
						object);
			}
		}
	}
	
	@Override
	public void onCreate(Activity mActivity, Bundle savedInstanceState) {
	}
 
	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {
	}

	@Override
	public void onActivityResult(Activity mActivity, int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	
	}
	
	@Override
	public void requestPublishPermission(Activity activity,
			int requestPermissionCode) {
	}

	@Override
	public void loadConfig() {
		
	}
}
