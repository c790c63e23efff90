/*
 * Groups toast helpers with a Logger facade. Of the Logger overloads, only warn with a tag and a
 * throwable writes anything, through Log.w; the rest take no action. One toast helper uses a
 * caller's Activity, the other an application context captured when the class loads.
 */
package com.evvotec.childjournal.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evvotec.childjournal.app.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLogger {
	/**
	 * When false, showToastForDebug shows nothing.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Adds the full stack trace text to the message before handing it to Logger.error.
	 */
	public static void logStackTrace(Exception ex, String tag, String errorMessage) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Logger.error(tag, errorMessage + "Error: " + sw.toString());
	}

	public static void showToast(Activity context, String tag, String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Logger.error(tag, "showToast: " + e.getMessage(), e);
		}

	}

	/**
	 * Resolved when AppLogger is first loaded, so the application instance must exist before any
	 * member of this class is touched.
	 */
	private static Context sContext=MyApplication.getMyApplicationInstance().getApplicationContext();

	/**
	 * Uses the stored application context, so it can be called without an Activity.
	 */
	public static void showToast(String tag, String message) {
		try {
			Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Logger.error(tag, "showToast: " + e.getMessage(), e);
		}
	}

	public static void showToastForDebug(String tag, String message) {
		if (DEBUG) {
			showToast(tag, message);
		}
	}

	// custom AppLogger class
	public static class Logger {
		public static void warn(String tag, String message) {
		}

		public static void info(String tag, String message) {
		}

		public static void debug(String tag, String message) {
		}

		public static void error(String tag, String message) {
		}

		public static void verbose(String tag, String message) {
		}

		public static void warn(String tag, String message, Throwable throwable) {
		}

		/**
		 * The only overload that forwards to android.util.Log.
		 */
		public static void warn(String tag, Throwable throwable) {
			Log.w(tag, throwable);
		}

		public static void info(String tag, String message, Throwable throwable) {
		}

		public static void debug(String tag, String message, Throwable throwable) {
		}

		public static void error(String tag, String message, Throwable throwable) {
		}

		public static void verbose(String tag, String message, Throwable throwable) {
		}
	}
}
