/*
 * Handles user accounts against a remote API and keeps the resulting session in string
 * preferences. Each request method fills an ApiWrapper with parameters, signs it and starts an
 * async task, and the raw reply goes to the caller's ORAPITaskCallback. Separate static parsers
 * turn reply JSON into AccountResponse, UserDetail or ApiResponse objects, and several of them
 * also write the token, name, email, grade, Facebook id and raw reply through SettingManager.
 * Those writes use keys with a per-channel suffix, and copyAccInfoToOriginalPerferenceByChannel
 * later moves a channel's values onto the bare keys that logined() and every auth_token parameter
 * read. Form choice lists come from a local SQLite database and from a bundled
 * contact_us.properties file.
 */
package com.norvitix.android.cn.manager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.gt.snssharinglibrary.service.facebook.FacebookSessionStore;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.overview.OverviewInfoGridView;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.api.response.ApiResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.FormSelectionItem;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.sns.SNSConnectedUser;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PropertiesHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every method is static, and the only shared state is the preference
 * store reached through SettingManager, so the order of calls decides which channel's values are
 * current.
 */
public class AccountManager {
	
	/**
	 * Names the login route. Its only job here is to choose the key suffix that keeps each route's
	 * account values apart in preferences.
	 */
	public enum LoginChannel {
		ORIGINAL,
		FACEBOOK,
		GOOGLE_PLUS;
		
		/**
		 * Gives the suffix added to preference keys so each login channel keeps its own copy of
		 * the account values. ORIGINAL and null both map to the empty suffix, so ORIGINAL uses the
		 * bare keys that logined() and every auth_token read look at. For example, OR_USER_TOKEN
		 * with FACEBOOK becomes "NorviTixUserToken_facebook".
		 */
		public static String identity(LoginChannel loginChannel) {
			// equals is called on the constant so a null argument does not throw; null ends up at
			// the final return with the same empty suffix as ORIGINAL.
			if(ORIGINAL.equals(loginChannel)) {
				return "";
			} else if(FACEBOOK.equals(loginChannel)) {
				return "_facebook";
			} else if(GOOGLE_PLUS.equals(loginChannel)) {
				return "_google_plus";
			}
			return "";
		}
		
	}
	
