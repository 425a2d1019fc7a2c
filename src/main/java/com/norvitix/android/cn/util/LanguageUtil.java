/*
 * Chooses between a traditional Chinese and an English variant of text or resources. The
 * build-wide Constants.REGION overrides the choice for several regions. Otherwise the
 * "CurrentLanguage" preference decides, with "2" meaning English and "1" Chinese. The preference
 * is read again on every call.
 */
package com.norvitix.android.cn.util;

import android.content.Context;
import android.content.res.Resources;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.manager.SettingManager;

public class LanguageUtil {
	
	/**
	 * For regions sg, th, id, tw, ph, my and in, non-empty Chinese text always wins whatever the
	 * preference. Elsewhere, "2" prefers English. Either way the other variant is the fallback;
	 * for example, langTc "" and langEn "Menu" returns "Menu".
	 */
	public static String localizedContent(String langTc, String langEn){
		
		String langId = SettingManager.getStringFromPreference("CurrentLanguage");
		if (Constants.REGION.equals("sg")) {
			
			// 新加坡都用中文
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
			
			return langEn;
		} else if (Constants.REGION.equals("th")) {

			// 泰国都用中文
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
			
			return langEn;

		}else if (Constants.REGION.equals("id")) {

			// 印度尼西亚都用中文
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
			return langEn;
		}else if(Constants.REGION.equals("tw")){
			
			// taiwan都用中文
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
			
			return langEn;
		}else if(Constants.REGION.equals("ph")){
			
			// 菲律宾都用中文
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
			
			return langEn;
		}else if(Constants.REGION.equals("my")){
			
			// 马来西亚都用中文
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
			
			return langEn;
			
		}else if(Constants.REGION.equals("in")){
			
			// 印度都用中文
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
			
			return langEn;
		}else if (langId.equals("2")) {
			if (langEn != null && langEn.length() > 0) {
				return langEn;
			}
			return langTc;
		}
		
		if (langTc != null && langTc.length() > 0) {
			return langTc;
		}
		return langEn;
	}
	
	/**
	 * There is no cross fallback: with language "2" and an empty langEn this returns "" even if
	 * langTc has text.
	 */
	public static String localizedContentDefaultEmpty(String langTc, String langEn){
		
		String langId = SettingManager.getStringFromPreference("CurrentLanguage");
		if (langId.equals("2")) {
			if (langEn != null && langEn.length() > 0) {
				return langEn;
			}
		} else {
			if (langTc != null && langTc.length() > 0) {
				return langTc;
			}
		}
		
		return "";
	}
	
	/**
	 * Only "2" selects the English id; any other value gives the Chinese one.
	 */
	public static int localizedResId(int tcResId, int enResId){
		String langId = SettingManager.getStringFromPreference("CurrentLanguage");
		if (langId.equals("2")) {
			return enResId;
			
		} else {
			return tcResId;
		}
	}
	
	/**
	 * isChinese and isEnglish are not complements: a value other than "1" or "2" makes both false.
	 */
	public static boolean isChinese(){
		String langId = SettingManager.getStringFromPreference("CurrentLanguage");
		if (langId.equals("1")) {
			return true;			
		} else {
			return false;
		}
	}
	
	public static boolean isEnglish(){
		String langId = SettingManager.getStringFromPreference("CurrentLanguage");
		if (langId.equals("2")) {
			return true;			
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the application context; a missing resource returns defaultValue.
	 */
	public static String localizedString(int resId,  String defaultValue){
		String res = defaultValue;
		
		try{
			res = NorvitixApp.getContext().getResources().getString(resId);
		}catch(Resources.NotFoundException e){
			
		}
		return res;
	}
	
	public static String localizedString(Context context, int resId,  String defaultValue){
		String res = defaultValue;
		
		try{
			res = context.getResources().getString(resId);
		}catch(Resources.NotFoundException e){
			
		}
		return res;
	}

	/**
	 * True once any non-empty region is stored, for example by InteractionHelper.notifiedFromSnap.
	 */
	public static boolean isUserSelectedRegion() {
		String userSelectRegionString = SettingManager
				.getStringFromPreference("CurrentRegion");
		if (StringUtil.isStringEmpty(userSelectRegionString)) {
			return false;
		}
		
		return true;
	}

}
