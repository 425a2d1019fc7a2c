/*
 * A sign-in form with username and password fields, region-dependent social login buttons and a
 * submit button. Submit checks that both fields are non-empty, then starts
 * AccountManager.loginWithUsernamePw with this view as callback, so the result arrives in
 * onPostExecuteCallback. A success status of "1" stores the account data, shows a success popup
 * and records an analytics event; any other status shows the popup text matching its error id if
 * such a string exists. isLoginByOr is shared state, set by the click handlers and read when the
 * event is tracked. The popup calls and onDismiss cast the context to Activity, so the view must
 * be hosted by one.
 */
package com.norvitix.android.cn.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.setting.ForgotPwActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.PopupHelper;

import java.util.HashMap;

public class SigninView extends LinearLayout implements ORAPITaskCallback, PopupWindow.OnDismissListener 
{
	public SigninView(Context context) 
	{
		super(context);
		init(null);
	}

	public SigninView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(attrs);
	}
	
	/**
	 * Holds the task returned by the latest submit.
	 */
	private ORAPITask mLoginWithUsernamePwTask;
	
	EditText username;
	
	TextView usernameWarn;
	
	EditText pw;
	
	TextView pwWarn;
	
	public TextView forgotPw;
	
	LinearLayout fbAndGoogleGrid;
	
	LinearLayout qqAndWeiboGrid;

	View fbBtn;
	
	View googlePlusBtn;
	
	View qqBtn;
	
	View weiboBtn;
	
	TextView submitBtn;
	
	/**
	 * Decides the "sr" tag sent by trackGaLogin: true gives "OR", false gives "FB".
	 */
	private boolean isLoginByOr = true;

	private void init(AttributeSet attrs) 
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_signin_view, this);
		
		username = (EditText) findViewById(R.id.username_edittext);
		if(username != null) {
			// Enter or D-pad centre in the username field moves focus to the password field and
			// consumes the key.
			username.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
						switch(keyCode) {
							case KeyEvent.KEYCODE_DPAD_CENTER:
							case KeyEvent.KEYCODE_ENTER:
								v.clearFocus();
								if(pw != null) {
									pw.requestFocus();
								}
								return true;
						}
					}
					
					return false;
				}
			});
			username.requestFocus();
		}
		usernameWarn = (TextView) findViewById(R.id.username_warning_textview);
		
		pw = (EditText) findViewById(R.id.pw_edittext);
		if(pw != null) {
			// Characters are masked through a PasswordTransformationMethod, and the typeface is
			// set to the default one.
			pw.setTypeface(Typeface.DEFAULT);
			pw.setTransformationMethod(new PasswordTransformationMethod());
			pw.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
						switch(keyCode) {
							case KeyEvent.KEYCODE_DPAD_CENTER:
							case KeyEvent.KEYCODE_ENTER:
								// Hides the keyboard for both fields' windows, then parks focus on
								// this view; it does not submit the form.
								InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(SigninView.this.username.getWindowToken(), 0);
								imm.hideSoftInputFromWindow(SigninView.this.pw.getWindowToken(), 0);
								v.clearFocus();
								SigninView.this.requestFocus();
								return true;
						}
					}
					
					return false;
				}
			});
		}
		pwWarn = (TextView) findViewById(R.id.pw_waring_textview);
		
		forgotPw = (TextView) findViewById(R.id.pw_lost_textview);
		if(forgotPw != null) {
			forgotPw.setFocusable(false);
			forgotPw.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isLoginByOr = true;
					Log.d("SigninView", "onClick");
					getContext().startActivity(new Intent(getContext(), ForgotPwActivity.class));
				}
			});
		}
		
		fbAndGoogleGrid = (LinearLayout)findViewById(R.id.fb_google_grid);
		qqAndWeiboGrid = (LinearLayout)findViewById(R.id.qq_weibo_grid);
		// Region "cn" shows the QQ/Weibo grid and hides the Facebook/Google grid, and any other
		// region does the reverse; only the buttons of the visible grid get listeners, and the
		// other button fields stay null.
		if(Constants.REGION.equals("cn")){
			fbAndGoogleGrid.setVisibility(View.GONE);
			qqAndWeiboGrid.setVisibility(View.VISIBLE);
			
			qqBtn = findViewById(R.id.setting_qq);
			if(qqBtn != null) {
				qqBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = getContext();
						// The tap does nothing unless the host is an
						// AndroidProjectFrameworkActivity.
						if(context instanceof AndroidProjectFrameworkActivity)
							((AndroidProjectFrameworkActivity)context).loginBySNS(4);
					}
				});
			}
			
			weiboBtn = findViewById(R.id.setting_weibo);
			if(weiboBtn != null) {
				weiboBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = getContext();
						if(context instanceof AndroidProjectFrameworkActivity)
							((AndroidProjectFrameworkActivity)context).loginBySNS(2);
					}
				});
			}
		}else{
			fbAndGoogleGrid.setVisibility(View.VISIBLE);
			qqAndWeiboGrid.setVisibility(View.GONE);
			
			fbBtn = findViewById(R.id.setting_fb);
			if(fbBtn != null) {
				fbBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Marks the login as non-OR before handing off, and only a WelcomeActivity
						// host starts the Facebook login.
						isLoginByOr = false;
						Log.d("SigninView", "fbMainGrid onClick");
						Context c = getContext();
						if(c instanceof WelcomeActivity) {
							((WelcomeActivity)c).tryLoginFb();
						}
					}
				});
			}
			
			googlePlusBtn = findViewById(R.id.setting_googleplus);
			if(googlePlusBtn != null) {
				googlePlusBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Context context = getContext();
						if(context instanceof AndroidProjectFrameworkActivity)
							((AndroidProjectFrameworkActivity)context).loginByGooglePlus(1002);
					}
				});
			}
		}

		submitBtn = (TextView) findViewById(R.id.submit_btn);
		if(submitBtn != null) {
			Log.d("SigninView", "submitBtn");
			submitBtn.setFocusable(false);
			submitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("SigninView", "onClick");
					onSubmitClicked();
				}
			});
		}
	}
	
	private void onSubmitClicked() {
		Log.d("SigninView", "onSubmitClicked");
		if(username != null && pw != null) {
			boolean valid = true;
			
			// Both warnings are hidden first so earlier ones clear, and both fields are checked
			// before returning so both warnings can show together. For example, an empty username
			// with password "x" shows only the username warning and sends no request.
			usernameWarn.setVisibility(View.GONE);
			pwWarn.setVisibility(View.GONE);
			if(username.getText().length() <= 0){
				usernameWarn.setVisibility(View.VISIBLE);
				Log.d("SigninView", "usernameWarn");
				valid = false;
			}
			if(pw.getText().length() <= 0){
				pwWarn.setVisibility(View.VISIBLE);
				Log.d("SigninView", "pwWarn");
				valid = false;
			}
			
			if(!valid) {
				return;
			}else{
				isLoginByOr = true;
				mLoginWithUsernamePwTask = AccountManager.loginWithUsernamePw(getContext(), username.getText().toString(), pw.getText().toString(), false, this);
				
			}
		}
	}
	
	@Override
	public void onPostExecuteCallback(String result) {
		// Parsed as an ORIGINAL-channel login; a null response shows nothing.
		AccountResponse response = AccountManager.getLoginResultFromJSONString(result,AccountManager.LoginChannel.ORIGINAL);
		if(response != null) {
			if (response.successStatus.equals("1")) {
				// The raw JSON is stored under the key "AccountResponse" before it is copied to
				// the default preferences and passed to storeSSO.
				AccountManager.setAccountInfoToSharedPerference("AccountResponse", result, AccountManager.LoginChannel.ORIGINAL);
				AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.ORIGINAL);
				InteractionHelper.storeSSO(result,getContext());
				
				PopupHelper.showPopup((Activity)getContext(), AlertPopupActivity.AlertType.OneBtn, 1002, null, R.string.viewOnSuccessLoginMessage, null, R.string.viewRetry, null, 0);
				
				trackGaLogin();
			}
			else {
				final Resources res = getContext().getResources();
				// getIdentifier returns 0 when no such string exists. For example, errorId 5 looks
				// up "api_error_5", and if that string is missing, no popup is shown.
				final int identifer = res.getIdentifier("api_error_" + response.errorId , "string", getContext().getPackageName());
				if(identifer != 0){
					PopupHelper.showPopup((Activity)getContext(), AlertPopupActivity.AlertType.OneBtn, 1000, null, identifer, null, 0, null, 0);
				}
			}
		}
	}

	@Override
	public void onResultFail(Object obj) {
	}
	
	/**
	 * Sends an "or.app.login" event in category "Others" whose "sr" entry depends on isLoginByOr.
	 */
	private void trackGaLogin() {
		HashMap<String, String> detailDict = new HashMap<String, String>();
		if (isLoginByOr) {
			detailDict.put("sr", "OR");
		} else {
			detailDict.put("sr", "FB");
		}
		GAManager.getInstance().trackEvent(getContext(), "Others", "or.app.login", detailDict);
	}

	@Override
	public void onDismiss() {
		((Activity)getContext()).onBackPressed();
	}
}
