/*
 * Installs a new activity-bound CrashHandler as the default uncaught-exception handler.
 */
package com.norvitix.napi.crashreport;

import android.app.Activity;

public class CrashReporter {
	public static void init(Activity parent) {
		Thread.setDefaultUncaughtExceptionHandler( new CrashHandler(parent) );
	}
}