	/**
	 * Reads only the bare ORIGINAL token key. A token saved under the Facebook suffix does not
	 * count until it has been copied across, and a logout or failed ORIGINAL login stores "",
	 * which makes this return false.
	 */
	public static boolean logined() {
		boolean result = false;
		String userToken = AccountManager.getAccountInfoFromSharedPerference(AccountManager.OR_USER_TOKEN, AccountManager.LoginChannel.ORIGINAL);
		if (!StringUtil.isStringEmpty(userToken)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Separate boolean preference, not derived from the token. In this class it is only ever set
	 * to true, by getLoginResultFromJSONString when a GooglePlus SNS entry comes back with a
	 * token.
	 */
	public static boolean isUserLoggedInByGooglePlus() {
		return SettingManager.getBooleanToPreference("or_user_logged_in_by_google_plus");
	}
	
	public static void updateUserLoggedInByGooglePlusStatus(boolean isLoggedIn) {
		SettingManager.setBooleanToPreference("or_user_logged_in_by_google_plus", isLoggedIn);
	}

	/**
	 * Sends the username/password token request as a GET and always shows the loading mask.
	 * Nothing here stores the token; the JSON parsers further down are what write account values
	 * to preferences.
	 */
	public static ORAPITask loginWithUsernamePw(Context aContext, String aUsername, String aPassword, boolean aReturnUserPreference, ORAPITaskCallback aDelegate) {
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		// The push registration id may not exist yet; "" keeps device_token present in the signed
		// parameter set instead of passing null.
		String token = NorviTixPushServiceManager.retrieveRegIdFromSharedPerference();
		if (token == null) {
			token = "";
		}
		
		apiWrapper.addParam("method", "or.auth.user.gettoken");
		apiWrapper.addParam("device_token", token, true);
		apiWrapper.addParam("device_type", android.os.Build.MODEL, true);
		apiWrapper.addParam("os_ver", android.os.Build.VERSION.RELEASE, true);
		// Language code is "hk" or "en" here, while contactUsWithName uses "ch" or "en" for the
		// same parameter name.
		apiWrapper.addParam("language" , LanguageUtil.localizedContent("hk", "en"));
		apiWrapper.addParam("mac_address", DeviceUtil.getAndroidID());
		
		apiWrapper.addParam("user_name", aUsername, true);
		apiWrapper.addParam("user_pwd", aPassword);
		
		// ret_user_prefs is only added when asked for; the login parsers read a UserPreferences
		// block only when the reply contains one.
		if(aReturnUserPreference) {
			apiWrapper.addParam("ret_user_prefs", "1");
		}
		
		// getSign is called once every other parameter is in place, so any new parameter belongs
		// above this line to be present when the signature is taken.
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		
		// The second argument is the loading-mask flag, fixed to true for login; the task is
		// returned so the caller keeps a handle on the running request.
		ORAPIGetTask loginTask = new ORAPIGetTask(aDelegate, true, aContext);
		loginTask.execute(apiWrapper.getApiUrl());
		return loginTask;
	}
	
	/**
	 * Sends the current ORIGINAL token with the drop request. Local values are untouched here;
	 * getLogoutResultFromJSONString clears the token only when the reply reports Succeed "1".
	 */
	public static ORAPITask logout(Context aContext, boolean aShowLoadingMask, ORAPITaskCallback aDelegate) {
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		String token = NorviTixPushServiceManager.retrieveRegIdFromSharedPerference();
		if (token == null) {
			token = "";
		}
		
		apiWrapper.addParam("method", "or.auth.user.droptoken");
		apiWrapper.addParam("device_token", token, true);
		apiWrapper.addParam("device_type", android.os.Build.MODEL, true);
		apiWrapper.addParam("os_ver", android.os.Build.VERSION.RELEASE, true);
		apiWrapper.addParam("language" , LanguageUtil.localizedContent("hk", "en"));
		apiWrapper.addParam("mac_address", DeviceUtil.getAndroidID());
		
		apiWrapper.addParam("auth_token", AccountManager.getAccountInfoFromSharedPerference(AccountManager.OR_USER_TOKEN, AccountManager.LoginChannel.ORIGINAL), true); 
		
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		ORAPIGetTask logoutTask = new ORAPIGetTask(aDelegate, aShowLoadingMask, aContext);
		logoutTask.execute(apiWrapper.getApiUrl());
		
		return logoutTask;
	}
	
	public static ORAPITask getUserInfo(Context aContext, boolean aShowLoadingMask, ORAPITaskCallback aDelegate) {
		// Uses the getApiWrapperWithPrefix(false) overload, unlike the other requests in this
		// class, and sends only the method name and the ORIGINAL token.
		ApiWrapper apiWrapper	= ORAPILib.getApiWrapperWithPrefix(false);
		
		apiWrapper.addParam("method", "or.user.getinfo");
		apiWrapper.addParam("auth_token", 
				AccountManager.getAccountInfoFromSharedPerference(AccountManager.OR_USER_TOKEN, AccountManager.LoginChannel.ORIGINAL), true);
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
				
		ORAPIGetTask accountTask = new ORAPIGetTask(aDelegate, aShowLoadingMask, aContext);
		accountTask.execute(apiWrapper.getApiUrl());
		
		return accountTask;
	}

	/**
	 * Whatever the caller passes, email address or user name, travels in the single "email"
	 * parameter.
	 */
	public static ORAPITask forgotPwWithEmailOrUsername(Context aContext, String aEmail, ORAPITaskCallback aDelegate) {
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		apiWrapper.addParam("method", "or.auth.user.forgetpassword");
		
		apiWrapper.addParam("email", aEmail);
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		
		ORAPIGetTask forgetPasswordTask = new ORAPIGetTask(aDelegate, true, aContext);
		forgetPasswordTask.execute(apiWrapper.getApiUrl());
		
		return forgetPasswordTask;
	}

	/**
	 * Registration goes out as a POST: the signed parameters are handed to the task as the body
	 * and getApiUrl supplies the address. Only aHomeRegionId is skipped when null; every other
	 * argument is passed to addParam as given.
	 */
	public static ORAPITask registerWithUsernamePw(Context aContext,String aEmail,
			String aUserTitle, String aUsername, String aFullName, String aPassword,
			String aHomeRegionId, String aBirthdayYearRange,
			String aAllSubscriptions, String aSubscription2,
			ORAPITaskCallback aDelegate) {
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		apiWrapper.addParam("method", "or.auth.user.register");
		apiWrapper.addParam("email", aEmail);
		apiWrapper.addParam("user_title", aUserTitle);
		apiWrapper.addParam("user_name", aUsername);
		apiWrapper.addParam("full_name", aFullName);
		apiWrapper.addParam("password", aPassword);
		if (aHomeRegionId != null) {
			apiWrapper.addParam("home_region_id", aHomeRegionId);
		}
		apiWrapper.addParam("birthday_year_range", aBirthdayYearRange);
		apiWrapper.addParam("all_subscriptions", aAllSubscriptions);
		apiWrapper.addParam("subscription2", aSubscription2);
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		
		// The base ORAPITask is used directly because it takes the HTTP verb as its first execute
		// argument, whereas ORAPIGetTask is given only the URL.
		ORAPITask registerTask = new ORAPITask(aDelegate, true, aContext);
		
		registerTask.setPostParams(apiWrapper.getApiParam());
		registerTask.execute("POST", apiWrapper.getApiUrl());

		return registerTask;
	}

	/**
	 * Region is read from the "CurrentRegion" preference at call time, and urlreferrer is always
	 * sent empty.
	 */
	public static ORAPITask contactUsWithName(Context aContext,String aName, String aEmail, String aType, String aContent, ORAPITaskCallback aDelegate) {
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
				
		apiWrapper.addParam("method", "or.other.contactus");
		apiWrapper.addParam("name", aName, true);
		apiWrapper.addParam("email", aEmail);
		apiWrapper.addParam("region", SettingManager.getStringFromPreference("CurrentRegion") , true);
		apiWrapper.addParam("type", aType);
		apiWrapper.addParam("content", aContent, true);
		apiWrapper.addParam("urlreferrer", "");
		apiWrapper.addParam("language", LanguageUtil.localizedContent("ch", "en"));
		
		ORAPIGetTask contactUsTask = new ORAPIGetTask(aDelegate, true, aContext);
		contactUsTask.execute(apiWrapper.getApiUrl());
		
		return contactUsTask;
	}
	
	/**
	 * Each boolean setting is encoded as "1" or "0"; the current ORIGINAL token identifies the
	 * account whose settings change.
	 */
	public static ORAPITask changeFacebookSharingSettingWithFbShareLikes(Context aContext, boolean aFbShareLikes, boolean aFbShareBookmarks, boolean aFbPublishReview, ORAPITaskCallback aDelegate) {
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		apiWrapper.addParam("method", "or.user.prefs.setfacebookpublishshare");
		apiWrapper.addParam("fb_share_likes", aFbShareLikes ? "1" : "0");
		apiWrapper.addParam("fb_share_bookmarks", aFbShareBookmarks ? "1" : "0");
		apiWrapper.addParam("fb_publish_review", aFbPublishReview ? "1" : "0");
		apiWrapper.addParam("auth_token", AccountManager.getAccountInfoFromSharedPerference(AccountManager.OR_USER_TOKEN, AccountManager.LoginChannel.ORIGINAL), true);
		
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		
		ORAPIGetTask changeFacebookSettingTask = new ORAPIGetTask(aDelegate, true, aContext);
		changeFacebookSettingTask.execute(apiWrapper.getApiUrl());
		
		return changeFacebookSettingTask;
	}
	
	/**
	 * Exchanges a Facebook id and access token for an account token. It also sends the current
	 * ORIGINAL auth_token and the optional ret_user_prefs and logout_current_user flags, each
	 * present only when its boolean is true.
	 */
	public static ORAPITask checkFacebookAccount(Context aContext, String aFbId, String aFbAccessToken, String aFbEmail, boolean aReturnUserPrefs, boolean aLogoutCurrentUser, boolean aShowLoadingMask, ORAPITaskCallback aDelegate) {
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		String token = NorviTixPushServiceManager.retrieveRegIdFromSharedPerference();
		if (token == null) {
			token = "";
		}
		
		apiWrapper.addParam("method", "or.auth.user.gettokenwithfacebook");
		apiWrapper.addParam("device_token", token, true);
		apiWrapper.addParam("device_type", android.os.Build.MODEL, true);
		apiWrapper.addParam("os_ver", android.os.Build.VERSION.RELEASE, true);
		apiWrapper.addParam("language", LanguageUtil.localizedContent("hk", "en"));
		apiWrapper.addParam("mac_address", DeviceUtil.getAndroidID());
		
		apiWrapper.addParam("fb_id", aFbId);
		apiWrapper.addParam("fb_access_token", aFbAccessToken);
		apiWrapper.addParam("fb_email", aFbEmail);
		
		if(aReturnUserPrefs) {
			apiWrapper.addParam("ret_user_prefs", "1");
		}
		if(aLogoutCurrentUser) {
			apiWrapper.addParam("logout_current_user", "1");
		}
		
		apiWrapper.addParam("auth_token"
				, AccountManager.getAccountInfoFromSharedPerference(AccountManager.OR_USER_TOKEN, AccountManager.LoginChannel.ORIGINAL), true);
		
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		
		ORAPIGetTask loginWithFacebookTask = new ORAPIGetTask(aDelegate, aShowLoadingMask, aContext);
		loginWithFacebookTask.execute(apiWrapper.getApiUrl());
		
		return loginWithFacebookTask;
	}
	
	/**
	 * Registers a new account tied to the Facebook session that FacebookSessionStore holds for
	 * aContext, sent as a POST with the account fields and the Facebook fields together.
	 */
	public static ORAPITask fbConnectedUserLoginAndCreateAccount(Context aContext,
			String aUserName, String aPassword, String aDOB, boolean aAllSubscriptions,
			boolean aPartnerSubscription, boolean aFbPublishReview, boolean aUserFbAvatar, ORAPITaskCallback aDelegate) {
		
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		apiWrapper.addParam("method", "or.auth.user.registerwithfacebook");
		
		String fbId = FacebookSessionStore.restoreFacebookId(aContext);
		String fbUserName = "";
		if (!TextUtils.isEmpty(FacebookSessionStore.restoreUsername(aContext))) {
			fbUserName = FacebookSessionStore.restoreUsername(aContext);
		}
		String fbAccessToken = FacebookSessionStore.restoreAccessToken(aContext);
		String fbName = FacebookSessionStore.restoreFacebookFirstName(aContext) + " " + FacebookSessionStore.restoreFacebookLastName(aContext);
		TextUtils.isEmpty(fbName);
		fbName = "";
		String fbEmail = FacebookSessionStore.restoreFacebookEmail(aContext);
		if (TextUtils.isEmpty(fbEmail)) {
			if (!fbUserName.equals("")) {
				fbEmail = fbUserName + "@facebook.com";
			} else {
				fbEmail = "";
			}
		}
		String fbGender = "";
		if (!TextUtils.isEmpty(FacebookSessionStore.restoreFacebookGender(aContext))) {
			fbGender = FacebookSessionStore.restoreFacebookGender(aContext);
		}
		
		String email = fbEmail;
		String userTitle = "";
		// user_title is "1" for a gender of exactly "male", "0" for any other non-empty gender,
		// and "" when no gender is stored.
		if (TextUtils.isEmpty(fbGender) == false) {
			if (fbGender.equals("male")) {
				userTitle = "1";
			}
			else {
				userTitle = "0";
			}
		}
		// fbName was set to "" just above, so TextUtils.isEmpty is true here and full_name takes
		// aUserName.
		String fullName = fbName;
		if(TextUtils.isEmpty(fullName)) {
			fullName = aUserName;
		}
		
		apiWrapper.addParam("email", email);
		apiWrapper.addParam("user_title", userTitle);
		apiWrapper.addParam("user_name", aUserName);
		apiWrapper.addParam("full_name", fullName);
		apiWrapper.addParam("password", aPassword);
		// home_region_id is sent as the fixed value "1" rather than taken from any argument.
		apiWrapper.addParam("home_region_id", "1");
		apiWrapper.addParam("birthday_year_range", aDOB);
		apiWrapper.addParam("fb_id", fbId);
		apiWrapper.addParam("fb_access_token", fbAccessToken);
		apiWrapper.addParam("fb_email", fbEmail);
		apiWrapper.addParam("fb_name", fbName);
		apiWrapper.addParam("fb_user_name", fbUserName);
		// aDOB is sent twice, as birthday_year_range and as fb_birthday.
		apiWrapper.addParam("fb_birthday", aDOB);
		apiWrapper.addParam("fb_gender", fbGender);
		apiWrapper.addParam("all_subscriptions", aAllSubscriptions ? "1" : "0");
		apiWrapper.addParam("subscription2", aPartnerSubscription ? "1" : "0");
		apiWrapper.addParam("fb_publish_review", aFbPublishReview ? "1" : "0");
		apiWrapper.addParam("use_fb_avatar", aUserFbAvatar ? "1" : "0");
		apiWrapper.addParam("channel", "or");

		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		
		ORAPITask registerTask = new ORAPITask(aDelegate, true, aContext);
		
		registerTask.setPostParams(apiWrapper.getApiParam());
		registerTask.execute("POST", apiWrapper.getApiUrl());

		return registerTask;
	}
	
	/**
	 * Links the stored Facebook session to an existing account given by name or email and
	 * password, sent as a POST.
	 */
	public static ORAPITask fbConnectedUserLogin(Context aContext,
			String aEmailOrUserName, String aPassword,
			boolean aFbPublishReview, boolean aUserFbAvatar, ORAPITaskCallback aDelegate) {
		
		ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
		
		apiWrapper.addParam("method", "or.auth.user.facebookmapaccount");
		
		String fbId = FacebookSessionStore.restoreFacebookId(aContext);
		String fbAccessToken = FacebookSessionStore.restoreAccessToken(aContext); 
		String fbEmail = FacebookSessionStore.restoreFacebookEmail(aContext);
		if (TextUtils.isEmpty(fbEmail)) {
			fbEmail = fbId + "@facebook.com";
		}
		String fbUserName = "";
		if (!TextUtils.isEmpty(FacebookSessionStore.restoreUsername(aContext))) {
			fbUserName = FacebookSessionStore.restoreUsername(aContext);
		}
		
		apiWrapper.addParam("user_name", aEmailOrUserName);
		apiWrapper.addParam("user_pwd", aPassword);
		apiWrapper.addParam("fb_id", fbId);
		apiWrapper.addParam("fb_access_token", fbAccessToken);
		apiWrapper.addParam("fb_email", fbEmail);
		apiWrapper.addParam("fb_user_name", fbUserName);
		apiWrapper.addParam("fb_publish_review", aFbPublishReview ? "1" : "0");
		apiWrapper.addParam("user_fb_avatar", aUserFbAvatar ? "1" : "0");
		
		apiWrapper.addParam("api_sig", apiWrapper.getSign());
		
		ORAPITask connectFacebookAccountTask = new ORAPITask(aDelegate, true, aContext);
		connectFacebookAccountTask.setPostParams(apiWrapper.getApiParam());
		connectFacebookAccountTask.execute("POST", apiWrapper.getApiUrl());

		return connectFacebookAccountTask;
	}

	/**
	 * Parses a Facebook account check reply. It returns null only when an exception is thrown; a
	 * reply without Root or Data returns an AccountResponse holding only its defaults. Stored
	 * values are written under the Facebook suffix, never to the bare keys.
	 */
	public static AccountResponse getCheckFBAccountResultFromJSONString(String aString) {
		AccountResponse aResponse = new AccountResponse();
		
		try {
			JSONObject tempDict = new JSONObject(aString);
			tempDict = JSONUtil.getJSONObject(tempDict, "Root");
			if (tempDict != null) {
				//status id
				JSONObject systemDict = JSONUtil.getJSONObjectNoException(tempDict, "System");
				if (systemDict != null) {
					// optString yields "" for a missing key, so the fields set from it are never
					// null once their block exists.
					aResponse.statusId = systemDict.optString("Status");
				}
				
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(tempDict, "Data");
				if (dataDict != null) {
					aResponse.successStatus = dataDict.optString("Succeed");
					
					String failMessageLang1 = dataDict.optString("ConnectFailMsgLang1");
					String failMessageLang2 = dataDict.optString("ConnectFailMsgLang2");
					
					// Picks the Lang1 or Lang2 failure text according to the current language.
					aResponse.errorMessage = LanguageUtil.localizedContent(failMessageLang1, failMessageLang2);
					
					aResponse.accountNotReadyForMapping = dataDict.optString("AccountNotReadyForMapping");
					JSONObject authDict = JSONUtil.getJSONObjectNoException(dataDict, "Auth");
					if (authDict != null) {
						aResponse.orToken = authDict.optString("Token");
						
						JSONObject userDict = JSONUtil.getJSONObjectNoException(authDict, "User");
						if (userDict != null) {
							aResponse.orUserGrade = userDict.optString("Grade");
							aResponse.orUserId = userDict.optString("Id");
							aResponse.orUserName = userDict.optString("Name");
							aResponse.orFacebookId = userDict.optString("FacebookId");
							
							aResponse.orUserEmail = userDict.optString("Email");
							
							JSONObject userPrefDict = JSONUtil.getJSONObjectNoException(userDict, "UserPreferences");
							if (userPrefDict != null) {
								aResponse.orFbAutoPublishApprovedReview = userPrefDict.optString("FacebookAutoPublishApprovedReview");
								aResponse.orFbShareBookmarks = userPrefDict.optString("FacebookShareBookmarks");
								aResponse.orFbShareLikes = userPrefDict.optString("FacebookShareLikes");
							}
						}
					}
					
					aResponse.fbEmailAlreadyUsed = dataDict.optString("FacebookEmailAlreadyUsed");
					
					JSONObject connectedDict = JSONUtil.getJSONObjectNoException(dataDict, "FacebookConnectedUser");
					
					JSONObject facebookDict = JSONUtil.getJSONObjectNoException(connectedDict, "Facebook");
					if (facebookDict != null) {
						aResponse.fbId = facebookDict.optString("FacebookId");
						aResponse.fbAccessToken = facebookDict.optString("FacebookAccessToken");
					}
					
					JSONObject fbUserDict = JSONUtil.getJSONObjectNoException(connectedDict, "User");
					if (fbUserDict != null) {
						aResponse.fbConnectedUserId = fbUserDict.optString("Id");
						aResponse.fbConnectedUserGrade = fbUserDict.optString("Grade");
						aResponse.fbConnectedUserName = fbUserDict.optString("Name");
					}
					
					// Persists only when the Auth user id is non-empty and equals the
					// FacebookConnectedUser id. For example, both "42" stores the session; Auth
					// "42" with connected "7" stores nothing.
					if (StringUtil.isStringEmpty(aResponse.orUserId) == false && aResponse.orUserId.equals(aResponse.fbConnectedUserId)) {
						// The whole reply string is kept under the Facebook suffix so the copy
						// step can later promote it along with the individual fields.
						setAccountInfoToSharedPerference(ACCOUNT_RESPONSE, aString, LoginChannel.FACEBOOK);
						setAccountInfoToSharedPerference(OR_USER_TOKEN, aResponse.orToken, LoginChannel.FACEBOOK);
						setAccountInfoToSharedPerference(OR_USER_NAME, aResponse.orUserName, LoginChannel.FACEBOOK);
						setAccountInfoToSharedPerference(OR_USER_EMAIL, aResponse.orUserEmail, LoginChannel.FACEBOOK);
						setAccountInfoToSharedPerference(OR_USER_GRADE, aResponse.orUserGrade, LoginChannel.FACEBOOK);
						// The Facebook id stored here comes from FacebookConnectedUser.Facebook,
						// not from the Auth.User FacebookId read earlier.
						setAccountInfoToSharedPerference(OR_FACEBOOK_ID, aResponse.fbId, LoginChannel.FACEBOOK);
					}
					return aResponse;
				}
			}
			return aResponse;
		} catch (JSONException e) {
		    e.printStackTrace();
			Log.d("AccountManager", e.toString());
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("AccountManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Parses a login reply and writes to the given channel. Whether Data.Auth exists decides
	 * success: with Auth, successStatus is "1" and token, raw reply, name, email, grade and
	 * Facebook id are stored; without it, successStatus is "0". Returns null only when an
	 * exception is thrown.
	 */
	public static AccountResponse getLoginResultFromJSONString(String aString, LoginChannel loginChannel) {
		AccountResponse response = new AccountResponse();
		
		try {
			JSONObject tempDict = new JSONObject(aString);
			tempDict = JSONUtil.getJSONObject(tempDict, "Root");
			if (tempDict != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(tempDict, "Data");
				
				// Error details are read even on success, so errorMessage and errorId can be set
				// alongside a token.
				JSONObject errorsDict = JSONUtil.getJSONObjectNoException(dataDict, "Errors");
				if (errorsDict != null) {
					JSONObject errorDict = JSONUtil.getJSONObjectNoException(errorsDict, "Error");
					if (errorDict != null) {
						response.errorMessage = errorDict.optString("ErrorDescription");
						response.errorId = errorDict.optString("Id");
					}
				}
				
				JSONObject authDict = JSONUtil.getJSONObjectNoException(dataDict, "Auth");
				
				if (authDict != null) {
					response.successStatus = "1";
					response.orToken = authDict.optString("Token");
					setAccountInfoToSharedPerference(OR_USER_TOKEN, response.orToken, loginChannel);
					setAccountInfoToSharedPerference(ACCOUNT_RESPONSE, aString, loginChannel);
					
					JSONObject userDict = JSONUtil.getJSONObjectNoException(authDict, "User");
					if (userDict != null) {
						response.orUserGrade = userDict.optString("Grade");
						response.orUserId = userDict.optString("Id");
						response.orUserName = userDict.optString("Name");
						setAccountInfoToSharedPerference(OR_USER_NAME, response.orUserName, loginChannel);
						String email = userDict.optString("Email");
						setAccountInfoToSharedPerference(OR_USER_EMAIL, email, loginChannel);
						
						setAccountInfoToSharedPerference(OR_USER_GRADE, response.orUserGrade, loginChannel);
						
						response.orFacebookId = userDict.optString("FacebookId");
						// A FacebookId of "0" is stored as an empty string; optString never gives
						// null, so equals is safe here.
						if (response.orFacebookId.equals("0")) {
							setAccountInfoToSharedPerference(OR_FACEBOOK_ID, "", loginChannel);
						} else {
							setAccountInfoToSharedPerference(OR_FACEBOOK_ID, response.orFacebookId, loginChannel);
						}
						
						JSONObject prefsDict = JSONUtil.getJSONObjectNoException(userDict, "UserPreferences");
						if (prefsDict != null) {
							response.orFbAutoPublishApprovedReview = prefsDict.optString("FacebookAutoPublishApprovedReview");
							response.orFbShareBookmarks = prefsDict.optString("FacebookShareBookmarks");
							response.orFbShareLikes = prefsDict.optString("FacebookShareLikes");
						}
					}
				} else {
					// A failed login clears only the token, raw reply and Facebook id for this
					// channel; name, email and grade keep their earlier values.
					response.successStatus = "0";
					setAccountInfoToSharedPerference(OR_USER_TOKEN, "", loginChannel);
					setAccountInfoToSharedPerference(ACCOUNT_RESPONSE, "", loginChannel);
					setAccountInfoToSharedPerference(OR_FACEBOOK_ID, "", loginChannel);
				}
				
				// The SNS list is parsed whatever the outcome. The Google Plus flag is raised only
				// when a token was obtained and an entry's type is exactly "GooglePlus", and this
				// method never lowers it.
				response.snsConnectedUser = parseSNSConnectedUser(dataDict);
				if (!StringUtil.isStringEmpty(response.orToken) && response.snsConnectedUser != null) {
					for(SNSConnectedUser.SNS sns : response.snsConnectedUser.connectedSNSList) {
						if (sns != null  &&  "GooglePlus".equals(sns.snsTypeId)) {
							AccountManager.updateUserLoggedInByGooglePlusStatus(true);
						}
					}
					return response;
				}

			}
			return response;
			
		} catch (JSONException e) {
            e.printStackTrace();
            Log.d("AccountManager", e.toString());
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("AccountManager", e.toString());
		}
		return null;
	}

	/**
	 * Parses a logout reply. Only a Succeed value of "1" clears the ORIGINAL token and raw reply
	 * and calls OverviewInfoGridView.clearSSOToken; name, email, grade and Facebook id stay
	 * stored. Returns null only when an exception is thrown.
	 */
	public static AccountResponse getLogoutResultFromJSONString(String aString) {
		AccountResponse response = new AccountResponse();
		
		try {
			JSONObject tempDict = new JSONObject(aString);
			tempDict = JSONUtil.getJSONObject(tempDict, "Root");
			if (tempDict != null) {
				JSONObject systemDict = JSONUtil.getJSONObjectNoException(tempDict, "System");
				if (systemDict != null) {
					response.statusId = systemDict.optString("Status");
				}
				
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(tempDict, "Data");
				if (dataDict != null) {
					response.successStatus = dataDict.optString("Succeed");
				}
				
				// Errors are looked up under Data even when dataDict was null above; successStatus
				// then stays unset and nothing is cleared.
				JSONObject errorsDict = JSONUtil.getJSONObjectNoException(dataDict, "Errors");
				if (errorsDict != null) {
					JSONObject errorDict = JSONUtil.getJSONObjectNoException(errorsDict, "Error");
					if (errorDict != null) {
						response.errorMessage = errorDict.optString("ErrorDescription");
						response.errorId = errorDict.optString("Id");
					}
				}
				
				if (!StringUtil.isStringEmpty(response.successStatus) && response.successStatus.equals("1")) {
					setAccountInfoToSharedPerference(OR_USER_TOKEN, "", LoginChannel.ORIGINAL);
					setAccountInfoToSharedPerference(ACCOUNT_RESPONSE, "", LoginChannel.ORIGINAL);
					OverviewInfoGridView.clearSSOToken();
					return response;
				}
			}
			return response;
		} catch (JSONException e) {
            e.printStackTrace();
            Log.d("AccountManager", e.toString());
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("AccountManager", e.toString());
		}
		return null;
	}

	/**
	 * Builds a UserDetail from a user info reply, reading Data.UserInfo, Data.Poi and Data.Coupon
	 * independently, so any of those blocks may be missing. It also refreshes the bare-key
	 * Facebook id. Returns null only when an exception is thrown.
	 */
	public static UserDetail getUserDetailFromJSONString(String aString) {
		UserDetail aDetail = new UserDetail();
		try {
			JSONObject tempDict = new JSONObject(aString);
			tempDict = JSONUtil.getJSONObject(tempDict, "Root");
			if (tempDict != null) {
				
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(tempDict, "Data");
				aDetail.snsConnectedUser = parseSNSConnectedUser(dataDict);
				JSONObject userInfoDict = JSONUtil.getJSONObjectNoException(dataDict, "UserInfo");

				
				// Lets SettingManager raise its alert for an API error in Data; the return value
				// is ignored, so parsing goes on either way.
				SettingManager.displayAlertForApiError(dataDict);
				
				if (userInfoDict != null) {
					aDetail.userId = userInfoDict.optString("UserId");
					aDetail.userName = userInfoDict.optString("Username");
				
					aDetail.userPhoto = userInfoDict.optString("UserPhoto");
					// When UserPhoto is empty, PhotoIcon is used instead.
					if (StringUtil.isStringEmpty(aDetail.userPhoto)) {
						aDetail.userPhoto = userInfoDict.optString("PhotoIcon");
					}
					
					aDetail.userGrade = userInfoDict.optString("UserGrade");
					aDetail.userFacebookId = userInfoDict.optString("FacebookId");
					// The two counts are summed and kept as a string, with unparsable values taken
					// as 0: "3" and "2" give "5", "3" and "x" give "3".
					aDetail.bCouponCount = ((NumberUtil.tryParseInt(userInfoDict.optString("BookmarkCouponCount"), 0))
											+ (NumberUtil.tryParseInt(
											userInfoDict.optString("PurchasedCouponCount"), 0)))
											+ "";
					aDetail.bPoiCount = userInfoDict.optString("BookmarkPoiCount");
					// A FacebookId of "0" is stored as ""; the ORIGINAL channel is always used,
					// whichever route logged in.
					if (aDetail.userFacebookId.equals("0")) {
						setAccountInfoToSharedPerference(OR_FACEBOOK_ID, "", LoginChannel.ORIGINAL);
					} else {
						setAccountInfoToSharedPerference(OR_FACEBOOK_ID, aDetail.userFacebookId, LoginChannel.ORIGINAL);
					}
					aDetail.registerCountrySiteId = userInfoDict.optString("RegisterCountrySiteId");
					aDetail.registerCountry = userInfoDict.optString("RegisterCountry");
					aDetail.ssoUserId = userInfoDict.optString("SSOUserId");
					
					aDetail.userId = userInfoDict.optString("UserId");
					aDetail.userName = userInfoDict.optString("Username");
					if (StringUtil.isStringEmpty(aDetail.userPhoto)) aDetail.userPhoto = userInfoDict.optString("PhotoIcon");
					aDetail.userGrade = userInfoDict.optString("UserGrade");
					aDetail.userFacebookId = userInfoDict.optString("FacebookId");
					aDetail.bCouponCount = ((NumberUtil.tryParseInt(userInfoDict.optString("BookmarkCouponCount"), 0))
											+ (NumberUtil.tryParseInt(
											userInfoDict.optString("PurchasedCouponCount"), 0)))
											+ "";
					aDetail.bPoiCount = userInfoDict.optString("BookmarkPoiCount");
					if (aDetail.userFacebookId.equals("0")) {
						setAccountInfoToSharedPerference(OR_FACEBOOK_ID, "", LoginChannel.ORIGINAL);
					} else {
						setAccountInfoToSharedPerference(OR_FACEBOOK_ID, aDetail.userFacebookId, LoginChannel.ORIGINAL);
					}
					JSONObject userPrefDict = JSONUtil.getJSONObjectNoException(userInfoDict, "UserPreferences");
					if (userPrefDict != null) {
						aDetail.fbAutoPublishApprovedReview = userPrefDict.optString("FacebookAutoPublishApprovedReview");
						aDetail.fbShareBookmarks = userPrefDict.optString("FacebookShareBookmarks");
						aDetail.fbShareLikes = userPrefDict.optString("FacebookShareLikes");
					}
				}
				
				JSONObject poiDict = JSONUtil.getJSONObjectNoException(dataDict, "Poi");
				if (poiDict != null) {
					aDetail.bPoiId = poiDict.optString("Id");
					aDetail.bPoiNameLang1 = poiDict.optString("NameLang1");
					aDetail.bPoiNameLang2 = poiDict.optString("NameLang2");
					
					// Takes the nested Districts then District object and keeps both language
					// names only when that inner object is found.
					JSONObject districtDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDict, "Districts"), "District");
					if (districtDict != null) {
						aDetail.bPoiDistrictLang1 = districtDict.optString("NameLang1");
						aDetail.bPoiDistrictLang2 = districtDict.optString("NameLang2");
					}
					
					JSONObject photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDict, "DoorPhotos"), "DoorPhoto");
					if (photoDict != null) {
						String doorPhotoId = photoDict.optString("DoorPhotoId");
						// A photo URL is kept only when DoorPhotoId is non-empty and not "0"; with
						// "0", bPoiPhoto keeps its default.
						if (!StringUtil.isStringNullOrNoLength(doorPhotoId) && !doorPhotoId.equals("0")) {
							aDetail.bPoiPhoto = photoDict.optString("UrlLarge");
						}
					}
				}
				
				JSONObject couponDict = JSONUtil.getJSONObjectNoException(dataDict, "Coupon");
				if (couponDict != null) {
					aDetail.bCouponId = couponDict.optString("Id");
					aDetail.bCouponNameLang1 = couponDict.optString("TitleLang1");
					aDetail.bCouponNameLang2 = couponDict.optString("TitleLang2");
					
					JSONObject photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(couponDict, "DoorPhotos"), "DoorPhoto");
					if (photoDict != null) {
						String doorPhotoId = photoDict.optString("DoorPhotoId");
						// Same rule as for the POI photo: a DoorPhotoId of "0" or empty leaves
						// bCouponPhoto unset.
						if (!StringUtil.isStringNullOrNoLength(doorPhotoId) && !doorPhotoId.equals("0")) {
							aDetail.bCouponPhoto = photoDict.optString("UrlLarge");
						}
					}
				}
				
			}
			return aDetail;
			
		} catch (JSONException e) {
            e.printStackTrace();
            Log.d("AccountManager", e.toString());
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("AccountManager", e.toString());
		}
		
		return null;
	}

