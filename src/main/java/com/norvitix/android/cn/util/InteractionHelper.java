/*
 * Links this app with a companion whose launches carry the source "com.norvitix.snap". It detects
 * those launches and seeds region and language preferences from their extras. It also keeps a
 * single-sign-on payload in an encrypted file at NorviTix/sos under the external storage root.
 * initSSO writes that file only when a token is stored and no usable file exists, using the cached
 * account JSON or else JSON built from a fetched user detail. storeSSO encrypts with the device's
 * ANDROID_ID through SimpleCrypto and checkSSOStatus decrypts the same way. The file path is
 * rebuilt identically in four methods, so changing it means changing all of them.
 */
package com.norvitix.android.cn.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UserDetail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionHelper {

	public static String KEY = "OPENRICEAPP";
	
	/**
	 * Returns true only when extras hold a "source" string exactly equal to "com.norvitix.snap";
	 * null extras or a missing or empty source give false.
	 */
	public static boolean isFromSnap(Bundle extras){
		if(extras != null){
			String source = extras.getString("source");
			if(!StringUtil.isStringEmpty(source)){
				if(source.equals("com.norvitix.snap")){					
					return true;
				}
			}
		}
		return false;
	}
	
	public static void initSSO(final Context mContext){
		String token = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserToken", AccountManager.LoginChannel.ORIGINAL);
		String json = AccountManager.getAccountInfoFromSharedPerference("AccountResponse", AccountManager.LoginChannel.ORIGINAL);
		// Being logged in is judged only by a non-empty stored token.
		boolean isLogin = !StringUtil.isStringEmpty(token);
		// Both checks must fail before anything is written, so an existing file, readable or not,
		// is left alone.
		if(isLogin && !checkSSOFile() && !checkSSOStatus(mContext)){
			// A cached account response is stored unchanged; otherwise user info is fetched and
			// the payload is assembled in the callback.
			if(!StringUtil.isStringEmpty(json)){
				storeSSO(json, mContext);
			}else{
				AccountManager.getUserInfo(mContext, false, new ORAPITaskCallback() {
					
					
					@Override
					public void onPostExecuteCallback(String jsonSTR) {
						try {
						// The fetched detail supplies id, country fields and SSO user id, while
						// token, name, grade, email and Facebook id come from stored preferences.
						UserDetail userDetail = AccountManager.getUserDetailFromJSONString(jsonSTR);
						String token = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserToken", AccountManager.LoginChannel.ORIGINAL);
						String name = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName", AccountManager.LoginChannel.ORIGINAL);
						String grade = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserGrade", AccountManager.LoginChannel.ORIGINAL);
						String email = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserEmail", AccountManager.LoginChannel.ORIGINAL);
						String facebookID = AccountManager.getAccountInfoFromSharedPerference("FacebookId", AccountManager.LoginChannel.ORIGINAL);
						// If parsing yields no detail, nothing is stored.
						if(userDetail != null){
							// The stored shape is Root -> Data[0] -> Auth[0] -> {User[0], Token},
							// with one element in each array.
							JSONObject jUSER = new JSONObject();
			    	    	jUSER.put("Email", email);
			    	    	jUSER.put("FacebookId", facebookID);
			    	    	jUSER.put("Grade", grade);
			    	    	jUSER.put("Id", userDetail.userId);
			    	    	jUSER.put("Name", name);
			    	    	jUSER.put("RegisterCountry", userDetail.registerCountry);
			    	    	jUSER.put("RegisterCountrySiteId", userDetail.registerCountrySiteId);
			    	    	// This is the literal string "NULL", not a JSON null.
			    	    	jUSER.put("SSOToken", "NULL");
			    	    	jUSER.put("SSOUserId", userDetail.ssoUserId);
			    	    	
			    	    	JSONArray jDataArrayUser= new JSONArray();
			    	    	jDataArrayUser.put(0, jUSER);
			    	    	
			    	    	JSONObject jAUTH= new JSONObject();
			    	    	jAUTH.put("User", jDataArrayUser);
			    	    	jAUTH.put("Token", token);
			    	    	
			    	    	JSONArray jDataArrayAuth= new JSONArray();
			    	    	jDataArrayAuth.put(0, jAUTH);
			    	    	
			    	    	JSONObject jDATA= new JSONObject();
			    	    	jDATA.put("Auth", jDataArrayAuth);
			    	    	
			    	    	JSONArray jDataArrayDATA= new JSONArray();
			    	    	jDataArrayDATA.put(0, jDATA);
			    	    	
			    	    	JSONObject jdatajsonObject = new JSONObject();
			    	    	jdatajsonObject.put("Data", jDataArrayDATA);

			    	    	JSONArray jDataARRAYJSON= new JSONArray();
			    	    	jDataARRAYJSON.put(0, jDATA);
			    	    	
			    	    	JSONObject jSONOBJECTjsonObject = new JSONObject();
			    	    	jSONOBJECTjsonObject.put("Data", jDataARRAYJSON);
			    	    	
			    	    	JSONObject jsonObject = new JSONObject();
			    	    	// The Data array wrapped here holds jDATA, giving
			    	    	// {"Root":{"Data":[{"Auth":[...]}]}}.
			    	    	jsonObject.put("Root", jSONOBJECTjsonObject);
			    	    	
			    	    	Log.v("JSON", "SSO user info built");
							storeSSO(jsonObject.toString(), mContext);
						}

						} catch (JSONException e) {
							// On a JSON error the stack trace is printed and no file is written.
							e.printStackTrace();
						}
					}

					@Override
					public void onResultFail(Object result) {
						
					}
				});
			}
		}
	}
	
	/**
	 * Writes preferences only when both region and language are empty, so an existing choice is
	 * never overwritten; defaults "0" and "1" are replaced by non-empty extras values.
	 */
	public static void notifiedFromSnap(Bundle extras){
		
		String preferenceReturn = SettingManager.getStringFromPreference("CurrentRegion");
		String preferenceLanguage = SettingManager.getStringFromPreference("CurrentLanguage");
		if(StringUtil.isStringEmpty(preferenceReturn) && StringUtil.isStringEmpty(preferenceLanguage)){
			String region = "0";
			String language = "1";
			if(extras !=  null){
				String returnString = extras.getString("region");
				String returnLanguage = extras.getString("language");
				if(!StringUtil.isStringEmpty(returnString) ){
					region = returnString;
				}
				
				if(!StringUtil.isStringEmpty(returnLanguage)){
					language = returnLanguage;
				}
			}
			SettingManager.setStringToPreference("CurrentRegion", region);
			SettingManager.setStringToPreference("CurrentLanguage", language);
			// Display names depend only on language: "2" gives English Hong Kong labels, any other
			// value gives traditional Chinese ones.
			SettingManager.setStringToPreference("CurrentRegionName", language.equals("2") ? "Hong Kong (English)" : "香港 (繁體)");
			SettingManager.setStringToPreference("CurrentRegionTitleName", language.equals("2") ? "Hong Kong" : "香港主頁");
			
		}
	}
	/**
	 * Any failure is printed and swallowed, so callers cannot tell whether the file was written.
	 */
	public static void storeSSO(String jsonString, Context mContext){
		try {
			final String KEY = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			String encryString = SimpleCrypto.encrypt(KEY, jsonString);
			createExternalStoragePrivateFile(encryString.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes only an existing file, and the result of delete is ignored.
	 */
	public static void removeSSO(){
		if(checkSSOFile()){
			String extr = Environment.getExternalStorageDirectory().toString();
			File myFile = new File(extr,"NorviTix");
			File file = new File(myFile, "sos");
			file.delete();
		}
	}
	public static boolean checkSSOFile(){
		String extr = Environment.getExternalStorageDirectory().toString();
		File myFile = new File(extr,"NorviTix");
		File file = new File(myFile, "sos");
		return file.exists();
	}
	/**
	 * True only when the file reads, decrypts with this device's ANDROID_ID and yields non-empty
	 * text; a decrypt exception or null bytes give false.
	 */
	public static boolean checkSSOStatus(Context mContext){
		byte[] by = getExternalStoragePrivateFile();
		if(by != null){
			try {
				final String KEY = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				String encryString = new String(by);
				String json = SimpleCrypto.decrypt(KEY, encryString);
				if(StringUtil.isStringNullOrNoLength(json)){
					return false;
				}else{
					return true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		}else{
			return false;
		}
	}
	 /**
	  * Creates the NorviTix directory with a single-level mkdir and the file when needed, then
	  * replaces the file's contents, since FileOutputStream truncates; errors are logged as
	  * warnings.
	  */
	 static void createExternalStoragePrivateFile(byte[] data) {
	    	String extr = Environment.getExternalStorageDirectory().toString();
	        File myFile = new File(extr,"NorviTix");
	    	
	        File file = new File(myFile, "sos");
	        
	        try {
	        	if(!myFile.exists()){
	        		myFile.mkdir();
	        	}
	        	
	        	if(!file.exists()){
	        		file.createNewFile();
	        	}
	            OutputStream os = new FileOutputStream(file);            
	            try {
	                os.write(data);
	            } finally {
	                os.close();
	            }
	        } catch (Exception e) {
	            Log.w("ExternalStorage", "Error writing " + file, e);
	        }
	    }
	 
	 /**
	  * A missing file has length 0, so the read fails inside the try and the zero-length array is
	  * returned instead of null.
	  */
	 static byte[] getExternalStoragePrivateFile() {
	    	String extr = Environment.getExternalStorageDirectory().toString();
	    	byte[] data = null;
	    	StringBuilder text = new StringBuilder();
	        File myFile = new File(extr,"NorviTix");
	    	
	        File file = new File(myFile, "sos");
	        
	        try {
				data = new byte[(int) file.length()];

				  DataInputStream dis = new DataInputStream(
				          new FileInputStream(file));
				  try {
				      dis.readFully(data);
				  } finally {
				      dis.close();
				  }
	        }catch (Exception e) {
				e.printStackTrace();
		    }
	        return data;
	    }

}
