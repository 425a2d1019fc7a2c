package com.gt.snssharinglibrary.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gt.snssharinglibrary.pojo.SNSShareDetail;

/**
 * One social network's sign-in and sharing. Results reach each registered SNSServiceCallback with
 * the network's flag: 0 Facebook, 1 Twitter, 2 Weibo, 4 QQ. The host screen passes its
 * lifecycle on through onCreate, onStart, onStop, onSaveInstanceState and onActivityResult.
 */
public interface SNSService {

	public void registerSNSServiceCallback(SNSServiceCallback snsServiceCallback);

	public void unregisterSNSServiceCallback(SNSServiceCallback snsServiceCallback);

	public boolean isLogged(Context context);

	// LOGIN / LOGOUT
	public void login(Activity mActivity, Handler mHandler, SNSServiceImpl.SNS_LOGIN_TYPE loginType);

	public void logout(Activity mActivity, Handler mHandler);

	public void logginStatus(Context context, boolean isSuccessLogin, Object object);

	public void loggoutStatus(Context context, boolean isSuccessLogout, Object object);

	// POST
	public void post(Activity mActivity, SNSShareDetail mSharingDetail);

	public void postStatus(boolean isSuccessPost, Object object);

	// PROFILE
	public void getProfile(Context context);

	public void getProfileStatus(Context context, boolean isSuccessLogin, Object object);

	// LIFECYCLE
	public void onCreate(Activity mActivity, Bundle savedInstanceState);

	public void onStart();

	public void onStop();

	public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data);

	public void onSaveInstanceState(Bundle outState);

	public void requestPublishPermission(Activity activity, int requestPermissionCode);

	public void loadConfig();
}
