package com.norvitix.android.cn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;
import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.qq.util.QQSessionStore;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.service.impl.QQServiceImpl;
import com.gt.snssharinglibrary.service.impl.WeiboServiceImpl;
import com.gt.snssharinglibrary.weibo.util.WeiboSessionStore;
import com.norvitix.android.cn.AppInit;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.review.ReviewImageActivity;
import com.norvitix.android.cn.activity.review.ReviewListActivity;
import com.norvitix.android.cn.activity.review.gallery.CustomGalleryActivity;
import com.norvitix.android.cn.activity.setting.GooglePlusCreateAccountActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.api.response.BookmarkResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.ApiErrorManager;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.manager.GooglePlusManager;
import com.norvitix.android.cn.manager.GooglePlusMapAccountManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.ApiError;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.sns.GooglePlusGetTokenResult;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.popup.BookmarkPopupActivity;
import com.norvitix.android.cn.popup.CNSharePopupActivity;
import com.norvitix.android.cn.popup.SharePopupActivity;
import com.norvitix.android.cn.service.ActivityMonitorService;
import com.norvitix.android.cn.service.HttpConnectionService;
import com.norvitix.android.cn.ui.menu.DragUpMenu;
import com.norvitix.android.cn.ui.menu.DropDownHeader;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;

/**
 * Base of the app's screens. It sets up the layout with its DropDownHeader (id or_activity_header),
 * follows the language, favourite and finish-activity broadcasts, keeps the page registered as the
 * current one, and offers the shared jobs: login with a pending action that is replayed once the
 * user is logged in, SNS and Google+ login, sharing, bookmarking, photo upload, prompts, token
 * renewal and full-page ads (outside "cn" only).
 */
public abstract class AndroidProjectFrameworkActivity extends FragmentActivity {

	public static final String BROADCAST_LANGUAGE_CHANGED = "com.norvitix.android.cn.broadcast.languagechanged";
	public static final String BROADCAST_FAVOURITE_CHANGED = "com.norvitix.android.cn.broadcast.favouritechanged";
	public static final String BROADCAST_FINISH_ACTIVITY = "com.norvitix.android.cn.finish.activity";

	/** The login page (WelcomeActivity) answers this request. */
	private static final int REQUEST_LOGIN = 1007;
	/** Success popup of an SNS login started from the login page; WelcomeActivity closes on it. */
	private static final int REQUEST_SNS_LOGIN = 1002;
	private static final int REQUEST_REMOVE_BOOKMARK = 1010;
	private static final int REQUEST_WRITE_REVIEW = 1012;
	private static final int REQUEST_NO_INTERNET = 1017;
	private static final int REQUEST_HARD_UPDATE = 1027;
	private static final int REQUEST_SYSTEM_MAINTAIN = 1033;
	private static final int REQUEST_UPLOAD_PHOTO_PICK = 4004;
	/** PopupHelper's "switch to the city you are in?" prompt (LocationChange). */
	private static final int REQUEST_LOCATION_CHANGE = 10086;

	private static final int SNS_WEIBO = 2;
	private static final int SNS_QQ = 4;

	/** What to do once the login page comes back with a logged-in user. */
	public enum PendingAction {
		DragUpMenu_Bookmark, DragUpMenu_WriteReview, DragUpMenu_UploadPhoto, Review_Like, Coupon_Redeem
	}

	public interface PendingActionCallback {
		void pendingFinished();
	}

	/** True once any screen has been in front, so a later start is not the first. */
	private static boolean hasBeenInForeground = false;
	/** Set when the app went to the background, to check for the return ad on the next resume. */
	private static boolean wentToBackground = false;
	private static boolean stopRequestFullPageAdsOneTime = false;
	private static boolean tempStopHotmobCheck = false;

	protected DropDownHeader header;
	protected Handler handler = new Handler();
	protected NorvitixApp application;
	protected boolean isActive = false;
	protected ShareContentObject shareContentObject;
	public BookmarkResponse bookmarkResponse;

