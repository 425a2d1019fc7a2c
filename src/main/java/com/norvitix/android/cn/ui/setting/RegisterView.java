/*
 * A sign-up form built from setting cells. It fills the prefix and birth-year spinners from
 * AccountManager, shows terms text with its links rebuilt as CustomURLSpan, and shows social login
 * buttons according to Constants.REGION. The register button checks the fields in a fixed order
 * and shows a popup for the first failure. If all checks pass, it calls
 * AccountManager.registerWithUsernamePw with this view as the callback. onPostExecuteCallback
 * parses the reply and shows a success popup or a localized error popup, and onDismiss finishes
 * the hosting Activity. The view's context must be an Activity for the popups and onDismiss.
 */
package com.norvitix.android.cn.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.FormSelectionItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.CustomURLSpan;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.List;

public class RegisterView extends RelativeLayout implements ORAPITaskCallback, PopupWindow.OnDismissListener {
	
	private final String TAG = "RegisterView";
	/**
	 * Used to close the soft keyboard when the user touches the header scroll area.
	 */
	private InputMethodManager inputMethodManager;
	
	/**
	 * header
	 */
	private TextView loginSnsMessage;
	private ScrollView headerScrollView;
	/**
	 * content
	 */
	private SettingTextCell email;
	private SettingSpinnerCell prefix;
	private SettingTextCell username;
	private SettingTextCell fullname;
	private SettingTextCell pw;
	private SettingSpinnerCell yrOfBirth;
	private SettingToggleCell receiveMail;
	private SettingToggleCell receiveMailOfPartners;
	private TextView regBtn;
	private TextView tnc;
	private boolean isLoginByOr = true;
	/**
	 * footer
	 */
	private LinearLayout fbAndGoogleGrid;
	private LinearLayout qqAndWeiboGrid;
	private View fbBtn;
	private View googlePlusBtn;
	private View qqBtn;
	private View weiboBtn;
	public RegisterView(Context context) {
        super(context);
        init(context,null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }
    
    private void logCat(String log) {
    	LogController.log(this.TAG +" >>> "+ log);
    }

    private void init(Context context,AttributeSet attrs) {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.register_view, this);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        loginSnsMessage = (TextView)findViewById(R.id.register_view_login_sns_message);
        
        headerScrollView = (ScrollView)findViewById(R.id.header_scroll_view);
        email = (SettingTextCell)findViewById(R.id.register_view_email);
        prefix = (SettingSpinnerCell)findViewById(R.id.register_view_prefix);
        username = (SettingTextCell)findViewById(R.id.register_view_username);
        fullname = (SettingTextCell)findViewById(R.id.register_view_fullname);
        pw = (SettingTextCell)findViewById(R.id.register_view_pw);
        // Applies the cell's password font to the password field.
        pw.setPasswordFont();
        yrOfBirth = (SettingSpinnerCell)findViewById(R.id.register_view_yr_of_birth);
        receiveMail = (SettingToggleCell)findViewById(R.id.register_view_receive_mail);
        receiveMailOfPartners = (SettingToggleCell)findViewById(R.id.register_view_receive_mail_of_partners);
        regBtn = (TextView)findViewById(R.id.register_view_reg_btn);
        tnc = (TextView)findViewById(R.id.register_view_tnc);
        
        // Returning false lets the ScrollView still handle the touch and scroll; the keyboard is
        // hidden as a side effect.
        if (headerScrollView != null) {
			headerScrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
				}
			});
		}
        
        // setEntries also resets the shown text to the select_option prompt, so neither spinner
        // counts as chosen until the user picks a value.
        if (prefix != null) {
			List<FormSelectionItem> list = AccountManager.getPrefixList();
			prefix.setEntries(list);
		}
        
        if (yrOfBirth != null) {
			List<FormSelectionItem> list = AccountManager.getBirthYearList();
			yrOfBirth.setEntries(list);
		}
        
        if (regBtn != null) {
        	regBtn.setFocusable(false);
        	regBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick");
					onRegBtnClicked();
				}
			});
		}
        
        // Skipped in the layout editor preview, so the preview renders without calling
        // SettingManager.
        if (tnc != null && !isInEditMode()) {
        	tnc.setText(Html.fromHtml(SettingManager.getInstance().getTermsAndConditionsHtml(getContext())));
        	tnc.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        	tnc.setMovementMethod(LinkMovementMethod.getInstance());
        	
        	// After setMovementMethod the TextView normally holds its text as a Spannable, so this
        	// branch is the usual path.
        	CharSequence text = tnc.getText();
        	if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) tnc.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans removes every span from the copy, including bold or other HTML
                // styling, so only the rebuilt link spans remain.
                style.clearSpans();  // should clear old spans
                for (URLSpan url : urls) {
                   // Each URLSpan is replaced by a CustomURLSpan over the same start and end,
                   // keeping its URL.
                   CustomURLSpan span = new CustomURLSpan(context,url.getURL());
                   style.setSpan(span, sp.getSpanStart(url), sp.getSpanEnd(url) , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tnc.setText(style);
        	}
		}
        
        fbAndGoogleGrid = (LinearLayout)findViewById(R.id.register_view_fb_and_google_grid);
        qqAndWeiboGrid  = (LinearLayout)findViewById(R.id.register_view_qq_and_weibo_grid);
        
        // None of these three views is null-checked, so the layout must contain both grids and the
        // SNS message. In the "cn" region all social sign-in areas are hidden; elsewhere only the
        // Facebook and Google grid is shown.
        if (Constants.REGION.equals("cn")) {
        	fbAndGoogleGrid.setVisibility(View.GONE);
        	qqAndWeiboGrid.setVisibility(View.GONE);
        	loginSnsMessage.setVisibility(View.GONE);
        	
        	qqBtn = findViewById(R.id.register_view_qq);
        	if (qqBtn != null) {
				qqBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
        	
        	weiboBtn = findViewById(R.id.register_view_weibo);
        	if (weiboBtn != null) {
				weiboBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		} else {
			fbAndGoogleGrid.setVisibility(View.VISIBLE);
			qqAndWeiboGrid.setVisibility(View.GONE);
			fbBtn = findViewById(R.id.register_view_fbbtn);
			if(fbBtn!=null)
			{ 
				fbBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						isLoginByOr = false;
						Log.d(TAG, "fbMainGrid onClick");
						Context c = getContext();
						// Facebook login starts only when the host is a WelcomeActivity; in any
						// other host the tap only sets the flag and logs.
						if(c instanceof WelcomeActivity)
						{
							((WelcomeActivity) c).tryLoginFb();
						}
						
					}
				});
			 }
			
			googlePlusBtn = findViewById(R.id.register_view_google_plus_btn);
			if(googlePlusBtn!=null)
			{
				googlePlusBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Context context = getContext();
						// The Google+ login is handed to the hosting framework Activity with
						// request code 1002; other hosts ignore the tap.
						if(context instanceof AndroidProjectFrameworkActivity)
						{
							((AndroidProjectFrameworkActivity)context).loginByGooglePlus(1002);
						}
					}
				});
			}
			
			
		}
    }
    
    
    /**
     * The checks run in order, and only the first failure is reported. A username must be 2 to 18
     * characters and not made only of digits: "x" fails on length and "12345" fails as digits
     * only. A password must be 6 to 20 characters. A spinner passes only if getItem is non-null,
     * which needs a real pick.
     */
    private void onRegBtnClicked() {
    	int errId = 0;
    	logCat("prefix : " + prefix.getText() + " " + prefix.getItem());
    	logCat("yrOfBirth : " + yrOfBirth.getText() + " " + yrOfBirth.getItem());
    	if (StringUtil.isStringEmpty(email.getText())) {
			errId = R.string.register_email_alert_empty;
		} else if (!StringUtil.isValidEmail(email.getText())) {
			errId = R.string.register_email_alert_invalid;
		} else if (StringUtil.isStringEmpty(prefix.getText()) || prefix.getItem() == null) {
			errId = R.string.register_prefix_alert_empty;
		} else if (StringUtil.isStringEmpty(username.getText())) {
			errId = R.string.register_username_alert_empty;
		} else if (!(username.getText().length() >= 2 && username.getText().length() <= 18)||StringUtil.containNumberOnly(username.getText())) {
			errId = R.string.register_username_alert_invalid;
		} else if (StringUtil.isStringEmpty(fullname.getText())) {
			errId = R.string.register_fullname_alert_empty;
		} else if (StringUtil.isStringEmpty(pw.getText())) {
			errId = R.string.register_pw_alert_empty;
		} else if (!(pw.getText().length() >= 6 && pw.getText().length() <= 20)) {
			errId = R.string.register_pw_alert_invalid;
		} else if (StringUtil.isStringEmpty(yrOfBirth.getText()) || yrOfBirth.getItem() == null) {
			errId = R.string.register_yr_of_birth_alert_empty;
		}
    	
    	// errId stays 0 only when every check passed; otherwise it is used as the string resource
    	// for the popup message.
    	if (errId != 0) {
			PopupHelper.showPopup((Activity)getContext(), AlertPopupActivity.AlertType.OneBtn, 1000, null, errId,
				null, R.string.alert_ok, null, 0);
		} else {
			// In "hk" the region argument is empty and the two mail flags are sent as "1" or "0".
			// In other regions the region comes from the "CurrentRegion" preference and an
			// unchecked flag is sent as an empty string.
			if(Constants.REGION.equals("hk"))
			{
				AccountManager.registerWithUsernamePw(
						getContext(), 
						email.getText(), 
						prefix.getItem().selectionId, 
						username.getText(), 
						fullname.getText(), 
						pw.getText(), 
						"", 
						yrOfBirth.getItem().selectionId, 
						(receiveMail.isChecked() ? "1":"0"), 
						(receiveMailOfPartners.isChecked() ? "1":"0"), 
						this);
			}
			else
			{
				String regionID = SettingManager.getStringFromPreference("CurrentRegion");
				AccountManager.registerWithUsernamePw(
						getContext(), 
						email.getText(), 
						prefix.getItem().selectionId, 
						username.getText(), 
						fullname.getText(), 
						pw.getText(), 
						regionID, 
						yrOfBirth.getItem().selectionId, 
						(receiveMail.isChecked() ? "1":""), 
						(receiveMailOfPartners.isChecked() ? "1":""),
						this);
			}
		}

	}

	@Override
	public void onPostExecuteCallback(String result) {
		// If parsing yields null, no popup is shown.
		AccountResponse response = AccountManager.getRegisterResultFromJSONString(result);
		
		if(response!=null)
		{
			// A statusId of "200" counts as success; any other value takes the error branch.
			if(response.statusId.equals("200"))
			{
				/**
				 * SUCCESS
				 */
				PopupHelper.showPopup((Activity)getContext(), AlertPopupActivity.AlertType.OneBtn, 1001, null, R.string.success_register, null,R.string.alert_ok, null, 0);
			}
			else
			{
				/**
				 * ERROR
				 */
				Resources res = getContext().getResources();
				// The message resource is looked up by name, so errorId "105" would look for
				// api_error_105. The text is then passed to String.format with the errorId, so a
				// format placeholder in the resource receives the id.
				String errMsg = LanguageUtil.localizedString(res.getIdentifier("api_error_" + response.errorId, "string", getContext().getPackageName()), "");
				errMsg = String.format(errMsg, response.errorId);
				PopupHelper.showPopup((Activity)getContext(), AlertPopupActivity.AlertType.OneBtn, 1000, errMsg, 0, null, 0, null, 0);
			}
		}
	}

	@Override
	public void onResultFail(Object obj) {

	}

	/**
	 * Closes the hosting Activity when a popup window this view listens to is dismissed.
	 */
	@Override
	public void onDismiss() {
		((Activity)getContext()).finish();
	}

}
