/*
 * Sign-in and sign-up screen that also runs a Facebook login and maps its result onto local
 * accounts. Two header tabs switch between a sign-in grid and a registration grid. The activity
 * forwards its lifecycle calls and activity results to a shared Facebook service, which reports
 * back through getProfileStatus. That callback starts a server check of the Facebook account, and
 * checkFbCallback turns the reply into a popup or a connect/create screen, with popup results
 * coming back through onActivityResult by request code. On resume it either prompts for a language
 * or, in the "sg" region, loads the region list and applies a single region automatically.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.google.zxing.client.android.R;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.service.facebook.FacebookSessionStore;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.ORBroadcast;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.RegionDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.setting.SigninView;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 訪客頁面: 
 * 第一次開啟專場、Settings>Sign in、已按Log out紐
 * 
 * Facebook取得帳戶資料後, 呼叫後台check fb account 取得需顯示的UI (popup,connectFacebookMapExist*Activity...) 
 */
public class WelcomeActivity extends AndroidProjectFrameworkActivity implements SNSServiceCallback, ORAPITaskCallback {
	private final String TAG = "WelcomeActivity";
	private InputMethodManager inputMethodManager;
	/**
	 * Shared Facebook service instance; this activity registers itself as its callback in onCreate
	 * and unregisters in onDestroy.
	 */
	private SNSService facebookServiceImpl;
	private TextView signin;
	private TextView signup;
	private View regGrid;
	private View signinGrid;

