/*
 * A full-screen dialog that inflates its own layout, stretches the root view to the screen size,
 * and closes itself when the acknowledge button is pressed.
 */
package com.calberio.cartoon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmevex.autofitviews.Button;
import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;

public class AppIntroduceDlg extends Dialog {

	private Context mContext;
	
	private Button mBtnExit;
	
	public AppIntroduceDlg(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		View viewDialog = LayoutInflater.from(context).inflate(R.layout.dlg_app_introduce, null);
		setContentView(viewDialog);
		getWindow().setGravity(Gravity.FILL);
		
		// Resized after setContentView, which gives the root view layout params to change. Height
		// and width come from ScreenParameter, so the content covers the whole screen.
		ViewGroup.LayoutParams lp = viewDialog.getLayoutParams();
		lp.height = ScreenParameter.getScreenHeight(context);
		lp.width = ScreenParameter.getScreenWidth(context);
		viewDialog.setLayoutParams(lp);
		
		mBtnExit = (Button) findViewById(R.id.btn_know);
		mBtnExit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
	}
}
