/*
 * Reports any uncaught exception and then lets the process end. The constructor saves the default
 * handler in place at that moment. A crash writes the stack trace to a buffer and to standard
 * error, and hands the buffer to Reporter. It then passes the exception on to that saved handler,
 * or kills the process.
 */
package com.norvitix.napi.crashreport;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Activity parent = null;
	private Thread.UncaughtExceptionHandler previous = null;

	public CrashHandler(Activity parent) {
		this.parent = parent;
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread t, Throwable e) {
		StringWriter buffer = new StringWriter();

		if (e != null) {
			PrintWriter pw = new PrintWriter(buffer);
			e.printStackTrace(pw);
			e.printStackTrace();
			Reporter.sendReport(parent, buffer);
		}

		// Checking against this handler stops a second install from calling itself forever.
		if (previous != null && previous != this) {
			previous.uncaughtException(t, e);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
