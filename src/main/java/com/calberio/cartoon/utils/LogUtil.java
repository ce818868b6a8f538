/*
 * Writes debug and info log lines, using the CalberioCartoon tag unless a tag is given.
 */
package com.calberio.cartoon.utils;

import android.util.Log;

/* 日志工具 */
public class LogUtil {

	public static final String TAG = "CalberioCartoon";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text null before it is logged.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
