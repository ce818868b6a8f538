/*
 * Declares a widget that accepts a callback for showing and hiding its focus shadow.
 */
package com.calberio.cartoon.view;

public interface IShadowWidget {
     public void setShadowCallback(IShadowWidgetCallback callback);

}
