/*
 * Installs at most one default uncaught-exception handler per loaded class. It logs the thread
 * name and full stack trace at error level and then passes the exception on to whichever default
 * handler was installed before it.
 */
package com.evsalin.sdk.lib.exhandler;

import android.app.Activity;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;

/**
 * Logs an uncaught exception, then hands it to the handler that was in place before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static boolean registered = false;
	private final Thread.UncaughtExceptionHandler previous;

	private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	public static synchronized void register(Activity activity) {
		// The static flag stops a repeated call from wrapping the handler in itself.
		if (registered) return;
		registered = true;
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		EvsalinUtil.logMessage(null, Log.ERROR, "Uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		// With no earlier default handler, the log line is the only thing done.
		if (previous != null) previous.uncaughtException(thread, ex);
	}
}
