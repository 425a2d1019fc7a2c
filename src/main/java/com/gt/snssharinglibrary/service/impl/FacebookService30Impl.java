package com.gt.snssharinglibrary.service.impl;

import java.util.Arrays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.pojo.SNSShareDetail;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.service.facebook.FacebookSessionStore;

/**
 * Facebook (flag 0) through the Facebook SDK 3.x Session. One instance serves every screen. Login
 * opens the active session with Config.FACEBOOK_PERMISSIONS, fetches "me" into
 * FacebookSessionStore, then reports logginStatus and getProfileStatus. post shares by
 * Config.facebook30SharingType: a feed dialog, or a status update of the detail's text.
 */
public class FacebookService30Impl extends SNSServiceSuperImpl implements SNSService {

	private static final String PUBLISH_PERMISSION = "publish_actions";

	private static FacebookService30Impl instance;

	/** The screen of the login under way, or null when none is. */
	private Activity loginActivity;

	private FacebookService30Impl() {
		super(0);
	}

	public static SNSService getInstance() {
		if (instance == null) {
			instance = new FacebookService30Impl();
		}
		return instance;
	}

	private Session.StatusCallback loginCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The session also calls back on later changes (e.g. new permissions); only the
			// outcome of a login under way is reported.
			if (loginActivity == null) {
				return;
			}
			if (session.isOpened()) {
				getProfile(loginActivity);
			} else if (exception != null || state == SessionState.CLOSED_LOGIN_FAILED) {
				logginStatus(loginActivity, false, exception);
			}
		}
	};

	@Override
	public boolean isLogged(Context context) {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	@Override
	public void login(Activity mActivity, Handler mHandler,
			SNSServiceImpl.SNS_LOGIN_TYPE loginType) {
		loginActivity = mActivity;
		showLoadingDialog(mActivity);
		if (isLogged(mActivity)) {
			getProfile(mActivity);
		} else {
			Session.openActiveSession(mActivity, true,
					Arrays.asList(Config.FACEBOOK_PERMISSIONS), loginCallback);
		}
	}

	@Override
	public void logout(Activity mActivity, Handler mHandler) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		FacebookSessionStore.clear(mActivity);
		loggoutStatus(mActivity, true, null);
	}

	@Override
	public void logginStatus(Context context, boolean isSuccessLogin, Object object) {
		loginActivity = null;
		super.logginStatus(context, isSuccessLogin, object);
	}

	/**
	 * Fetches "me" and stores the token and profile, then reports through logginStatus: the
	 * profile user on success, the reply on failure.
	 */
	@Override
	public void getProfile(final Context context) {
		final Session session = Session.getActiveSession();
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user == null) {
					logginStatus(context, false, response);
					return;
				}
				FacebookSessionStore.save(session.getAccessToken(), context);
				FacebookSessionStore.saveFacebookInfo(user.getName(), user.getId(),
						(String) user.getProperty("email"), user.getFirstName(),
						user.getMiddleName(), user.getLastName(),
						(String) user.getProperty("gender"),
						birthYear((String) user.getProperty("birthday")), context);
				logginStatus(context, true, user);
			}
		}).executeAsync();
	}

	/** The year of a "MM/DD/YYYY" birthday (the app reads a year), or null. */
	private static String birthYear(String birthday) {
		if (birthday == null) {
			return null;
		}
		String year = birthday.substring(birthday.lastIndexOf('/') + 1);
		return year.length() == 4 ? year : null;
	}

	/**
	 * The result arrives as postStatus(0, ...); a cancelled feed dialog passes the SDK's
	 * FacebookOperationCanceledException. Without an open session nothing is posted.
	 */
	@Override
	public void post(Activity mActivity, SNSShareDetail mSharingDetail) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			postStatus(false, null);
			return;
		}
		showLoadingDialog(mActivity);
		if (Config.facebook30SharingType == Config.SHARING_TYPE.WEB_DIALOG) {
			Bundle params = new Bundle();
			if (mSharingDetail != null) {
				params.putString("name", mSharingDetail.name);
				params.putString("caption", mSharingDetail.caption);
				params.putString("description", mSharingDetail.description);
				params.putString("link", mSharingDetail.link);
				params.putString("picture", mSharingDetail.picture);
			}
			new WebDialog.FeedDialogBuilder(mActivity, session, params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							postStatus(error == null && values != null
									&& values.getString("post_id") != null, error);
						}
					}).build().show();
		} else {
			// A plain-text detail carries its text, or (from the bookmark popup) its description.
			String message = mSharingDetail == null ? null
					: mSharingDetail.text != null ? mSharingDetail.text : mSharingDetail.description;
			Request.newStatusUpdateRequest(session, message, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					postStatus(response.getError() == null, response.getError());
				}
			}).executeAsync();
		}
	}

	/**
	 * Asks for the publish permission unless the session holds it; the answer arrives as
	 * requestPublishPermissionStatus(granted, requestPermissionCode).
	 */
	@Override
	public void requestPublishPermission(Activity activity, final int requestPermissionCode) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()
				|| session.getPermissions().contains(PUBLISH_PERMISSION)) {
			requestPublishPermissionStatus(isLogged(activity), requestPermissionCode);
			return;
		}
		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity,
				Arrays.asList(PUBLISH_PERMISSION)).setCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				requestPublishPermissionStatus(exception == null
						&& session.getPermissions().contains(PUBLISH_PERMISSION), requestPermissionCode);
			}
		}));
	}

	private void requestPublishPermissionStatus(boolean isSuccess, int requestPermissionCode) {
		for (SNSServiceCallback snsServiceCallback : snsServiceCallbackList) {
			snsServiceCallback.requestPublishPermissionStatus(isSuccess, requestPermissionCode);
		}
	}

	/** The SDK's login and permission screens answer through the host's onActivityResult. */
	@Override
	public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}
}
