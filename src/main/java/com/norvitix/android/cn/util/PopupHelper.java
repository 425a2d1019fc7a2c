/*
 * Launches alert, language and loading UI. Alerts go to AlertPopupActivity through
 * startActivityForResult, configured by bundle keys for texts or resource ids, alert type and a
 * compulsory flag. The caller's onActivityResult then receives the request code. The enum-driven
 * showPopup also records its request code in PromptMsgHelper, while tryShowPopup hands the type to
 * PromptMsgHelper without starting an activity here.
 */
package com.norvitix.android.cn.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.city.CitySelection;
import com.norvitix.android.cn.item.ORProgressDialog;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.popup.AlertPopupActivity.AlertType;
import com.norvitix.android.cn.popup.LanguagePopupActivity;

public class PopupHelper {

	/**
	 * Each constant's number matches the request code showPopup uses for it, though showPopup
	 * writes those numbers directly rather than reading numVal.
	 */
	public enum PopupType {
		NoInternet(1017),
		Timeout(1018),
		NoToken(1032),
		SystemMaintain(1033),
		LocationChange(10086);
		
		private int numVal;
		
		PopupType(int num) {
			this.numVal = num;
		}
	}
	
	/**
	 * The context argument is not used; PromptMsgHelper.promptMsg decides what happens.
	 */
	public static void tryShowPopup(Activity context, PopupType pType) {
		PromptMsgHelper.promptMsg(pType);
	}