	/**
	 * Parses a registration reply into status, success flag and first error. If System or Data is
	 * absent, the dereference throws, the exception is caught, and the method returns null.
	 * Nothing is written to preferences.
	 */
	public static AccountResponse getRegisterResultFromJSONString(String aString) {
		AccountResponse response = new AccountResponse();
		
		try {
			JSONObject tempDict = new JSONObject(aString);
			tempDict = JSONUtil.getJSONObject(tempDict, "Root");
			if (tempDict != null) {
				JSONObject systemDict = JSONUtil.getJSONObject(tempDict, "System");
				response.statusId = systemDict.optString("Status");
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(tempDict, "Data");
				response.successStatus = dataDict.optString("Succeed");
				
				JSONObject errorsDict = JSONUtil.getJSONObjectNoException(dataDict, "Errors");
				if (errorsDict != null) {
					JSONObject errorDict = JSONUtil.getJSONObjectNoException(errorsDict, "Error");
					if (errorDict != null) {
						response.errorMessage = errorDict.optString("ErrorDescription");
						response.errorId = errorDict.optString("Id");
					}
				}
				return response;
			}
			return response;
			
		} catch (JSONException e) {
            e.printStackTrace();
            Log.d("AccountManager", e.toString());
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("AccountManager", e.toString());
		}
		return null;
	}
	
