/*
 * Platform ImageView fitted once to the screen by AutoFit.fit on attach; with the smaller of the
 * two ratios, a 300 pixel width becomes 200 on a 1280x720 screen.
 */
package com.renmevex.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * android.widget.ImageView that fits its design sizes to the screen once, when attached.
 */
public class ImageView extends android.widget.ImageView implements IAutoFit {

	private boolean mEnabledAutoFit = true;
	private boolean mFitted;

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Scaling happens here rather than in a constructor, so layout params from the parent are
		// already set.
		mFitted = AutoFit.fit(this, mEnabledAutoFit, mFitted);
	}

	@Override
	public void setEnabledAutoFit(final boolean enabled) {
		mEnabledAutoFit = enabled;
	}

	@Override
	public boolean getEnabledAutoFit() {
		return mEnabledAutoFit;
	}
}
