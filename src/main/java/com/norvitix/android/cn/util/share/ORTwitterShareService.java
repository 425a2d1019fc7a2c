package com.norvitix.android.cn.util.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.gt.snssharinglibrary.pojo.SNSShareDetail;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.service.impl.SNSServiceSuperImpl;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.StringUtil;

/**
 * Shares to Twitter through its web intent (twitter.com/intent/tweet): the text goes to the
 * Twitter app or browser, where the user posts it with their own account, so there is no separate
 * sign-in. Results reach the callbacks with flag 1 (Twitter).
 */
public class ORTwitterShareService extends SNSServiceSuperImpl implements SNSService {

	private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	private Activity activity;

	public ORTwitterShareService(Activity activity) {
		super(1);
		this.activity = activity;
	}

	/** The web intent needs no session. */
	@Override
	public boolean isLogged(Context context) {
		return true;
	}

	@Override
	public void login(Activity mActivity, Handler mHandler, SNSServiceImpl.SNS_LOGIN_TYPE loginType) {
		logginStatus(mActivity, true, null);
	}

	@Override
	public void logout(Activity mActivity, Handler mHandler) {
		loggoutStatus(mActivity, true, null);
	}

	/**
	 * Opens the tweet page with the text, and the link after it when there is one.
	 */
	@Override
	public void post(Activity mActivity, SNSShareDetail mSharingDetail) {
		String text = mSharingDetail.text == null ? "" : mSharingDetail.text;
		if (!StringUtil.isStringEmpty(mSharingDetail.link) && !text.contains(mSharingDetail.link)) {
			text += " " + mSharingDetail.link;
		}
		Activity host = mActivity != null ? mActivity : activity;
		try {
			host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL + HttpUtil.urlEncode(text))));
			postStatus(true, null);
		} catch (ActivityNotFoundException e) {
			postStatus(false, e);
		}
	}

	@Override
	public void getProfile(Context context) {
		getProfileStatus(context, false, null);
	}
}
