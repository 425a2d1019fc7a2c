/*
 * Shows a share sheet that sends a text or share object to the clipboard, Facebook, Twitter,
 * Weibo, WhatsApp, WeChat chat or Moments, email, SMS, or the system chooser. onCreate reads the
 * share data from intent extras, copies SNS keys into the library's static Config, creates the
 * three SNS services with this activity as their callback, and hides cells by coupon type and
 * region. Facebook always goes through login. logginStatus then stores the SNS code in
 * pendingSNSCode and posts onSNSLogined on the handler. Twitter and Weibo open the edit popup
 * directly when already logged in. The edited text comes back under request 6001 and is posted,
 * and postStatus shows a result alert under request 1000, whose return closes this activity.
 */
package com.norvitix.android.cn.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.gt.snssharinglibrary.Config;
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
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.UpdateInfo;
import com.norvitix.android.cn.model.coupon.CouponDetail;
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

import java.util.HashMap;
import java.util.List;

public class SharePopupActivity extends AndroidProjectFrameworkActivity implements SNSServiceCallback {
	protected final String TAG = "SharePopupActivity";
	private LinearLayout shareGrid;
	private TextView title;
	PopupShareCell wechat;
	PopupShareCell wechatMomment;
	PopupShareCell info;
	PopupShareCell fb;
	PopupShareCell twitter;
	PopupShareCell weibo;
	PopupShareCell whatsapp;
	PopupShareCell email;
	PopupShareCell sms;
	PopupShareCell more;
	/**
	 * WeChat client handle, registered with the app id in onCreate before any chat or Moments
	 * share sends a request through it.
	 */
	private IWXAPI wechatAPI;

	private SNSService facebookServiceImpl;
	private SNSService twitterServiceImpl;
	private SNSService weiboServiceImpl;
	
