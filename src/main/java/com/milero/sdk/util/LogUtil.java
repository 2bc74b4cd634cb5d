/*
 * Static logging helpers that format a printf-style message and write it to the Android log under
 * one fixed tag. Debug, warn and verbose output, and printed stack traces, appear only when the
 * debug flag is true; info and error messages are always logged.
 */
package com.milero.sdk.util;

import android.util.Log;

import com.milero.sdk.config.HttpConstants;

public class LogUtil {
	/**
	 * Read once when the class loads, so later changes to the config setting are not picked up.
	 */
	public static final boolean DEBUG = HttpConstants.isDebug();

	private static void log(int type, String msg) {
		String LOG_TAG = "YP";

		switch (type) {
		case Log.VERBOSE:
			Log.v(LOG_TAG, msg);
			break;
		case Log.DEBUG:
			Log.d(LOG_TAG, msg);
			break;
		case Log.INFO:
			Log.i(LOG_TAG, msg);
			break;
		case Log.WARN:
			Log.w(LOG_TAG, msg);
			break;
		case Log.ERROR:
			Log.e(LOG_TAG, msg);
			break;
		default:
			break;
		}
	}

	/**
	 * A null message becomes an empty string. If formatting fails, for example with fewer args
	 * than placeholders, the stack trace is printed and the raw message is returned.
	 */
	private static String formatMessage(String msg, Object... args) {
		if (msg == null) {
			return "";
		} else if ((args != null) && (args.length > 0)) {
			try {
				msg = String.format(msg, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	public static void d(String msg, Object... args) {
		if (DEBUG) {
			log(Log.DEBUG, formatMessage(msg, args));
		}
	}

	public static void i(String msg, Object... args) {
		log(Log.INFO, formatMessage(msg, args));
	}

	public static void w(String msg, Object... args) {
		if (DEBUG) {
			log(Log.WARN, formatMessage(msg, args));
		}
	}

	public static void e(String msg, Object... args) {
		log(Log.ERROR, formatMessage(msg, args));

	}

	/**
	 * The dashes are added before formatMessage runs, so placeholders inside msg still receive
	 * args.
	 */
	public static void dwithLine(String msg, Object... args) {
		d(String.format("---------- %s ----------", msg), args);
	}

	public static void v(String msg, Object... args) {
		if (DEBUG) {
			log(Log.VERBOSE, formatMessage(msg, args));
		}
	}

	public static void e(Throwable e) {
		if (DEBUG) {
			e.printStackTrace();
		}
	}

}
