/*
 * Shows an exit screen with a spinning light image, a stay button, an exit button and five
 * recommendation tiles. onCreate registers the activity with the app, inflates the layout and
 * calls initView, which binds the views, shares one focus listener and one click listener across
 * all tiles and then starts getExitData. getExitData fetches and parses the recommendations on a
 * worker thread, stores them in mDataList and hands them to initDatas on the UI thread. initDatas
 * tags each tile with an entity, and the click listener reads that tag to pick the screen to open.
 * A tile with no tag ignores clicks.
 */
package com.calberio.cartoon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.renmevex.autofitviews.Button;
import com.renmevex.autofitviews.ImageButton;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.CommonEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppExitActivity extends Activity {

	private ImageView mImgLight;
	private ImageButton mBtn1;
	private ImageButton mBtn2;
	private ImageButton mBtn3;
	private ImageButton mBtn4;
	private ImageButton mBtn5;
	private Button mBtnStay;
	private Button mBtnExit;
	private Context mContext;
	/**
	 * Holds the tiles in the order btn_1 to btn_5; initDatas gives the tile at index i the i-th
	 * recommendation, so this order decides which entry lands where.
	 */
	private List<ImageButton> mImgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with removeActivity in onDestroy, so the app-wide list drops
		// this instance when it goes away.
		CalberioCartoonApp.addActivity(this);
		mContext = this;
		setContentView(R.layout.dlg_exit);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalberioCartoonApp.removeActivity(this);
	}

	protected void initView() {
		mImgLight = (ImageView) findViewById(R.id.img_light);
		mBtn1 = (ImageButton) findViewById(R.id.btn_1);
		mBtn2 = (ImageButton) findViewById(R.id.btn_2);
		mBtn3 = (ImageButton) findViewById(R.id.btn_3);
		mBtn4 = (ImageButton) findViewById(R.id.btn_4);
		mBtn5 = (ImageButton) findViewById(R.id.btn_5);
		mBtnStay = (Button) findViewById(R.id.btn_stay);
		mBtnExit = (Button) findViewById(R.id.btn_exit);
		
		Animation circle_anim =  AnimationUtils.loadAnimation(this,
				R.anim.round_rotate);// 设置动画
		LinearInterpolator interpolator = new LinearInterpolator(); // 设置匀速旋转
		// The interpolator set in code replaces any interpolator the animation resource declares,
		// so the rotation speed comes from this line.
		circle_anim.setInterpolator(interpolator);
		mImgLight.startAnimation(circle_anim); // 开始动画
		
		mImgList = new ArrayList<ImageButton>();
		mImgList.add(mBtn1);
		mImgList.add(mBtn2);
		mImgList.add(mBtn3);
		mImgList.add(mBtn4);
		mImgList.add(mBtn5);
		
		mBtnStay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// System.exit(0) ends the process right after destoryActivitys, so nothing after
				// it runs and lifecycle callbacks still pending are not awaited.
				CalberioCartoonApp.destoryActivitys();
				System.exit(0);
			}
		});
		
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Brought to the front so that a tile scaled past its bounds draws over its
				// neighbours instead of under them.
				v.bringToFront();
				ViewPropertyAnimator animation = v.animate();
                // A focused tile grows to 120% over 250 ms with overshoot tension 3.8 and becomes
                // fully opaque; losing focus returns it to 100% with a decelerating curve and 0.8
                // alpha.
                if (hasFocus) {
                    animation.setInterpolator(new OvershootInterpolator(
                            3.8f));
                    animation.scaleX(1.2f).scaleY(1.2f)
                    .setDuration(250).start();
                    animation.alpha(1);
                } else {
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.scaleX(1f).scaleY(1f)
                    .setDuration(250).start();
                    animation.alpha(0.8f);
                }

			}
		};
		
		View.OnClickListener clickListener = new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	// Only initDatas sets tags, so a tile clicked before data arrives, or one beyond
		    	// the number of returned entries, has a null tag and the click does nothing.
		    	Object obj = v.getTag();
        		if(obj==null||!(obj instanceof CommonEntity)) {
        			return;
        		}
        		// Every matched type closes this screen after navigating; an entity whose TYPE
        		// matches none of the three branches neither opens anything nor finishes.
        		if(((CommonEntity)obj).TYPE == CommonEntity.TYPE_CARTOON) {
        			mContext.startActivity(new Intent(mContext,
        	            	CartoonDetailsActivity.class).putExtra("vid", ((CommonEntity)obj).typeId));
					finish();
        		}else if(((CommonEntity)obj).TYPE == CommonEntity.TYPE_VIDEO) {
        			// Non-VIP users are sent to the payment page with _type 1 and the entity's
        			// videoId, not its vd_id.
        			if(CalberioCartoonApp.isVipNow) {
        				LogUtil.log("退出页面打开视频");
        				CommonUtils.addLDataCenterVideo(mContext, "" + ((CommonEntity)obj).vd_id);
        				CommonUtils.startPlayActivityByVid(mContext, ""+((CommonEntity)obj).vd_id, ((CommonEntity)obj).imgUrl);
        				finish();
        			}else {
        				startActivity(new Intent(
            					AppExitActivity.this, PayIntroduceActivity.class)
            					.putExtra("_type", 1)
            					.putExtra("_cartoonId", ""+ ((CommonEntity)obj).videoId));
        				finish();
        			}
        		}else if(((CommonEntity)obj).TYPE == CommonEntity.TYPE_GAME) {
        			mContext.startActivity(new Intent(mContext
                    		,H5GameActivity.class).putExtra("gameUrl", ((CommonEntity) obj).address));
        			finish();
        		}

		    }
		};
		
		// The same two listener instances serve all five tiles; each callback works on the view it
		// is given.
		for(ImageButton temp:mImgList) {
			temp.setOnFocusChangeListener(focusListener);
			temp.setOnClickListener(clickListener);
		}
		
		// Started last so the tiles already have listeners when data is applied.
		getExitData();
	}
	
	private void getExitData() {
		new Thread() {
            @Override
            public void run() {
                // The network call runs off the UI thread; a null or empty response skips the UI
                // update, leaving the tiles untagged.
                String jsonStr = ContentManager.getExitRecommends();
                LogUtil.d("--getExitRecommends-- "+jsonStr);
                if(!TextUtils.isEmpty(jsonStr)) {
                	// mDataList is written on the worker thread and read later in the runnable
                	// posted to the UI thread.
                	mDataList = ContentManager.parseExitRecommends(jsonStr);
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(null != mDataList && mDataList.size() > 0) {
								initDatas(mDataList);
							}
							
						}
					});
                }
            }
        }.start();
	}
	
	List<CommonEntity> mDataList;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.log("AppExitActivity-----onNewIntent");
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
		MobclickAgent.onResume(this);   //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName()); //保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
	
	public void initDatas(List<CommonEntity> list) {
		// Stops at the shorter of the two lists: with 3 entries only tiles 1 to 3 are tagged; with
		// 8 entries only the first 5 are used.
		for(int i=0;i < list.size() && i < mImgList.size();i++) {
			mImgList.get(i).setTag(list.get(i));
			ImageLoader.getInstance().displayImage(list.get(i).imgUrl, mImgList.get(i), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String s, View v) {
					
				}

				@Override
				public void onLoadingFailed(String s, View v,
						FailReason f) {
				}

				@Override
				public void onLoadingComplete(String s, View v,
						Bitmap b) {
					 // The loaded bitmap is set as the tile's background; on failure or
					 // cancellation the background is left unchanged.
					 v.setBackgroundDrawable(new BitmapDrawable(b));  
				}

				@Override
				public void onLoadingCancelled(String s, View v) {
				}
			});
		}
	}
	
}
