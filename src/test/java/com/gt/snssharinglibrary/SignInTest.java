package com.gt.snssharinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.gt.snssharinglibrary.qq.util.QQSessionStore;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.service.impl.QQServiceImpl;
import com.gt.snssharinglibrary.service.impl.WeiboServiceImpl;
import com.gt.snssharinglibrary.weibo.util.WeiboSessionStore;

/**
 * Signs in through the library the way the app's sign-in screen does (QQ 4, Weibo 2): the service
 * reports to the registered SNSServiceCallback and keeps the stand-in's account in its store.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** Every result a service reports, as "method platform success". */
	private final List<String> heard = new ArrayList<String>();

	private final SNSServiceCallback callback = new SNSServiceCallback() {
		public void logginStatus(int platformFlag, boolean ok, Object o) { heard.add("login " + platformFlag + " " + ok); }
		public void getProfileStatus(int platformFlag, boolean ok, Object o) { heard.add("profile " + platformFlag + " " + ok); }
		public void loggoutStatus(int platformFlag, boolean ok, Object o) { heard.add("logout " + platformFlag + " " + ok); }
		public void getFriendsStatus(boolean ok, Object o, Object e) { }
		public void getFeedsStatus(boolean ok, Object o, Object e) { }
		public void postStatus(int platformFlag, boolean ok, Object o) { heard.add("post " + platformFlag + " " + ok); }
		public void likeFeedStatus(boolean ok, Object o, Object e) { }
		public void requestPublishPermissionStatus(boolean ok, int code) { }
	};

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void clearAccount() {
		System.clearProperty("sns.account.id");
		System.clearProperty("sns.account.name");
	}

	private void signIn(SNSService service) {
		service.registerSNSServiceCallback(callback);
		service.login(activity, new Handler(), SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);
	}

	@Test
	public void signInReachesTheCallbackWithTheAccount() {
		System.setProperty("sns.account.id", "10042");
		System.setProperty("sns.account.name", "Mei Lin");

		signIn(new QQServiceImpl());
		assertEquals("[login 4 true, profile 4 true]", heard.toString());
		assertEquals("10042", QQSessionStore.restoreQqId(activity));
		assertEquals("Mei Lin", QQSessionStore.restoreUsername(activity));

		heard.clear();
		SNSService weibo = new WeiboServiceImpl(activity);
		signIn(weibo);
		assertEquals("[login 2 true, profile 2 true]", heard.toString());
		assertEquals("10042", WeiboSessionStore.restoreWeiboId(activity));
		assertEquals("Mei Lin", WeiboSessionStore.restoreUsername(activity));
		assertTrue(weibo.isLogged(activity));
	}

	@Test
	public void cancelledSignInReportsFailureAndKeepsNoAccount() {
		SNSService weibo = new WeiboServiceImpl(activity);
		weibo.logout(activity, null);
		heard.clear();
		signIn(weibo);
		assertEquals("[login 2 false, profile 2 false]", heard.toString());
		assertFalse(weibo.isLogged(activity));
		assertEquals(null, WeiboSessionStore.restoreWeiboId(activity));
	}
}
