/*
 * Checks phone number prefixes only; no full format validation is done.
 */
package com.norvitix.android.cn.util;

public class PhoneNumberUtil {
	
	/**
	 * 判断手机格式是否正确
	 */
	public static boolean isMobileNO(String mobiles){ 
		
		if(StringUtil.isStringEmpty(mobiles))
			return false;
		
		if(!mobiles.substring(0, 1).equals("1"))
			return false;
		
		return true;
	} 
	
	/**
	 * True for strings of at least three characters that start with "400" or "800".
	 */
	public static boolean isSeviceNum(String phone){
		if(!StringUtil.isStringEmpty(phone) && phone.length() >= 3){
			String sub = phone.substring(0, 3);			
			if(sub.equals("400") || sub.equals("800"))
				return true;
			
		}
		return false;
	}
}