	/**
	 * Parses a generic reply into status, Succeed and both message languages. With aShowApiError,
	 * the result is null whenever SettingManager shows an API error alert. After an exception the
	 * partly filled response is still returned, not null.
	 */
	public static ApiResponse getApiResultFromJSONString(String aString, boolean aShowApiError) {
		ApiResponse response = new ApiResponse();
		
		try {
			JSONObject tempDict = new JSONObject(aString);
			tempDict = JSONUtil.getJSONObject(tempDict, "Root");
			if (tempDict != null) {
				JSONObject systemDict = JSONUtil.getJSONObject(tempDict, "System");
				response.statusId = systemDict.optString("Status");
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(tempDict, "Data");
				
				response.successStatus = dataDict.optString("Succeed");
				response.messageLang1 = dataDict.optString("MessageLang1");
				response.messageLang2 = dataDict.optString("MessageLang2");
				
				if(aShowApiError) {
					return (SettingManager.displayAlertForApiError(dataDict) ? null : response);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("AccountManager", e.toString());
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("AccountManager", e.toString());
		}
		return response;
	}
	
	/**
	 * Builds contact question types from contact_us.properties using 1-based keys such as
	 * "hk.count" and "hk.1.type". For example, REGION "HK" with hk.count=3 reads hk.1 through
	 * hk.3. A region without a count key uses the "default." keys instead; a missing or
	 * non-numeric count throws NumberFormatException, and a missing item key leaves that field
	 * null.
	 */
	public static List<FormSelectionItem> getQuestionType(Context context) {
		List<FormSelectionItem> output = new ArrayList<FormSelectionItem>();
		PropertiesHelper propHelper = new PropertiesHelper(context);
		Properties properties = propHelper.load("contact_us.properties");
		
		String region = Constants.REGION.toLowerCase(Locale.ENGLISH);
		
		if(properties.containsKey(region + ".count")) {
			int count = Integer.parseInt(properties.getProperty(region + ".count"));
			for(int i = 1; i <= count; i++) {
				String type = properties.getProperty(region + "." + i + ".type");
				String lang1 = properties.getProperty(region + "." + i + ".lang1");
				String lang2 = properties.getProperty(region + "." + i + ".lang2");
				
				FormSelectionItem item = new FormSelectionItem();
				item.selectionId = type;
				item.selectionNameLang1 = lang1;
				item.selectionNameLang2 = lang2;
				output.add(item);
			}
		} else {
			int count = Integer.parseInt(properties.getProperty("default.count"));
			for(int i = 1; i <= count; i++) {
				String type = properties.getProperty("default." + i + ".type");
				String lang1 = properties.getProperty("default." + i + ".lang1");
				String lang2 = properties.getProperty("default." + i + ".lang2");
				
				FormSelectionItem item = new FormSelectionItem();
				item.selectionId = type;
				item.selectionNameLang1 = lang1;
				item.selectionNameLang2 = lang2;
				output.add(item);
			}
		}
		return output;
	}

	/**
	 * Reads the Form_Prefix table; null means no local database helper, and the result is returned
	 * without a null check.
	 */
	public static List<FormSelectionItem> getPrefixList() {
		List<FormSelectionItem> itemList = getFormSelectionItemFromLocalDb("Form_Prefix");
		
		return itemList;
	}
	
	public static List<FormSelectionItem> getBirthYearList() {
		return getFormSelectionItemFromLocalDb("Form_BirthYear");
	}
	
	// FORM Selection DB
	public static List<FormSelectionItem> getFormSelectionItemFromLocalDb(String tableName) {
		SQLiteOpenHelper openHelper = DatabaseManager.getLocalDatabaseHelper();
		
		if (null != openHelper) {
			List<FormSelectionItem> itemList = null;
			
			try {
				SQLiteDatabase readdb = openHelper.getReadableDatabase();
				Cursor cursor = readdb.query(tableName, getFormSelectionParams()
												, null, null, null, null, null, null);
				// On an empty table moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and an empty list is returned.
				cursor.moveToFirst();

				itemList = new ArrayList<FormSelectionItem>();

				while (!cursor.isAfterLast()) {
					FormSelectionItem item = cursorToFormSelectionItem(cursor);
					if (null != item) {
						itemList.add(item);
					}
					cursor.moveToNext();
				}
				cursor.close();
				
			} catch (Exception e) {
				Log.d("AccountManager", e.toString());
				
			}

			return itemList;
		}
		
		return null;
	}
	
	/**
	 * Column order must match the indexes 0, 1 and 2 read in cursorToFormSelectionItem.
	 */
	private static String[] getFormSelectionParams() {
		return new String[]{"Id", "NameLang1", "NameLang2"};
	}
	
	/**
	 * Reads the columns by position and never returns null, so the null check in the loop never
	 * drops a row.
	 */
	private static FormSelectionItem cursorToFormSelectionItem(Cursor cursor) {
		FormSelectionItem item = new FormSelectionItem();
		item.selectionId = cursor.getString(0);
		item.selectionNameLang1 = cursor.getString(1);
		item.selectionNameLang2 = cursor.getString(2);
		
		return item;
	}
	
	/**
	 * Returns null when Data has no SNSConnectedUser; otherwise an object whose lists may be
	 * empty. Each array entry that is not a JSON object is skipped on its own, and at most one
	 * User is added.
	 */
	public static SNSConnectedUser parseSNSConnectedUser(JSONObject dataDict) {
		JSONObject snsConnectedUserDict = JSONUtil.getJSONObjectNoException(dataDict, "SNSConnectedUser");
		SNSConnectedUser snsConnectedUser = null;
		if(snsConnectedUserDict != null) {
			snsConnectedUser = new SNSConnectedUser();
		
			JSONArray jsonArray = snsConnectedUserDict.optJSONArray("SNS");
			if(jsonArray != null) {
				for(int i = 0; i < jsonArray.length(); i ++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// SNS and User are inner classes, so each instance is created through the
						// enclosing snsConnectedUser.
						SNSConnectedUser.SNS sns = snsConnectedUser.new SNS();
						
						sns.snsAccessToken = jsonObject.optString("SNSAccessToken");
						sns.snsId = jsonObject.optString("SNSId");
						sns.snsTypeId = jsonObject.optString("SNSTypeId");
						
						snsConnectedUser.connectedSNSList.add(sns);
					} catch (JSONException e) {
		                e.printStackTrace();
					}
				}
			}
			
			JSONObject snsConnectedInnerUserDict = JSONUtil.getJSONObjectNoException(snsConnectedUserDict, "User");
			if(snsConnectedInnerUserDict != null) {
				SNSConnectedUser.User user = snsConnectedUser.new User();
				user.email = snsConnectedInnerUserDict.optString("Email");
				user.grade = snsConnectedInnerUserDict.optString("Grade");
				user.id = snsConnectedInnerUserDict.optString("Id");
				user.name = snsConnectedInnerUserDict.optString("Name");
				user.ssoUserId = snsConnectedInnerUserDict.optString("SSOUserId");
				
				snsConnectedUser.userList.add(user);
			}
		}
		return snsConnectedUser;
	}
	
	//SharedPerference related;
	private static final String 															//e.g. facebook login,  facebook OR's user token
	    	OR_USER_TOKEN 					= "NorviTixUserToken"				
	    ,	ACCOUNT_RESPONSE 				= "AccountResponse"
	    ,	OR_USER_NAME 					= "NorviTixUserName"
	    ,	OR_USER_EMAIL 					= "NorviTixUserEmail"
	    ,	OR_USER_GRADE 					= "NorviTixUserGrade"

	    ,	OR_FACEBOOK_ID 					= "FacebookId"
	    
	    ;
	
	/**
	 * Stores the value under key plus the channel suffix, so FACEBOOK writes
	 * "NorviTixUserToken_facebook" while ORIGINAL or null writes "NorviTixUserToken". A null key
	 * does nothing, and the value is passed on as given.
	 */
	public static void setAccountInfoToSharedPerference(final String key, final String value, LoginChannel loginChannel) {
		if(key == null) {
			return;
		}
		
		String additionIdentity = "";
		if(loginChannel != null) {
			additionIdentity = LoginChannel.identity(loginChannel);
		}
	    SettingManager.setStringToPreference(key + additionIdentity, value);
	}
	
	/**
	 * Mirror of the setter using the same suffix rule; a null key returns null without touching
	 * preferences.
	 */
	public static String getAccountInfoFromSharedPerference(final String key, LoginChannel loginChannel) {
		if(key == null) {
			return null;
		}
		
		String additionIdentity = "";
		if(loginChannel != null) {
			additionIdentity = LoginChannel.identity(loginChannel);
		}
	    return SettingManager.getStringFromPreference(key + additionIdentity);
	}
	
	/**
	 * Copies the six account values from the channel's suffixed keys onto the bare keys that
	 * logined() and the auth_token parameters read. With FACEBOOK, "NorviTixUserToken_facebook" is
	 * copied to "NorviTixUserToken"; with ORIGINAL or null the suffix is "", so each value is
	 * copied onto itself.
	 */
	public static void copyAccInfoToOriginalPerferenceByChannel(LoginChannel loginChannel) {
		String additionIdentity = "";
		if(loginChannel != null) {
			additionIdentity = LoginChannel.identity(loginChannel);
		}
		
		String channelORUserToken = SettingManager.getStringFromPreference(OR_USER_TOKEN + additionIdentity);
		String channelORUsername = SettingManager.getStringFromPreference(OR_USER_NAME + additionIdentity);
		String channelORUserGrade = SettingManager.getStringFromPreference(OR_USER_GRADE + additionIdentity);
		String channelORUserEmail = SettingManager.getStringFromPreference(OR_USER_EMAIL + additionIdentity);
		String channelFacebookId = SettingManager.getStringFromPreference(OR_FACEBOOK_ID + additionIdentity);
		String channelFullAccountResponse = SettingManager.getStringFromPreference(ACCOUNT_RESPONSE + additionIdentity);
		
		SettingManager.setStringToPreference(OR_USER_TOKEN, channelORUserToken);
		SettingManager.setStringToPreference(OR_USER_NAME, channelORUsername);
		SettingManager.setStringToPreference(OR_USER_GRADE, channelORUserGrade);
		SettingManager.setStringToPreference(OR_USER_EMAIL, channelORUserEmail);
		SettingManager.setStringToPreference(OR_FACEBOOK_ID, channelFacebookId);
		SettingManager.setStringToPreference(ACCOUNT_RESPONSE, channelFullAccountResponse);
		
		//After copy finished, clear the channel's related storage
		clearAccInfoByChannel(LoginChannel.FACEBOOK);
		// Both channel copies are cleared whatever channel was passed, so after this only the bare
		// keys hold account data.
		clearAccInfoByChannel(LoginChannel.GOOGLE_PLUS);
	}
	
	/**
	 * Sets each suffixed key to "" instead of removing it; a null channel does nothing, and
	 * ORIGINAL would blank the bare keys because its suffix is "".
	 */
	private static void clearAccInfoByChannel(LoginChannel loginChannel) {
		if(loginChannel != null) {
			String additionIdentity = LoginChannel.identity(loginChannel);
			
			SettingManager.setStringToPreference(OR_USER_TOKEN + additionIdentity, "");
			SettingManager.setStringToPreference(OR_USER_NAME + additionIdentity, "");
			SettingManager.setStringToPreference(OR_USER_GRADE + additionIdentity, "");
			SettingManager.setStringToPreference(OR_USER_EMAIL + additionIdentity, "");
			SettingManager.setStringToPreference(OR_FACEBOOK_ID + additionIdentity, "");
			SettingManager.setStringToPreference(ACCOUNT_RESPONSE + additionIdentity, "");
		}
	}

	/**
	 * Sends one tracking event through the GAManager singleton with category "Others", action
	 * "or.app.login" and detail "sr" set to "FB".
	 */
	public static void trackGAfb(Activity activity)
	{
		HashMap<String,String> detailDict = new HashMap<String,String>();
		detailDict.put("sr", "FB");
		GAManager.getInstance().trackEvent(activity, "Others", "or.app.login", detailDict);
	}
	
}
