/*
 * A full-screen exit dialog with five recommendation buttons, a stay button and an exit button.
 * The constructor parses the given JSON through ContentManager and binds up to five entries to the
 * buttons as view tags plus loaded images. A click on a recommendation reads the tag to open a
 * details page, a video or an H5 game, then dismisses. The exit button does nothing until the
 * caller sets its listener.
 */
package com.calberio.cartoon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.renmevex.autofitviews.Button;
import com.renmevex.autofitviews.ImageButton;
import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;
import com.calberio.cartoon.activity.CartoonDetailsActivity;
import com.calberio.cartoon.activity.H5GameActivity;
import com.calberio.cartoon.entity.CommonEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ExitDlg extends Dialog {

	private Context mContext;
	
	private ImageButton mBtn1;
	private ImageButton mBtn2;
	private ImageButton mBtn3;
	private ImageButton mBtn4;
	private ImageButton mBtn5;
	
	private ImageView mImgLight;
	private Button mBtnStay;
	private Button mBtnExit;
	private String jsonStr;
	
	/**
	 * The order btn_1 to btn_5 decides which parsed entry each button receives in initDatas.
	 */
	private List<ImageButton> mImgList;
	

	public ExitDlg(Context context, String jsonStr) {
		super(context, R.style.MyDialog);
		mContext = context;
		this.jsonStr = jsonStr;
		init(context);
	}

	private void init(Context context) {
		View viewDialog = LayoutInflater.from(context).inflate(R.layout.dlg_exit, null);
		setContentView(viewDialog);
		getWindow().setGravity(Gravity.FILL);
		
		ViewGroup.LayoutParams lp = viewDialog.getLayoutParams();
		lp.height = ScreenParameter.getScreenHeight(context);
		lp.width = ScreenParameter.getScreenWidth(context);
		viewDialog.setLayoutParams(lp);
		
		mImgLight = (ImageView) findViewById(R.id.img_light);
		
		mBtn1 = (ImageButton) findViewById(R.id.btn_1);
		mBtn2 = (ImageButton) findViewById(R.id.btn_2);
		mBtn3 = (ImageButton) findViewById(R.id.btn_3);
		mBtn4 = (ImageButton) findViewById(R.id.btn_4);
		mBtn5 = (ImageButton) findViewById(R.id.btn_5);
		
		mBtnStay = (Button) findViewById(R.id.btn_stay);
		mBtnExit = (Button) findViewById(R.id.btn_exit);
		
		
		mImgList = new ArrayList<ImageButton>();		
		mImgList.add(mBtn1);
		mImgList.add(mBtn2);
		mImgList.add(mBtn3);
		mImgList.add(mBtn4);
		mImgList.add(mBtn5);
		
		mBtnStay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});		
		
		
		
		// One listener is shared by all five buttons. Focus enlarges a button to 1.2 times with an
		// overshoot, and losing focus shrinks it back, each over 250 ms.
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Brought to the front so the enlarged button draws over its neighbours instead of
				// under them.
				v.bringToFront();
				ViewPropertyAnimator animation = v.animate();
				if (hasFocus) {
					animation.setInterpolator(new OvershootInterpolator(3.8f));  
					animation.scaleX(1.2f).scaleY(1.2f).setDuration(250).start();
					animation.alpha(1f);
				}else{
					animation.setInterpolator(new DecelerateInterpolator());  
					animation.scaleX(1f).scaleY(1f).setDuration(250).start();
					animation.alpha(0.8f);
				}
				
			}
		};
		
		// 512: cartoon details, 768: video playback, 256: H5 game
		View.OnClickListener clickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The tag is set only by initDatas. A button without an entry, or with a TYPE
				// matching none of the three cases, just dismisses.
				Object obj = v.getTag();					
				if (obj != null &&  obj instanceof CommonEntity ) {
					if (((CommonEntity)obj).TYPE == CommonEntity.TYPE_CARTOON) {
						mContext.startActivity(new Intent(mContext, CartoonDetailsActivity.class).putExtra("vid", ((CommonEntity)obj).typeId));
					} else if (((CommonEntity)obj).TYPE == CommonEntity.TYPE_VIDEO) {
						// Appending "" turns the vd_id into a string.
						CommonUtils.startPlayActivityByVid(mContext, ((CommonEntity)obj).vd_id + "", ((CommonEntity)obj).imgUrl);
					}  else if (((CommonEntity)obj).TYPE == CommonEntity.TYPE_GAME) {
						mContext.startActivity(new Intent(mContext,
								H5GameActivity.class).putExtra("gameUrl", ((CommonEntity)obj).address));
					}
				}		
				// Runs after any launch, so the dialog closes whether or not something was opened.
				dismiss();				
			}
		};
		
		for (ImageButton temp : mImgList) {
			temp.setOnFocusChangeListener(focusListener);
			temp.setOnClickListener(clickListener);
		}

		// If parsing gives null or an empty list, the buttons keep no tag and no loaded image.
		List<CommonEntity> dataList = ContentManager
				.parseExitRecommends(jsonStr);
		if (dataList != null && dataList.size() > 0) {
			initDatas(dataList);
		}
	}
	
	/**
	 * Binds min(list size, 5) entries in order. Three entries fill btn_1 to btn_3, and seven
	 * entries fill all five buttons, with the last two entries ignored.
	 */
	public void initDatas(List<CommonEntity> listdata) {
		Log.d("ExitDlg", "--initDatas--");
		for (int i = 0; i < listdata.size() && i < mImgList.size(); i++) {
			Log.d("ExitDlg", "--initDatas--" + i + "  /    " + listdata.get(i).imgUrl);
			mImgList.get(i).setTag(listdata.get(i));
			ImageLoader.getInstance().displayImage(listdata.get(i).imgUrl, mImgList.get(i), new ImageLoadingListener() {
	            @Override
	            public void onLoadingStarted(String imageUri, View view) {

	            }

	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            }

	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                // The loaded bitmap is set as the button background, not its image. A failed
	                // or cancelled load leaves the button as it was.
	                view.setBackgroundDrawable(new BitmapDrawable(loadedImage));
	            }

	            @Override
	            public void onLoadingCancelled(String imageUri, View view) {
	            }
	        });
		}
	}
	
	/**
	 * Without this call the exit button has no click listener, so the caller decides what exiting
	 * does.
	 */
	public void setExitBtnListener(View.OnClickListener listener){
		mBtnExit.setOnClickListener(listener);
	}
}
