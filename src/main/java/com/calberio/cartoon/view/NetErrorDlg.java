/*
 * A dialog in the MyDialog style that shows the dlg_net_error layout with a retry and an exit
 * button, whose click handling the caller supplies through the two setters.
 */
package com.calberio.cartoon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renmevex.autofitviews.Button;
import com.calberio.cartoon.R;

public class NetErrorDlg extends Dialog {
	
	private Context mContext;
	
	private Button mBtnRetry;
	private Button mBtnExit;
	
	public NetErrorDlg(Context context) {
		super(context , R.style.MyDialog);
		mContext = context;
		init( context);
	}
	
	private void init( Context context){
		
		View viewDialog = LayoutInflater.from( context).inflate( R.layout.dlg_net_error, null);
		setContentView( viewDialog);
		
		mBtnRetry = (Button) findViewById( R.id.btn_retry);
		mBtnExit = (Button) findViewById( R.id.btn_exit);
		
	}
	
	/**
	 * A null listener is ignored, so any handler set earlier stays on the button.
	 */
	public void setRetryListener( View.OnClickListener listener){
		
		if (mBtnRetry != null && listener != null) {
			mBtnRetry.setOnClickListener( listener);
		}
		
	}

	public void setExitListener( View.OnClickListener listener){
		
		if (mBtnExit != null && listener != null) {
			mBtnExit.setOnClickListener( listener);
		}
		
	}
}
