/*
 * Lets a user who already has a stored Facebook session link it to an existing account by signing
 * in with a username and password. onCreate will not run without a stored Facebook token and id.
 * It then wires up the fields and pre-fills the username from the launching intent. The password
 * field's Done action and the login button both pass the field text and the two toggle states to
 * loginAccount. loginAccount checks the input locally and then hands the request to AccountManager
 * with its own callback. That callback shows a popup, and its request code decides in
 * onActivityResult whether the user is sent back to settings.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gt.snssharinglibrary.service.facebook.FacebookSessionStore;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.setting.SettingToggleCell;
import com.norvitix.android.cn.util.PopupHelper;
import com.umeng.analytics.MobclickAgent;

public class ConnectFacebookMapExistActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback,
        PopupWindow.OnDismissListener {
    private final String TAG = "ConnectFacebookMapExistActivity";

    private String          extraUsername;
    private EditText        usernameFieldView;
    private EditText        passwordFieldView;
    private SettingToggleCell iShareFBToggleButton;
    private SettingToggleCell  isUseFBProfileToggleButton;
    private Button          cancelButton;
    private TextView        forgotPasswordView;
    private TextView        loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_connect_facebook_map_exist_acc, null);
        Log.i(TAG, ("Launch: \n" +
                FacebookSessionStore.restoreAccessToken(this) + "\n" +
                FacebookSessionStore.restoreFacebookId(this) + "\n" +
                FacebookSessionStore.restoreUsername(this) + "\n" +
                FacebookSessionStore.restoreFacebookEmail(this) + "\n")
        );

        // Linking needs both the stored access token and the Facebook id. If either is null or
        // empty, the screen closes at once and none of the views below are wired, so later code
        // can assume a session exists.
        if (TextUtils.isEmpty(FacebookSessionStore.restoreAccessToken(this)) ||
                TextUtils.isEmpty(FacebookSessionStore.restoreFacebookId(this))) {
            finish();
            return;
        }

        // Optional username from the caller; it is put into the field at the end of onCreate, and
        // only when it is non-empty.
        extraUsername = getIntent().getStringExtra("EXTRA_USERNAME");

        cancelButton = (Button) findViewById(R.id.title_back_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        usernameFieldView = (EditText) findViewById(R.id.EditText_account);
        usernameFieldView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning true consumes the Done action, or a key-down that arrives with action
                // id 0, without starting a login; only the password field and the login button
                // start one.
                return (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_UNKNOWN));
            }
        });


        passwordFieldView = (EditText) findViewById(R.id.EditText_password);
        passwordFieldView.setTypeface(Typeface.DEFAULT);
        passwordFieldView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_UNKNOWN)) {

                    hideKeyboard(view);
                    // The toggles are read when the event fires. They are assigned a few lines
                    // below, still inside onCreate, so they are set before any editor action can
                    // arrive.
                    loginAccount(usernameFieldView.getText().toString(), passwordFieldView.getText().toString()
                            , iShareFBToggleButton.isChecked(), isUseFBProfileToggleButton.isChecked());

                    return true;
                }
                return false;
            }
        });

        iShareFBToggleButton = (SettingToggleCell) findViewById(R.id.toggle_share_to_fb);
        isUseFBProfileToggleButton = (SettingToggleCell) findViewById(R.id.toggle_use_fb_image);

        loginButton = (TextView) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginAccount(usernameFieldView.getText().toString(), passwordFieldView.getText().toString()
                        , iShareFBToggleButton.isChecked(), isUseFBProfileToggleButton.isChecked());
            }
        });

        forgotPasswordView = (TextView)findViewById(R.id.linkTV_forgotpassword);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectFacebookMapExistActivity.this, ForgotPwActivity.class));
            }
        });

        if (!TextUtils.isEmpty(extraUsername)) {
            usernameFieldView.setText(extraUsername);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a one-button alert: empty
     * username, then empty password, then a password length outside 6 to 20 characters. For
     * example "abc12" (5 characters) gets the format message, while a 20-character password
     * passes. Only when all checks pass is the Facebook-connected login sent, with the share and
     * avatar flags passed through unchanged.
     */
    private void loginAccount(String username, String password, boolean fbPublishReview, boolean useFbAvatar) {
        if (TextUtils.isEmpty(username)) {
            PopupHelper.showPopup(ConnectFacebookMapExistActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000,
                    getString(R.string.msg_login_user_name_not_input), 0, null, R.string.button_ok, null, 0);
            return;
        }
        else if (TextUtils.isEmpty(password)) {
            PopupHelper.showPopup(ConnectFacebookMapExistActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000,
                    getString(R.string.msg_login_password_not_input), 0, null, R.string.button_ok, null, 0);
            return;
        }

        if (password.length() < 6 || password.length() > 20) {
            PopupHelper.showPopup(ConnectFacebookMapExistActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000,
                    getString(R.string.msg_register_password_incorrect_format), 0, null, R.string.button_ok, null, 0);
            return;
        }
        // The API result comes back through this local callback, not through the activity's own
        // ORAPITaskCallback methods, which are left empty.
        final ORAPITaskCallback facebookConnectApiCallback = new ORAPITaskCallback() {
            @Override
            public void onPostExecuteCallback(String result) {
                Log.i(TAG, "ConnectFacebook: API Callback" + result);
                AccountResponse alr =
                        AccountManager.getLoginResultFromJSONString(result, AccountManager.LoginChannel.FACEBOOK);

                if (alr != null) {
                    // On status "1" the Facebook login is tracked and its account info copied
                    // through AccountManager. A success popup then opens with code 0, which
                    // onActivityResult answers by returning to SettingsActivity.
                    if (alr.successStatus.equals("1")) {
                        AccountManager.trackGAfb(ConnectFacebookMapExistActivity.this);
                        AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.FACEBOOK);

                        PopupHelper.showPopup(ConnectFacebookMapExistActivity.this, AlertPopupActivity.AlertType.OneBtn, 0, null,
                                R.string.account_facebook_account_signed_in_successfully, null, R.string.popup_ok
                                , null, 0);
                    } else {
                        Resources res = getResources();
                        // Any other status is turned into the name of a string resource,
                        // "api_error_" plus the error id, so error id 12 looks up api_error_12. If
                        // no such resource exists, getIdentifier returns 0 and no message is
                        // shown.
                        int identifer = res.getIdentifier("api_error_" + alr.errorId,
                                "string", getPackageName());
                        if (identifer != 0) {
                            PopupHelper.showPopup(ConnectFacebookMapExistActivity.this, AlertPopupActivity.AlertType.OneBtn, 1005,
                                    null, identifer, null, 0, null, 0);
                        }
                    }
                }
            }

            @Override
            public void onResultFail(Object obj) {
                // A failed request is only logged; no popup appears and the form stays as it was.
                Log.i(TAG, "ConnectFacebook: API Callback Fail");
            }
        };
        AccountManager.fbConnectedUserLogin(ConnectFacebookMapExistActivity.this, username, password, fbPublishReview,useFbAvatar, facebookConnectApiCallback);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng page tracking runs only for the "cn" region, and the page name passed to
        // onPageStart matches the one passed to onPageEnd in onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("ConnectFacebookMapExistActivity");
            MobclickAgent.onResume(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("ConnectFacebookMapExistActivity");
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
        // Every close goes through here, including the early finish in onCreate, so the back
        // transition is always applied after finishing.
        super.finish();
        overrideAsBackAnimation();
    }

    @Override
    public void onPostExecuteCallback(String json) {

    }

    @Override
    public void onResultFail(Object obj) {

    }


    @Override
    protected void languageChanged() {
        restartActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1005 (the API error popup) and 1 leave the screen open. Code 0, from the success
        // popup, uses CLEAR_TOP to go back to SettingsActivity, removing anything above it if it
        // is already in the stack, and closes this screen. Any other code goes to the superclass.
        if (requestCode == 1005) {

        }
        else if (requestCode == 1) {

        }
        else if (requestCode == 0) {
            Intent i = new Intent(this, SettingsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismiss() {

    }
}
