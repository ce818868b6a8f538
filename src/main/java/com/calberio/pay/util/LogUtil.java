package com.calberio.pay.util;

import android.util.Log;

/**
 * 描述: 支付SDK日志. DEBUGABLE follows the config file's debug flag (set by CalberioPayment.init);
 * errors are always logged.
 */
public class LogUtil {

	private static final String TAG = "CalberioPay";

	public static boolean DEBUGABLE = false;

	public static void d(String msg) {
		if (DEBUGABLE) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

}
