/*
 * Collects an email or username, sends a forgot-password request through AccountManager and shows
 * the server's message in a one-button popup. Pressing Enter or d-pad center in the input field
 * and tapping the submit button both lead to onSubmitClicked. That method either reveals the
 * warning text for empty input or starts the request with this activity as the callback.
 * onPostExecuteCallback opens the popup with request code 1000, and when that popup returns,
 * onActivityResult finishes the activity.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.ApiResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * This class is used to retrieve account's password
 */
public class ForgotPwActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback, PopupWindow.OnDismissListener {
	/**
	 * Read twice per submit: once for the empty check and once as the value sent in the request.
	 */
	EditText emailOrUsername;
	/**
	 * Warning text shown only for empty input; while this is null, onSubmitClicked returns without
	 * doing anything.
	 */
	TextView warningBtn;
	TextView submitBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_forget_pw, null);
		emailOrUsername = (EditText) findViewById(R.id.setting_ico_input_id);
		if (emailOrUsername != null) {
			emailOrUsername.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter" or d-pad center button
					if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							InputMethodManager imm = (InputMethodManager) ForgotPwActivity.this
									.getSystemService(ForgotPwActivity.this.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(emailOrUsername.getWindowToken(), 0);
							v.clearFocus();
							onSubmitClicked();
							// Returning true consumes the key, so the field does not also handle
							// Enter itself; key-up events and other keys fall through to false.
							return true; // enter
						default:
							break;
						}
					}
					return false;
				}
			});
		}

		warningBtn = (TextView) findViewById(R.id.input_warning_text);
		submitBtn = (TextView) findViewById(R.id.forget_pw_submit_btn);
		if (submitBtn != null) {
			Log.d("ForgotPwActivity", "submitBtn");
			// Not focusable, so a tap submits without moving focus away from the input field.
			submitBtn.setFocusable(false);
			submitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("ForgotPwActivity", "onClick");
					onSubmitClicked();
				}
			});
		}
	}

	private void onSubmitClicked() {
		Log.d("ForgotPwActivity", "onSubmitClicked");
		if (warningBtn == null) {
			return;
		}
		// Hidden first, so a valid submit after an empty one clears the earlier warning.
		warningBtn.setVisibility(View.GONE);
		if (StringUtil.isStringEmpty(emailOrUsername.getText().toString())) {
			warningBtn.setVisibility(View.VISIBLE);
		} else {
			// This activity is passed as the callback, so the server reply arrives in
			// onPostExecuteCallback or onResultFail.
			AccountManager.forgotPwWithEmailOrUsername(this, emailOrUsername.getText().toString(), this);
		}
	}

	/**
	 * Shows the message returned by the forgot-password request.
	 */
	@Override
	public void onPostExecuteCallback(String result) {
		// If the reply cannot be parsed into a response, nothing is shown and the screen stays
		// open.
		ApiResponse response = AccountManager.getApiResultFromJSONString(result, true);
		if (response != null) {
			// Request code 1000 ties this popup to onActivityResult, which closes the screen once
			// the popup returns.
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, response.message(), 0, null,
					R.string.confirm, null, 0);
		}
	}

	@Override
	public void onResultFail(Object obj) {

	}

	/**
	 * All the activity results will be handled by this method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1005 and 1000 both finish without calling the superclass; only other codes are
		// passed on to it.
		if (requestCode == 1005) {
			this.finish();
			return;
		}
		// The result popup has been closed
		else if (requestCode == 1000) {
			this.finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so every exit path, including popup results and onDismiss, uses
		// the back transition.
		overrideAsBackAnimation();
	}

	@Override
	public void onDismiss() {
		this.finish();
	}

	@Override
	protected void languageChanged() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause under the same region
		// check.
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("ForgotPwActivity");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("ForgotPwActivity");
			MobclickAgent.onPause(this);
		}
	}
}
