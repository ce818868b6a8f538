/*
 * Checks whether a string is a mainland mobile number.
 */
package com.calberio.cartoon.utils;

import java.util.regex.Pattern;

/* 字符串校验 */
public class CheckStringUtils {

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobiles) {
		// For example, 13812345678 matches and 12812345678 does not; a null argument throws
		// NullPointerException.
		return MOBILE.matcher(mobiles).matches();
	}
}
