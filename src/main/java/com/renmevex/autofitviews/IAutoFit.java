/*
 * Contract for views that expose their context and an on/off auto-fit flag.
 */
package com.renmevex.autofitviews;

import android.content.Context;

public interface IAutoFit {
	Context getContext();
	void setEnabledAutoFit(final boolean enabled);
	boolean getEnabledAutoFit();
}
