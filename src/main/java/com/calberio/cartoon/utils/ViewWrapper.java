/*
 * Exposes a view's layout-param width and height as int getter and setter pairs while holding the
 * view only weakly, so the wrapper does not keep a discarded view alive.
 */
package com.calberio.cartoon.utils;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewWrapper {
    private WeakReference<View> mWReferenceTarget;

    public ViewWrapper(View target) {
        mWReferenceTarget = new WeakReference<>(target);
    }

    public int getWidth() {
        // Returns the layout-param value, which may be MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // instead of pixels, and 0 once the view is collected.
        return mWReferenceTarget == null ? 0 : (mWReferenceTarget.get() == null ? 0 : mWReferenceTarget.get().getLayoutParams().width);
    }

    public void setWidth(int width) {
        if (mWReferenceTarget == null || mWReferenceTarget.get() == null) {
            return;
        }
        mWReferenceTarget.get().getLayoutParams().width = width;
        // Changing the params alone does not resize the view; requestLayout applies it.
        mWReferenceTarget.get().requestLayout();
    }

    public int getHeight() {
        return mWReferenceTarget == null ? 0 : (mWReferenceTarget.get() == null ? 0 : mWReferenceTarget.get().getLayoutParams().height);

    }

    public void setHeight(int height) {
        if (mWReferenceTarget == null || mWReferenceTarget.get() == null) {
            return;
        }
        mWReferenceTarget.get().getLayoutParams().height = height;
        mWReferenceTarget.get().requestLayout();
    }
}
