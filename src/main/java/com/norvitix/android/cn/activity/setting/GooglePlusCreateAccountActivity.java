/*
 * Shows a registration form that creates an account linked to an SNS login, prefilled from the
 * extras of the launching intent. onCreate reads those extras, wires the fields and buttons, and
 * fills the prefix and birth-year spinners. setRetrievedDataToView then copies the SNS values into
 * the form and hides most fields it could fill. registerAccount checks that the required fields
 * are filled, shows a progress dialog and sends the request. On success the callback stores the
 * login and opens a popup with request code 1002; when that popup returns OK, onActivityResult
 * broadcasts a close action, sets RESULT_OK and finishes.
 */
package com.norvitix.android.cn.activity.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.GooglePlusMapAccountManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.FormSelectionItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.CustomURLSpan;
import com.norvitix.android.cn.ui.setting.SettingSpinnerCell;
import com.norvitix.android.cn.ui.setting.SettingTextCell;
import com.norvitix.android.cn.ui.setting.SettingToggleCell;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * To create a mapping account for a Google+ or other SNS user.
 */
public class GooglePlusCreateAccountActivity extends AndroidProjectFrameworkActivity implements PopupWindow.OnDismissListener {

	private Button cancelButton;
	private SettingTextCell settingEmailTextCell;
	private SettingSpinnerCell settingPrefixTextCell;
	private SettingTextCell settingUsernameTextCell;
	private SettingTextCell settingFullnameTextCell;
	private SettingTextCell settingPasswordTextCell;
	private SettingSpinnerCell settingAgeTextCell;
	private SettingToggleCell emailSubscriptionToggleButton;
	private SettingToggleCell partnerEmailSubScriptionToggleButton;
	private SettingToggleCell isUseGoogleProfileToggleButton;
	private TextView registrationButton;
	private TextView tncView;

	/**
	 * Created on each submit; either callback dismisses it and sets it back to null.
	 */
	private ProgressDialog progressDialog;