	public static void showPopup(Activity context, PopupType pType) {

		Intent intent = new Intent(context, AlertPopupActivity.class);
		Bundle data = new Bundle();
		// "popupType" carries the ordinal (0 for NoInternet up to 4 for LocationChange), not
		// numVal, so reordering the constants changes what the receiver gets.
		data.putInt("popupType", pType.ordinal());
		int requestCode = 0;
		
		switch (pType) {
		// NoInternet and NoToken send identical texts and differ only in request code.
		case NoInternet:
			data.putInt("titleResId", R.string.connection_problem);
			data.putInt("contentResId", R.string.Msg_No_Internet_Connection);
			data.putInt("okResId", R.string.ok);
			requestCode = 1017;
			break;
					
		// Timeout sets only a title, while SystemMaintain sets only content.
		case Timeout:
			data.putInt("titleResId", R.string.Msg_Time_Out);
			data.putInt("okResId", R.string.ok);
			requestCode = 1018;
			break;
		
		case NoToken:
			data.putInt("titleResId", R.string.connection_problem);
			data.putInt("contentResId", R.string.Msg_No_Internet_Connection);
			data.putInt("okResId", R.string.ok);
			requestCode = 1032;
			break;
			
		case SystemMaintain:
			data.putInt("contentResId", R.string.Msg_System_Maintain);
			data.putInt("okResId", R.string.ok);
			requestCode = 1033;
			break;
			
		case LocationChange:
			// The stored GPSRegionName is substituted into location_change_message with
			// String.format, and the popup uses alert type 2 with both OK and Cancel buttons.
			String originalString = context.getResources().getString(R.string.location_change_message);
					
			String sRegionName = SettingManager
					.getStringFromPreference("GPSRegionName");		
			String sMsg = String.format(originalString, sRegionName);		
			
			data.putString("content", sMsg);
			data.putInt("okResId", R.string.ok);
			data.putInt("intAlertType", 2);
			data.putInt("cancelResId", R.string.cancel);
			requestCode = 10086;
			break;
		}
		intent.putExtras(data);
		// Recorded before launching, so PromptMsgHelper holds the request code of the popup being
		// shown.
		PromptMsgHelper.setRequestCode(requestCode);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * OK falls back to R.string.ok only when the OK string is empty and okResId is 0; title and
	 * cancel values are passed through as given, null or 0 included, and the alert type is omitted
	 * when null.
	 */
	public static void showPopup(Activity context, AlertType alertType, int requestCode, String explainTitleString,
			int explainTitleResId, String okString, int okResId, String cancelString, int cancelResId){

		if(StringUtil.isStringEmpty(okString) && okResId == 0){
			okResId = R.string.ok;
		}
		Intent intent = new Intent(context, AlertPopupActivity.class);
		Bundle data = new Bundle();
		data.putString("title", explainTitleString);
		data.putString("ok", okString);
		data.putString("cancel", cancelString);

		data.putInt("titleResId",explainTitleResId);
		data.putInt("okResId", okResId);
		data.putInt("cancelResId",cancelResId);
		if(alertType != null){
			data.putInt("intAlertType", alertType.getNumericType());
		}
		intent.putExtras(data);
		context.startActivityForResult(intent, requestCode);
    }

	/**
	 * Builds the same bundle as the three-label showPopup, plus "compulsory" set to true.
	 */
	public static void showConpulsoryPopup(Activity context, AlertType alertType, int requestCode, String explainTitleString,
			int explainTitleResId, String okString, int okResId, String cancelString, int cancelResId){
		if(StringUtil.isStringEmpty(okString) && okResId == 0){
			okResId = R.string.ok;
		}
		Intent intent = new Intent(context, AlertPopupActivity.class);
		Bundle data = new Bundle();
		data.putString("title", explainTitleString);
		data.putString("ok", okString);
		data.putString("cancel", cancelString);

		data.putInt("titleResId",explainTitleResId);
		data.putInt("okResId", okResId);
		data.putInt("cancelResId",cancelResId);
		data.putBoolean("compulsory", true);
		
		if(alertType != null){
			data.putInt("intAlertType", alertType.getNumericType());
		}
		intent.putExtras(data);
		context.startActivityForResult(intent, requestCode);
		
	}
	/**
	 * Also carries a content string and resource id; a null context makes the call do nothing.
	 */
	public static void showPopup(Activity context, AlertType alertType, int requestCode, String explainTitleString,
			int explainTitleResId, String explainContentString, int explainContentResId, String okString, 
			int okResId, String cancelString, int cancelResId){
		
		if(context != null){
			
			if(StringUtil.isStringEmpty(okString) && okResId == 0){
				okResId = R.string.ok;
			}
			Intent intent = new Intent(context, AlertPopupActivity.class);
			Bundle data = new Bundle();
			data.putString("title", explainTitleString);
			data.putString("content", explainContentString);
			data.putString("ok", okString);
			data.putString("cancel", cancelString);

			data.putInt("titleResId",explainTitleResId);
			data.putInt("contentResId", explainContentResId);
			data.putInt("okResId", okResId);
			data.putInt("cancelResId",cancelResId);
			if(alertType != null){
				data.putInt("intAlertType", alertType.getNumericType());
			}
			intent.putExtras(data);
			context.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * show language popup
	 * @param context current activity
	 * @param from where to show the language popup
	 */
	public static void showLanguagePopup(Activity context, int from){
		
		// Region "cn" opens CitySelection instead of the language popup; both paths use request
		// code 1008 and the same source key, so one result branch can handle either.
		if(Constants.REGION.equals("cn")) {
			Intent intent = new Intent(context, CitySelection.class);
			intent.putExtra("language_popup_page_enter_source_key", from);
			context.startActivityForResult(intent, 1008);
		}else {
			Intent intent = new Intent(context, LanguagePopupActivity.class);
			intent.putExtra("language_popup_page_enter_source_key", from);
			context.startActivityForResult(intent, 1008);
		}
		
	}
	
	/**
	 * Neither Back nor an outside touch cancels the dialog, and it is returned unshown, so the
	 * caller must show and dismiss it.
	 */
	public static ProgressDialog getLoadingDialog(Context c){
    	ProgressDialog pd = new ORProgressDialog(c);
    	pd.setMessage(c.getString(R.string.Msg_Loading));
    	pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
    	return pd;
    }
	
}
