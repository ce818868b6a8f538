package com.calberio.pay.util;

/**
 * 描述: 字符串工具.
 */
public class StringUtil {

	/**
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

}
