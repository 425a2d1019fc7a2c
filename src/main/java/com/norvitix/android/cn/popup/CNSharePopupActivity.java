/*
 * Presents a grid of share channels for one restaurant or coupon and sends the text or details
 * passed in through the launching intent's extras to the channel the user taps. Clipboard, email,
 * SMS, WhatsApp, WeChat, QQ and the system chooser are handled directly with intents or SDK calls.
 * Facebook, Twitter and Weibo go through SNSService objects that report back through the
 * SNSServiceCallback methods. For Twitter and Weibo, a successful login leads to an edit screen,
 * and the edited text comes back in onActivityResult, where the post is made. Result popups opened
 * with request code 1000 close this activity once they are dismissed.
 */
package com.norvitix.android.cn.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.Config.SHARING_TYPE;
import com.gt.snssharinglibrary.pojo.SNSShareDetail;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.gt.snssharinglibrary.service.impl.WeiboServiceImpl;
import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.ShareContentObject.ShareFromType;
import com.norvitix.android.cn.model.UpdateInfo;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity.AlertType;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.share.ORTwitterShareService;
import com.norvitix.gson.Gson;
import com.norvitix.gson.JsonElement;
import com.norvitix.gson.JsonObject;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the callback of all three SNS services in onCreate, so login and post results for
 * Facebook, Twitter and Weibo all arrive in logginStatus and postStatus below.
 */
public class CNSharePopupActivity extends AndroidProjectFrameworkActivity implements SNSServiceCallback {

    /**
     * Log tag used by every Log.d call in this class.
     */
    protected final String TAG = "CNSharePopupActivity";

    /**
     * Share buttons bound in onCreate; info, email and sms are hidden for some coupon types.
     */
    PopupShareCell info;
    PopupShareCell email;
    PopupShareCell more;
    PopupShareCell weibo;
    PopupShareCell twitter;
    PopupShareCell whatsapp;
    PopupShareCell wechat;
    PopupShareCell sms;
    PopupShareCell fb;
    PopupShareCell qqFriends;
    PopupShareCell qqSpace;
    PopupShareCell wechatMomment;

    /**
     * QQ client, used by both QQ share methods and fed every activity result in onActivityResult.
     */
    private Tencent shareTencent;

    /**
     * Listener handed to every QQ share call; all three callbacks are empty, so QQ results cause
     * no action here.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {}
        @Override
        public void onComplete(Object response) {}
        @Override
        public void onError(UiError e) {}

    }

    /**
     * Text shared by most channels, read from the "share_text" extra and, for coupon shares,
     * rewritten in onCreate to add extra message text.
     */
    private String shareText = null;
    private TextView title;

    private String poiId = null;
    private String couponId = null;
    private String couponType = null;
    private String shareSource = null;

    /**
     * Parcelable share details from the "share_detail" extra; the SNS and QQ paths read it, and
     * editShareContent does nothing when it is null.
     */
    private ShareContentObject shareObject = null;

    /**
     * SNS services created in onCreate; the lifecycle methods forward to them only after a null
     * check.
     */
    private SNSService weiboServiceImpl;
    private SNSService twitterServiceImpl;
    private SNSService facebookServiceImpl;

    private LinearLayout shareGrid;

    private IWXAPI wechatAPI;
    /**
     * Created when the field is initialised, so posted runnables run on the thread that built the
     * activity; logginStatus uses it to defer the pending share.
     */
    private Handler handler = new Handler();

