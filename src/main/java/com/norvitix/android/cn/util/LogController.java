/*
 * Sends debug messages to the Android log under the tag "NorviTix".
 */
package com.norvitix.android.cn.util;

import android.util.Log;

public class LogController {
	private static final String TAG = "NorviTix";

	public static void log(String msg) {
		printMessageLog(msg);
	}
		

	private static void printMessageLog(final String inMessage) {
		Log.d(TAG, inMessage);
	}
}
