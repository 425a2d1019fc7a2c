/*
 * Contact form whose name, email, question type and message are passed to
 * AccountManager.contactUsWithName. onCreate fills the question-type spinner and, when a user
 * token is stored, pre-fills the name and email from the stored account info. onSubmitClicked
 * checks the fields and either shows an alert or starts the request, keeping the task so onDestroy
 * can cancel it. The response arrives in onPostExecuteCallback, and its success popup leads
 * through onActivityResult to closing the screen.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.ApiResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.model.FormSelectionItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.setting.SettingSpinnerCell;
import com.norvitix.android.cn.ui.setting.SettingTextCell;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ContactUsActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback,
                                                                                  PopupWindow.OnDismissListener {

    SettingTextCell name;
    SettingTextCell email;
    SettingSpinnerCell   type;
    SettingTextCell content;
    TextView submitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_contact_us, null);

        name = (SettingTextCell) findViewById(R.id.name);
        email = (SettingTextCell) findViewById(R.id.email);
        type = (SettingSpinnerCell) findViewById(R.id.type);
        if (type != null) {
            // The entries come from AccountManager.getQuestionType, and the selectionId of the
            // chosen item is what gets submitted.
            List<FormSelectionItem> list = AccountManager.getQuestionType(this);
            type.setEntries(list);
        }

        content = (SettingTextCell) findViewById(R.id.content);
        submitBtn = (TextView) findViewById(R.id.submit_btn);
        if (submitBtn != null) {
            Log.d("ContactUsActivity", "submitBtn");
            submitBtn.setFocusable(false);
            submitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("ContactUsActivity", "onClick");
                    onSubmitClicked();
                }
            });
        }

        // auto fill in infos
        String auth = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserToken",
                AccountManager.LoginChannel.ORIGINAL);
        AccountManager.getAccountInfoFromSharedPerference("FacebookId",
                AccountManager.LoginChannel.ORIGINAL);

        // Pre-filling happens only when a non-empty token is stored. Each field is set only when
        // both the view and its stored value are non-null; otherwise the field is left as the
        // layout set it.
        if (!StringUtil.isStringEmpty(auth)) {
            String username = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName",
                    AccountManager.LoginChannel.ORIGINAL);
            String displayAs = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserEmail",
                    AccountManager.LoginChannel.ORIGINAL);

            if (name != null && username != null) {
                name.setText(username);
            }
            if (email != null && displayAs != null) {
                email.setText(displayAs);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("ContactUsActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("ContactUsActivity");
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Holds the task from the latest submit; each submit replaces it, and onDestroy cancels it.
     */
    private ORAPITask mContactUsWithNameTask = null ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mContactUsWithNameTask!=null) {
            // Only an ORAPIGetTask is released and cancelled; a task of any other ORAPITask type
            // is neither released nor cancelled here.
            if(mContactUsWithNameTask instanceof ORAPIGetTask) {
                ((ORAPIGetTask)mContactUsWithNameTask).releaseTaskData();
                mContactUsWithNameTask.cancel(true);
                mContactUsWithNameTask = null ;
            }
        }
        Log.i("ContactUsActivity","ContactUsActivityonDestroy---releaseTaskData");
    }
    private void onSubmitClicked() {
        int alertId = 0;
        // Checks run in order and the first failure picks the message: name, email present, email
        // format, question type, then content. For example, an empty name with an invalid email
        // reports only the missing name. A type counts as missing when its text is empty or no
        // item is selected, which also ensures getItem() is non-null before selectionId is read
        // below.
        if (StringUtil.isStringEmpty(name.getText())) {
            alertId = R.string.account_msg_contact_us_name_empty;
        } else if (StringUtil.isStringEmpty(email.getText())) {
            alertId = R.string.account_msg_contact_us_email_empty;
        } else if (!StringUtil.isValidEmail(email.getText())) {
            alertId = R.string.account_msg_email_is_invalid;
        } else if (StringUtil.isStringEmpty(type.getText()) || type.getItem() == null) {
            alertId = R.string.account_msg_contact_us_question_type_empty;
        } else if (StringUtil.isStringEmpty(content.getText())) {
            alertId = R.string.account_msg_contact_us_ask_inquiry_empty;
        }
        if (alertId != 0) {
            // Code 1028 matches no branch of onActivityResult, so it goes to the superclass and
            // the form stays open for correction.
            PopupHelper.showPopup(ContactUsActivity.this, AlertPopupActivity.AlertType.OneBtn, 1028, null
                    , alertId, null, R.string.button_ok, null, 0);
        } else {
           mContactUsWithNameTask = AccountManager.contactUsWithName(this, name.getText(), email.getText(), type.getItem().selectionId,
                    content.getText(), this);
        }
    }

    @Override
    public void onPostExecuteCallback(String result) {
        ApiResponse apiResult = AccountManager.getApiResultFromJSONString(result, true);

        // Any non-null parsed response counts as success here; its popup uses code 1000, which
        // onActivityResult answers by finishing.
        if (apiResult != null) {
            PopupHelper.showPopup(ContactUsActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
                    R.string.account_msg_contact_us_ok, null, R.string.button_ok, null, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005) {
            finish();
        } else if (requestCode == 1000) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onResultFail(Object obj) {

    }

    @Override
    public void finish() {
        super.finish();
        overrideAsBackAnimation();
    }

    /**
     * Back goes through finish so the overridden back animation replaces the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void languageChanged() {

    }

    /**
     * Dismissing the popup window this activity listens to also closes the screen.
     */
    @Override
    public void onDismiss() {
        finish();
    }
}
