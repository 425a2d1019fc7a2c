/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.gt.snssharinglibrary.util;

import android.util.Log;

public class LogController {
	private static final String TAG = "SNSSharingLibrary";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