	private String snsId;
	private String snsAccessToken;
	private String snsEmail;
	private String snsName;
	private String snsUsername;
	/**
	 * Mapped to a prefix entry in setRetrievedDataToView, with a mapping that depends on snsCode;
	 * it is sent to the server as a string.
	 */
	private int snsGender;
	/**
	 * Expected as yyyy-MM-dd; it is used to preselect the birth year and, after reformatting, is
	 * sent in the request.
	 */
	private String snsBirthday;
	private TextView title;
	/**
	 * Prefills the username field when not empty.
	 */
	private String orSuggestedUsername;
	/**
	 * Picks the title, the picture-toggle label, the gender-to-prefix mapping and the register
	 * call; 2 and 4 take the SNS path, and any other value takes the Google+ path.
	 */
	private int snsCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_create_account, null);

		// With no intent, every SNS field keeps its default of null or 0, so snsCode 0 later
		// selects the Google+ registration path.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			snsId = bundle.getString("sns_info_id");
			snsAccessToken = bundle.getString("sns_info_access_token");
			snsEmail = bundle.getString("sns_info_email");
			snsName = bundle.getString("sns_info_name");
			snsUsername = bundle.getString("sns_info_username");
			snsGender = bundle.getInt("sns_info_gender");
			snsBirthday = bundle.getString("sns_info_birthday");
			orSuggestedUsername = bundle.getString("or_suggested_username_key");
			snsCode = bundle.getInt("sns_type_code_key");
		}

		cancelButton = (Button) findViewById(R.id.create_acc_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			// close this activity
			@Override
			public void onClick(View v) {
				GooglePlusCreateAccountActivity.this.onBackPressed();
			}
		});

		settingEmailTextCell = (SettingTextCell) findViewById(R.id.email_input_edit_text);
		settingPrefixTextCell = (SettingSpinnerCell) findViewById(R.id.prefix_input_edit_text);
		settingUsernameTextCell = (SettingTextCell) findViewById(R.id.account_input_edit_text);
		settingFullnameTextCell = (SettingTextCell) findViewById(R.id.full_name_input_edit_text);
		settingPasswordTextCell = (SettingTextCell) findViewById(R.id.password_input_edit_text);
		settingAgeTextCell = (SettingSpinnerCell) findViewById(R.id.birth_year_input_edit);

		// username field format
		settingUsernameTextCell.getTitleEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles the Done action and also hardware Enter, which arrives as IME_NULL with
				// a key-down event; the event is null for plain soft-keyboard actions, hence the
				// check.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL)) {
					hideKeyboard(v);
					return true;
				}
				return false;
			}
		});

		// password field format
		settingPasswordTextCell.getTitleEditText().setTypeface(Typeface.DEFAULT);
		settingPasswordTextCell.getTitleEditText().setTransformationMethod(new PasswordTransformationMethod());
		settingPasswordTextCell.getTitleEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL)) {
					hideKeyboard(v);
					return true;
				}
				return false;
			}
		});
		// subscription switch
		emailSubscriptionToggleButton = (SettingToggleCell) findViewById(R.id.email_subscription_switch);
		partnerEmailSubScriptionToggleButton = (SettingToggleCell) findViewById(R.id.email_subscription_custom_switch);
		// One toggle serves as the profile-picture option for every SNS; its title is changed
		// below only for codes 2 and 4, and other codes keep the layout text.
		isUseGoogleProfileToggleButton = (SettingToggleCell) findViewById(R.id.email_picture_switch);

		title = (TextView) findViewById(R.id.create_account_title);
		// SNS type codes: 2 = Google, 4 = QQ
		if (snsCode == 2) {
			String titleStr = getResources().getString(R.string.title_connect_google);
			String pictureTitle = getResources().getString(R.string.google_use_profile_picture);
			title.setText(titleStr);
			isUseGoogleProfileToggleButton.setTitle(pictureTitle);
		} else if (snsCode == 4) {
			String pictureTitle = getResources().getString(R.string.qq_use_profile_picture);
			String titleStr = getResources().getString(R.string.title_connect_qq);
			title.setText(titleStr);
			isUseGoogleProfileToggleButton.setTitle(pictureTitle);
		}

		// registration button
		registrationButton = (TextView) findViewById(R.id.registration_btn);
		registrationButton.setOnClickListener(new View.OnClickListener() {
			// new Account registration form
			@Override
			public void onClick(View v) {
				registerAccount();
			}
		});

		tncView = (TextView) findViewById(R.id.create_acc_tnc);

		// Must run after tncView is found, since it sets that view's text.
		configureExtraLink();

		// prefix list
		if (settingPrefixTextCell != null) {
			// Entries are set before setRetrievedDataToView, which selects prefix entries by index
			// and birth-year entries by matching the year.
			List<FormSelectionItem> list = AccountManager.getPrefixList();
			settingPrefixTextCell.setEntries(list);
		}

		// age list
		if (settingAgeTextCell != null) {
			List<FormSelectionItem> list = AccountManager.getBirthYearList();
			settingAgeTextCell.setEntries(list);
		}

		// set retrieved data from the SNS account
		setRetrievedDataToView();
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Renders the terms HTML into tncView, then replaces each URLSpan with a CustomURLSpan over
	 * the same range, so link taps go through CustomURLSpan.
	 */
	private void configureExtraLink() {
		tncView.setText(Html.fromHtml(SettingManager.getInstance().getTermsAndConditionsHtml(this)));
		tncView.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence text = tncView.getText();
		if (text instanceof Spannable) {

			int end = text.length();
			Spannable sp = (Spannable) tncView.getText();
			// Spans and their offsets are read from the view's text, not from the builder, because
			// the builder's spans are cleared below.
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans(); // should clear old spans
			for (URLSpan url : urls) {
				CustomURLSpan span = new CustomURLSpan(this, url.getURL());
				// EXCLUSIVE_INCLUSIVE extends the span over text inserted at its end but not at
				// its start.
				style.setSpan(span, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tncView.setText(style);
		}
	}

	/**
	 * Maps an SNS birthday to a birth-year entry. Scanning from the end, it returns the first
	 * entry whose selectionId is at or above the year. For example, ids 2000, 1990, 1980 and year
	 * 1985 give 1990. It returns null for no age cell, an empty birthday, year 1, or a year above
	 * every id. Any exception, including a non-numeric selectionId, returns null.
	 */
	private FormSelectionItem snsBirthdatToFormSelectionItem(String snsBirthday) {
		// set recorded sns birthday to selection items
		if (settingAgeTextCell != null) {
			List<FormSelectionItem> birthdayList = settingAgeTextCell.getSpinnerEntries();
			if (!StringUtil.isStringEmpty(snsBirthday)) {
				// sns birthday format -"yyyy-MM-dd"
				try {
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					cal.setTime(sdf.parse(snsBirthday));
					int yearOfBirth = cal.get(Calendar.YEAR);
					// year 1 means no real birth year was provided
					if (yearOfBirth == 1) {
						return null;
					}
					int birthdayListSize = birthdayList.size();
					for (int i = birthdayListSize - 1; i >= 0; i--) {
						if (yearOfBirth <= Integer.parseInt(birthdayList.get(i).selectionId)) {
							return birthdayList.get(i);
						}
					}
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Validates the form and registers the mapped account.
	 */
	private void registerAccount() {
		String inputEmail = this.settingEmailTextCell.getText();
		String inputPrefix = this.settingPrefixTextCell.getText();
		String inputUsername = this.settingUsernameTextCell.getText();
		String inputFullname = this.settingFullnameTextCell.getText();
		// The password cell is not read; an empty string is sent in its place.
		String inputPassword = "";
		String inputAge = settingAgeTextCell.getText();

		// ======================================
		// 检查用户输入数据是否合法
		// ======================================

		if (TextUtils.isEmpty(inputEmail)) {
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.email_error), 0, null, R.string.confirm, null, 0);
			// 用户未输入邮件地址
		} else if (TextUtils.isEmpty(inputPrefix)) {
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.title_error), 0, null, R.string.confirm, null, 0);
			// 用户未选择姓名前序
		} else if (TextUtils.isEmpty(inputUsername)) {
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.username_error), 0, null, R.string.confirm, null, 0);
			// 用户未输入用户名

		} else if (TextUtils.isEmpty(inputFullname)) {
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.fullname_error), 0, null, R.string.confirm, null, 0);
			// 用户未输入全名
		} else if (TextUtils.isEmpty(inputAge)) {
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.age_error), 0, null, R.string.confirm, null, 0);
			// 用户未填写年龄
		} else {
			// A null birthday is sent as "0"; otherwise it goes through formatBirthdayForServer,
			// so "1985-03-07" becomes "3/7/1985". An empty string is not null: it fails to parse
			// and is sent unchanged.
			String submitSNSBirthday = snsBirthday;
			if (submitSNSBirthday != null) {
				submitSNSBirthday = formatBirthdayForServer(submitSNSBirthday);
			} else {
				submitSNSBirthday = "0";
			}

			// Both callbacks dismiss and clear progressDialog after showing their popup, so a
			// later submit starts with a fresh dialog.
			final ORAPITaskCallback googlePlusCreateAccCallback = new ORAPITaskCallback() {
				@Override
				public void onPostExecuteCallback(String result) {
					Context context = GooglePlusCreateAccountActivity.this;
					if (context != null) {
						AccountResponse response = AccountManager.getLoginResultFromJSONString(result, AccountManager.LoginChannel.GOOGLE_PLUS);
						if (response != null) {
							// Success needs successStatus "1" and a non-empty orToken; the raw
							// JSON is then saved for the Google+ channel, copied to the main
							// preferences and handed to SSO storage before the popup appears.
							if (response.successStatus.equals("1") && !StringUtil.isStringEmpty(response.orToken)) {

								AccountManager.setAccountInfoToSharedPerference("AccountResponse", result, AccountManager.LoginChannel.GOOGLE_PLUS);
								AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.GOOGLE_PLUS);

								InteractionHelper.storeSSO(result, context);

								// Code 1002 is the only request code onActivityResult acts on;
								// confirming this popup closes the screen.
								PopupHelper.showPopup((Activity) context, AlertPopupActivity.AlertType.OneBtn, 1002, null, R.string.login_success, null, R.string.ok, null, 0);
								trackGaLogin();
							} else {
								Resources res = context.getResources();
								// Error text comes from a string resource named "api_error_" plus
								// the error id. If none exists, a network error popup is shown.
								int identifer = res.getIdentifier("api_error_" + response.errorId, "string", context.getPackageName());
								// A zero identifier means no resource has that name, for example
								// api_error_ followed by an unlisted id.
								if (identifer != 0) {
									PopupHelper.showPopup((Activity) context, AlertPopupActivity.AlertType.OneBtn, 1000, null, identifer, null, 0, null, 0);
								} else {
									PopupHelper.showPopup((Activity) context, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.error_network, null, 0, null, 0);
								}
							}
						} else {
							// A null response means the reply could not be parsed, and it is
							// reported the same way as a network failure.
							if (context != null) {
								PopupHelper.showPopup((Activity) context, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.error_network, null, 0, null, 0);
							}
						}
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							progressDialog = null;
						}
					}

				}

				@Override
				public void onResultFail(Object obj) {
					Context context = GooglePlusCreateAccountActivity.this;
					if (context != null) {
						PopupHelper.showPopup((Activity) context, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.error_network, null, 0, null, 0);
					}
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						progressDialog = null;
					}
				}

			};

			// Shown before the request starts and dismissed only from one of the callbacks.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.show();

			// Codes 2 and 4 pass snsCode to registerWithSNS; all other codes call
			// registerWithGooglePlus with the same remaining arguments. Both spinners' getItem()
			// values are read only after the text checks have passed.
			if (snsCode == 4 || snsCode == 2) {
				GooglePlusMapAccountManager.registerWithSNS(snsCode, this, inputEmail, settingPrefixTextCell.getItem().selectionId, inputUsername, inputFullname, inputPassword, "", settingAgeTextCell.getItem().selectionId, snsId, snsAccessToken, snsEmail, snsName, snsUsername,
						"" + snsGender, submitSNSBirthday, isUseGoogleProfileToggleButton.isChecked(), emailSubscriptionToggleButton.isChecked(), partnerEmailSubScriptionToggleButton.isChecked(), googlePlusCreateAccCallback);
			} else {
				GooglePlusMapAccountManager.registerWithGooglePlus(this, inputEmail, settingPrefixTextCell.getItem().selectionId, inputUsername, inputFullname, inputPassword, "", settingAgeTextCell.getItem().selectionId, snsId, snsAccessToken, snsEmail, snsName, snsUsername,
						"" + snsGender, submitSNSBirthday, isUseGoogleProfileToggleButton.isChecked(), emailSubscriptionToggleButton.isChecked(), partnerEmailSubScriptionToggleButton.isChecked(), googlePlusCreateAccCallback);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overrideAsBackAnimation();
	}

	@Override
	public void onDismiss() {

	}

	@Override
	protected void languageChanged() {
		// Open the same page again with the new language
		restartActivity();
	}

	/**
	 * 被传递的 Intent 请求码可在 Activity 的 result 回调方法类参数的 request 参数获得。
	 * 
	 * @param requestCode
	 *            - 匹配不同 onActivityResult 监听器的请求代码。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 1002 with RESULT_OK acts; other results leave the form open, and the
		// superclass is not called.
		if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				// Broadcasts close_self_action to any registered receivers before returning
				// RESULT_OK to this screen's caller.
				sendBroadcast(new Intent("close_self_action"));
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Prefills fields from SNS data and hides the prefix, full name and age fields once they are
	 * filled; email and username stay visible and editable.
	 */
	private void setRetrievedDataToView() {
		if (!StringUtil.isStringEmpty(snsEmail)) {
			this.settingEmailTextCell.setText(snsEmail, false);

			this.settingEmailTextCell.getTitleEditText().setSingleLine(true);
			this.settingEmailTextCell.getTitleEditText().setMaxLines(1);
			this.settingEmailTextCell.getTitleEditText().setEllipsize(TextUtils.TruncateAt.END);
		}
		// For codes 2 and 4, gender 1 picks prefix entry 0 and gender 2 picks entry 1. For other
		// codes, 0 picks entry 0 and 1 picks entry 1. Any other gender leaves the prefix visible
		// for manual choice, and the catch covers a list too short for get(0) or get(1).
		try {
			if (settingPrefixTextCell != null) {
				if (snsCode == 2 || snsCode == 4) {
					if (snsGender == 1) {
						settingPrefixTextCell.setSelectedItem(settingPrefixTextCell.getSpinnerEntries().get(0));
						settingPrefixTextCell.setVisibility(View.GONE);
					} else if (snsGender == 2) {
						settingPrefixTextCell.setSelectedItem(settingPrefixTextCell.getSpinnerEntries().get(1));
						settingPrefixTextCell.setVisibility(View.GONE);
					}
				} else {
					if (snsGender == 0) {
						settingPrefixTextCell.setSelectedItem((settingPrefixTextCell.getSpinnerEntries().get(0)));
						settingPrefixTextCell.setVisibility(View.GONE);
					} else if (snsGender == 1) {
						settingPrefixTextCell.setSelectedItem((settingPrefixTextCell.getSpinnerEntries().get(1)));
						settingPrefixTextCell.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtil.isStringEmpty(orSuggestedUsername)) {
			this.settingUsernameTextCell.setText(orSuggestedUsername);
		}
		// The SNS username fills the full-name field, not the username field.
		if (!StringUtil.isStringEmpty(snsUsername)) {
			this.settingFullnameTextCell.setText(snsUsername);
			this.settingFullnameTextCell.setVisibility(View.GONE);
		}
		// A matched birth year is preselected and the age field is hidden; with no match the field
		// stays visible for manual choice.
		FormSelectionItem formSelectionItem = snsBirthdatToFormSelectionItem(snsBirthday);
		if (formSelectionItem != null && settingAgeTextCell != null) {
			settingAgeTextCell.setSelectedItem(formSelectionItem);
			settingAgeTextCell.setVisibility(View.GONE);
		}

	}

	/**
	 * format sns birthday for server API
	 */
	private String formatBirthdayForServer(String snsBirthday) {
		// Converts yyyy-MM-dd to month/day/year without zero padding, so "2001-09-05" gives
		// "9/5/2001"; on a parse failure the input is returned unchanged.
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// sns
																		// birthday
																		// format
			cal.setTime(sdf.parse(snsBirthday));
			// Calendar.MONTH is zero-based, hence the +1; for example, September is 8 and is
			// written as 9.
			String submitSNSBirthday = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
			return submitSNSBirthday;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return snsBirthday;
	}

	/**
	 * Logs a login event under category Others with detail sr set to GP; it is called only after a
	 * successful registration.
	 */
	private void trackGaLogin() {
		HashMap<String, String> detailDict = new HashMap<String, String>();
		detailDict.put("sr", "GP");
		GAManager.getInstance().trackEvent(this, "Others", "or.app.login", detailDict);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause under the same region
		// check.
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("GooglePlusCreateAccountActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("GooglePlusCreateAccountActivity");
			MobclickAgent.onPause(this);
		}
	}
}