	/**
	 * Holds the region-list request started in onResume for the "sg" region; its results arrive in
	 * this activity's own onPostExecuteCallback and onResultFail.
	 */
	private ORAPITask mGetRegionSelectionWithCallbackTask;
	/**
	 * Current fb checkaccount task
	 */
	private ORAPITask currentTask = null;
	/** is first time enter */
	private boolean start = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_welcome, null);
		// Lets another screen close this one by broadcasting "close_self_action"; the matching
		// unregister is in onDestroy.
		registerReceiver(mClose_Self_broadcastReceiver, new IntentFilter("close_self_action"));
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		//*** Facebook init
		facebookServiceImpl = FacebookService30Impl.getInstance();
		// The callback is registered before onCreate is forwarded, so profile results from a
		// restored session reach getProfileStatus.
		facebookServiceImpl.registerSNSServiceCallback(WelcomeActivity.this);
		facebookServiceImpl.onCreate(WelcomeActivity.this, savedInstanceState);

		// Show title name
		String title = this.getResources().getString(R.string.signin_title);
		setHeaderTitle(title);
		
		signin = (TextView) this.findViewById(R.id.sign_in);
		signin.setClickable(true);
		// Selects the sign-in tab: it swaps the active background and selected state onto signin,
		// shows signinGrid, hides regGrid and restores the sign-in title. The null checks matter
		// because signup and both grids are assigned later in onCreate.
		signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("WelcomeActivity", "signin.onClick");
				
                if (signin != null) {
                    signin.setBackgroundResource(R.drawable.btn_acc_active_bg_selector);
                    signin.setSelected(true);
                }
                if (signup != null) {
                    signup.setBackgroundResource(R.color.transparent);
                    signup.setSelected(false);
                }

				if (regGrid != null) {
					regGrid.setVisibility(View.GONE);
				}
				if (signinGrid != null) {
					signinGrid.setVisibility(View.VISIBLE);
				}
				String title = WelcomeActivity.this.getResources().getString(R.string.signin_title);
				setHeaderTitle(title);
				// Closes the keyboard so text typed in one grid does not leave the keyboard over
				// the other grid.
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		// The sign-in tab starts selected, matching the sign-in title set above.
		signin.setSelected(true);

		signup = (TextView) this.findViewById(R.id.sign_up);
		signup.setClickable(true);
		// Mirror of the sign-in listener: it shows regGrid, hides signinGrid and switches to the
		// sign-up title.
		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("WelcomeActivity", "signup.onClick");
				
	            if (signup != null) {
	                signup.setBackgroundResource(R.drawable.btn_acc_active_bg_selector);
	                signup.setSelected(true);
	            }
	            if (signin != null) {
	                signin.setBackgroundResource(R.color.transparent);
	                signin.setSelected(false);
	            }

				if (signinGrid != null) {
					signinGrid.setVisibility(View.GONE);
				}
				if (regGrid != null) {
					regGrid.setVisibility(View.VISIBLE);
				}
				String title = WelcomeActivity.this.getResources().getString(R.string.signup_title);
				setHeaderTitle(title);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		regGrid = this.findViewById(R.id.registration_grid);
		signinGrid = this.findViewById(R.id.signin_grid);
		
		//*** Set up ForgotPW ***
		if (signinGrid instanceof SigninView) {
			SigninView siv = (SigninView)signinGrid;
			if (siv.forgotPw != null) {
				siv.forgotPw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(WelcomeActivity.this, ForgotPwActivity.class));
					}
				});
			}
		}
		//*** Check is first enter ***
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// A missing extra or false keeps start false. When true, the header gets a skip text
			// button and loses its back button, and finish() later forwards to IndexPageActivity.
			start = b.getBoolean("is_first_enter", false);
			if (start) {
				if (header != null) {
					header.setTextBtn(R.string.welcome_skip);
					header.setShowBackBtn(false);
				}
			}
		}
	}

	/**
	 * Makes sure the language popup is scheduled at most once per activity instance, whether from
	 * onResume or from the region-list callback.
	 */
	boolean languagePoppedUp = false;

	@Override
	protected void onResume() {

		// Outside "sg", the language popup is scheduled only when no language is stored yet. In
		// "sg", the region list is fetched first, and onPostExecuteCallback decides whether a
		// popup is needed.
		if (!Constants.REGION.equals("sg")) {
			if (!SettingManager.hasLanguage() && !languagePoppedUp) {
				languagePoppedUp = true;

				// The popup is delayed 200 ms on a background thread and then posted as message 10
				// to hand, which shows it on the thread that created hand.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
							hand.sendEmptyMessage(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});

				t.start();
			}
		} else {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					mGetRegionSelectionWithCallbackTask = SettingManager.getRegionSelectionWithCallback(WelcomeActivity.this, false, WelcomeActivity.this);
				}
			}, 300);
		}
		super.onResume();
		// Umeng page tracking runs only in the "cn" region; each onPageStart/onResume here is
		// paired with onPageEnd/onPause in onPause.
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("WelcomeActivity"); // 统计页面
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("WelcomeActivity");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (signin != null) {
			inputMethodManager.hideSoftInputFromWindow(signin.getWindowToken(), 0);
		}

		//*** Facebook
		if (facebookServiceImpl != null)
			facebookServiceImpl.unregisterSNSServiceCallback(this);
		if (mClose_Self_broadcastReceiver != null) {
			unregisterReceiver(mClose_Self_broadcastReceiver);
		}
	}
	
	@Override
	public void onStart() {

		if (facebookServiceImpl != null)
			facebookServiceImpl.onStart();
		super.onStart();
	}

	@Override
	public void onStop() {

		if (facebookServiceImpl != null)
			facebookServiceImpl.onStop();

		// Only tasks that are ORAPIGetTask are released and cancelled here. Clearing currentTask
		// lets a later profile callback start a fresh account check.
		if (currentTask != null && currentTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) currentTask).releaseTaskData();
			currentTask.cancel(true);
			currentTask = null;
			Log.i(TAG, "WelcomeActivityonStop---releaseTaskData");
		}

		// The logout started for request code 20052 is stopped the same way if the activity stops
		// before it completes.
		if (mLogoutTask != null && mLogoutTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mLogoutTask).releaseTaskData();
			mLogoutTask.cancel(true);
			mLogoutTask = null;
			Log.i(TAG, "WelcomeActivityonStop---releaseTaskData");
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// On first entry, finish() still opens IndexPageActivity after this cancelled result.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void finish() {
		// With start true, finishing always leads to IndexPageActivity, so every exit path from
		// the first-run screen ends on the index page.
		if (start) {
			Intent intent = new Intent(this, IndexPageActivity.class);
			startActivity(intent);
		}
		super.finish();
		overrideAsBackAnimation();
	}

	@Override
	public void onTextBtnPressed() {
		// Opens the index exactly once. With start false it is opened here and finish() skips it;
		// with start true this call is skipped and finish() opens it.
		if (!start) {
			Intent intent = new Intent(this, IndexPageActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there. Message 10
	 * is the only one it handles, and it shows the language popup.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				PopupHelper.showLanguagePopup(WelcomeActivity.this, 1);
			}
		}
	};

	@Override
	protected void languageChanged() {
		// Restarts the screen when the superclass reports a language change.
		restartActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult:" + requestCode);
		// Every result goes to the Facebook service first so its own login flow can finish. The
		// branches below then act on popup and screen results.
		if (facebookServiceImpl != null) {
			facebookServiceImpl.onActivityResult(this, requestCode, resultCode, data);
		}
		
		// Handled codes return without calling super, except 20052 and unknown codes, which fall
		// through to super.onActivityResult.
		if (requestCode == 1008) { // Language changed
			ORBroadcast.sendBroadcast(WelcomeActivity.this, "com.norvitix.android.cn.broadcast.languagechanged"); // Language change
			return;

		} else if (requestCode == 1001) {
			setResult(RESULT_OK);
			finish();
			return;
			
		} else if (requestCode == 1002) {
			setResult(RESULT_OK);
			finish();
			return;

		} else if (requestCode == 20051) {
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		} else if (requestCode == 20052) {
			// Confirm lost mapping account & retrieve another lost mapping account.
			if (1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 2)) { // user pressed the confirm lost mapping account button
				mLogoutTask = AccountManager.logout(this, false, null); // logout NorviTix account
				tryLoginFb(); // login with fb account
			}
		} else if (requestCode == 2002) { // Facebook Login case 2
			Intent intent = new Intent(this, ConnectFacebookMapExistActivity.class);
			intent.putExtra("EXTRA_USERNAME", FacebookSessionStore.restoreFacebookEmail(this)); // 取得使用FB登入的email
			startActivity(intent);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**************************************************************************
	 ***************  FacebookService Implement Methods ***************
	 *************************************************************************/
	@Override
	public void logginStatus(int servciceCode, boolean isSuccess, Object extras) {

	}

	@Override
	public void loggoutStatus(int servciceCode, boolean isSuccess, Object extras) {

	}

	@Override
	public void postStatus(int servciceCode, boolean isSuccess, Object extras) {

	}

	@Override
	public void getFeedsStatus(boolean isSuccess, Object feedMessages, Object extras) {

	}

	@Override
	public void getFriendsStatus(boolean isSuccess, Object friends, Object extras) {

	}

	@Override
	public void likeFeedStatus(boolean isSuccess, Object friends, Object extras) {
	}

	@Override
	public void requestPublishPermissionStatus(boolean isSuccess, int requestCode) {
	}

	/** FacebookServiceImpl(implements SNSService.java class) */
	public void tryLoginFb() {
		// Login results arrive later in getProfileStatus, not in this method. A FacebookException
		// shows a one-button error popup and leaves the screen as it was.
		Log.i(TAG, "try login FB");
		try {
			SettingManager.isActivityIntentOn = true;
			facebookServiceImpl.login(WelcomeActivity.this, null, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN); // login with FB popup and return FB data through the getProfileStatus callback
		} catch (FacebookException e) {
			e.printStackTrace();
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 0, "fb problem", 0, null, 0, null, 0);
		}
	}

	/**
	 * Called after the Facebook profile is fetched; checks the Facebook account with the server,
	 * whose response is handled by checkFbCallback.
	 */
	@Override
	public void getProfileStatus(int snsCode, boolean isSuccess, Object errorObject) {
		// The values logged here are read back from FacebookSessionStore, where the profile fetch
		// is expected to have stored them before this callback.
		Log.d(TAG, "getProfileStatus:" + isSuccess);
		Log.d(TAG, "getProfileStatus:" + FacebookSessionStore.restoreFacebookId(this));
		Log.d(TAG, "getProfileStatus:" + FacebookSessionStore.restoreFacebookEmail(this));
		Log.d(TAG, "getProfileStatus:" + FacebookSessionStore.restoreFacebookLastName(this));
		Log.d(TAG, "getProfileStatus:" + FacebookSessionStore.restoreFacebookFirstName(this));
		Log.d(TAG, "getProfileStatus:" + FacebookSessionStore.restoreFacebookMiddleName(this));

		// Starts at most one check-account call at a time. currentTask is cleared when the
		// check ends or fails, or in onStop, so repeated profile callbacks before then are ignored.
		if (isSuccess && currentTask == null) {
			Log.d(TAG, "currentTask:null");
			// 取得FB回傳的數據, 並且傳遞並CALL後台-check Facebook account
			FacebookSessionStore.restoreUsername(this);
			// The returned task is kept so onStop can cancel it and so the null check above
			// ignores repeated profile callbacks while a check is running.
			currentTask = AccountManager.checkFacebookAccount(WelcomeActivity.this, FacebookSessionStore.restoreFacebookId(this), FacebookSessionStore.restoreAccessToken(this),
					FacebookSessionStore.restoreFacebookEmail(this), false, false, true, checkFbCallback);
		}
	}

	/** ORAPI TASK CALSS CALLBACK */
	private ORAPITaskCallback checkFbCallback = new ORAPITaskCallback() {
		@Override
		public void onPostExecuteCallback(String jsonString) {
			Log.i(TAG, "API Callback");
			// Cleared before any branch, including the early return, so a later profile callback
			// can start another check.
			currentTask = null;
			AccountResponse fbLoginResponse = AccountManager.getCheckFBAccountResultFromJSONString(jsonString);
			// A Facebook account that is not ready for mapping shows a popup with request code
			// 1000, which no branch of onActivityResult handles, and stops here.
			if (fbLoginResponse.accountNotReadyForMapping != null && "1".equals(fbLoginResponse.accountNotReadyForMapping)) { // This Facebook account is not ready for connection.
				PopupHelper.showPopup(WelcomeActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.common_connect_facebook_account_not_active_title, null, 0,
						null, 0, null, 0);
				return;
			}
			// Case 2: this is checked before the mapping fields below, so when the email is
			// already used, any connected-user fields are ignored. The popup's code 2002 leads to
			// the mapping screen in onActivityResult.
			if (fbLoginResponse.fbEmailAlreadyUsed.equals("1")) { // Confirm changing Facebook account.
				AccountManager.trackGAfb(WelcomeActivity.this);
				Log.d(TAG, "facebook:Case 2");
				PopupHelper.showPopup(WelcomeActivity.this, AlertPopupActivity.AlertType.OneBtn, 2002, null, R.string.connect_facebook_alert_change_account, null, R.string.common_ok_button_title,
						null, 0);

			} else if (StringUtil.isStringEmpty(fbLoginResponse.fbConnectedUserId)) { // Confirm creating a new account with the given Facebook account.
				if (AccountManager.logined()) {
					Log.d(TAG, "facebook:Case 4");
					Intent intent = new Intent(WelcomeActivity.this, ConnectFacebookMapExistActivity.class);
					// Case 4 links to the logged-in NorviTix username instead of the Facebook
					// email used in case 2.
					intent.putExtra("EXTRA_USERNAME", AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName", AccountManager.LoginChannel.FACEBOOK));
					startActivity(intent); // move to ConnectFacebookMapExistActivity(同Case 2)
				} else {
					Log.d(TAG, "facebook:Case 3");
					Intent intent = new Intent(WelcomeActivity.this, ConnectFacebookCreateAccountActivity.class);
					startActivity(intent); // move to ConnectFacebookCreateAccountActivity
				}
			} else {
				// Case 5.1 matches orUserId with fbConnectedUserId and completes the login. The
				// Facebook-channel account info is copied to the main preferences, the SSO data
				// from the raw JSON is stored, and popup 20051 leads to Settings.
				if (fbLoginResponse.orUserId.equals(fbLoginResponse.fbConnectedUserId)) { // Account already connected to the given Facebook account.
					Log.d(TAG, "facebook:Case 5.1");
					AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.FACEBOOK);
					InteractionHelper.storeSSO(jsonString, WelcomeActivity.this);
					AccountManager.trackGAfb(WelcomeActivity.this);
					PopupHelper.showPopup(WelcomeActivity.this, AlertPopupActivity.AlertType.OneBtn, 20051, null, R.string.settings_login, null, R.string.common_ok_button_title,
							null, 0);

				} else { // Confirm binding to the given Facebook account & unbinding to the existing Facebook account.
					Log.d(TAG, "facebook:Case 5.2");
					// The string resource is a format pattern filled with the name of the local
					// account currently linked to this Facebook account. The null guard keeps
					// String.format from receiving null.
					String formatTxt = getResources().getString(R.string.connect_facebook_alert_change_account_connected_other_exists);
					if (formatTxt == null) {
						formatTxt = "";
					}
					PopupHelper.showPopup(WelcomeActivity.this, AlertPopupActivity.AlertType.TwoBtnVertical, 20052, String.format(formatTxt, fbLoginResponse.fbConnectedUserName), 0,
							null, R.string.common_ok_button_title, null, R.string.common_cancel_button_title);
				}
			}
		}

		@Override
		public void onResultFail(Object object) {
			// A failed check only clears the task. No message is shown, and the next profile
			// callback may retry.
			currentTask = null;
		}
	};

	
	/****************************************************************************************************
	 * TIMERS, APIs * BROADCASTS
	 ****************************************************************************************************/
	
	/**
	 * Callback of the getRegionSelectionWithCallback API
	 */
	@Override
	public void onPostExecuteCallback(String jsonString) {
		LogController.log("reloadDataFromJson >>> start");
		// The region list comes from the JSON response of the region request started in onResume.
		List<RegionDetail> ret = SettingManager.getRegionListFromJSONString(jsonString, false);
		LogController.log("reloadDataFromJson >>> end");

		if (ret != null) {
			// Exactly one region is applied without asking: its name, title and id are stored, the
			// language is fixed to "1", and applyLanguage runs. Two or more regions fall back to
			// the delayed language popup, guarded by languagePoppedUp as in onResume.
			if (ret.size() == 1) {
				SettingManager.setStringToPreference("CurrentRegionName", ret.get(0).regionNameLang1);
				SettingManager.setStringToPreference("CurrentRegionTitleName", ret.get(0).regionTitleLang1);
				SettingManager.setStringToPreference("CurrentRegion", ret.get(0).regionId);
				SettingManager.setStringToPreference("CurrentLanguage", "1");
				applyLanguage();
			} else {
				if (!SettingManager.hasLanguage() && !languagePoppedUp) {
					languagePoppedUp = true;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(200);
								hand.sendEmptyMessage(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});

					t.start();
				}
			}
		}
	}

	@Override
	public void onResultFail(Object object) {
		// On a failed request, the region list SettingManager already holds is used instead. Only
		// the single-region case is applied, and no language popup is scheduled here.
		List<RegionDetail> ret = SettingManager.getRegionList();

		if (ret != null) {
			if (ret.size() == 1) {
				SettingManager.setStringToPreference("CurrentRegionName", ret.get(0).regionNameLang1);
				SettingManager.setStringToPreference("CurrentRegionTitleName", ret.get(0).regionTitleLang1);
				SettingManager.setStringToPreference("CurrentRegion", ret.get(0).regionId);
				SettingManager.setStringToPreference("CurrentLanguage", "1");
				applyLanguage();
			}
		}
	}

	private Close_Self_broadcastReceiver mClose_Self_broadcastReceiver = new Close_Self_broadcastReceiver();
	private class Close_Self_broadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// Finishing through finish() keeps the first-run forward to IndexPageActivity when
			// start is true.
			if (_intent.getAction().equals("close_self_action")) {
				WelcomeActivity.this.finish();
			}
		}
	};

	///////////////////////////////////////////////////////////////////
	/**
	 * Log out
	 */
	private ORAPITask mLogoutTask;
}
