package com.norvitix.napi.ads.cn;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the cn build's ad banners: the ad network behind them is not part of this project,
 * so each call is taken and no banner is shown.
 */
public class ORAds {
	private static final String TAG = "ORAds";

	public void showBottomBanner(Activity activity) {
		Log.d(TAG, "showBottomBanner");
	}

	public void hideBottomBanner(Activity activity) {
		Log.d(TAG, "hideBottomBanner");
	}

	public void showPageBanner(Activity activity) {
		Log.d(TAG, "showPageBanner");
	}

	/**
	 * Called before the app leaves for the dialer, mail, SMS or the browser.
	 */
	public void suspendPageBanner(Activity activity) {
		Log.d(TAG, "suspendPageBanner");
	}
}
