/*
 * Collects an existing account's username and password to link with a Facebook login, whose
 * username, id, token and email arrive as intent extras. Pressing Enter on the username field
 * moves focus to the password field, and Enter there hides the keyboard. The submit button runs
 * onSubmitClicked, which shows a warning under each empty field. A successful result delivered to
 * the activity's ORAPITaskCallback shows a popup with code 1000, which onActivityResult answers by
 * finishing.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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

public class ConnectFbWithORAccActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {


    /**
     * These default to empty strings. When the intent has extras, each is replaced by its matching
     * extra, and becomes null if that key is absent, since Bundle.getString returns null for a
     * missing key.
     */
    String fbUsername = "";
    String fbId = "";
    String fbAccessToken = "";
    String fbEmail = "";

    EditText username;
    TextView usernameWarn;
    EditText pw;
    TextView pwWarn;
    SettingToggleCell shareFb;
    SettingToggleCell useThumb;
    public TextView forgotPw;
    View fbBtn;
    TextView submitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_connectfb_with_or_account, null);

        Bundle b = getIntent().getExtras();
        if (b != null) {

            fbUsername = b.getString("username");
            fbId = b.getString("fbId");
            fbAccessToken = b.getString("accessToken");
            fbEmail = b.getString("email");
        }


        username = (EditText) findViewById(R.id.connect_account);
        // The two text fields are null-checked, and each key listener guards its access to the
        // other field, so a layout without one of them still opens.
        if (username != null) {
            username.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only a key-down of Enter or d-pad centre is consumed: it returns true so the
                    // key does not also reach the field, and focus jumps to the password field.
                    // Other keys and key-ups return false and keep their default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                v.clearFocus();
                                if (pw != null) {
                                    pw.requestFocus();
                                }
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            username.requestFocus();
        }
        usernameWarn = (TextView) findViewById(R.id.username_warning);

        pw = (EditText) findViewById(R.id.connect_pw);
        if (pw != null) {
            pw.setTypeface(Typeface.DEFAULT);
            pw.setTransformationMethod(new PasswordTransformationMethod());
            pw.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                // Enter on the password field hides the soft keyboard for both
                                // field windows and drops focus; it does not submit, which only
                                // the submit button triggers.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(pw.getWindowToken(), 0);
                                v.clearFocus();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        pwWarn = (TextView) findViewById(R.id.pw_warning);
        forgotPw = (TextView) findViewById(R.id.forgot_pw);
        if (forgotPw != null) {
            // Made non-focusable so it never pulls focus from the text fields; a click still opens
            // ForgotPwActivity.
            forgotPw.setFocusable(false);
            forgotPw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("ConnectFbWithORAccActivity", "onClick");
                    startActivity(new Intent(ConnectFbWithORAccActivity.this, ForgotPwActivity.class));
                }
            });
        }

        fbBtn = findViewById(R.id.connect_fb);
        submitBtn = (TextView) findViewById(R.id.submit_btn);
        if (submitBtn != null) {
            Log.d("ConnectFbWithORAccActivity", "submitBtn");
            submitBtn.setFocusable(false);
            submitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("ConnectFbWithORAccActivity", "onClick");
                    onSubmitClicked();
                }
            });
        }
        shareFb = (SettingToggleCell) findViewById(R.id.connect_fb_share_fb);
        useThumb = (SettingToggleCell) findViewById(R.id.connect_fb_use_thumb);

    }

    private void onSubmitClicked() {
        Log.d("ConnectFbWithORAccActivity", "onSubmitClicked");
        // Both warnings are hidden first, so a second press clears any warning left from the
        // previous one. Each empty field then shows its own warning, so both can appear together.
        // For example, an empty username with a filled password leaves only usernameWarn visible
        // before returning.
        if (username != null && pw != null) {
            boolean action = true;
            usernameWarn.setVisibility(View.GONE);
            pwWarn.setVisibility(View.GONE);
            if (username.getText().length() <= 0) {
                usernameWarn.setVisibility(View.VISIBLE);
                action = false;
                Log.d("ConnectFbWithORAccActivity", "usernameWarn");
            }
            if (pw.getText().length() <= 0) {
                pwWarn.setVisibility(View.VISIBLE);
                action = false;
                Log.d("ConnectFbWithORAccActivity", "pwWarn");
            }

            if (!action) {
                return;
            }
        }
    }

    @Override
    public void onPostExecuteCallback(String result) {
        AccountResponse alr =
                AccountManager.getLoginResultFromJSONString(result, AccountManager.LoginChannel.FACEBOOK);

        if (alr != null) {
            // Only status "1" gets a response: the Facebook account info is copied through
            // AccountManager and a success popup opens with code 1000. A null response or any
            // other status leaves the screen unchanged.
            if (alr.successStatus.equals("1")) {
                AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.FACEBOOK);

                PopupHelper.showPopup(ConnectFbWithORAccActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000
                        , null, R.string.account_facebook_account_signed_in_successfully, null, R.string.popup_ok, null, 0);
            }
        }
    }

    @Override
    public void onResultFail(Object result) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1005 and 1000 both close the screen; any other code goes to the superclass.
        if (requestCode == 1005) {
            finish();
        } else if (requestCode == 1000) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void finish() {
        super.finish();
        overrideAsBackAnimation();
    }

    @Override
    protected void languageChanged() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng tracking runs only for the "cn" region, with the same page name in onResume and
        // onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("ConnectFbWithORAccActivity");
            MobclickAgent.onResume(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("ConnectFbWithORAccActivity");
            MobclickAgent.onPause(this);
        }
    }
}
