package com.calberio.cartoon.config;

import android.annotation.SuppressLint;
import com.calberio.cartoon.utils.DESedeCoder;

public class Secret {
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String createKey(String versionCode) {
		return "YOUR_SECRET_KEY";
	}

	/**
	 * Upper-cases whatever MD5Util.Md5 returns.
	 */
	@SuppressLint("DefaultLocale")
	public static String MD5(String plaintext) {
		return MD5Util.Md5(plaintext).toUpperCase();
	}

	/**
	 * Returns an empty string if encryption throws, so callers can't tell failure from empty
	 * output.
	 */
	public static String DESEncrypt(String plaintext, String key) {
		String ciphertext = "";
		try {
			ciphertext = DESedeCoder.encrypt(plaintext, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ciphertext;
	}

	/**
	 * Unlike DESEncrypt, failures propagate to the caller.
	 */
	public static String DESDecrypt(String ciphertext, String key)
			throws Exception {
		return DESedeCoder.decrypt(ciphertext, key);
	}
}
