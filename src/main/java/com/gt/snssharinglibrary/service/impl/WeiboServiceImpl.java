package com.gt.snssharinglibrary.service.impl;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.pojo.SNSShareDetail;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.weibo.util.User;
import com.gt.snssharinglibrary.weibo.util.WeiboSessionStore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;

/**
 * Weibo (flag 2) through the Weibo SDK's single sign-on. The app key and redirect address come
 * from Config.WEIBO_*, assigned before the service is made. Login keeps the token in
 * WeiboSessionStore, fetches the user's profile, then reports logginStatus and getProfileStatus;
 * post updates the status with the detail's text. A failure passes the SDK's WeiboException,
 * whose message is the service's JSON error.
 */
public class WeiboServiceImpl extends SNSServiceSuperImpl implements SNSService {

	private static final String SCOPE = "all";

	/** The signed-in token, shared by the screens' services; null until a login. */
	private static Oauth2AccessToken accessToken;

	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;

	public WeiboServiceImpl(Activity activity) {
		super(2);
		mWeiboAuth = new WeiboAuth(activity, Config.WEIBO_CONSUMER_KEY, Config.WEIBO_REDIRECT_URL, SCOPE);
	}

	@Override
	public boolean isLogged(Context context) {
		return accessToken != null && accessToken.isSessionValid();
	}

	@Override
	public void login(final Activity mActivity, Handler mHandler,
			SNSServiceImpl.SNS_LOGIN_TYPE loginType) {
		showLoadingDialog(mActivity);
		mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (!token.isSessionValid()) {
					logginStatus(mActivity, false, values);
					return;
				}
				accessToken = token;
				WeiboSessionStore.save(token, mActivity);
				getProfile(mActivity);
			}

			@Override
			public void onCancel() {
				logginStatus(mActivity, false, null);
			}
		});
	}

	@Override
	public void logout(Activity mActivity, Handler mHandler) {
		accessToken = null;
		WeiboSessionStore.clear(mActivity);
		loggoutStatus(mActivity, true, null);
	}

	/**
	 * Reads the signed-in user's profile into WeiboSessionStore, then reports through
	 * logginStatus: the User on success, the error on failure.
	 */
	@Override
	public void getProfile(final Context context) {
		new UsersAPI(accessToken).show(accessToken.getUid(), new RequestListener() {
			@Override
			public void onComplete(String response) {
				User user = new User();
				try {
					JSONObject json = new JSONObject(response);
					user.id = json.optString("idstr", accessToken.getUid());
					user.name = json.optString("screen_name", null);
					user.gender = json.optString("gender", null);
					user.profile_image_url = json.optString("profile_image_url", null);
				} catch (JSONException e) {
					logginStatus(context, false, e);
					return;
				}
				user.access_token = accessToken.getToken();
				WeiboSessionStore.saveWeiboInfo(user.name, user.id, null, user.gender, context);
				WeiboSessionStore.saveWeiboProfileImageUrl(user.profile_image_url, context);
				logginStatus(context, true, user);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				logginStatus(context, false, e);
			}
		});
	}

	@Override
	public void post(Activity mActivity, SNSShareDetail mSharingDetail) {
		if (!isLogged(mActivity) || mSharingDetail == null) {
			postStatus(false, null);
			return;
		}
		showLoadingDialog(mActivity);
		new StatusesAPI(accessToken).update(mSharingDetail.text, null, null, new RequestListener() {
			@Override
			public void onComplete(String response) {
				postStatus(true, response);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				postStatus(false, e);
			}
		});
	}

	/** The single sign-on answers through the host's onActivityResult. */
	@Override
	public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
