/*
 * Callback that shows a shadow at a given position and size, or hides it.
 */
package com.calberio.cartoon.view;

import android.graphics.drawable.Drawable;

public interface IShadowWidgetCallback {

    public void showShadow(Drawable drawable, int left, int top, int width, int height);
    public void hideShadow();
}
