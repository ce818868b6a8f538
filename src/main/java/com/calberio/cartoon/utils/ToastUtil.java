/*
 * Builds a short Toast whose view is a centred TextView, so its text colour and background can be
 * set. The calls chain as Short, then setToastBackground, then show.
 */
package com.calberio.cartoon.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/* 可设置文字颜色和背景的 Toast */
public class ToastUtil {

	private Toast mToast;
	private TextView mTvMessage;

	/**
	 * 短时 Toast
	 */
	public ToastUtil Short(Context context, CharSequence message) {
		// Short must be called first, because setToastBackground and show use the toast and text
		// view created here and those are null until then.
		mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		mTvMessage = new TextView(context);
		mTvMessage.setText(message);
		mTvMessage.setGravity(Gravity.CENTER);
		// Replacing the default view is what lets setToastBackground restyle the message.
		mToast.setView(mTvMessage);
		return this;
	}

	/**
	 * @param messageColor 文字颜色
	 * @param background   背景图片资源
	 */
	public ToastUtil setToastBackground(int messageColor, int background) {
		mTvMessage.setTextColor(messageColor);
		mTvMessage.setBackgroundResource(background);
		return this;
	}

	public void show() {
		mToast.show();
	}
}
