/*
 * Builds signed requests to the OR API for registering, linking and getting tokens through Google
 * Plus, Weibo and QQ identities, and parses a token reply into a GooglePlusGetTokenResult. Every
 * request method follows one pattern. It gets an ApiWrapper from ORAPILib, adds a method name and
 * string parameters, appends api_sig from the wrapper's getSign(), then runs an ORAPIGetTask built
 * with the caller's callback on the wrapper's URL. getTokenWithGooglePlusRawToResult turns a raw
 * reply string into a result, and the three check methods read flags from that result. The parser
 * also writes shared login state through AccountManager when the reply lists a connected Google
 * Plus account.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.os.Build;

import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.sns.GooglePlusGetTokenResult;
import com.norvitix.android.cn.model.sns.SNSConnectedUser;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class GooglePlusMapAccountManager {

    /**
     * Sends the registration request for a new account linked to a Google Plus identity. The
     * Google Plus fields go out under the shared sns_* keys and the account fields under their own
     * keys. Nothing is returned, so the outcome is only seen through the callback.
     */
    public static void registerWithGooglePlus(Context context, String Email,
                                              String UserTitle, String UserName,
                                              String FullName, String Password,
                                              String HomeRegionId, String BirthdayYearRange, String GPlusId,
                                              String GPlusAccToken, String GPlusEmail,
                                              String GPlusFullName,
                                              String GPlusUsername,
                                              String GPlusGender,
                                              String GPlusBirthday,
                                              boolean userGPlusAvatar,
                                              boolean all_subscriptions,
                                              boolean subscription2, ORAPITaskCallback orapiTaskCallback) {

        ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix(true);
        apiWrapper.addParam("method", "or.auth.user.registerwithgplus");
        apiWrapper.addParam("sns_id", GPlusId);
        apiWrapper.addParam("sns_access_token", GPlusAccToken);
        apiWrapper.addParam("sns_email", GPlusEmail);
        apiWrapper.addParam("sns_name", GPlusFullName);
        apiWrapper.addParam("sns_user_name", GPlusUsername);
        apiWrapper.addParam("sns_gender", GPlusGender);
        apiWrapper.addParam("sns_birthday", GPlusBirthday);

        apiWrapper.addParam("user_title", UserTitle);
        apiWrapper.addParam("password", Password);
        apiWrapper.addParam("home_region_id", HomeRegionId);
        apiWrapper.addParam("birthday_year_range", BirthdayYearRange);
        apiWrapper.addParam("full_name", FullName);
        apiWrapper.addParam("email", Email);
        apiWrapper.addParam("user_name", UserName);
        // Booleans are sent as the strings "1" and "0", e.g. userGPlusAvatar true gives
        // use_sns_avatar=1.
        apiWrapper.addParam("use_sns_avatar", userGPlusAvatar ? "1" : "0");
        apiWrapper.addParam("all_subscriptions", all_subscriptions ? "1" : "0");
        apiWrapper.addParam("subscription2", subscription2 ? "1" : "0");

        // The signature is requested only after every other parameter has been added, and it is
        // the last parameter put into the request.
        apiWrapper.addParam("api_sig", apiWrapper.getSign());

        // The false argument sits in the slot where HotnewsManager passes its showLoading flag.
        ORAPIGetTask apiGetTask = new ORAPIGetTask(
                orapiTaskCallback,
                false,
                context);
        apiGetTask.execute(apiWrapper.getApiUrl());
    }

    /**
     * Sends the same request as registerWithGooglePlus with identical parameter keys, differing
     * only in the method name chosen from snsId. The String SNSId is the account id sent as
     * sns_id, and it is separate from the int snsId that picks the network.
     */
    public static void registerWithSNS(int snsId, Context context, String email, String userTitle,
                                       String username, String fullName, String password, String homeRegionId,
                                       String birthdayYearRange, String SNSId, String SNSAccessToken, String SNSEmail,
                                       String SNSFullName, String SNSUsername, String SNSGender, String SNSBirthday,
                                       boolean useSNSAvatar, boolean allSubscriptions, boolean subscription2,
                                       ORAPITaskCallback orapiTaskCallback) {

        ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix(true);

        // 2 is Weibo; anything else registers with QQ
        if(snsId == 2) {
            apiWrapper.addParam("method", "or.auth.user.registerwithweibo");
        }else{
            apiWrapper.addParam("method", "or.auth.user.registerwithqq");
        }

        apiWrapper.addParam("sns_id", SNSId);
        apiWrapper.addParam("sns_access_token", SNSAccessToken);
        apiWrapper.addParam("sns_email", SNSEmail);
        apiWrapper.addParam("sns_name", SNSFullName);
        apiWrapper.addParam("sns_user_name", SNSUsername);
        apiWrapper.addParam("sns_gender", SNSGender);
        apiWrapper.addParam("sns_birthday", SNSBirthday);

        apiWrapper.addParam("user_title", userTitle);
        apiWrapper.addParam("password", password);
        apiWrapper.addParam("home_region_id", homeRegionId);
        apiWrapper.addParam("birthday_year_range", birthdayYearRange);
        apiWrapper.addParam("full_name", fullName);
        apiWrapper.addParam("email", email);
        apiWrapper.addParam("user_name", username);
        apiWrapper.addParam("use_sns_avatar", useSNSAvatar ? "1" : "0");
        apiWrapper.addParam("all_subscriptions", allSubscriptions ? "1" : "0");
        apiWrapper.addParam("subscription2", subscription2 ? "1" : "0");

        apiWrapper.addParam("api_sig", apiWrapper.getSign());

        ORAPIGetTask apiGetTask = new ORAPIGetTask(
                orapiTaskCallback,
                false,
                context);
        apiGetTask.execute(apiWrapper.getApiUrl());
    }

    /**
     * Sends a request to link an SNS identity to an existing account given by username and
     * password. Unlike registration, the password goes out as user_pwd. The avatar choice is
     * passed through as a caller-supplied string under user_sns_avatar rather than converted from
     * a boolean. It also adds the same device fields that the token requests send.
     */
    public static void googlePlusMapAccount(Context context, String username,
                                            String userPassword, String snsId, String snsAccToken, String snsEmail,
                                            String snsUsername, String userSnsAvatar, ORAPITaskCallback orapiTaskCallback) {

        ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix(true);
        apiWrapper.addParam("method", "or.auth.user.gplusmapaccount");
        apiWrapper.addParam("user_name", username);
        apiWrapper.addParam("user_pwd", userPassword);
        apiWrapper.addParam("sns_id", snsId);
        apiWrapper.addParam("sns_access_token", snsAccToken);
        apiWrapper.addParam("sns_email", snsEmail);
        apiWrapper.addParam("sns_user_name", snsUsername);
        apiWrapper.addParam("user_sns_avatar", userSnsAvatar);

        // A missing push registration id is sent as an empty device_token rather than left out.
        String deviceToken = NorviTixPushServiceManager
                .retrieveRegIdFromSharedPerference();
        if (deviceToken == null) {
            deviceToken = "";
        }
        apiWrapper.addParam("device_token", deviceToken, true);
        // Device model, OS release, a localized language value and the Android ID describe the
        // calling device.
        apiWrapper.addParam("device_type", Build.MODEL, true);
        apiWrapper.addParam("os_ver", Build.VERSION.RELEASE, true);
        apiWrapper.addParam("language", LanguageUtil.localizedContent("hk", "en"));
        apiWrapper.addParam("mac_address", DeviceUtil.getAndroidID());

        apiWrapper.addParam("api_sig", apiWrapper.getSign());
        ORAPIGetTask apiGetTask = new ORAPIGetTask(
                orapiTaskCallback,
                false,
                context);
        apiGetTask.execute(apiWrapper.getApiUrl());
    }

    /**
     * Requests an OR token for a Weibo or QQ identity, where 4 selects the QQ method name and 2
     * the Weibo one. Despite the GPlus parameter names, the values are whatever identity the
     * caller passes. The running task is returned so the caller can keep a reference to it.
     */
    public static ORAPIGetTask getTokenWithSNS(int snsId, Context context, String GPlusId, String GPlusAccToken, String GPlusUsername,
                                               String GPlusEmail, ORAPITaskCallback orapiTaskCallback) {
        ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix(true);
        // 4 is QQ, 2 is Weibo
        switch (snsId) {
            case 4:
                apiWrapper.addParam("method", "or.auth.user.gettokenwithqq");
                break;
            // Case 2 falls through into default, which only breaks, so the result is the same as
            // if it had its own break.
            case 2:
                apiWrapper.addParam("method", "or.auth.user.gettokenwithweibo");
            default:
                break;
        }

        apiWrapper.addParam("sns_id", GPlusId);
        apiWrapper.addParam("sns_user_name", GPlusUsername);
        apiWrapper.addParam("sns_access_token", GPlusAccToken);
        apiWrapper.addParam("sns_email", GPlusEmail);

        String deviceToken = NorviTixPushServiceManager
                .retrieveRegIdFromSharedPerference();
        if (deviceToken == null) {
            deviceToken = "";
        }
        apiWrapper.addParam("device_token", deviceToken, true);
        apiWrapper.addParam("device_type", Build.MODEL, true);
        apiWrapper.addParam("os_ver", Build.VERSION.RELEASE, true);
        // This call passes "sc" to localizedContent, where the two Google Plus request methods
        // pass "hk".
        apiWrapper.addParam("language", LanguageUtil.localizedContent("sc", "en"));
        apiWrapper.addParam("mac_address", DeviceUtil.getAndroidID());

        apiWrapper.addParam("api_sig", apiWrapper.getSign());
        ORAPIGetTask apiGetTask = new ORAPIGetTask(
                orapiTaskCallback,
                false,
                context);
        apiGetTask.execute(apiWrapper.getApiUrl());
        return apiGetTask;
    }

    /**
     * Sends the same request as getTokenWithSNS, but with the fixed Google Plus method name and
     * the "hk" language variant.
     */
    public static ORAPIGetTask getTokenWithGooglePlus(Context context, String GPlusId, String GPlusAccToken, String GPlusUsername,
                                                      String GPlusEmail, ORAPITaskCallback orapiTaskCallback) {
        ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix(true);
        apiWrapper.addParam("method", "or.auth.user.gettokenwithgplus");

        apiWrapper.addParam("sns_id", GPlusId);
        apiWrapper.addParam("sns_user_name", GPlusUsername);
        apiWrapper.addParam("sns_access_token", GPlusAccToken);
        apiWrapper.addParam("sns_email", GPlusEmail);

        String deviceToken = NorviTixPushServiceManager
                .retrieveRegIdFromSharedPerference();
        if (deviceToken == null) {
            deviceToken = "";
        }
        apiWrapper.addParam("device_token", deviceToken, true);
        apiWrapper.addParam("device_type", Build.MODEL, true);
        apiWrapper.addParam("os_ver", Build.VERSION.RELEASE, true);
        apiWrapper.addParam("language", LanguageUtil.localizedContent("hk", "en"));
        apiWrapper.addParam("mac_address", DeviceUtil.getAndroidID());

        apiWrapper.addParam("api_sig", apiWrapper.getSign());
        ORAPIGetTask apiGetTask = new ORAPIGetTask(
                orapiTaskCallback,
                false,
                context);
        apiGetTask.execute(apiWrapper.getApiUrl());
        return apiGetTask;
    }


    /**
     * Parses the raw JSON reply of a token request into a GooglePlusGetTokenResult. It returns
     * null in four cases: value is null, no Root object is found, Root has no Data object, or any
     * exception is thrown while parsing. Otherwise every string field is filled by optString, so a
     * missing key yields "" rather than null. Parsing has a side effect on the stored Google Plus
     * login flag.
     */
    public static GooglePlusGetTokenResult getTokenWithGooglePlusRawToResult(String value) {

        GooglePlusGetTokenResult googlePlusGetTokenResult = null;

        if (value != null) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(value);

                JSONObject jDict = JSONUtil.getJSONObject(jObj, "Root");

                if (jDict != null) {

                    googlePlusGetTokenResult = new GooglePlusGetTokenResult();

                    // Start Parse Data Section
                    JSONObject jsonDataDict = JSONUtil.getJSONObjectNoException(jDict, "Data");

                    // Start Parsing Errors Section
                    JSONObject jsonErrorsDict = JSONUtil.getJSONObjectNoException(jsonDataDict, "Errors");
                    if (jsonErrorsDict != null) {
                        JSONObject jsonErrorDict = JSONUtil.getJSONObjectNoException(jsonErrorsDict, "Error");
                        if (jsonErrorDict != null) {
                            // Only an Error object directly under Errors is read, and its
                            // ErrorDescription and Id land in errorMessage and errorId.
                            googlePlusGetTokenResult.errorMessage = jsonErrorDict.optString("ErrorDescription");
                            googlePlusGetTokenResult.errorId = jsonErrorDict.optString("Id");
                        }
                    }
                    // End Parsing Errors Section

                    if (jsonDataDict != null) {
                        // The flag stays a string, and checkIsAccountReadyForMapping treats only
                        // "1" as not ready.
                        googlePlusGetTokenResult.accountNotReadyForMapping = jsonDataDict.optString("AccountNotReadyForMapping");

                        // Start Parsing Auth Section
                        JSONObject jsonAuthDict = JSONUtil.getJSONObjectNoException(jsonDataDict, "Auth");
                        if (jsonAuthDict != null) {

                            googlePlusGetTokenResult.token = jsonAuthDict.optString("Token");

                            // Start Parsing User Section
                            JSONObject jsonUserDict = JSONUtil.getJSONObjectNoException(jsonAuthDict, "User");
                            // userDetail stays null unless Auth holds a User object, which is why
                            // checkGoogleEmailIsSameORAcc null-checks it.
                            if (jsonUserDict != null) {
                                googlePlusGetTokenResult.userDetail = new UserDetail();
                                googlePlusGetTokenResult.userDetail.userEmail = jsonUserDict.optString("Email");
                                googlePlusGetTokenResult.userDetail.userGrade = jsonUserDict.optString("Grade");
                                googlePlusGetTokenResult.userDetail.userId = jsonUserDict.optString("Id");
                                googlePlusGetTokenResult.userDetail.userName = jsonUserDict.optString("Name");
                                googlePlusGetTokenResult.userDetail.registerCountry = jsonUserDict.optString("RegisterCountry");
                                googlePlusGetTokenResult.userDetail.registerCountryUserId = jsonUserDict.optString("RegisterCountryUserId");
                                googlePlusGetTokenResult.userDetail.snsId = jsonUserDict.optString("SNSId");
                                googlePlusGetTokenResult.userDetail.ssoToken = jsonUserDict.optString("SSOToken");
                                googlePlusGetTokenResult.userDetail.ssoUserId = jsonUserDict.optString("SSOUserId");

                                JSONObject jsonUserPreferencesDict = JSONUtil.getJSONObjectNoException(jsonUserDict, "UserPreferences");
                                if (jsonUserPreferencesDict != null) {
                                    googlePlusGetTokenResult.userDetail.snsAutoPublishApprovedReview = jsonUserPreferencesDict.optString("SNSAutoPublishApprovedReview");
                                    googlePlusGetTokenResult.userDetail.snsShareBookmarks = jsonUserPreferencesDict.optString("SNSShareBookmarks");
                                    googlePlusGetTokenResult.userDetail.snsShareLikes = jsonUserPreferencesDict.optString("SNSShareLikes");
                                }

                            }

                        }
                        // End Parsing Auth Section

                        googlePlusGetTokenResult.defaultSNSEmail = jsonDataDict.optString("DefaultSNSEmail");
                        googlePlusGetTokenResult.snsConnectedUser = AccountManager.parseSNSConnectedUser(jsonDataDict);

                        // A non-empty token plus a connected-SNS entry whose snsTypeId is exactly
                        // "GooglePlus" marks the user as logged in by Google Plus in
                        // AccountManager. Each matching entry repeats the call with true, null
                        // entries are skipped, and nothing here ever sets the flag to false.
                        if (!StringUtil.isStringEmpty(googlePlusGetTokenResult.token) && googlePlusGetTokenResult.snsConnectedUser != null) {
                            List<SNSConnectedUser.SNS> snsList = googlePlusGetTokenResult.snsConnectedUser.connectedSNSList;
                            for (SNSConnectedUser.SNS aSNS : snsList) {
                                if (aSNS != null) {
                                    if ("GooglePlus".equals(aSNS.snsTypeId)) {
                                        AccountManager.updateUserLoggedInByGooglePlusStatus(true);
                                    }
                                }
                            }
                        }

                        googlePlusGetTokenResult.snsEmailAlreadyUsed = jsonDataDict.optString("SNSEmailAlreadyUsed");

                        googlePlusGetTokenResult.suggestedUsername = jsonDataDict.optString("SuggestedUsername");
                        return googlePlusGetTokenResult;
                    }
                    // End Parse Data Section
                }
            } catch (Exception e) {
                // Any failure, including malformed JSON, is printed and then falls through to the
                // null return below.
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reports whether the parsed account can be linked. Only an AccountNotReadyForMapping value of
     * exactly "1" gives false, so "0", "" from a missing key, or null all give true. A null result
     * throws a checked Exception instead of returning.
     */
    public static boolean checkIsAccountReadyForMapping(GooglePlusGetTokenResult googlePlusGetTokenResult) throws Exception {
        if (googlePlusGetTokenResult == null) {
            throw new Exception("GooglePlusGetTokenResult must not be null.");
        }

        String accountNotReadyForMapping = googlePlusGetTokenResult.accountNotReadyForMapping;
        return  !"1".equals(accountNotReadyForMapping);
    }

    /**
     * Returns true only when SNSEmailAlreadyUsed is exactly "1"; any other value, including "" or
     * "true", gives false. A null result throws.
     */
    public static boolean checkIsGoogleAccUsedForOR(GooglePlusGetTokenResult googlePlusGetTokenResult) throws Exception {
        if (googlePlusGetTokenResult == null) {
            throw new Exception("GooglePlusGetTokenResult must not be null.");
        }

        String snsEmailAlreadyUsed = googlePlusGetTokenResult.snsEmailAlreadyUsed;
        if ("1".equals(snsEmailAlreadyUsed)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the account's SSO user id with that of the first user in the connected-user list,
     * and later entries are never looked at. Both ids must be non-empty and equal, so "123" and
     * "123" give true. A missing userDetail or an empty list leaves one id null, which gives
     * false. A null result throws.
     */
    public static boolean checkGoogleEmailIsSameORAcc(GooglePlusGetTokenResult googlePlusGetTokenResult) throws Exception {
        if (googlePlusGetTokenResult == null) {
            throw new Exception("GooglePlusGetTokenResult must not be null.");
        }

        String orSSOId = null;
        String ssoConnectedUserSSOId = null;

        if (googlePlusGetTokenResult.userDetail != null) {
            orSSOId = googlePlusGetTokenResult.userDetail.ssoUserId;
        }
        // Each link of the chain is null-checked, and the list must hold at least one entry before
        // get(0) is called.
        if ((googlePlusGetTokenResult.snsConnectedUser != null) && (googlePlusGetTokenResult.snsConnectedUser.userList != null) && (googlePlusGetTokenResult.snsConnectedUser.userList.size() > 0)) {
            SNSConnectedUser.User aSNSConnectedUser = googlePlusGetTokenResult.snsConnectedUser.userList.get(0);
            if (aSNSConnectedUser != null) {
                ssoConnectedUserSSOId = aSNSConnectedUser.ssoUserId;
            }
        }

        return !StringUtil.isStringEmpty(orSSOId) && !StringUtil.isStringEmpty(ssoConnectedUserSSOId) && orSSOId.equals(ssoConnectedUserSSOId);
    }

}
