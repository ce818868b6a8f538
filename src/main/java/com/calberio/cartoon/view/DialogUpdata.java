/*
 * An AlertDialog for update prompts that sets up its layout and centered window size in onCreate,
 * on the first show. Callers fill in the title, description and button actions through setters.
 * Those setters only take effect once onCreate has found the views, so they must be called after
 * show.
 */
package com.calberio.cartoon.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renmevex.autofitviews.Button;
import com.renmevex.autofitviews.TextView;
import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;

public class DialogUpdata extends AlertDialog {

	private Button btn_updata_ok, btn_updata_cancel;
	private Context context;
	private TextView tv_dialog_title;
	private TextView tv_updata_desc;

	public DialogUpdata(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updata);
		initView();
	}

	/**
	 * Runs only from onCreate, so every view field stays null until the dialog is first shown.
	 */
	private void initView() {
		btn_updata_ok = (Button) findViewById(R.id.btn_updata_ok);
		btn_updata_cancel = (Button) findViewById(R.id.btn_updata_cancel);
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_updata_desc = (TextView) findViewById(R.id.tv_updata_desc);

		Window window = this.getWindow();
		WindowManager.LayoutParams params = window
				.getAttributes();
		// Window size comes from ScreenParameter applied to the values 1000 and 450, and the
		// window is centered.
		params.width = ScreenParameter.getFitWidth(getContext(), 1000);
		params.height = ScreenParameter.getFitHeight(getContext(), 450);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		
		// Cancel dismisses by default. setBtnCancelListener replaces this, and the replacement
		// must dismiss on its own if the dialog should close.
		btn_updata_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUpdata.this.dismiss();
			}
		});

	}
	
	/**
	 * If called before the first show, the view is still null and the text is silently dropped.
	 */
	public void setTVDescText(String str){
		if(tv_updata_desc != null){
			tv_updata_desc.setText(str);
		}
	}
	
	public void setTVTitleText(int resId){
		if(tv_dialog_title != null){
			tv_dialog_title.setText(resId);
		}
	}
	
	/**
	 * The OK button has no listener until this is called after show. A null listener is ignored,
	 * so the previous one stays.
	 */
	public void setBtnOkListener(View.OnClickListener listener){
		if(listener != null && btn_updata_ok != null){
			btn_updata_ok.setOnClickListener(listener);
		}
	}
	
	public void setBtnCancelListener(View.OnClickListener listener){
		if(listener != null && btn_updata_cancel != null){
			btn_updata_cancel.setOnClickListener(listener);
		}
	}

}
