/*
 * Shows a dialog-style popup whose title, message and button labels come from the launching
 * intent's extras, and reports which button closed it. onCreate wires up the three buttons and
 * reads the extras, then calls updatePopup, which applies a one-button, two-button or vertical
 * two-button layout; languageChanged runs it again. Every close path goes through
 * closeWithBtnPressed, which sets the activity result and finishes. For the NoInternet popup type,
 * a connectivity receiver is registered in onResume and unregistered in onPause, and it closes the
 * popup once the network reports connected.
 */
package com.norvitix.android.cn.popup;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.broadcast.ConnectivityBroadcastReceiver;
import com.norvitix.android.cn.item.NetworkConnectivityListener;
import com.norvitix.android.cn.item.callback.NetworkConnectivityCallback;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AlertPopupActivity extends AndroidProjectFrameworkActivity {
    TextView titleView;
    TextView contentView;
    TextView okBtn;
    TextView cancelBtn;
    View closeBtn;

    private String title;
    private String content;
    private String ok;
    private String cancel;
    /**
     * Resource ids for the same texts; 0 means none, and any value above 0 takes precedence over
     * the matching string in updateText.
     */
    private int titleResId;
    private int contentResId;
    private int okResId;
    private int cancelResId;
    /**
     * Raw type from the "intAlertType" extra, which defaults to 1 (OneBtn) when the key is absent.
     */
    private int intAlertType;
    private AlertType alertType = null;
    private PopupHelper.PopupType mPopupType = null;
    private LinearLayout btnGrid;
    private boolean compulsory = false;      // when true, user can only tap button to close this popup

    private ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver = null;

    /**
     * The numeric values 1 to 3 match the "intAlertType" extra that callers pass in.
     */
    public enum AlertType {
        OneBtn            (1),
        TwoBtn            (2),
        TwoBtnVertical    (3);

        private int type;

        AlertType(int typeId) {
            type = typeId;
        };

        public int getNumericType() {
            return type;
        }

        /**
         * Any number outside 1 to 3 yields null, which updatePopup treats as OneBtn.
         */
        public static AlertType fromInteger(int x)
        {
            switch(x)
            {
                case 1:
                    return OneBtn;
                case 2:
                    return TwoBtn;
                case 3:
                    return TwoBtnVertical;
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_alert_popup);

        titleView = (TextView)findViewById(R.id.alert_popup_title_text);
        contentView = (TextView)findViewById(R.id.alert_popup_content_text);
        btnGrid = (LinearLayout)findViewById(R.id.btn_layout);
        okBtn = (TextView)findViewById(R.id.text_ok);
        // Button ids passed to closeWithBtnPressed are 1 for ok, 2 for cancel and 0 for close;
        // only ids above 0 count as RESULT_OK.
        if (okBtn != null){
            okBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    closeWithBtnPressed(1);
                }
            });
        }

        cancelBtn = (TextView)findViewById(R.id.text_cancel);
        if (cancelBtn != null){
            cancelBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    closeWithBtnPressed(2);
                }
            });
        }

        closeBtn = findViewById(R.id.close_btn);
        if (closeBtn != null){
            closeBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    closeWithBtnPressed(0);
                }
            });
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
            content = b.getString("content");
            ok = b.getString("ok");
            cancel = b.getString("cancel");
            titleResId = b.getInt("titleResId", 0);
            contentResId = b.getInt("contentResId", 0);
            okResId = b.getInt("okResId", 0);
            cancelResId = b.getInt("cancelResId", 0);
            intAlertType = b.getInt("intAlertType", 1);
            compulsory = b.getBoolean("compulsory", false);
            alertType = AlertType.fromInteger(intAlertType);

            // Hiding here is only provisional: updatePopup runs afterwards and shows the title
            // again if titleResId is non-zero, so an empty title with a resource id still appears.
            if (StringUtil.isStringEmpty(title)) {
                titleView.setVisibility(View.GONE);
            }

            if (b.containsKey("popupType"))
            {
                // The extra holds an enum ordinal; an out-of-range index leaves mPopupType null,
                // so no connectivity receiver is set up.
                int popupTypeEnumIndex = b.getInt("popupType");
                if (popupTypeEnumIndex >= 0 && popupTypeEnumIndex < PopupHelper.PopupType.values().length)
                {
                    mPopupType = PopupHelper.PopupType.values()[popupTypeEnumIndex];
                }
            }
        }
        // Runs even when there are no extras; then the title, content and cancel button are hidden
        // and only the ok button shows, with a null label.
        updatePopup();
    }

    /**
     * Only the NoInternet popup listens for connectivity. A CONNECTED state goes through
     * onBackPressed, so a compulsory popup stays open even after the network returns.
     */
    private void initRecieveWifiConnectionEvent()
    {
        if(mPopupType != null && mPopupType == PopupHelper.PopupType.NoInternet)
        {
            // initial network connectivity

		    NetworkConnectivityCallback aNetworkConnectivityCallback = new NetworkConnectivityCallback()
		    {
			    @Override
			    public void networkConnectivityCallback(NetworkConnectivityListener.State networkState)
			    {
				    if(networkState == NetworkConnectivityListener.State.CONNECTED)
				    {
                        onBackPressed();
				    }
			    }
		    };

		    HashMap<NetworkConnectivityCallback, Integer> callbackHashMap = new HashMap<NetworkConnectivityCallback, Integer>();
            callbackHashMap.put(aNetworkConnectivityCallback, 999);
            // A new receiver is created on each resume, matching the unregister done in onPause.
            mConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver(true, callbackHashMap, null, null, null);
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityBroadcastReceiver, filter);
        }
    }

    private void stopRecieveWifiConnectionEvent()
    {
        if(mPopupType != null && mPopupType == PopupHelper.PopupType.NoInternet)
        {
            if(mConnectivityBroadcastReceiver != null){
                // Guarded by the same NoInternet check as registration, so it only unregisters a
                // receiver that onResume created.
                unregisterReceiver(mConnectivityBroadcastReceiver);
            }
        }
    }

    /**
     * Sets both the result code and the "AlertPopupActivityBtnPressResult" extra so callers can
     * tell ok (1) from cancel (2), since both map to RESULT_OK; close and back give 0 and
     * RESULT_CANCELED.
     */
    private void closeWithBtnPressed(int btnId) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("AlertPopupActivityBtnPressResult",btnId);
        if (btnId > 0){
            setResult(RESULT_OK,returnIntent);
        } else {
            setResult(RESULT_CANCELED,returnIntent);
        }
        // The same code and intent are also handed to PromptMsgHelper when its isOnActivityResult
        // flag is set, before finish ends the activity.
        if(PromptMsgHelper.isOnActivityResult()) {
            PromptMsgHelper.setActivityResult(btnId > 0 ? RESULT_OK : RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    private void updatePopup() {
        AlertType tmp = alertType;
        // A null alertType, which comes from an unknown intAlertType, falls back to the one-button
        // layout.
        if (tmp == null) tmp = AlertType.OneBtn;
        switch (tmp){
            case OneBtn:
                // The title and content are hidden only when both the string and the resource id
                // are missing; the ok button is never hidden.
                updateText(titleView, title, titleResId, StringUtil.isStringEmpty(title) && titleResId == 0);
                updateText(contentView, content, contentResId, StringUtil.isStringEmpty(content) && contentResId == 0);
                updateText(okBtn, ok, okResId);
                // Passing true hides the cancel button, which leaves a single button.
                updateText(cancelBtn, cancel, cancelResId, true);
                break;

            case TwoBtn:
                updateText(titleView, title, titleResId, StringUtil.isStringEmpty(title) && titleResId == 0);
                updateText(contentView, content, contentResId, StringUtil.isStringEmpty(content) && contentResId == 0);
                updateText(okBtn, ok, okResId);
                updateText(cancelBtn, cancel, cancelResId);
                break;

            case TwoBtnVertical:
                updateText(titleView, title, titleResId, StringUtil.isStringEmpty(title) && titleResId == 0);
                updateText(contentView, content, contentResId, StringUtil.isStringEmpty(content) && contentResId == 0);
                updateText(okBtn, ok, okResId);
                updateText(cancelBtn, cancel, cancelResId);
                if (btnGrid != null)
                    btnGrid.setOrientation(LinearLayout.VERTICAL);
                // getDimension returns pixels as a float, which is truncated here. The cancel
                // button then gets that gap on its left, right and bottom to space it within the
                // vertical stack.
                int dip10 = (int)getResources().getDimension(R.dimen.layout_gap_10);
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)cancelBtn.getLayoutParams();
                para.setMargins(dip10, 0, dip10, dip10);
                cancelBtn.setLayoutParams(para);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!compulsory){
            closeWithBtnPressed(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng page tracking runs only when Constants.REGION is "cn"; onPause makes the matching
        // onPageEnd and onPause calls.
        if (Constants.REGION.equals("cn")){
            MobclickAgent.onPageStart("AlertPopupActivity");
            MobclickAgent.onResume(this);
        }

        // The receiver is registered on resume and released on pause, so it is held only while the
        // popup is in the foreground.
        initRecieveWifiConnectionEvent();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.REGION.equals("cn")){
            MobclickAgent.onPageEnd("AlertPopupActivity");
            MobclickAgent.onPause(this);
        }

        stopRecieveWifiConnectionEvent();

    }

    private void updateText(TextView tv, String s, int resId) {
        updateText(tv, s, resId, false);
    }

    private void updateText(TextView tv, String s, int resId, boolean hiding) {
        // Returns before touching visibility when the view is missing from the layout.
        if (tv == null) return;
        tv.setVisibility(hiding?View.GONE:View.VISIBLE);
        if (hiding) return;
        // A resource id above 0 wins over the literal string; for example, ok "Yes" with a
        // non-zero okResId shows the resource text.
        if (resId > 0){
            tv.setText(resId);
        } else {
            tv.setText(s);
        }
    }

    @Override
    protected void languageChanged() {
        updatePopup();
    }
}
