/*
 * Platform FrameLayout that AutoFit.fit scales from design pixels to the screen once, on attach,
 * unless auto-fit was switched off first.
 */
package com.renmevex.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * android.widget.FrameLayout that fits its design sizes to the screen once, when attached.
 */
public class FrameLayout extends android.widget.FrameLayout implements IAutoFit {

	private boolean mEnabledAutoFit = true;
	private boolean mFitted;

	public FrameLayout(Context context) {
		// Built in code there are no layout params yet; fit skips the size and margins then and
		// scales only the padding.
		super(context);
	}

	public FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The result is kept in mFitted, so a detach and reattach leaves the already scaled sizes
		// alone.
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
