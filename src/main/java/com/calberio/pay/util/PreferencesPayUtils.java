/*
 * Reads and writes strings in the SDK's private SharedPreferences file "calberio_pay", opening it
 * again on every call, so any Context of the app reaches the same store.
 */
package com.calberio.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述: 支付SDK的本地存储 (SharedPreferences "calberio_pay").
 */
public class PreferencesPayUtils {

	private static final String PREFERENCES_NAME = "calberio_pay";

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before returning; its boolean result is dropped.
		editor.commit();
	}

}
