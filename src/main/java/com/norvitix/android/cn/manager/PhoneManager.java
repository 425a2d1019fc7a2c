package com.norvitix.android.cn.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;

/**
 * The Class PhoneManager.
 */
public class PhoneManager {

    /** The Constant HK_REGION_CODE. */
    public static final String HK_REGION_CODE = null;

    /** The on call phone num. */
    public static String onCallPhoneNum = "";

    /** The phone call lock. */
    private static boolean phoneCallLock = false;

    /**
     * Gets the full phone string.
     *
     * @param phoneNum
     *            the phone num
     * @return the full phone string
     */
    public static String getFullPhoneString(String phoneNum) {

        // The number is grouped before any prefix is added, so the prefix never gets split by the
        // grouping. In the "cn" build no prefix is added at all.
        String numberString = splitPhoneNum(phoneNum);
        if ("cn".equals(Constants.REGION)) {
            return numberString;
        }
        // A region setting that is not a number parses to 0 and gets no prefix. Only region 1 is
        // prefixed. For example, "12345678" in region 1 becomes "(853) 1234 5678 ".
        int region = NumberUtil.tryParseInt(SettingManager.getCurrentRegion(), 0);
        switch (region) {
        case 1:
            numberString = String.format("(%s) %s", "853", numberString);
            break;
        }
        return numberString;
    }

    /**
     * Split phone num.
     *
     * @param phoneNum
     *            the phone num
     * @return the string
     */
    public static String splitPhoneNum(String phoneNum) {

        // Spaces are removed first, so grouping an already grouped number gives the same result.
        // In the "tw" build the digits are returned ungrouped.
        String returnString = phoneNum.replace(" ", "");
        if ("tw".equals(Constants.REGION)) {
            return returnString;
        }
        StringBuilder sb = new StringBuilder();

        char[] phoneNumArray = returnString.toCharArray();
        for (int i = 0; i < returnString.length(); i++) {
            sb.append(phoneNumArray[i]);
            // A space follows every fourth character, including the last one. For example,
            // "1234567" becomes "1234 567" and "12345678" becomes "1234 5678 ".
            if (3 == i % 4) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Extract calling num.
     *
     * @param phoneNumDisplayStr
     *            the phone num display str
     * @return the string
     */
    public static String extractCallingNum(String phoneNumDisplayStr) {
        // Region 1 gets a leading "+". Region 2, any other value and an unparsable setting all
        // return the input unchanged, including any spaces in it.
        int region = NumberUtil.tryParseInt(SettingManager.getCurrentRegion(), 0);
        String numberString;
        switch (region) {
        case 1:
            numberString = "+" + phoneNumDisplayStr;
            break;
        case 2:
        default:
            numberString = phoneNumDisplayStr;
            break;
        }
        return numberString;
    }

    /**
     * On phone num clicked.
     *
     * @param activity
     *            the activity
     * @param phoneNum
     *            the phone num
     * @param srrcName
     *            the srrc name
     * @param poiIdStr
     *            the poi id str
     */
    public static void onPhoneNumClicked(Activity activity, String phoneNum, String srrcName, String poiIdStr) {
        // The tracking event is sent even when the number is empty and nothing else happens.
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("Page", poiIdStr);
        detailDict.put("sr", srrcName);
        GAManager.getInstance().trackEvent(activity, "SR2 related", "or.poi.phone", detailDict);

        if (StringUtil.isStringNullOrNoLength(phoneNum)) {
            return;
        }
        // While the lock is held, further taps do nothing. Only dialNumber, copyPhoneNum or
        // addToContact release it, so one of them must run after every prompt.
        if (!isLocked()) {
            lock();
            // This stored number is what dialNumber, copyPhoneNum and addToContact read once the
            // user answers.
            onCallPhoneNum = phoneNum;
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A null or empty SIM serial is taken to mean there is no SIM card.
            String sSimSerial = manager.getSimSerialNumber();
            LogController.log("sSimSerial " + sSimSerial);

            if (StringUtil.isStringNullOrNoLength(sSimSerial)) {
                // without a SIM card, offer to save the number to contacts instead
                addToContact(activity, true);
            }
            else {
                PopupHelper.showPopup(activity, AlertPopupActivity.AlertType.TwoBtn, 1029, phoneNum, 0, null, 2131165408, null,
                        2131165406);
            }
        }
    }

    /**
     * Dial number.
     *
     * @param activity
     *            the activity
     * @param isCall
     *            the is call
     */
    public static void dialNumber(Activity activity, boolean isCall) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // The lock is released whether or not the user chose to dial.
        if (isCall) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + extractCallingNum(onCallPhoneNum)));
            activity.startActivity(dialIntent);
        }
        unlock();
    }

    /**
     * Copy phone num.
     *
     * @param activity
     *            the activity
     * @param isCopy
     *            the is copy
     */
    @SuppressLint({ "ServiceCast", "NewApi" })
    @SuppressWarnings("deprecation")
    public static void copyPhoneNum(Activity activity, boolean isCopy) {
        if (isCopy) {
            String num = extractCallingNum(onCallPhoneNum);
            // Below Honeycomb only android.text.ClipboardManager exists. From Honeycomb on, the
            // ClipData-based manager is used.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cm = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(num);
            }
            else {
                android.content.ClipboardManager cm = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", num);
                cm.setPrimaryClip(clip);
            }
            PopupHelper.showPopup(activity, AlertPopupActivity.AlertType.OneBtn, 1000, null, 2131165603, null, 2131165407,
                    null, 0);
        }
        unlock();
    }

    /**
     * Adds the to contact.
     *
     * @param activity
     *            the activity
     * @param isAdd
     *            the is add
     */
    public static void addToContact(Activity activity, boolean isAdd) {
        if (isAdd) {
            String num = extractCallingNum(onCallPhoneNum);
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            intent.putExtra(Intents.Insert.PHONE, num);
            // The contact editor's result comes back to the activity under request code 100.
            activity.startActivityForResult(intent, 100);
        }
        unlock();
    }

    /**
     * Lock.
     */
    private static synchronized void lock() {
        phoneCallLock = true;
    }

    /**
     * Unlock.
     */
    private static synchronized void unlock() {
        phoneCallLock = false;
    }

    private static boolean isLocked() {
        return phoneCallLock;
    }

}
