/*
 * Keeps the latest crash report in a static field and writes its text to the debug log under the
 * CrashReporter tag.
 */
package com.norvitix.napi.crashreport;

import android.app.Activity;
import android.util.Log;

import java.io.StringWriter;

public class Reporter {
	static private StringWriter report = null;

	static public void sendReport(Activity parent, StringWriter report) {
		Reporter.report = report;
		destroy();
	}

	static public void destroy() {
		Log.d("CrashReporter", report.toString());
	}
}
