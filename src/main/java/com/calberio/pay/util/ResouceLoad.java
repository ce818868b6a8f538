package com.calberio.pay.util;

import android.content.Context;

/**
 * 描述: 按名字加载资源. The SDK has no R of its own in the app, so it looks its resources up by
 * name (getIdentifier) in the app's package.
 */
public class ResouceLoad {

	private static int getResource(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int getStyleResource(Context context, String name) {
		return getResource(context, name, "style");
	}

	public static int getLayoutResource(Context context, String name) {
		return getResource(context, name, "layout");
	}

	public static int getIdResource(Context context, String name) {
		return getResource(context, name, "id");
	}

	public static String getStringResource(Context context, String name) {
		return context.getString(getResource(context, name, "string"));
	}

}
