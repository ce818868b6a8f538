/*
 * Builds a themed dialog from a layout found by name, shows the given message and keeps the close
 * button, so a caller can attach the click handler afterwards through setButtonNoListener.
 */
package com.calberio.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calberio.pay.util.ResouceLoad;

/**
 * 描述: 错误提示对话框, a message and one close button (layout calberio_pay_error_tips_dialog).
 */
public class ErrorTipsDialog extends Dialog {

	/**
	 * Kept from the constructor so that the listener can be set once the dialog exists.
	 */
	private Button btnClose;

	public ErrorTipsDialog(Context context, int theme, String message) {
		super(context, theme);
		setContentView(ResouceLoad.getLayoutResource(context,
				"calberio_pay_error_tips_dialog"));
		TextView tvMessage = (TextView) findViewById(ResouceLoad.getIdResource(
				context, "error_tips_message"));
		tvMessage.setText(message);
		btnClose = (Button) findViewById(ResouceLoad.getIdResource(context,
				"error_tips_btn_close"));
	}

	/**
	 * 设置关闭按钮的监听.
	 */
	public void setButtonNoListener(View.OnClickListener listener) {
		// The dialog sets no handler of its own, so closing it is up to this listener.
		btnClose.setOnClickListener(listener);
	}

}
