/*
 * A full-screen dialog for a finished task: it shows a task image chosen by the index passed in
 * and spins a light image at constant speed. The rotation starts while the dialog is being built,
 * before it is shown.
 */
package com.calberio.cartoon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;

public class TaskFinishDlg extends Dialog {
	
	private Context mContext;
	
	private ImageView mImgLight;
	private ImageView mIvTask;
	
	private int mTaskIndex;
	
	public TaskFinishDlg( Context context, int taskIndex) {
		super(context , R.style.MyDialog);
		mContext = context;
		mTaskIndex = taskIndex;
		init( context);
	}
	
	private void init( Context context){
		
		View viewDialog = LayoutInflater.from( context).inflate( R.layout.dlg_task_finish, null);
		setContentView( viewDialog);

		getWindow().setGravity( Gravity.FILL);

		// setContentView has already given the root its layout params, which are then stretched to
		// the screen size reported by ScreenParameter.
		ViewGroup.LayoutParams lp = viewDialog.getLayoutParams();
		lp.height = ScreenParameter.getScreenHeight( context);
		lp.width = ScreenParameter.getScreenWidth( context);
		viewDialog.setLayoutParams( lp);
		
		mImgLight = (ImageView) findViewById( R.id.img_light);
		mIvTask = (ImageView) findViewById( R.id.img_task);
		
		// Indexes 1 and 2 pick their images; any other value leaves img_task as the layout defines
		// it.
		if (mTaskIndex == 1) {
			mIvTask.setBackgroundResource( R.drawable.img_keepon_study);
		}else if (mTaskIndex == 2) {
			mIvTask.setBackgroundResource( R.drawable.img_review);
		}
		
		Animation circle_anim = AnimationUtils.loadAnimation( context, R.anim.round_rotate);

		// 设置旋转的速度是匀速
		LinearInterpolator interpolator = new LinearInterpolator();
		
		circle_anim.setInterpolator(interpolator);
		
		mImgLight.startAnimation(circle_anim);
		
	}
}