	private String headerTitle = null;
	private PendingAction pendingAction = null;
	private PendingActionCallback pendingActionCallback = null;
	private DragUpMenu addedDragUpMenu = null;
	private PublisherAdView fullPageAdView = null;
	private SNSService snsLoginService = null;
	private boolean googlePlusLoginStarted = false;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BROADCAST_LANGUAGE_CHANGED.equals(action)) {
				updateLocale();
				if (header != null) {
					header.updateLanguage();
				}
				languageChanged();
			} else if (BROADCAST_FAVOURITE_CHANGED.equals(action)) {
				if (header != null) {
					header.updateFavourite();
				}
			} else if (BROADCAST_FINISH_ACTIVITY.equals(action)) {
				if (isReceivingBroadcast()) {
					finish();
				}
			}
		}
	};

	/**
	 * The screen's texts must be reloaded in the language now chosen.
	 */
	protected abstract void languageChanged();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFramework();
	}

	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		onCreate(savedInstanceState, layoutResId, null);
	}

	/**
	 * Sets the layout and finds its header; a non-empty title is shown in the header.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutResId, String title) {
		super.onCreate(savedInstanceState);
		initFramework();
		setContentView(layoutResId);
		setHeaderTitle(title);
	}

	/** The layout's header (or_activity_header), also for screens that set their layout themselves. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		View headerView = findViewById(R.id.or_activity_header);
		if (headerView instanceof DropDownHeader) {
			header = (DropDownHeader) headerView;
		}
	}

	private void initFramework() {
		application = (NorvitixApp) getApplication();
		updateLocale();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_LANGUAGE_CHANGED);
		filter.addAction(BROADCAST_FAVOURITE_CHANGED);
		filter.addAction(BROADCAST_FINISH_ACTIVITY);
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		hasBeenInForeground = true;
		NorvitixApp.setCurrentPage(this);
		application.setActivityVisible(true);
		GeneralServiceFactory.getActivityMonitorService().activityOnResumed(this);
		if (wentToBackground) {
			wentToBackground = false;
			checkReturnFullPageAds();
		}
		tempStopHotmobCheck = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		application.setActivityVisible(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityMonitorService monitor = GeneralServiceFactory.getActivityMonitorService();
		monitor.activityOnStopped(this);
		// Leaving the app on purpose (camera, share) does not count as going to the background.
		if (monitor.getActiveActivity() == null && !SettingManager.isActivityIntentOn) {
			wentToBackground = true;
			SharedPreferences.Editor editor = getSharedPreferences("HOTMOB", MODE_PRIVATE).edit();
			editor.putLong("lastOnStopTime", System.currentTimeMillis());
			editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		requestDestroyFullPageAds();
		if (NorvitixApp.getCurrentPage() == this) {
			NorvitixApp.setCurrentPage(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (googlePlusLoginStarted) {
			GooglePlusManager.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		if (snsLoginService != null) {
			snsLoginService.onActivityResult(this, requestCode, resultCode, data);
		}
		switch (requestCode) {
			case REQUEST_LOGIN:
				replayPendingAction(resultCode);
				break;
			case REQUEST_UPLOAD_PHOTO_PICK:
				if (resultCode == RESULT_OK && data != null) {
					openReviewImageForUpload(data.<UploadPhotoItem>getParcelableArrayListExtra("reviewiamgelist"));
				}
				break;
			case REQUEST_REMOVE_BOOKMARK:
				if (data != null && data.getIntExtra("AlertPopupActivityBtnPressResult", 0) == 1 && bookmarkResponse != null) {
					removeBookmark(bookmarkResponse.poiId);
				}
				break;
			case REQUEST_NO_INTERNET:
				getHttpConnectionService().updateShowNoNetworkPrompt(false);
				break;
			case REQUEST_HARD_UPDATE:
				if (SettingManager.getInstance().updateInfo != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingManager.getInstance().updateInfo.getUrl()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				closeApplication();
				break;
			case REQUEST_SYSTEM_MAINTAIN:
				if (PromptMsgHelper.inQuitAppState()) {
					closeApplication();
				}
				break;
			case REQUEST_LOCATION_CHANGE:
				// OK makes the located city the current one, as CitySelection's located row does
				if (data != null && data.getIntExtra("AlertPopupActivityBtnPressResult", 0) == 1) {
					SettingManager.setStringToPreference("CurrentRegionName", SettingManager.getStringFromPreference("GPSRegionName"));
					SettingManager.setStringToPreference("CurrentRegionTitleName", SettingManager.getStringFromPreference("GPSRegionTitleName"));
					SettingManager.setStringToPreference("CurrentRegion", SettingManager.getStringFromPreference("GPSCurrentRegion"));
					applyLanguage();
				}
				break;
			default:
				break;
		}
	}

	// ---------------------------------------------------------------- header

	/** An empty title leaves the header as it is. */
	public void setHeaderTitle(String title) {
		if (!StringUtil.isStringEmpty(title)) {
			setHeaderTitleSkipEmptyCheck(title);
		}
	}

	public void setHeaderTitle(int titleResId) {
		if (titleResId != 0) {
			setHeaderTitle(getString(titleResId));
		}
	}

	public void setHeaderTitleSkipEmptyCheck(String title) {
		headerTitle = title;
		if (header != null) {
			header.setTitle(title == null ? "" : title);
		}
	}

	/** Null until a title is set. */
	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderbackView(boolean show) {
		if (header != null) {
			header.setShowBackBtn(show);
		}
	}

	/** The header's image buttons, 1 and 2. */
	public void onImgBtnPressed(int btnIndex) {
	}

	public void onTextBtnPressed() {
	}

	public View getRootView() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		return content.getChildCount() > 0 ? content.getChildAt(0) : content;
	}

	// ---------------------------------------------------------------- language and transitions

	/** False keeps the page open when menu navigation asks the other pages to finish. */
	public boolean isReceivingBroadcast() {
		return true;
	}

	/**
	 * Applies the stored language and tells every screen about it.
	 */
	public void applyLanguage() {
		updateLocale();
		ORBroadcast.sendBroadcast(this, BROADCAST_LANGUAGE_CHANGED);
	}

	private void updateLocale() {
		AppInit.Init(getApplicationContext());
		AppInit.Init(this);
	}

	/** Builds the screen again, for example in a new language. */
	public void restartActivity() {
		recreate();
	}

	public void overrideAsEnterAnimation() {
		if (application != null && application.isSupportActivityTransition()) {
			overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
		} else {
			overridePendingTransition(0, 0);
		}
	}

	public void overrideAsBackAnimation() {
		if (application != null && application.isSupportActivityTransition()) {
			overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_slide_out_to_right);
		} else {
			overridePendingTransition(0, 0);
		}
	}

	public void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	// ---------------------------------------------------------------- what the screen shows

	public String getShareInfo() {
		return null;
	}

	public ShareContentObject getShareDetail() {
		return shareContentObject;
	}

	public String getPoiId() {
		return null;
	}

	public String getCouponId() {
		return null;
	}

	public String getCouponType() {
		return null;
	}

	public String getRestaurantTitle() {
		return null;
	}

	public String getRestaurantPopularTagList() {
		return null;
	}

	// ---------------------------------------------------------------- login

	public void showLoginPage() {
		showLoginPage(false);
	}

	/**
	 * Opens the login page; on the first start it offers "skip" and goes on to the index page.
	 */
	public void showLoginPage(boolean isFirstEnter) {
		pendingAction = null;
		pendingActionCallback = null;
		openLoginPage(isFirstEnter);
	}

	public void showLoginPage(PendingAction action) {
		showLoginPage(action, null);
	}

	/**
	 * Opens the login page and keeps the action to replay once the user is logged in.
	 */
	public void showLoginPage(PendingAction action, PendingActionCallback callback) {
		pendingAction = action;
		pendingActionCallback = callback;
		openLoginPage(false);
	}

	private void openLoginPage(boolean isFirstEnter) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		if (isFirstEnter) {
			intent.putExtra("is_first_enter", true);
			startActivity(intent);
		} else {
			startActivityForResult(intent, REQUEST_LOGIN);
		}
		overrideAsEnterAnimation();
	}

	public boolean hasPendingAction() {
		return pendingAction != null;
	}

	public PendingAction getPendingAction() {
		return pendingAction;
	}

	/**
	 * Back from the login page: the kept action runs if the user is now logged in; a callback is
	 * always told, and checks the login itself.
	 */
	private void replayPendingAction(int resultCode) {
		PendingAction action = pendingAction;
		PendingActionCallback callback = pendingActionCallback;
		pendingAction = null;
		pendingActionCallback = null;
		if (callback != null) {
			callback.pendingFinished();
			return;
		}
		if (action == null || resultCode != RESULT_OK || !AccountManager.logined()) {
			return;
		}
		switch (action) {
			case DragUpMenu_Bookmark:
				DragUpMenu menu = findDragUpMenu(getWindow().getDecorView());
				if (menu != null) {
					menu.openBookmark();
				}
				break;
			case DragUpMenu_WriteReview:
				tryOpenWriteReview();
				break;
			case DragUpMenu_UploadPhoto:
				openUploadPhoto();
				break;
			default:
				break;
		}
	}

	/**
	 * Logs in with Weibo (2) or QQ (4), then with the server; a new identity goes on to create
	 * an account.
	 */
	public void loginBySNS(final int snsId) {
		SNSService service;
		if (snsId == SNS_WEIBO) {
			Config.WEIBO_CONSUMER_KEY = Constants.WEIBO_CONSUMER_KEY;
			Config.WEIBO_CONSUMER_SECRET = Constants.WEIBO_CONSUMER_SECRET;
			Config.WEIBO_REDIRECT_URL = Constants.WEIBO_REDIRECT_URL;
			service = new WeiboServiceImpl(this);
		} else {
			service = new QQServiceImpl();
		}
		snsLoginService = service;
		service.registerSNSServiceCallback(new SNSServiceCallback() {
			@Override
			public void logginStatus(int platformFlag, boolean isSuccessLogin, Object object) {
				// the profile status that follows every login status tells of a failure
			}

			@Override
			public void getProfileStatus(int platformFlag, boolean isSuccessLogin, Object object) {
				snsLoginService.unregisterSNSServiceCallback(this);
				if (isSuccessLogin) {
					requestTokenWithSNS(snsId);
				} else {
					snsLoginFailed();
				}
			}

			@Override
			public void loggoutStatus(int platformFlag, boolean isSuccessLogout, Object object) {
			}

			@Override
			public void getFriendsStatus(boolean isSuccess, Object object, Object errorObject) {
			}

			@Override
			public void getFeedsStatus(boolean isSuccess, Object object, Object errorObject) {
			}

			@Override
			public void postStatus(int platformFlag, boolean isSuccess, Object object) {
			}

			@Override
			public void likeFeedStatus(boolean isSuccess, Object object, Object errorObject) {
			}

			@Override
			public void requestPublishPermissionStatus(boolean isSuccess, int requestPermissionCode) {
			}
		});
		SettingManager.isActivityIntentOn = true;
		service.login(this, handler, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);
	}

	private void requestTokenWithSNS(int snsId) {
		String id, token, username, email, gender;
		if (snsId == SNS_WEIBO) {
			id = WeiboSessionStore.restoreWeiboId(this);
			token = WeiboSessionStore.restoreWeiboAccessToken(this);
			username = WeiboSessionStore.restoreUsername(this);
			email = WeiboSessionStore.restoreWeiboEmail(this);
			gender = WeiboSessionStore.restoreWeiboGender(this);
		} else {
			id = QQSessionStore.restoreQqId(this);
			token = QQSessionStore.restoreQqAccessToken(this);
			username = QQSessionStore.restoreUsername(this);
			email = QQSessionStore.restoreQqEmail(this);
			gender = QQSessionStore.restoreGender(this);
		}
		// The create-account form takes 1 for a man and 2 for a woman from Weibo and QQ.
		int genderCode = 0;
		if ("m".equals(gender) || "男".equals(gender)) {
			genderCode = 1;
		} else if ("f".equals(gender) || "女".equals(gender)) {
			genderCode = 2;
		}
		Bundle snsInfo = snsInfo(id, token, email, username, username, genderCode, null, snsId);
		GooglePlusMapAccountManager.getTokenWithSNS(snsId, this, id, token, username, email,
				snsTokenCallback(REQUEST_SNS_LOGIN, snsInfo));
	}

	private void snsLoginFailed() {
		SettingManager.isActivityIntentOn = false;
		PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.error_network, null, 0, null, 0);
	}

	/**
	 * Logs in with Google+; the success popup uses the given request code, so the screen hears of
	 * it in onActivityResult.
	 */
	public void loginByGooglePlus(final int requestCode) {
		googlePlusLoginStarted = true;
		GooglePlusManager.getInstance().getGooglePlusAccessToken(this, new GooglePlusManager.GooglePlusLoginCallback() {
			@Override
			public void onLoginSuccess(String accessToken, Person person, String email) {
				Bundle snsInfo = snsInfo(person.getId(), accessToken, email, person.getDisplayName(),
						person.getDisplayName(), person.getGender(), person.getBirthday(), 0);
				GooglePlusMapAccountManager.getTokenWithGooglePlus(AndroidProjectFrameworkActivity.this, person.getId(), accessToken,
						person.getDisplayName(), email, snsTokenCallback(requestCode, snsInfo));
			}

			@Override
			public void onLoginError(ConnectionResult connectionResult) {
				googlePlusLoginFailed(connectionResult);
			}

			@Override
			public void onRetrievePersonInfoFailed() {
				googlePlusLoginFailed(null);
			}

			@Override
			public void onRetrieveAccessTokenFailed() {
				googlePlusLoginFailed(null);
			}
		});
	}

	private void googlePlusLoginFailed(ConnectionResult connectionResult) {
		String msg = GooglePlusManager.getInstance().getGeneralLoginFailedMessage(getResources(), connectionResult);
		PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, msg, 0, null, 0, null, 0);
	}

	/** The extras GooglePlusCreateAccountActivity reads; snsCode 0 is Google+. */
	private static Bundle snsInfo(String id, String token, String email, String name, String username,
			int gender, String birthday, int snsCode) {
		Bundle b = new Bundle();
		b.putString("sns_info_id", id);
		b.putString("sns_info_access_token", token);
		b.putString("sns_info_email", email);
		b.putString("sns_info_name", name);
		b.putString("sns_info_username", username);
		b.putInt("sns_info_gender", gender);
		b.putString("sns_info_birthday", birthday);
		b.putInt("sns_type_code_key", snsCode);
		return b;
	}

	/**
	 * The server's answer to an SNS identity: a known account is logged in, a new one goes to
	 * the create-account form.
	 */
	private ORAPITaskCallback snsTokenCallback(final int requestCode, final Bundle snsInfo) {
		return new ORAPITaskCallback() {
			@Override
			public void onPostExecuteCallback(String result) {
				SettingManager.isActivityIntentOn = false;
				GooglePlusGetTokenResult tokenResult = GooglePlusMapAccountManager.getTokenWithGooglePlusRawToResult(result);
				if (tokenResult == null) {
					onResultFail(result);
				} else if ("1".equals(tokenResult.accountNotReadyForMapping)) {
					PopupHelper.showPopup(AndroidProjectFrameworkActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
							R.string.common_connect_facebook_account_not_active_title, null, 0, null, 0);
				} else if (!StringUtil.isStringEmpty(tokenResult.token)) {
					AccountResponse response = AccountManager.getLoginResultFromJSONString(result, AccountManager.LoginChannel.GOOGLE_PLUS);
					if (response != null) {
						AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.GOOGLE_PLUS);
						InteractionHelper.storeSSO(result, AndroidProjectFrameworkActivity.this);
						PopupHelper.showPopup(AndroidProjectFrameworkActivity.this, AlertPopupActivity.AlertType.OneBtn, requestCode, null,
								R.string.login_success, null, R.string.ok, null, 0);
					}
				} else if (!StringUtil.isStringEmpty(tokenResult.errorId)) {
					Resources res = getResources();
					int msgId = res.getIdentifier("api_error_" + tokenResult.errorId, "string", getPackageName());
					PopupHelper.showPopup(AndroidProjectFrameworkActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
							msgId != 0 ? msgId : R.string.error_network, null, 0, null, 0);
				} else {
					Intent intent = new Intent(AndroidProjectFrameworkActivity.this, GooglePlusCreateAccountActivity.class);
					intent.putExtras(snsInfo);
					if (StringUtil.isStringEmpty(snsInfo.getString("sns_info_email"))) {
						intent.putExtra("sns_info_email", tokenResult.defaultSNSEmail);
					}
					intent.putExtra("or_suggested_username_key", tokenResult.suggestedUsername);
					startActivityForResult(intent, requestCode);
					overrideAsEnterAnimation();
				}
			}

			@Override
			public void onResultFail(Object obj) {
				SettingManager.isActivityIntentOn = false;
				PopupHelper.showPopup(AndroidProjectFrameworkActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
						R.string.error_network, null, 0, null, 0);
			}
		};
	}

	// ---------------------------------------------------------------- share, bookmark, review, photos

	/**
	 * The share sheet of the region (CNSharePopupActivity for "cn") with what the screen shares.
	 */
	public void showSharePopup(String source) {
		Intent intent = new Intent(this, Constants.REGION.equals("cn") ? CNSharePopupActivity.class : SharePopupActivity.class);
		Bundle b = new Bundle();
		b.putString("share_text", getShareInfo());
		b.putParcelable("share_detail", getShareDetail());
		b.putString("share_poi_id", getPoiId());
		b.putString("share_coupon_id", getCouponId());
		b.putString("share_coupon_type", getCouponType());
		b.putString("share_source", source);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * The popup that adds the restaurant to the user's bookmark categories.
	 */
	public void showBookmarkPopup(BookmarkResponse response) {
		bookmarkResponse = response;
		Intent intent = new Intent(this, BookmarkPopupActivity.class);
		Bundle b = new Bundle();
		b.putString("poiId", response != null && !StringUtil.isStringEmpty(response.poiId) ? response.poiId : getPoiId());
		b.putString("couponId", getCouponId());
		b.putString("couponType", getCouponType());
		b.putBoolean("needConfirm", true);
		b.putString("share_source", BookmarkManager.getLastShareSource());
		b.putParcelable("share_text", getShareDetail());
		if (response != null) {
			b.putParcelableArrayList("bookmarkcatelist", new ArrayList<>(response.cateList));
			b.putString("poiCategoryIds", response.poiCategoryIds);
		}
		intent.putExtras(b);
		startActivity(intent);
	}

	private void removeBookmark(final String poiId) {
		BookmarkManager.deleteBookmarkRestaurant(this, poiId, true, new ORAPITaskCallback() {
			@Override
			public void onPostExecuteCallback(String result) {
				if (AccountManager.getApiResultFromJSONString(result, true) != null) {
					Intent i = new Intent();
					i.setAction("com.norvitix.mypopup.mybroadcast");
					i.putExtra("setimage", false);
					i.putExtra("poiId", poiId);
					sendBroadcast(i);
				}
			}

			@Override
			public void onResultFail(Object obj) {
			}
		});
	}

	/**
	 * Opens the review writing of the screen's restaurant.
	 */
	public void tryOpenWriteReview() {
		String poiId = getPoiId();
		if (!StringUtil.isStringEmpty(poiId)) {
			Intent intent = new Intent(this, ReviewListActivity.class);
			Bundle b = new Bundle();
			b.putString("poiId", poiId);
			b.putString("title", getRestaurantTitle());
			b.putString("popularTagList", getRestaurantPopularTagList());
			intent.putExtras(b);
			startActivityForResult(intent, REQUEST_WRITE_REVIEW);
			overrideAsEnterAnimation();
		}
	}

	/**
	 * Picks photos from the gallery, then uploads them to the screen's restaurant.
	 */
	public void openUploadPhoto() {
		Intent intent = new Intent(this, CustomGalleryActivity.class);
		Bundle b = new Bundle();
		b.putParcelableArrayList("reviewiamgelist", new ArrayList<UploadPhotoItem>());
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_UPLOAD_PHOTO_PICK);
		overrideAsEnterAnimation();
	}

	private void openReviewImageForUpload(ArrayList<UploadPhotoItem> photos) {
		if (photos == null || photos.isEmpty()) {
			return;
		}
		for (int i = 0; i < photos.size(); i++) {
			photos.get(i).photoPos = i + 1;
		}
		Intent intent = new Intent(this, ReviewImageActivity.class);
		Bundle b = new Bundle();
		b.putParcelableArrayList("reviewiamgelist", photos);
		b.putBoolean("review", false);
		b.putString("poi_id", getPoiId());
		intent.putExtras(b);
		startActivity(intent);
		overrideAsEnterAnimation();
	}

	/** Adds the share/bookmark/review/photo menu at the bottom of the screen. */
	public void addDragUpMenu() {
		if (addedDragUpMenu == null) {
			addedDragUpMenu = new DragUpMenu(this);
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			content.addView(addedDragUpMenu, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public void removeDragUpMenu() {
		if (addedDragUpMenu != null) {
			((ViewGroup) addedDragUpMenu.getParent()).removeView(addedDragUpMenu);
			addedDragUpMenu = null;
		}
	}

	private static DragUpMenu findDragUpMenu(View view) {
		if (view instanceof DragUpMenu) {
			return (DragUpMenu) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				DragUpMenu menu = findDragUpMenu(group.getChildAt(i));
				if (menu != null) {
					return menu;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- prompts, token, closing

	/**
	 * The alert of the type; the no-internet one is shown once until it is dismissed.
	 */
	public void showPrompt(PopupHelper.PopupType type) {
		if (type == PopupHelper.PopupType.NoInternet) {
			HttpConnectionService service = getHttpConnectionService();
			if (service.isShowingNoNetworkPrompt()) {
				return;
			}
			service.updateShowNoNetworkPrompt(true);
		}
		PopupHelper.showPopup(this, type);
	}

	private HttpConnectionService getHttpConnectionService() {
		return GeneralServiceFactory.getHttpConnectionService((NorvitixApp) getApplication());
	}

	/**
	 * Fetches the API token. After a token error the token is fetched anew and the request that
	 * failed is sent again.
	 */
	public void getApiToken(final ApiError error) {
		final Context context = getApplicationContext();
		if (error == null) {
			ORAPILib.requestApiToken(context);
			return;
		}
		ORAPILib.clearCacheToken();
		new Thread() {
			@Override
			public void run() {
				final String token = ORAPILib.getToken(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (StringUtil.isStringEmpty(token)) {
							showPrompt(PopupHelper.PopupType.NoToken);
						} else {
							ApiErrorManager.retryLastestTask();
						}
					}
				});
			}
		}.start();
	}

	/** Closes every screen of the app. */
	public void closeApplication() {
		finishAffinity();
	}

	// ---------------------------------------------------------------- full-page ads (not in "cn")

	/** True until a screen of this process has been in front. */
	public boolean isApplicationFirstToForground() {
		return !hasBeenInForeground;
	}

	/**
	 * Loads the full-page ad of the unit and shows it on GoogleFullPageAdsActivity once loaded;
	 * the listener hears of the load.
	 */
	public void displayGoogleFullPageAds(String adUnitId, AdListener adListener) {
		if (!Constants.REGION.equals("cn")) {
			loadFullPageAds(GoogleAdsManager.getDFPBannerFullPage(this, adUnitId), adListener);
		}
	}

	/** The interstitial between pages, with the default full-page unit. */
	public void displayTransitionGoogleFullPageAds() {
		if (!Constants.REGION.equals("cn")) {
			loadFullPageAds(GoogleAdsManager.getDFPBannerFullPage(this), null);
		}
	}

	private void loadFullPageAds(final PublisherAdView adView, final AdListener adListener) {
		if (stopRequestFullPageAdsOneTime) {
			stopRequestFullPageAdsOneTime = false;
			return;
		}
		requestDestroyFullPageAds();
		fullPageAdView = adView;
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (adListener != null) {
					adListener.onAdLoaded();
				}
				if (fullPageAdView == adView && !isFinishing()) {
					fullPageAdView = null;
					GoogleFullPageAdsActivity.setBannerView(adView);
					startActivity(new Intent(AndroidProjectFrameworkActivity.this, GoogleFullPageAdsActivity.class));
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (adListener != null) {
					adListener.onAdFailedToLoad(errorCode);
				}
			}
		});
		adView.loadAd(new PublisherAdRequest.Builder().build());
	}

	/** Drops a full-page ad that is still loading, so it is never shown. */
	public void requestDestroyFullPageAds() {
		if (fullPageAdView != null) {
			fullPageAdView.destroy();
			fullPageAdView = null;
		}
	}

	/** The next full-page ad request is skipped (the app was opened by a link). */
	public void setStopRequestFullPageAdsOneTime() {
		stopRequestFullPageAdsOneTime = true;
	}

	/** The next return to the app does not count as coming back (camera, gallery). */
	public void setTempStopHotmobCheck() {
		tempStopHotmobCheck = true;
	}

	/**
	 * Back from the background after at least HotmobPopup minutes (a setting of the token answer):
	 * a full-page ad is shown.
	 */
	private void checkReturnFullPageAds() {
		if (tempStopHotmobCheck || Constants.REGION.equals("cn")) {
			return;
		}
		long lastOnStopTime = getSharedPreferences("HOTMOB", MODE_PRIVATE).getLong("lastOnStopTime", 0);
		int minutes = NumberUtil.tryParseInt(SettingManager.getStringFromPreference("HotmobPopup"), 0);
		if (System.currentTimeMillis() - lastOnStopTime >= minutes * 60000L) {
			displayTransitionGoogleFullPageAds();
		}
	}
}
