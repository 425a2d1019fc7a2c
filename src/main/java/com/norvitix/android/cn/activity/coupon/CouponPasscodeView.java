/*
 * Holds a passcode field and a confirm button. A click either prompts for a pin or passes the code
 * on, and hiding the view closes the soft keyboard.
 */
package com.norvitix.android.cn.activity.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

/**
 * Passcode entry row. Confirmation reaches a hosting CouponRedeemQRCodeActivity or
 * CouponRedeemActivity; with any other host a non-empty code is ignored.
 */
public class CouponPasscodeView extends LinearLayout {
	private EditText passcode;
	private TextView btn;
	
	public CouponPasscodeView(Context context) {
		super(context);
		init();
	}

	public CouponPasscodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public CouponPasscodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.coupon_passcode_cell, this);
		
		passcode = (EditText)findViewById(R.id.coupon_passcode);
		btn = (TextView)findViewById(R.id.coupon_passcode_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				btnClicked();
			}
		});
		btn.setClickable(true);
	}

	/**
	 * Empty input shows a one-button alert asking for the pin; the host context must be an
	 * Activity for the popup cast.
	 */
	private void btnClicked() {
		String code = passcode.getText().toString();
		if (StringUtil.isStringNullOrNoLength(code)) {
			PopupHelper.showPopup((Activity)getContext(), 
				AlertPopupActivity.AlertType.OneBtn, 
				1034, 
				null, 
				R.string.coupon_redemption_enter_pin, 
				null, 
				R.string.common_ok, 
				null, 
				0);
		} else {
			Context c = getContext();
			if (c instanceof CouponRedeemQRCodeActivity) {
				((CouponRedeemQRCodeActivity)c).passcodeConfirmed(code);
			} else if (c instanceof CouponRedeemActivity) {
				((CouponRedeemActivity)c).passcodeConfirmed(code);
			}
		}
	}
	
	/**
	 * Hiding the row also dismisses the keyboard through the passcode field's window token, so a
	 * hidden field doesn't leave it open.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passcode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
		}
	}
	
}
