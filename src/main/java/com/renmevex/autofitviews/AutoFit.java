package com.renmevex.autofitviews;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.renmevex.utils.ScreenParameter;

/**
 * The fitting shared by the auto-fit widgets.
 */
final class AutoFit {

	private AutoFit() {
	}

	/**
	 * Scales the view's layout size, margins, padding and, for text views, text size from
	 * 1920x1080 design pixels to the screen. Does nothing when disabled or already fitted.
	 * Returns whether the view is fitted afterwards.
	 */
	static boolean fit(View view, boolean enabled, boolean fitted) {
		if (!enabled || fitted) {
			return fitted;
		}
		Context c = view.getContext();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			// MATCH_PARENT and WRAP_CONTENT are negative and stay as they are.
			if (lp.width > 0) {
				lp.width = ScreenParameter.getFitSize(c, lp.width);
			}
			if (lp.height > 0) {
				lp.height = ScreenParameter.getFitSize(c, lp.height);
			}
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.setMargins(ScreenParameter.getFitSize(c, mlp.leftMargin),
						ScreenParameter.getFitSize(c, mlp.topMargin),
						ScreenParameter.getFitSize(c, mlp.rightMargin),
						ScreenParameter.getFitSize(c, mlp.bottomMargin));
			}
		}
		view.setPadding(ScreenParameter.getFitSize(c, view.getPaddingLeft()),
				ScreenParameter.getFitSize(c, view.getPaddingTop()),
				ScreenParameter.getFitSize(c, view.getPaddingRight()),
				ScreenParameter.getFitSize(c, view.getPaddingBottom()));
		if (view instanceof android.widget.TextView) {
			android.widget.TextView tv = (android.widget.TextView) view;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ScreenParameter.getFitSize(c, Math.round(tv.getTextSize())));
		}
		return true;
	}
}
