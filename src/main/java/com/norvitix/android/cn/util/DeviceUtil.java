package com.norvitix.android.cn.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.norvitix.android.cn.NorvitixApp;

import java.security.MessageDigest;

public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/** Screen width in pixels. */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDeviceDenstity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The device id sent as mac_address; "" when the system has none.
	 */
	public static String getAndroidID() {
		Context context = NorvitixApp.getContext();
		if (context == null) {
			return "";
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The app's versionName, "" if it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The version shown to the user: versionName (versionCode). */
	public static String getVersionRelease(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return String.format("%s (%d)", info.versionName, info.versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	/** True when a location provider (GPS or network) is enabled. */
	public static boolean isLocationServiceAllowed(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		} catch (Exception e) {
			return false;
		}
	}

	/** Logs the hash of the signing key, as the Facebook setup asks for it. */
	@SuppressWarnings("deprecation")
	public static void getBuildKeyHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return;
			}
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (Exception e) {
			Log.d(TAG, "KeyHash: " + e);
		}
	}

	/** Height of the status bar in pixels. */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