    /**
     * Sets up the SNS SDKs, binds every share button, then reads the extras and adjusts the title,
     * text and visible buttons to the kind of share.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class's two-argument onCreate is given the layout that holds all the views
        // found below.
        super.onCreate(savedInstanceState, R.layout.activity_share_popup);

        // The QQ client is built here with a fixed app id.
        shareTencent = Tencent.createInstance("222222", getApplicationContext());

        // 微信
        wechatAPI = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APPID);
        wechatAPI.registerApp(Constants.WECHAT_APPID);

        // twitter
        Config.TWITTER_CONSUMER_KEY = Constants.TWITTER_CONSUMER_KEY;
        Config.TWITTER_CONSUMER_SECRET = Constants.TWITTER_CONSUMER_SECRET;
        Config.TWITTER_DIALOG_CLOSE_BTN_RESOURCES_ID = Constants.TWITTER_DIALOG_CLOSE_BTN_RESOURCES_ID;

        // weibo
        Config.WEIBO_CONSUMER_KEY = Constants.WEIBO_CONSUMER_KEY;
        Config.WEIBO_CONSUMER_SECRET = Constants.WEIBO_CONSUMER_SECRET;
        Config.WEIBO_REDIRECT_URL = Constants.WEIBO_REDIRECT_URL;

        // facebook
        facebookServiceImpl = FacebookService30Impl.getInstance();
        facebookServiceImpl.registerSNSServiceCallback(this);
        // Receives savedInstanceState, which pairs with the Facebook session saved in
        // onSaveInstanceState.
        facebookServiceImpl.onCreate(this, savedInstanceState);

        twitterServiceImpl = new ORTwitterShareService(this);
        twitterServiceImpl.registerSNSServiceCallback(this);

        weiboServiceImpl = new WeiboServiceImpl(this);
        weiboServiceImpl.registerSNSServiceCallback(this);


        shareGrid = (LinearLayout) findViewById(R.id.shareGrid);

        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);

        info = (PopupShareCell) findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @SuppressLint({ "NewApi", "ServiceCast" })
            @Override
            public void onClick(View v) {

                // copy to clipboard btn
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // 2.x
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    // Below Honeycomb only the older text ClipboardManager exists; from 3.0 a
                    // ClipData is set as the primary clip instead.
                    clipboard.setText(shareText);
                } else {
                    // 3.0+
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text label", shareText);
                    clipboard.setPrimaryClip(clip);
                }
                // Request code 1000 makes onActivityResult finish this activity when the popup
                // returns. With an empty poiId (coupon share) the popup uses the coupon-code
                // label; otherwise it uses the copied label.
                PopupHelper.showPopup(CNSharePopupActivity.this, AlertType.OneBtn, 1000, null, StringUtil.isStringEmpty(poiId) ? R.string.PromoCode_Coupon_Code_Label:R.string.RestaurantDetail_Share_Copied_Label,  null, R.string.Common_OKBtnLabel, null, 0);
            }
        });

        fb = (PopupShareCell) findViewById(R.id.fb);
        fb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fbShare();
            }
        });
        twitter = (PopupShareCell) findViewById(R.id.twitter);
        twitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterShare();
            }
        });

        weibo = (PopupShareCell) findViewById(R.id.weibo);
        weibo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                weiboShare();
            }
        });

        qqFriends = (PopupShareCell) findViewById(R.id.qqFriends);
        qqFriends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qqFriendsShare();
            }
        });

        qqSpace = (PopupShareCell) findViewById(R.id.qqSpace);
        qqSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qqSpaceShare();
            }
        });

        whatsapp = (PopupShareCell) findViewById(R.id.whatsapp);
        whatsapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsappShare();
            }
        });

        wechat = (PopupShareCell) findViewById(R.id.wechat);
        wechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatShare();
            }
        });

        wechatMomment = (PopupShareCell) findViewById(R.id.wechat_moment);
        wechatMomment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                wechatMommentShare(v);

            }
        });

        email = (PopupShareCell) findViewById(R.id.email);
        email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // email btn
                Intent intentEmail = new Intent(android.content.Intent.ACTION_SEND);
                // The recipient list is empty, so the mail app opens with no address filled in.
                intentEmail.setType("plain/text");
                intentEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { });

                // A share with a poiId and no couponType mails the restaurant title and the leading
                // message label. A coupon share goes out with the coupon title and shareText unchanged.
                if (!StringUtil.isStringEmpty(poiId) && StringUtil.isStringEmpty(couponType)) {
                    String title = getResources().getString(R.string.RestaurantDetail_Share_Restaurant_Email_Title);
                    String content = String.format("%s\n%s", getResources().getString(R.string.RestaurantDetail_Share_Email_Message_Label), shareText);
                    intentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    intentEmail.putExtra(android.content.Intent.EXTRA_TEXT, content);

                } else {
                    String title = getResources().getString(R.string.Coupon_Detail_Share_Email_Title);
                    intentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    intentEmail.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                }

                startActivity(intentEmail);
                finish();
            }
        });

        sms = (PopupShareCell) findViewById(R.id.sms);
        sms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // sms btn
                boolean isTelephoneSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

                // On devices without telephony the tap does nothing.
                if (isTelephoneSupported) {
                    // Only when both poiId and couponType are empty is the message label added
                    // before shareText; any restaurant or coupon share sends shareText as it is.
                    if (StringUtil.isStringEmpty(poiId) && StringUtil.isStringEmpty(couponType)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("sms_body", String.format("%s\n%s", getResources().getString(R.string.RestaurantDetail_Share_Stoner_Message_Label), shareText));
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("sms_body", shareText);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        more = (PopupShareCell) findViewById(R.id.more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moreShare(v);
            }
        });

        // Every value read here stays null when the activity is started without extras.
        Bundle b = getIntent().getExtras();
        if (b != null) {

            // The extra keys are the contract with whoever starts this activity.
            shareText = b.getString("share_text");
            shareObject = b.getParcelable("share_detail");
            poiId = b.getString("share_poi_id");
            couponId = b.getString("share_coupon_id");
            couponType = b.getString("share_coupon_type");

            shareSource = b.getString("share_source");
        }

        Log.d(TAG, "shareText:" + shareText +
                ",poiId:" + poiId +
                ",couponId:" + couponId +
                (shareObject != null ? "\r\nshareObject:" + shareObject.toString():""));

        // An empty poiId means a coupon share: the title and copy button are switched to their
        // coupon wording.
        if (StringUtil.isStringEmpty(poiId)) {
            title.setText(getResources().getString(R.string.Coupon_Title));
            info.setText(R.string.RestaurantDetail_Share_Copy_Code_Label);

            if ( !StringUtil.isStringEmpty(couponType)) {
                String moreShare = getResources().getString(R.string.Coupon_Detail_Share_Email_And_Message_Additional_Message);
                String valueShare = getResources().getString(R.string.Coupon_Detail_Share_Email_And_Message_Message);

                StringBuffer buffer =  new StringBuffer();
                buffer.append(valueShare);
                buffer.append(shareText);

                int lastIndex = buffer.lastIndexOf("http://");

                if(lastIndex != -1){
                    buffer.insert(lastIndex, moreShare);
                    shareText = buffer.toString();
                }

                // For these three coupon types, the copy, email and SMS buttons are removed from
                // the grid.
                CouponDetail.CouponType type = CouponDetail.getCouponType(couponType);
                switch(type) {
                    case CouponTypeFreeMobileApp:
                    case VoucherCouponMobileApp:
                    case VoucherCouponHardCopy:
                        info.setVisibility(View.GONE);
                        email.setVisibility(View.GONE);
                        sms.setVisibility(View.GONE);
                        break;
                }
            }
        }

        // 以下地区隐藏新浪微博
        if (Constants.REGION.equals("sg") ||
            Constants.REGION.equals("th") ||
            Constants.REGION.equals("id") ||
            Constants.REGION.equals("ph") ||
            Constants.REGION.equals("my") ||
            Constants.REGION.equals("in")) {
            // The Weibo button is hidden for the region codes listed above.
            weibo.setVisibility(View.GONE);
        }
    }

    /**
     * Only the Facebook service has a start hook; it runs before the base class's onStart.
     */
    @Override
    public void onStart() {
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onStart();
        }
        super.onStart();

    }

    /**
     * All three services get onStop before the base class stops.
     */
    @Override
    public void onStop() {
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onStop();
        }
        if (twitterServiceImpl != null) {
            twitterServiceImpl.onStop();
        }
        if (weiboServiceImpl != null) {
            weiboServiceImpl.onStop();
        }
        super.onStop();
    }

    /**
     * Removes this activity from each service's callbacks; finish has already done this for
     * Facebook.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (facebookServiceImpl != null) {
            facebookServiceImpl.unregisterSNSServiceCallback(this);
        }
        if (twitterServiceImpl != null) {
            twitterServiceImpl.unregisterSNSServiceCallback(this);
        }
        if (weiboServiceImpl != null) {
            weiboServiceImpl.unregisterSNSServiceCallback(this);
        }
    }

    @Override
    protected void languageChanged() {
    }

    /**
     * Stores the static active Facebook session in the bundle that later reaches
     * facebookServiceImpl.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    /**
     * Always starts a Facebook login, even when one exists; the post itself happens in
     * onSNSLogined after logginStatus reports success.
     */
    protected void fbShare() {
        // This flag is raised before the Facebook login, before every Weibo login and post, and
        // before the Facebook post.
        SettingManager.isActivityIntentOn = true;
        facebookServiceImpl.login(CNSharePopupActivity.this, handler, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);

        trackGAEvent("fb");
    }

    /**
     * Code 1 marks Twitter throughout this class, in editShareContent, onActivityResult and
     * postStatus.
     */
    protected void twitterShare() {
        if (twitterServiceImpl.isLogged(CNSharePopupActivity.this)) {

            // Already logged in: the edit screen opens at once with the Twitter text built from
            // shareObject, or "" when there is none.
            editShareContent(1, 0, 0,
                    null == shareObject ? "" : shareObject.getShareContentForSNSSharing(
                            CNSharePopupActivity.this.getBaseContext(),
                            "twitter",
                            false));

        } else {
            // Not logged in: after a successful login, logginStatus stores code 1 and onSNSLogined
            // opens the same edit screen.
            twitterServiceImpl.login(CNSharePopupActivity.this, handler, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);
        }

        trackGAEvent("Twitter");
    }

    /**
     * Code 2 marks Weibo; the flow matches twitterShare, with a login success leading to the edit
     * screen through onSNSLogined.
     */
    protected void weiboShare() {
        if (weiboServiceImpl.isLogged(CNSharePopupActivity.this)) {

            // Coupon shares send the already rewritten shareText; other shares build Weibo text
            // from shareObject.
            if (!StringUtil.isStringEmpty(couponType)) {
                editShareContent(2, 0, 0, shareText);
            } else {
                editShareContent(2, 0, 0, null == shareObject ? "" : shareObject.getShareContentForSNSSharing(CNSharePopupActivity.this.getBaseContext(), "weibo", false));
            }

        } else {

            SettingManager.isActivityIntentOn = true;
            weiboServiceImpl.login(CNSharePopupActivity.this, handler, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);

        }

        trackGAEvent("Weibo");
    }

    /**
     * Sends a link share to a QQ friend with the text as title and the shareObject link as target
     * URL.
     */
    protected void qqFriendsShare() {
        // For non-coupon shares the QQ text is built from shareObject; the shareText field keeps
        // the text passed in for the other channels.
        String qqText = shareText;
        if (StringUtil.isStringEmpty(couponType)) {
            qqText = null == shareObject ? "" : shareObject.getShareContentForSNSSharing(CNSharePopupActivity.this.getBaseContext(), "qq", false);
        }

        // With no shareObject the link is null, so nothing is shared. For coupon shares qqText is
        // null only when shareText is null.
        String link = null == shareObject ? null : shareObject.getShareContentLinkForSNSSharing();
        if (qqText != null && link != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", qqText);
            params.putString("targetUrl", link);
            shareTencent.shareToQQ(CNSharePopupActivity.this, params, new BaseUiListener());
        }
    }

    /**
     * Same parameters as qqFriendsShare plus an empty image URL list, sent to the QQ space share
     * instead.
     */
    protected void qqSpaceShare() {
        String qqText = shareText;
        if (StringUtil.isStringEmpty(couponType)) {
            qqText = null == shareObject ? "" : shareObject.getShareContentForSNSSharing(CNSharePopupActivity.this.getBaseContext(), "qq", false);
        }

        String link = null == shareObject ? null : shareObject.getShareContentLinkForSNSSharing();
        if (qqText != null && link != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", qqText);
            params.putString("targetUrl", link);
            ArrayList<String> imageUrls = new ArrayList<String>();
            params.putStringArrayList("imageUrl", imageUrls);
            shareTencent.shareToQzone(CNSharePopupActivity.this, params, new BaseUiListener());
        }
    }

    /**
     * Shares to WhatsApp, or offers to open the app market when WhatsApp cannot receive the
     * intent.
     */
    protected void whatsappShare() {
        String shareContent = shareText;
        // Unlike SMS and WeChat, the check here is only on poiId, so every coupon share, with or
        // without a couponType, gets the leading label.
        if (StringUtil.isStringEmpty(poiId)) {
            shareContent = String.format("%s\n%s", getResources().getString(R.string.RestaurantDetail_Share_Stoner_Message_Label), shareText);
        }

        // whatsapp btn
        Intent wa = new Intent(android.content.Intent.ACTION_SEND);
        wa.setType("text/plain");

        String text = shareContent;

        // Pinning the package limits the intent to WhatsApp, and canResolveIntent then reports
        // whether it is installed.
        wa.setPackage("com.whatsapp");

        if (canResolveIntent(wa)) {
            wa.putExtra(Intent.EXTRA_TEXT, text);

            startActivity(Intent.createChooser(wa, "Share with"));

        } else {

            // Request code 1041 brings the popup's answer back to onActivityResult, where button 1
            // opens the market page for WhatsApp.
            UpdateInfo info = SettingManager.getInstance().updateInfo;
            info.setCurrentLanguage(SettingManager.getCurrentLanguage());
            PopupHelper.showPopup(this, AlertType.TwoBtn, 1041, null, R.string.Whatsapp_Message_Label, null, R.string.Common_GoToMarketBtnLabel, null, R.string.Common_CancelBtnLabel);
        }

        trackGAEvent("WhatsApp");
    }

    /**
     * Sends the text to a WeChat chat, or shows the market popup with request code 1042 when
     * WeChat is not installed.
     */
    protected void wechatShare() {
        if (wechatAPI.isWXAppInstalled()) {
            String shareContent = shareText;
            // The leading label is added only when both poiId and couponType are empty, the same
            // rule as SMS.
            if (StringUtil.isStringEmpty(poiId) && StringUtil.isStringEmpty(couponType)) {
                shareContent = String.format("%s\n%s", getResources().getString(R.string.RestaurantDetail_Share_Stoner_Message_Label), shareText);
            }

            // The same text is used as both the text object's content and the message description.
            WXTextObject textObj = new WXTextObject();
            textObj.text = shareContent;

            //用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = shareContent;

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            // WXSceneSession sends to a chat, whereas wechatMommentShare uses the timeline scene.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            //调用api接口发送数据到微信
            wechatAPI.sendReq(req);

        } else {
            UpdateInfo info = SettingManager.getInstance().updateInfo;
            info.setCurrentLanguage(SettingManager.getCurrentLanguage());
            PopupHelper.showPopup(this, AlertType.TwoBtn, 1042, null, R.string.Wechat_Message_Label, null, R.string.Common_GoToMarketBtnLabel, null, R.string.Common_CancelBtnLabel);
        }

        trackGAEvent("WeChat");
    }

    /**
     * 微信朋友圈
     */
    private void wechatMommentShare(View v) {
        // Posts the unmodified shareText to the WeChat timeline, with no leading label; a missing
        // WeChat leads to the same 1042 market popup.
        if (wechatAPI.isWXAppInstalled()) {
            try {
                WXTextObject wxTextObject = new WXTextObject(shareText);
                WXMediaMessage msg = new WXMediaMessage(wxTextObject);
                msg.description = shareText;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Same form as buildTransaction("text"): "text" followed by the current time in
                // milliseconds.
                req.transaction = "text" + String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wechatAPI.sendReq(req);

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {

            UpdateInfo info = SettingManager.getInstance().updateInfo;
            info.setCurrentLanguage(SettingManager.getCurrentLanguage());
            PopupHelper.showPopup(this, AlertType.TwoBtn, 1042, null, R.string.Wechat_Message_Label, null, R.string.Common_GoToMarketBtnLabel, null, R.string.Common_CancelBtnLabel);
        }

        trackGAEvent("WeChatMoment");
    }

    /**
     * Hands shareText, with the share title label as subject, to the system chooser, then closes
     * this activity in every case.
     */
    protected void moreShare(View v) {
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            String shareFriend = getResources().getString(R.string.RestaurantDetail_Share_Title_Label);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareFriend);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

            // NEW_TASK lets the chooser's target start in its own task, since this activity
            // finishes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getTitle()));

        } catch (Exception e) {
            e.getStackTrace();
        }

        finish();
    }

    /**
     * True when at least one activity can handle the intent; a null or empty list counts as none.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return !(resolveInfo == null || resolveInfo.isEmpty());
    }

    /**
     * Gives a per-request id: "text" yields "text" followed by the current millis, and a null type
     * yields the millis alone.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Drops the Facebook callback and sets RESULT_OK, so the caller gets OK however this popup
     * closes.
     */
    @Override
    public void finish() {
        if (facebookServiceImpl != null) {
            facebookServiceImpl.unregisterSNSServiceCallback(this);
        }
        setResult(Activity.RESULT_OK);
        Log.d(TAG, "finish");
        super.finish();
    }

    /**
     * Dispatches results by request code: market popups (1041, 1042), the edit screen (6001) and
     * result popups (1000); other codes go to the Facebook and Weibo services.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the QQ client first, whatever the request code.
        shareTencent.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
        case 1041:
            if (resultCode == Activity.RESULT_OK) {
                // A missing button extra counts as button 1, which opens the market.
                switch (data.getIntExtra("AlertPopupActivityBtnPressResult", 1)) {
                case 1:
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse("market://details?id=" + "com.whatsapp"));
                    startActivity(it);
                    break;

                default:
                    break;
                }
            }
            break;

        case 1042:
            if (resultCode == RESULT_OK) {
                switch(data.getIntExtra("AlertPopupActivityBtnPressResult", 1)) {
                case 1:
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse("market://details?id=" + "com.tencent.mm"));
                    startActivity(it);
                    break;
                }
            }
            break;

        // Results from the edit screen started in editShareContent. Empty or cancelled content
        // posts nothing.
        case 6001:
            if (RESULT_OK == resultCode) {
                String content = data.getStringExtra("content");
                if (!StringUtil.isStringEmpty(content)) {
                    SNSShareDetail detail = new SNSShareDetail(content);

                    // The snsCode sent to the edit screen comes back here and chooses the service:
                    // 2 posts to Weibo and 1 to Twitter.
                    int snsCode = data.getIntExtra("snsCode", -1);
                    switch(snsCode) {
                    case 2:
                    {
                        SettingManager.isActivityIntentOn = true;
                        weiboServiceImpl.post(CNSharePopupActivity.this, detail);
                        break;
                    }
                    case 1:
                    {
                        twitterServiceImpl.post(CNSharePopupActivity.this, detail);
                        break;
                    }

                    }
                }
            }
            // Returns early so the edit-screen result is not forwarded to the Facebook or Weibo
            // services.
            return;
        }

        // The 1041 and 1042 cases break and reach here, so they are forwarded as well.
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onActivityResult(this, requestCode, resultCode, data);
        }

        if (weiboServiceImpl != null) {
            weiboServiceImpl.onActivityResult(this, requestCode, resultCode, data);
        }

        // 1000 marks the result popups from the copy button and postStatus; dismissing one closes
        // this activity.
        if (requestCode == 1000) {
            finish();
            return;
        }
    }

    /**
     * Login callback from all three services; a failed login is ignored, with no popup.
     */
    @Override
    public void logginStatus(int snsCode, boolean isSuccessLogin, Object errorObject) {
        Log.d(TAG, "snsCode:" + snsCode + ",isSuccessLogin:" + isSuccessLogin + ",errorObject:" + errorObject);

        if (isSuccessLogin == false) {
            return ;
        }
        // The code is stored before the runnable is posted because onSNSLogined reads it from the
        // field rather than taking a parameter.
        setPendingShareContent(snsCode);

        // Deferred to the handler so the share starts after the login callback returns; the code
        // is reset to 0 afterwards.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                onSNSLogined();
                resetPendingShareContent();
            }
        });
    }

    /**
     * SNS code waiting to be shared after login. 0 is both the reset value and the Facebook code,
     * so onSNSLogined posts to Facebook whenever it runs with no code set.
     */
    int pendingSNSCode = 0;

    private void setPendingShareContent(int code) {
        pendingSNSCode = code;
    }

    private void resetPendingShareContent() {
        pendingSNSCode = 0;
    }

    /**
     * 分享回调 @see #logginStatus
     */
    public void onSNSLogined() {
        // Code 0 posts to Facebook through the web dialog; the detail stays null when there is no
        // shareObject.
        if (pendingSNSCode == 0) {
            Config.facebook30SharingType = SHARING_TYPE.WEB_DIALOG;
            SNSShareDetail detail = null;
            if (shareObject != null) {
                // For a coupon, the caption joins restaurant name and expiry date with one space,
                // for example "Cafe 2024-12-31" from "Cafe" and "2024-12-31", and the coupon URL
                // is used as the description.
                if (shareObject.getShareFromType().equals(ShareFromType.ShareFromCouponDetail)) {
                    String name = shareObject.couponName;
                    String link = "www.norvitix.com";
                    String caption = String.format("%s %s", shareObject.restaurantName, shareObject.expiryDate);
                    String description = shareObject.couponUrl;
                    String picture = shareObject.image;

                    Log.d(TAG, String.format("SNSShareDetail params: \n%s\n%s\n%s\n%s\n%s\n", shareObject.couponName, link, caption, description, picture));

                    // The coupon branch passes name, link, caption, description, picture in that
                    // order; the other branch passes name, caption, description, link, picture.
                    detail = new SNSShareDetail(name, link, caption, description, picture, null, null, null);
                } else {
                    String name = shareObject.name;
                    String caption = shareObject.caption;
                    String description = shareObject.description;
                    String link = shareObject.link;
                    String picture = shareObject.picture;

                    Log.d(TAG, String.format("SNSShareDetail params: \n%s\n%s\n%s\n%s\n%s\n", shareObject.name, shareObject.caption, shareObject.description, shareObject.link, shareObject.picture));

                    detail = new SNSShareDetail(name, caption, description, link, picture, null, null, null);
                }
            }

            SettingManager.isActivityIntentOn = true;
            facebookServiceImpl.post(CNSharePopupActivity.this, detail);
        }

        // Twitter and Weibo do not post here; they open the edit screen, and the post follows in
        // onActivityResult under 6001.
        if (pendingSNSCode == 1) {

            editShareContent(1, 0, 0, null == shareObject ? "" : shareObject.getShareContentForSNSSharing(CNSharePopupActivity.this.getBaseContext(), "twitter"));
        }

        if (pendingSNSCode == 2) {
            editShareContent(2, 0, 0, null == shareObject ? "" : shareObject.getShareContentForSNSSharing(CNSharePopupActivity.this.getBaseContext(), "weibo"));
        }
    }

    /**
     * EditShareContentPopupActivity
     */
    private void editShareContent(int snsCode, int poiId, int couponId, String shareText) {

        // Opens the edit screen for Twitter (1) or Weibo (2); it does nothing without shareObject,
        // and only snsCode and shareText are used from its parameters.
        if (null == shareObject) {
            return;
        }

        // isCouponStoner holds only for shares that are not from a restaurant and that carry a
        // non-empty couponUrl.
        boolean isRestStoner = shareObject.getShareFromType().equals(ShareFromType.ShareFromRestaurantDetail) == true;
        boolean isCouponStoner = isRestStoner != true && StringUtil.isStringEmpty(shareObject.couponUrl) != true;
        String link = this.shareObject.getShareContentLinkForSNSSharing();

        Intent intent = new Intent(CNSharePopupActivity.this, EditShareContentPopupActivity.class);

        // Any code other than 2 gets the Twitter title.
        Bundle b = new Bundle();
        b.putString("title", getResources().getString(2 == snsCode ?
                R.string.Weibo_Share_Popup_Edit_Title:R.string.Twitter_Share_Popup_Edit_Title));

        // Restaurant shares and coupons with a URL get the imported-description text; all others
        // get the Twitter edit tip.
        b.putString("desc", isRestStoner == true || isCouponStoner == true ?
                getResources().getString(R.string.Product_Stoner_Description_Imported_Weibo) :
                getResources().getString(R.string.Twitter_Share_Popup_Edit_Tip));

        b.putString("content", shareText);

        b.putString("link", link);
        b.putInt("snsCode", snsCode);

        intent.putExtras(b);

        // Request code 6001 sends the edited content and snsCode back to onActivityResult.
        startActivityForResult(intent, 6001);
    }


    @Override
    public void getProfileStatus(int snsCode, boolean isSuccessGetProfile, Object errorObject) {
    }

    @Override
    public void loggoutStatus(int snsCode, boolean isSuccessLogout, Object errorObject) {
    }

    /**
     * Shows the result of a post in a popup with request code 1000, so dismissing it finishes the
     * activity.
     */
    @Override
    public void postStatus(int snsCode, boolean isSuccessPost, Object errorObject) {
        Log.d(TAG, "snsCode:" + snsCode + ",isSuccessPost:" + isSuccessPost + ",errorObject:" + errorObject);
        switch (snsCode) {
            case 0: // Facebook
                // A cancelled Facebook post shows no popup, which leaves the share grid open.
                if (!(errorObject instanceof FacebookOperationCanceledException)) {
                    PopupHelper.showPopup(CNSharePopupActivity.this, AlertType.OneBtn,
                            1000, null,
                            isSuccessPost ? R.string.RestaurantDetail_Share_FB_Posted_Label
                                    : R.string.RestaurantDetail_Share_FB_Post_Failed_Label, null,
                            R.string.Common_OKBtnLabel, null, 0);
                }
                break;
            case 1: // Twitter
                // Twitter always shows a popup, success or failure.
                PopupHelper.showPopup(CNSharePopupActivity.this, AlertType.OneBtn,
                        1000, null,
                        isSuccessPost ? R.string.RestaurantDetail_Share_Twitter_Shared_Label
                                : R.string.RestaurantDetail_Share_Twitter_Share_Failed_Label, null, R.string.Common_OKBtnLabel, null, 0);
                break;
            case 2: // Weibo
            {
                // A Weibo error whose message is JSON with an error_code containing "20017" is
                // shown as a success.
                if (errorObject instanceof WeiboException) {
                    WeiboException weiboException = (WeiboException) errorObject;
                    String errorMessage = weiboException.getMessage();
                    Log.d(TAG, errorMessage);
                    try {
                        Gson gson = new Gson();
                        // For example, a message like {"error_code":20017} gives
                        // codeElement.toString() as "20017", so isSuccessPost becomes true. A
                        // message that is not JSON throws, is caught below, and the failure popup
                        // follows.
                        JsonElement json = gson.fromJson(errorMessage, JsonElement.class);
                        if (null != json) {
                            JsonObject jsonObject = json.getAsJsonObject();
                            // response info
                            Log.d(TAG, jsonObject.toString());
                            JsonElement codeElement = jsonObject.get("error_code");
                            Log.d(TAG, codeElement.toString());
                            if (codeElement != null) {
                                String errorCode = codeElement.toString();
                                Log.d(TAG, errorCode);
                                if (!StringUtil.isStringEmpty(errorCode) && errorCode.contains("20017")) {
                                    isSuccessPost = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every Weibo result, after any error_code override above.
                PopupHelper.showPopup(CNSharePopupActivity.this, AlertType.OneBtn,
                        1000, null,
                        isSuccessPost ? R.string.RestaurantDetail_Share_Weibo_Shared_Label : R.string.RestaurantDetail_Share_Weibo_Share_Failed_Label, null, R.string.Common_OKBtnLabel, null, 0);
            }
                break;
        }

    }

    @Override
    public void getFeedsStatus(boolean isSuccess, Object feedsObject, Object errorObject) {
    }

    @Override
    public void getFriendsStatus(boolean isSuccess, Object friendsObject, Object errorObject) {
    }

    @Override
    public void likeFeedStatus(boolean isSuccess, Object feedObject, Object errorObject) {
    }

    /**
     * Sends one analytics event per tapped channel; a non-empty couponId makes it a coupon event,
     * otherwise a POI event.
     */
    private void trackGAEvent(String shareChannel) {
        LogController.log("SharePopupActivity >>> trackGAEvent");
        HashMap<String, String> detailDict = new HashMap<String, String>();
        // The coupon event carries the coupon id and type; couponType may be null here.
        if (!com.norvitix.android.cn.util.StringUtil.isStringEmpty(couponId)) {
            detailDict.put("CpnID", couponId);
            detailDict.put("CpnTp", couponType);
            detailDict.put("share", shareChannel);
            GAManager.getInstance().trackEvent(this, "User Related", "user.share.coupon", detailDict);
        }else{
            detailDict.put("POIID", poiId);
            detailDict.put("share", shareChannel);
            // The source is added only when it is non-empty, while POIID is put even if poiId is
            // null.
            if(!StringUtil.isStringEmpty(shareSource)){
                detailDict.put("sr", shareSource);
            }
            GAManager.getInstance().trackEvent(this, "User Related", "user.share.poi", detailDict);
        }
    }

    @Override
    public void requestPublishPermissionStatus(boolean isSuccess, int errorCode) {
    }


    /**
     * Page tracking in this analytics library is started only in the "cn" region; onPause ends it
     * under the same check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("CNSharePopupActivity");
            MobclickAgent.onResume(this);
        }
    }

    /**
     * Mirrors onResume so each page start has a matching end in the same region.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("CNSharePopupActivity");
            MobclickAgent.onPause(this);
        }
    }
}
