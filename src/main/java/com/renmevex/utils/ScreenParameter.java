package com.renmevex.utils;

import android.content.Context;

/**
 * Sizes designed for a 1920x1080 screen, scaled to the real screen.
 */
public class ScreenParameter {

	private static final float DESIGN_WIDTH = 1920f;
	private static final float DESIGN_HEIGHT = 1080f;

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Scales by the width ratio. Example: 1000 on a 1280 wide screen gives 667.
	 */
	public static int getFitWidth(Context context, int size) {
		return Math.round(size * getScreenWidth(context) / DESIGN_WIDTH);
	}

	/**
	 * Scales by the height ratio. Example: 450 on a 720 high screen gives 300.
	 */
	public static int getFitHeight(Context context, int size) {
		return Math.round(size * getScreenHeight(context) / DESIGN_HEIGHT);
	}

	/**
	 * Scales by the smaller of the two ratios, so the size fits both ways.
	 */
	public static int getFitSize(Context context, int size) {
		float scale = Math.min(getScreenWidth(context) / DESIGN_WIDTH,
				getScreenHeight(context) / DESIGN_HEIGHT);
		return Math.round(size * scale);
	}
}
