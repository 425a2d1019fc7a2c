/*
 * Shows a form that creates an account for a user already signed in through Facebook, and also
 * links to a screen that maps the Facebook login onto an existing account. onCreate binds the
 * views. Both the registration button and the Done action on the password field call
 * registerAccount with the field texts, the result of getDOB and the four toggle states.
 * registerAccount checks the input in a fixed order and shows a popup for the first failure; if
 * all checks pass, it hands the data to AccountManager.fbConnectedUserLoginAndCreateAccount, whose
 * callback shows a success or an error popup. onActivityResult then reacts to the value 0 that
 * comes with the success popup by returning to SettingsActivity. Values kept in
 * FacebookSessionStore drive the form: the stored birthday decides whether the birth year spinner
 * is shown and which year is sent, and the other session values are forwarded to the mapping
 * screen.
 */
package com.norvitix.android.cn.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gt.snssharinglibrary.service.facebook.FacebookSessionStore;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.FormSelectionItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.CustomURLSpan;
import com.norvitix.android.cn.ui.setting.SettingSpinnerCell;
import com.norvitix.android.cn.ui.setting.SettingTextCell;
import com.norvitix.android.cn.ui.setting.SettingToggleCell;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ConnectFacebookCreateAccountActivity extends AndroidProjectFrameworkActivity implements PopupWindow.OnDismissListener {
    private final String TAG = "ConnectFacebookCreateAccountActivity";

    private Button cancelButton;
    private SettingTextCell usernameFieldView;
    private SettingTextCell passwordFieldView;
    /**
     * Only shown and filled when FacebookSessionStore holds no birthday; otherwise getDOB ignores
     * it.
     */
    private SettingSpinnerCell dobSpinnerCell;
    /**
     * The four toggles are read at submit time and passed to registerAccount as allSubscriptions,
     * partnerSubscription, fbPublishReview and useFbAvatar, in that order.
     */
    private SettingToggleCell isReceiveNewsToggleButton;
    private SettingToggleCell isReceiveNewsPartnersToggleButton;
    private SettingToggleCell iShareFBToggleButton;
    private SettingToggleCell isUseFBProfileToggleButton;
    private TextView registrationButton;

    private TextView tncView;
    private TextView mapExistAcctView;

    private LinearLayout extraLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_connect_facebook_create_account, null);

        Log.i(TAG, "Launch: " + "\n" + FacebookSessionStore.restoreFacebookId(this) + "\n" + FacebookSessionStore.restoreUsername(this) + "\n" + FacebookSessionStore.restoreFacebookEmail(this) + "\n");


        if (!TextUtils.isEmpty(FacebookSessionStore.restoreAccessToken(this)) && !TextUtils.isEmpty(FacebookSessionStore.restoreFacebookId(this))) {
        }

        cancelButton = (Button) findViewById(R.id.connect_facebook_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        usernameFieldView = (SettingTextCell) findViewById(R.id.connect_facebook_username_field);
        usernameFieldView.getTitleEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the Done action or a key-down event whose action id equals
                // KeyEvent.KEYCODE_UNKNOWN. Here it only hides the keyboard; unlike the password
                // field, it does not submit.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_UNKNOWN)) {
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        passwordFieldView = (SettingTextCell) findViewById(R.id.connect_facebook_password_field);
        // Resetting the typeface before applying the password transformation keeps the masked
        // field in the default font.
        passwordFieldView.getTitleEditText().setTypeface(Typeface.DEFAULT);
        passwordFieldView.getTitleEditText().setTransformationMethod(new PasswordTransformationMethod());
        passwordFieldView.getTitleEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_UNKNOWN)) {
                    hideKeyboard(v);
                    // Submitting from the keyboard reads the same values, in the same order, as
                    // the registration button, so both paths go through identical validation.
                    registerAccount(usernameFieldView.getText().toString(), passwordFieldView.getText().toString(), getDOB(), isReceiveNewsToggleButton.isChecked(), isReceiveNewsPartnersToggleButton.isChecked(), iShareFBToggleButton.isChecked(), isUseFBProfileToggleButton.isChecked());
                    return true;
                }
                return false;
            }
        });

        isReceiveNewsToggleButton = (SettingToggleCell) findViewById(R.id.connect_facebook_isReceiveNews_toggle);
        isReceiveNewsPartnersToggleButton = (SettingToggleCell) findViewById(R.id.connect_facebook_isReceiveNewsPartners_toggle);
        iShareFBToggleButton = (SettingToggleCell) findViewById(R.id.connect_facebook_iShareFB_toggle);
        isUseFBProfileToggleButton = (SettingToggleCell) findViewById(R.id.connect_facebook_useFBProfile_toggle);

        registrationButton = (TextView) findViewById(R.id.connect_facebook_registration_button);
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAccount(usernameFieldView.getText().toString(), passwordFieldView.getText().toString(), getDOB(), isReceiveNewsToggleButton.isChecked(), isReceiveNewsPartnersToggleButton.isChecked(), iShareFBToggleButton.isChecked(), isUseFBProfileToggleButton.isChecked());
            }
        });

        tncView = (TextView) findViewById(R.id.connect_facebook_tnc_textview);
        mapExistAcctView = (TextView) findViewById(R.id.connect_facebook_map_exist_textview);

        // Must run after tncView and mapExistAcctView are assigned, because configureExtraLink
        // rewrites the text of both.
        configureExtraLink();

        extraLayout = (LinearLayout) findViewById(R.id.connect_facebook_extra_field_view);
        dobSpinnerCell = (SettingSpinnerCell) findViewById(R.id.connect_facebook_dob);



        // The birthday is read again in getDOB at submit time. This call only decides the layout:
        // with no stored birthday, the extra fields are shown and the spinner is filled from
        // AccountManager.getBirthYearList.
        String fbBirthday = FacebookSessionStore.restoreFacebookBirthday(this);
        if (TextUtils.isEmpty(fbBirthday)) {
            extraLayout.setVisibility(View.VISIBLE);

            List<FormSelectionItem> list = AccountManager.getBirthYearList();
            dobSpinnerCell.setEntries(list);
        } else {
            extraLayout.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void configureExtraLink() {
        // fromHtml turns the terms HTML into styled text whose links are URLSpan objects;
        // LinkMovementMethod makes those spans respond to taps.
        tncView.setText(Html.fromHtml(SettingManager.getInstance().getTermsAndConditionsHtml(ConnectFacebookCreateAccountActivity.this)));
        tncView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = tncView.getText();
        // Only a Spannable result can be rewritten. Otherwise the plain fromHtml text stays with
        // its default URLSpan handling.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tncView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span from the copy, including bold or other HTML styling,
            // so only the CustomURLSpan objects added below survive.
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                CustomURLSpan custom = new CustomURLSpan(this, url.getURL());
                // Each CustomURLSpan covers the exact range of the URLSpan it replaces, read from
                // the original text sp, because the spans were already cleared from the builder.
                style.setSpan(custom, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tncView.setText(style);
        }

        String mapAcctString = mapExistAcctView.getText().toString();
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(mapAcctString);

        // The whole mapping sentence becomes one link. Tapping it opens
        // ConnectFacebookMapExistActivity with the stored Facebook id, access token, email and
        // username under the keys fbId, accessToken, email and username.
        ConnectFacebookCreateAccountActivity.TncLinkSpannable mapAcctSpannable = new ConnectFacebookCreateAccountActivity.TncLinkSpannable() {
            public void onClick(View widget) {
                Intent intent = new Intent(ConnectFacebookCreateAccountActivity.this, ConnectFacebookMapExistActivity.class);
                Bundle b = new Bundle();
                b.putString("fbId", FacebookSessionStore.restoreFacebookId(ConnectFacebookCreateAccountActivity.this));
                b.putString("accessToken", FacebookSessionStore.restoreAccessToken(ConnectFacebookCreateAccountActivity.this));
                b.putString("email", FacebookSessionStore.restoreFacebookEmail(ConnectFacebookCreateAccountActivity.this));
                b.putString("username", FacebookSessionStore.restoreUsername(ConnectFacebookCreateAccountActivity.this));
                intent.putExtras(b);
                ConnectFacebookCreateAccountActivity.this.startActivity(intent);
            }
        };
        ssb2.setSpan(mapAcctSpannable, 0, mapAcctString.length(), 0);
        mapExistAcctView.setText(ssb2, TextView.BufferType.SPANNABLE);
        mapExistAcctView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the birth year sent to the server. With no stored Facebook birthday, it returns the
     * spinner's selectionId if the user chose an entry; otherwise it returns the stored value
     * unchanged, empty or null, which registerAccount rejects. A stored birthday is parsed as a
     * year and clamped onto the spinner's entries.
     */
    private String getDOB() {
        String facebookBirthday = FacebookSessionStore.restoreFacebookBirthday(this);
        if (TextUtils.isEmpty(facebookBirthday)) {
            if (dobSpinnerCell.getIsChosen()) {
                facebookBirthday = dobSpinnerCell.getItem().selectionId;
            }
        } else {
            List<FormSelectionItem> birthdayList = AccountManager.getBirthYearList();
            int birthYearInt = -1;
            try {
                // A birthday that is not a plain integer leaves birthYearInt at -1, which later
                // selects the fixed fallback year "1984".
                birthYearInt = Integer.parseInt(facebookBirthday);
            } catch (NumberFormatException e) {
            }

            // map the birth year onto the range of the selectable birth year entries
            if (birthYearInt > 0) {
                // With entries 1950, 1960 and 1970, a stored 1940 is below the first entry and
                // becomes 1950. A stored 1965 lies in [1960, 1970) and becomes 1960. A stored 1980
                // is at or above the last entry and becomes 1970.
                for (int i = 0; i < birthdayList.size(); i++) {
                    if (i == 0) {
                        if (birthYearInt < Integer.parseInt(birthdayList.get(i).selectionId)) {
                            birthYearInt = Integer.parseInt(birthdayList.get(i).selectionId);
                            break;
                        }
                    } else {
                        if (i < birthdayList.size() - 1) {
                            if (birthYearInt >= Integer.parseInt(birthdayList.get(i).selectionId) && birthYearInt < Integer.parseInt(birthdayList.get(i + 1).selectionId)) {
                                birthYearInt = Integer.parseInt(birthdayList.get(i).selectionId);
                                break;
                            }
                        } else {
                            if (birthYearInt >= Integer.parseInt(birthdayList.get(i).selectionId)) {
                                birthYearInt = Integer.parseInt(birthdayList.get(i).selectionId);
                                break;
                            }
                        }
                    }
                }
            }

            if (birthYearInt == -1) {
                facebookBirthday = String.valueOf("1984");
            } else {
                facebookBirthday = String.valueOf(birthYearInt);
            }
        }
        return facebookBirthday;
    }

    /**
     * Validation order is username empty, username length 2 to 18 and not rejected by
     * StringUtil.containNumberOnly, password empty, password length 6 to 20, then DOB. For
     * example, "ab" with password "secret1" passes the first four checks, while "a" fails on
     * length. Each failure shows one popup with the value 1000 and stops.
     */
    private void registerAccount(String inputUsername, String inputPassword, String inputDOB, boolean allSubscriptions, boolean partnerSubscription, boolean fbPublishReview, boolean useFbAvatar) {
        if (TextUtils.isEmpty(inputUsername)) {
            PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.account_activity_register_username_page_error_message_empty_username), 0, null, R.string.ok, null, 0);
        } else {
            if(inputUsername.length() < 2 || inputUsername.length() > 18 || StringUtil.containNumberOnly(inputUsername)) {
                PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.account_activity_register_username_page_error_message_wrong_username), 0, null, R.string.ok, null, 0);
            } else {
                if (TextUtils.isEmpty(inputPassword)) {
                    PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.account_activity_register_username_page_error_message_empty_password), 0, null, R.string.ok, null, 0);
                } else {
                    if(inputPassword.length() < 6 || inputPassword.length() > 20) {
                        PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.account_activity_register_username_page_error_message_wrong_password), 0, null, R.string.ok, null, 0);
                    } else {
                        // getDOB is called again here instead of using inputDOB, although both
                        // read the same state.
                        if (TextUtils.isEmpty(getDOB())) {
                            PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, getString(R.string.account_activity_register_username_page_error_message_empty_dob), 0, null, R.string.ok, null, 0);
                        } else {
                            ORAPITaskCallback facebookConnectApiCallback = new ORAPITaskCallback() {
                                @Override
                                public void onPostExecuteCallback(String result) {
                                    Log.i(TAG, "ConnectFacebook: API Callback");
                                    // A null response shows nothing. The popup is left to
                                    // onResultFail, which handles failed calls.
                                    AccountResponse response = AccountManager.getLoginResultFromJSONString(result, AccountManager.LoginChannel.FACEBOOK);


                                    if (response != null) {
                                        // Success needs both status "1" and a non-empty orToken.
                                        // The success popup passes 0, which onActivityResult turns
                                        // into a return to SettingsActivity.
                                        if (response.successStatus.equals("1") && !StringUtil.isStringEmpty(response.orToken)) {
                                            AccountManager.trackGAfb(ConnectFacebookCreateAccountActivity.this);
                                            AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.FACEBOOK);
                                            PopupHelper.showPopup(ConnectFacebookCreateAccountActivity.this, AlertPopupActivity.AlertType.OneBtn, 0, null, R.string.setting_activity_text_cell_register_facebook_success_when_FB_and_OR_oldStyle, null, R.string.ok, null, 0);
                                        } else {
                                            Resources res = ConnectFacebookCreateAccountActivity.this.getResources();
                                            // The server error id selects a string resource by
                                            // name, e.g. errorId 12 looks up "api_error_12".
                                            // getIdentifier returns 0 when no such resource
                                            // exists, and the generic Facebook connect message is
                                            // used instead.
                                            int identifer = res.getIdentifier("api_error_" + response.errorId, "string", ConnectFacebookCreateAccountActivity.this.getPackageName());

                                            if (identifer != 0) {
                                                PopupHelper.showPopup(ConnectFacebookCreateAccountActivity.this, AlertPopupActivity.AlertType.OneBtn, 1005, null, identifer, null, 0, null, 0);
                                            } else {
                                                PopupHelper.showPopup(ConnectFacebookCreateAccountActivity.this, AlertPopupActivity.AlertType.OneBtn, 1005, null, R.string.facebook_connect_error_message, null, 0, null, 0);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onResultFail(Object caller) {
                                    Log.i(TAG, "ConnectFacebook: API Callback Fail");
                                    // An error reply also reaches onPostExecuteCallback, which shows its own popup.
                                    if (!(caller instanceof String)) {
                                        PopupHelper.showPopup(ConnectFacebookCreateAccountActivity.this, AlertPopupActivity.AlertType.OneBtn, 1005, null, R.string.facebook_connect_error_message, null, 0, null, 0);
                                    }
                                }
                            };
                            // The call runs asynchronously; every popup after submission comes
                            // from facebookConnectApiCallback.
                            AccountManager.fbConnectedUserLoginAndCreateAccount(this, inputUsername, inputPassword, inputDOB, allSubscriptions, partnerSubscription, fbPublishReview, useFbAvatar, facebookConnectApiCallback);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng page statistics are recorded only for the "cn" region. The page name must match
        // the one passed to onPageEnd in onPause so that start and end pair up.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("ConnectFacebookCreateAccountActivity"); //统计页面
            MobclickAgent.onResume(this);           //统计时长
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume under the same region check, closing the page session opened there.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("ConnectFacebookCreateAccountActivity"); //统计页面
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish call, including the one after the success popup, so each exit
        // uses the back transition.
        overrideAsBackAnimation();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    protected void languageChanged() {
        // Calls restartActivity on a language change so that the texts set in onCreate, such as
        // the terms HTML, are built again in the new language.
        restartActivity();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 1005 is the value the error popups pass to PopupHelper; such results end here without
        // reaching super.
        if (requestCode == 1005) {
            return;
        }

        if (requestCode == 1) {
            return;
        }

        // 0 is the value the success popup passes. Its result clears the stack above
        // SettingsActivity, opens it and closes this screen.
        if (requestCode == 0) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Base link span. Its empty onClick is meant to be overridden, as the mapping link in
     * configureExtraLink does with an anonymous subclass.
     */
    class TncLinkSpannable extends ClickableSpan {
        public TncLinkSpannable() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets colour, bold, serif typeface and underline directly without calling super, so
            // ClickableSpan's default link colour is replaced by this fixed style.
            ds.setColor(Color.parseColor("#f3542c"));
            ds.setFakeBoldText(true);
            ds.setTypeface(Typeface.SERIF);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
