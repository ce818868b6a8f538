/*
 * A single-method callback with no arguments or result, implemented by code that reacts to
 * onChange.
 */
package com.calberio.cartoon.utils;

public interface CountDownTimerListener {
	void onChange();
}
