/*
 * Static string helpers: MD5 wraps MD5Util and upper-cases its result, while DESEncrypt and
 * DESDecrypt hand the text and key to DESedeCoder.
 */
package com.calberio.cartoon.config;

import android.annotation.SuppressLint;
import com.calberio.cartoon.utils.DESedeCoder;

public class Secret {
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String createKey(String versionCode) {
		return "YOUR_SECRET_KEY";
	}

	/**
	 * toUpperCase() with no argument uses the device's default locale; the annotation silences the
	 * lint warning about that.
	 */
	@SuppressLint("DefaultLocale")
	public static String MD5(String plaintext) {
		return MD5Util.Md5(plaintext).toUpperCase();
	}

	/**
	 * Failures are printed and passed on to the caller.
	 */
	public static String DESEncrypt(String plaintext, String key)
			throws Exception {
		String ciphertext = "";
		try {
			ciphertext = DESedeCoder.encrypt(plaintext, key);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return ciphertext;
	}

	/**
	 * Like DESEncrypt, failures propagate to the caller.
	 */
	public static String DESDecrypt(String ciphertext, String key)
			throws Exception {
		return DESedeCoder.decrypt(ciphertext, key);
	}
}
