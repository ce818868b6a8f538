/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as hexadecimal text.
 */
package com.calberio.cartoon.config;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * @return 32 位小写十六进制的 MD5 值，出错时返回空串
	 */
	public static String Md5(String plaintext) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null plaintext throws NullPointerException here, and neither catch handles it.
			byte[] digest = md.digest(plaintext.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned and %02x pads it to two digits: byte
				// -1 gives ff, byte 10 gives 0a, so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