	/**
	 * Filled from intent extras in onCreate. Each stays null when the intent has no extras or
	 * lacks that key.
	 */
	private String shareText = null;
	/**
	 * An empty poiId switches several channels to the non-POI wording, which puts an extra leading
	 * line before shareText.
	 */
	private String poiId = null;
	private String couponId = null;
	private String couponType = null;
	private String shareSource = null;
	private ShareContentObject shareObject = null;
	/**
	 * Created while the activity is being built, so it is bound to that thread's looper. The SNS
	 * logins and the posted onSNSLogined runnable use it.
	 */
	private android.os.Handler handler = new android.os.Handler();
	/**
	 * SNS code of the login that just succeeded: 0 for Facebook, 1 for Twitter, 2 for Weibo,
	 * matching the cases in postStatus and onActivityResult. 0 is also the reset value, so
	 * onSNSLogined with nothing pending takes the Facebook path.
	 */
	int pendingSNSCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2130903179);

		this.wechatAPI = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APPID);
		this.wechatAPI.registerApp(Constants.WECHAT_APPID);
		
		// These static library fields are process-wide. They are written before any service below
		// is constructed.
		com.gt.snssharinglibrary.Config.TWITTER_CONSUMER_KEY = com.norvitix.android.cn.Constants.TWITTER_CONSUMER_KEY;
		com.gt.snssharinglibrary.Config.TWITTER_CONSUMER_SECRET = com.norvitix.android.cn.Constants.TWITTER_CONSUMER_SECRET;
		com.gt.snssharinglibrary.Config.TWITTER_DIALOG_CLOSE_BTN_RESOURCES_ID = com.norvitix.android.cn.Constants.TWITTER_DIALOG_CLOSE_BTN_RESOURCES_ID;
		
		com.gt.snssharinglibrary.Config.WEIBO_CONSUMER_KEY = com.norvitix.android.cn.Constants.WEIBO_CONSUMER_KEY;
		com.gt.snssharinglibrary.Config.WEIBO_CONSUMER_SECRET = com.norvitix.android.cn.Constants.WEIBO_CONSUMER_SECRET;
		com.gt.snssharinglibrary.Config.WEIBO_REDIRECT_URL 
				= com.norvitix.android.cn.Constants.WEIBO_REDIRECT_URL;
		
		// Facebook is the only service obtained through getInstance, and the only one given
		// onCreate, with the saved state that onSaveInstanceState writes the session into.
		facebookServiceImpl = FacebookService30Impl.getInstance();
		facebookServiceImpl.registerSNSServiceCallback(this);
		facebookServiceImpl.onCreate(this, savedInstanceState);
		
		twitterServiceImpl = new ORTwitterShareService(this);
		twitterServiceImpl.registerSNSServiceCallback(this);
		
		weiboServiceImpl = new WeiboServiceImpl(this);
		weiboServiceImpl.registerSNSServiceCallback(this);

		this.shareGrid = (LinearLayout) findViewById(R.id.share_grid);
		findViewById(R.id.cancel_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.text);
		info = (PopupShareCell)findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@SuppressLint({ "NewApi", "ServiceCast" })
			@Override
			public void onClick(View v) {
				// Before Honeycomb only the android.text ClipboardManager exists. Later releases
				// take a ClipData holding the same text.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(shareText);
				}
				else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("text label",shareText);
					clipboard.setPrimaryClip(clip);
				}
				// Request code 1000 makes onActivityResult finish this screen once the
				// confirmation alert returns. The message depends on whether a POI is being
				// shared.
				PopupHelper.showPopup(com.norvitix.android.cn.popup.SharePopupActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null, (StringUtil.isStringEmpty(poiId))?2131165636:2131165635, null, 2131165404, null, 0);
			}
		});
		fb = (PopupShareCell)findViewById(R.id.fb);

		fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fbShare();
			}
		});
		twitter = (PopupShareCell)findViewById(R.id.twitter);
		twitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				twitterShare();
			}
		});
		weibo = (PopupShareCell)findViewById(R.id.weibo);
		weibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weiboShare();
			}
		});
		whatsapp = (PopupShareCell)findViewById(R.id.whatsapp);
		whatsapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whatsappShare();
			}
		});
		wechat = (PopupShareCell)findViewById(R.id.wechat);

		wechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wechatShare();
			}
		});
		wechatMomment = (PopupShareCell)findViewById(R.id.wechat_momment);

		wechatMomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wechatMommentShare(v);
			}
		});
		email = (PopupShareCell)findViewById(R.id.email);
		email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				// An empty recipient array leaves the "to" field blank for the user to fill.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
				// Without a POI, a fixed lead-in line is put before shareText in the body. With a
				// POI, shareText is sent as is under a different subject.
				if (StringUtil.isStringEmpty(poiId)) {
					String subject = getResources().getString(2131165656);
					String context = String.format("%s\n%s", getResources().getString(2131165657), shareText);
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, context);
				}
				else {
					String subject = getResources().getString(2131165630);
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, shareText);
				}
				// The popup closes right after handing off to the mail app.
				startActivity(intent);
				finish();
			}
		});
		sms = (PopupShareCell)findViewById(R.id.sms);
		sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On devices without telephony the click does nothing and the sheet stays open.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					if (StringUtil.isStringEmpty(poiId)) {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.putExtra("sms_body", String.format("%s\n%s", getResources().getString(2131165658),shareText));
						startActivity(sendIntent);
						finish();
					}
					else {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.putExtra("sms_body", shareText);
						startActivity(sendIntent);
						finish();
					}
				}
			}
		});
		more = (PopupShareCell)findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreShare(v);
			}
		});
		// Extras come from the screen that opened the sheet. Missing keys leave the matching
		// fields null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shareText = bundle.getString("share_text");
			shareObject = (ShareContentObject)bundle.getParcelable("share_detail");
			poiId = bundle.getString("share_poi_id");
			couponId = bundle.getString("share_coupon_id");
			couponType = bundle.getString("share_coupon_type");
			shareSource = bundle.getString("share_source");
		}
		Log.d(TAG, "shareText:" + shareText + ",poiId:" + poiId + ",couponId:" + couponId + ((null != shareObject)?("\r\nshareObject:" + shareObject.toString()) : ""));
		// Only non-POI shares change the title and clipboard label. Of these, the three coupon
		// types listed also hide clipboard, email and SMS, while other coupon types keep all
		// cells.
		if (StringUtil.isStringEmpty(poiId) == true) {
			title.setText(getResources().getString(2131165615));
			info.setText(2131165618);
			if(!StringUtil.isStringEmpty(couponType))
			{
				CouponDetail.CouponType cpType = CouponDetail.getCouponType(couponType);	
				switch (cpType) {
					case CouponTypeFreeMobileApp:
					case VoucherCouponMobileApp:
					case VoucherCouponHardCopy:
					{	
						info.setVisibility(View.GONE);
						email.setVisibility(View.GONE);
						sms.setVisibility(View.GONE);
						break;
					}
				}	
			}			
		}
		// Weibo is hidden for each listed region code. Every other region keeps it.
		if(Constants.REGION.equals("sg") || Constants.REGION.equals("th") 
			|| Constants.REGION.equals("id") || Constants.REGION.equals("ph")
			|| Constants.REGION.equals("my") || Constants.REGION.equals("in") 
			)
		{
			weibo.setVisibility(View.GONE);
		}
	}
	@Override
	public void onStart()
	{
		// Only the Facebook service receives onStart. onStop below reaches all three services.
		if (null != facebookServiceImpl) {
        facebookServiceImpl.onStart(); 
        }
			super.onStart();
		}
	
	@Override
	public void onStop() {
		if (null != facebookServiceImpl) {
			facebookServiceImpl.onStop();
		}
		if (null != twitterServiceImpl) {
			twitterServiceImpl.onStop();
		}
		if (null != weiboServiceImpl) {
			weiboServiceImpl.onStop();
		}
		super.onStop();
	}
	@Override
    protected void onDestroy() {
    	// Callbacks are unregistered after super so that no service calls back into this screen
    	// once it is gone.
    	super.onDestroy();
        if (null != facebookServiceImpl) {
            facebookServiceImpl.unregisterSNSServiceCallback(this);
        }
        if (null != twitterServiceImpl) {
            twitterServiceImpl.unregisterSNSServiceCallback(this);
        }
        if (null != weiboServiceImpl) {
            weiboServiceImpl.unregisterSNSServiceCallback(this);
        }
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the active Facebook session in the state bundle, which the service's onCreate
        // receives when the activity is recreated.
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

	protected void fbShare() {
		// The shared flag is raised before each hand-off to an SNS login or post, here, in
		// weiboShare, in onSNSLogined and in the Weibo post.
		SettingManager.isActivityIntentOn = true;
		// The result arrives in logginStatus with code 0, which leads to onSNSLogined posting
		// through the web dialog. The event is tracked whether or not login succeeds.
		facebookServiceImpl.login(this, handler, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);
		trackGAEvent("fb");
	}
	protected void twitterShare() {
		// When already logged in, this skips login and opens the edit popup with code 1. Otherwise
		// logginStatus reopens it after login, through the two-argument content builder.
		if (twitterServiceImpl.isLogged(this)) {
			editShareContent(1, 0, 0, (null == shareObject) ? "" : shareObject.getShareContentForSNSSharing(getBaseContext(), "twitter", false));
		}
		else {
			twitterServiceImpl.login(this, handler, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);
		}
		trackGAEvent("Twitter");
	}
	protected void weiboShare() {
		
		// Same flow as Twitter with code 2, except that the shared flag is raised only when a
		// login screen is about to open.
		if (weiboServiceImpl.isLogged(this)) {
			editShareContent(2, 0, 0, (null == shareObject) ? "" : shareObject.getShareContentForSNSSharing(getBaseContext(), "weibo", false));
		}
		else {
			SettingManager.isActivityIntentOn = true;
			weiboServiceImpl.login(this, handler, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);
		}
		trackGAEvent("Weibo");
	}
	protected void whatsappShare() {
		String text = this.shareText;
		// Uses the same non-POI lead-in as SMS and WeChat chat.
		if (StringUtil.isStringEmpty(poiId)) {
			text = String.format("%s\n%s", getResources().getString(2131165658), shareText);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Limiting the intent to the WhatsApp package means canResolveIntent is true only when
		// that app is installed.
		shareIntent.setPackage("com.whatsapp");
		if (canResolveIntent(shareIntent)) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(shareIntent, "Share with"));
		}
		else {
			UpdateInfo updateInfo = SettingManager.getInstance().updateInfo;
			updateInfo.setCurrentLanguage(SettingManager.getCurrentLanguage());
			// Request 1041: if the user presses button 1 in this alert, onActivityResult opens the
			// Play Store page for WhatsApp. The sheet itself stays open.
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.TwoBtn, 1041, null, 2131165937, null, 2131165405, null,
							2131165406);
		}
		trackGAEvent("WhatsApp");
	}
	protected void wechatShare() {
		if (wechatAPI.isWXAppInstalled()) {
			String content = this.shareText;
			if (StringUtil.isStringEmpty(poiId)) {
				content = String.format("%s\n%s", getResources().getString(2131165658), shareText);
			}
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = content;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction string is timestamped so each request is distinct, for example
			// "text12345" at 12345 ms.
			req.transaction = buildTransaction("text");
			req.message = msg;
			// WXSceneSession targets a chat. wechatMommentShare uses the timeline scene instead.
			req.scene = SendMessageToWX.Req.WXSceneSession;

			wechatAPI.sendReq(req);
		}
		else {
			UpdateInfo updateInfo = SettingManager.getInstance().updateInfo;
			updateInfo.setCurrentLanguage(SettingManager.getCurrentLanguage());
			// Request 1042 leads onActivityResult to offer the Play Store page for WeChat.
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.TwoBtn, 1042, null, 2131165938, null, 2131165405, null,
							2131165406);
		}
		trackGAEvent("WeChat");
	}
	private void wechatMommentShare(View v) {

		if (wechatAPI.isWXAppInstalled()) {
			try {
				// Moments gets the plain shareText, without the non-POI lead-in that wechatShare
				// adds.
				WXTextObject wxTextObject = new WXTextObject(shareText);
				WXMediaMessage wxMediaMessage = new WXMediaMessage(wxTextObject);
				wxMediaMessage.description = shareText;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "text" + String.valueOf(System.currentTimeMillis());
				req.message = wxMediaMessage;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wechatAPI.sendReq(req);
			} catch (Exception ex) {
				ex.getStackTrace();
			}
		}
		else {
			UpdateInfo updateInfo = SettingManager.getInstance().updateInfo;
			updateInfo.setCurrentLanguage(SettingManager.getCurrentLanguage());
			PopupHelper.showPopup(this, AlertPopupActivity.AlertType.TwoBtn, 1042, null, 2131165938, null, 2131165405, null,
							2131165406);
		}
		trackGAEvent("WeChatMoment");
	}
	protected void moreShare(View v) {
		try {
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			String subject = getResources().getString(2131165628);
			share.putExtra(Intent.EXTRA_SUBJECT, subject);
			share.putExtra(Intent.EXTRA_TEXT, shareText);
			// The chooser is launched with the new-task flag, and this popup finishes right after,
			// whether or not the launch threw.
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(Intent.createChooser(share, getTitle()));
		} catch (Exception ex) {
			ex.getStackTrace();
		}
		finish();
	}
	private boolean canResolveIntent(Intent intent) {
		// Returns true when at least one activity accepts the intent. Flags 0 applies no extra
		// filtering.
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so "text" at 12345 ms gives
		// "text12345". A null type gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void languageChanged() {
		
	}
	
	@Override
	public void finish()
	{
		// The Facebook service was obtained through getInstance, so its callback is dropped here
		// as well as in onDestroy.
		if (null != facebookServiceImpl) {
            facebookServiceImpl.unregisterSNSServiceCallback(this);
        }
		// The opener always gets RESULT_OK, whichever channel was used or if the user cancelled.
		setResult(RESULT_OK);
		Log.d(TAG, "finish");
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 1041 && resultCode == RESULT_OK) {
			// A missing button extra defaults to 1, which is treated the same as pressing button
			// 1.
			int btnID = data.getIntExtra("AlertPopupActivityBtnPressResult", 1);
			switch (btnID) {
			case 1:
				PageViewManager.handleOpenPlayStoreByPackageName(this, "com.whatsapp", false);
				break;
			default:
				break;
			}
		}

		if (requestCode == 1042 && resultCode == RESULT_OK) {
			int btnID = data.getIntExtra("AlertPopupActivityBtnPressResult", 1);
			switch (btnID) {
			case 1:
				PageViewManager.handleOpenPlayStoreByPackageName(this, "com.tencent.mm", false);
				break;
			default:
				break;
			}
		}
		// 6001 is the edit popup's reply. Empty edited text posts nothing, and an unknown or
		// missing snsCode (default -1) matches neither case.
		if(6001 == requestCode)
		{
			if(Activity.RESULT_OK == resultCode)
			{
				String text = data.getStringExtra("content");
				if (!StringUtil.isStringEmpty(text)) {
					SNSShareDetail snsObject = new SNSShareDetail(text);
					int snsCode = data.getIntExtra("snsCode", -1);
					switch (snsCode) {
						case 1: {
							twitterServiceImpl.post(this, snsObject);
						}
						break;
						case 2: {
							SettingManager.isActivityIntentOn = true;
							weiboServiceImpl.post(this, snsObject);
						}
						break;
					}
				}
			}
		}
		else {
			// Every request other than 6001, including 1041 and 1042, is forwarded to the Facebook
			// and Weibo services so they can finish their own login or post flows.
			if (null != facebookServiceImpl) {
				facebookServiceImpl.onActivityResult(this, requestCode, resultCode, data);
			}
			if (null != weiboServiceImpl) {
				weiboServiceImpl.onActivityResult(this, requestCode, resultCode, data);
			}
			// 1000 is the result-alert request code, so closing any success or failure alert ends
			// the share sheet.
			if (requestCode == 1000) {
				finish();
				return;
			}
		}
	}
	
	/** SNSServiceCallback */
    @Override
    public void logginStatus(int snsCode, boolean success,
            Object data) {
        Log.d(TAG, "snsCode:" + snsCode + ",isSuccessLogin:" + success + ",errorObject:"
                + data);
        // On failure nothing is shown and the sheet stays open. On success the code is stored
        // first, because onSNSLogined reads it when the posted runnable runs later.
        if (success) {
			setPendingShareContent(snsCode);
			handler.post(new Runnable() {
				@Override
				public void run() {
					onSNSLogined();
					// Resetting after onSNSLogined returns puts pendingSNSCode back to 0 for the
					// next login.
					resetPendingShareContent();
				}
			});
        }
   }
    private void setPendingShareContent(int snsCode) {
		pendingSNSCode = snsCode;
	}

	private void resetPendingShareContent() {
		pendingSNSCode = 0;
	}
	public void onSNSLogined() {
		// For Facebook the web dialog is chosen before posting. A null shareObject posts a null
		// detail.
		if (pendingSNSCode == 0) {
            Config.facebook30SharingType = Config.SHARING_TYPE.WEB_DIALOG;
            SNSShareDetail detail = null;
			if (this.shareObject != null) {
					// Coupon shares map coupon name, restaurant name with expiry date, coupon URL
					// and image into the detail. All other sources use the object's generic name,
					// caption, description, link and picture.
					if (shareObject.getShareFromType().equals(ShareContentObject.ShareFromType.ShareFromCouponDetail)) {
						Log.d(TAG, String.format("SNSShareDetail params: \n%s\n%s\n%s\n%s\n%s\n", shareObject.couponName, "www.foodguide.example", String.format("%s %s",shareObject.restaurantName,shareObject.expiryDate), shareObject.couponUrl, shareObject.image));						
						detail = new SNSShareDetail(shareObject.couponName, "www.foodguide.example", String.format("%s %s",shareObject.restaurantName,shareObject.expiryDate), shareObject.couponUrl, shareObject.image, null, null, null);
					}
					else {
						Log.d(TAG, String.format("SNSShareDetail params: \n%s\n%s\n%s\n%s\n%s\n", shareObject.name, shareObject.caption, shareObject.description, shareObject.link, shareObject.picture));					
						detail = new SNSShareDetail(shareObject.name, shareObject.caption,
							shareObject.description, shareObject.link, shareObject.picture,
							null, null, null);					
					}				
			}
            SettingManager.isActivityIntentOn = true;
			facebookServiceImpl.post(this, detail);

		}
		// Twitter and Weibo go through the edit popup rather than posting directly.
		if(pendingSNSCode == 1)
		{
			editShareContent(1, 0, 0, (null == shareObject) ? "" : shareObject.getShareContentForSNSSharing(getBaseContext(), "twitter"));
		}
		if(pendingSNSCode == 2)
		{
			editShareContent(2, 0, 0, (null == shareObject) ? "" : shareObject.getShareContentForSNSSharing(getBaseContext(), "weibo"));
		}
	}
	private void editShareContent(final int snsCode, final int currentSelectedRestaurantIndex, final int currentSelectedCouponIndex, final String initContent) {
		// Without a share object no popup opens. twitterShare and weiboShare still send the click
		// to analytics.
		if (null == shareObject) {
			return;
		}
		boolean fromRestaurant = shareObject.getShareFromType().equals(ShareContentObject.ShareFromType.ShareFromRestaurantDetail);
		// not from a restaurant and without a coupon link
		boolean hideContent = !fromRestaurant && StringUtil.isStringEmpty(shareObject.couponUrl);
		String initLink = shareObject.getShareContentLinkForSNSSharing();

		Intent intent = new Intent(this, EditShareContentPopupActivity.class);
		Bundle bundle = new Bundle();
		// snsCode 2 selects one title string and any other code the other one.
		final String title = getResources().getString((2 == snsCode) ? 2131165643 : 2131165642);
		bundle.putString("title", title);
		bundle.putString("desc", getResources().getString(hideContent ? 2131165640 : 2131165641));
		bundle.putString("content", initContent);
		bundle.putString("link", initLink);
		bundle.putInt("snsCode", snsCode);
		
		intent.putExtras(bundle);
		// The popup's result returns to onActivityResult under 6001 with the edited "content" and
		// the same snsCode.
		startActivityForResult(intent, 6001);
	}
    /**
     * The logout, profile, friends, feeds, like and publish-permission callbacks are required by
     * SNSServiceCallback, but this screen acts on none of them.
     */
    @Override
    public void loggoutStatus(int snsCode, boolean success,
            Object data) {

    }

    @Override
    public void getProfileStatus(int snsCode,
            boolean success, Object data) {

    }

    @Override
    public void postStatus(int snsCode, boolean success,
            Object data) 
	{
		Log.d(TAG, "snsCode:" + snsCode + ",isSuccessPost:" + success + ",errorObject:" + data);
		switch (snsCode) {
			case 0: {
				// A Facebook cancellation shows no alert, so the sheet stays open. Any other
				// outcome shows success or failure under request 1000.
				if (!(data instanceof FacebookOperationCanceledException)) {
					PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, null, (success) ? 2131165645 : 2131165648, null, 2131165404, null,
							0);
				}
			}
			break;

			case 1: {
					PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, null, (success) ? 2131165647 : 2131165650, null, 2131165404, null,
							0);
			}
			break;
			case 2: {
				// A Weibo error whose message parses as JSON with an error_code containing 20017
				// is shown as success. For example, {"error_code":20017} gives the code text
				// "20017". A parse failure is caught, and the reported result stands.
				if (data instanceof WeiboException) {
					WeiboException errorObject = (WeiboException)data;
					
					String errorMessage = errorObject.getMessage(); 
					Log.d(TAG, errorMessage);

					try {
						Gson gson = new Gson();
						JsonElement jsRaw = gson.fromJson(errorMessage, JsonElement.class);
						if(jsRaw != null)
						{
							JsonObject jsItem = jsRaw.getAsJsonObject();
							Log.d(TAG, jsItem.toString());		
							JsonElement errorCode = jsItem.get("error_code");
							Log.d(TAG, String.valueOf(errorCode));
							if(errorCode != null )
							{
								String code = errorCode.toString();
								Log.d(TAG, code);
								if (!StringUtil.isStringEmpty(code) && code.contains("20017")) {
									success = true;
								}
							}
						}
					} 
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, null, (success) ? 2131165646 : 2131165649, null, 2131165404, null,
						0);
			}
			break;
		}
	}

    @Override
    public void getFriendsStatus(boolean success,
            Object data, Object errorObject) {

    }

    @Override
    public void getFeedsStatus(boolean success,
            Object data, Object errorObject) {

    }

    @Override
    public void likeFeedStatus(boolean success,
            Object data, Object errorObject) {

    }

    @Override
    public void requestPublishPermissionStatus(
            boolean success, int snsCode) {

    }

	private void trackGAEvent(String eventType)
	{
		LogController.log(TAG +" >>> trackGAEvent");
		HashMap<String, String> dict =  new HashMap<String, String>();
		// With a coupon id, a coupon event is logged with the coupon id, coupon type and channel.
		// Otherwise a POI event is logged with the POI id, which may be null, the channel, and the
		// source only when one was passed in.
		if(!com.norvitix.android.cn.util.StringUtil.isStringEmpty(couponId))
		{
			dict.put("CpnID", couponId);
			dict.put("CpnTp", couponType);
			dict.put("share", eventType);
			GAManager.getInstance().trackEvent(this, "User Related", "user.share.coupon", dict);
			
		}
		else
		{
			dict.put("POIID", poiId);
			dict.put("share", eventType);
			if(!StringUtil.isStringEmpty(shareSource))
			{
				dict.put("sr", shareSource);
			}
			GAManager.getInstance().trackEvent(this, "User Related", "user.share.poi", dict);
		}
	}
}
