/*
 * Drives the home screen: a clock label kept current through the activity handler, seven video
 * tiles and five category tiles filled from a home-page JSON response, and buttons that open other
 * screens. initView binds the views, wires clicks and focus effects, then starts
 * requestMainPageData, which fetches on a worker thread and hands the string back through mHandler
 * to setData. setData stores a VideoEntity as each video tile's tag, and onClick later reads that
 * tag in clickOnViewBtn to start playback. The clock loop starts in onResume and is cancelled in
 * onPause.
 */
package com.calberio.cartoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.entity.VideoEntity;
import com.calberio.cartoon.utils.Constants;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.view.MainPageTypeView;
import com.calberio.cartoon.view.MainPageVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvTime;
	private MainPageVideoView mBtnVideo1;
	private MainPageVideoView mBtnVideo2;
	private MainPageVideoView mBtnVideo3;
	private MainPageVideoView mBtnVideo4;
	private MainPageVideoView mBtnVideo5;
	private MainPageVideoView mBtnVideo6;
	private MainPageVideoView mBtnVideo7;
	/**
	 * Video tiles in response order: entry i of the JSON video array is bound to element i, so at
	 * most the first seven entries ever appear.
	 */
	private List<MainPageVideoView> mVideoBtns;
	
	private MainPageTypeView mBtnType1;
	private MainPageTypeView mBtnType2;
	private MainPageTypeView mBtnType3;
	private MainPageTypeView mBtnType4;
	private MainPageTypeView mBtnType5;
	
	private ImageButton mBtnParentsRead;
	private ImageButton mBtnParentsCenter;
	
	private ImageButton mBtnDaytask;
	
	private ImageView mIvNpcWord;
	
	String mAwardId;//活动id
	
	/**
	 * What code of the clock message; handleMsg matches on it and onPause removes pending ones by
	 * this value.
	 */
	static final int MSG_REFRESH_TIME = 0x99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the half-second clock chain; because onPause cancels the pending tick, each
		// resume begins a fresh chain instead of stacking a second one on top of the old.
		refreshTime();
		// Sent on every resume, including each return from the screens this one opens.
		sendBroadcast(new Intent("action.start.music"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending clock tick so the loop stops while the screen is not in front;
		// onResume restarts it.
		mHandler.removeMessages(MSG_REFRESH_TIME);
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes this screen directly: super is not called, so the default behaviour
		// is replaced by opening AppExitActivity.
		startActivity(new Intent(this, AppExitActivity.class));
	}
	
	private void refreshTime() {
		long sysTime=System.currentTimeMillis();
		// 24-hour hours and minutes, e.g. 14:05; polling every 500 ms keeps the shown minute at
		// most about half a second behind the real one.
		CharSequence sysTimeStr = DateFormat.format("HH:mm",sysTime);
		mTvTime.setText(sysTimeStr);
		// Schedules the next tick; handleMsg answers MSG_REFRESH_TIME by calling refreshTime
		// again, which is what makes the loop repeat.
		mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 500);
	}
	
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_TIME:
			refreshTime();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		mTvTime = (TextView) findViewById(R.id.tv_time);
		
		mBtnVideo1 = (MainPageVideoView) findViewById(R.id.video_1);
		mBtnVideo2 = (MainPageVideoView) findViewById(R.id.video_2);
		mBtnVideo3 = (MainPageVideoView) findViewById(R.id.video_3);
		mBtnVideo4 = (MainPageVideoView) findViewById(R.id.video_4);
		mBtnVideo5 = (MainPageVideoView) findViewById(R.id.video_5);
		mBtnVideo6 = (MainPageVideoView) findViewById(R.id.video_6);
		mBtnVideo7 = (MainPageVideoView) findViewById(R.id.video_7);
		
		mBtnType1 = (MainPageTypeView) findViewById(R.id.video_type_1);
		mBtnType2 = (MainPageTypeView) findViewById(R.id.video_type_2);
		mBtnType3 = (MainPageTypeView) findViewById(R.id.video_type_3);
		mBtnType4 = (MainPageTypeView) findViewById(R.id.video_type_4);
		mBtnType5 = (MainPageTypeView) findViewById(R.id.video_type_5);
		
		mBtnParentsRead = (ImageButton) findViewById(R.id.btn_parents_read);
		mBtnParentsCenter = (ImageButton) findViewById(R.id.btn_parents_center);
		
		mBtnDaytask = (ImageButton) findViewById(R.id.btn_day_task);
		mIvNpcWord = (ImageView) findViewById(R.id.img_npc_word);
		
		//初始化图片信息
		mBtnType1.setImageRecourse(R.drawable.education_bg, R.drawable.type_icon_education, R.drawable.education_word);
		mBtnType2.setImageRecourse(R.drawable.cartoon_bg, R.drawable.type_icon_cartoon, R.drawable.cartoon_word);
		mBtnType3.setImageRecourse(R.drawable.game_bg, R.drawable.type_icon_game, R.drawable.game_word);
		//活动类型图片取网络地址
		mBtnType4.setImageRecourse(R.drawable.award_bg, 0,0);
		// Tile four was given only a background, with 0 for icon and word, because setData fills
		// its picture from the activity_logo URL.
		mBtnType4.setIsActAnim(false);
		mBtnType5.setImageRecourse(R.drawable.song_bg, R.drawable.type_icon_song, R.drawable.song_word);
		
		// Hides the speech bubble after 6000 ms unless the day-task button holds focus at that
		// moment; in that case the focus listener below hides it once focus leaves.
		mHandler.postDelayed(new Runnable() {
			// 6秒钟后隐藏npc说话框
			@Override
			public void run() {
				//未获得焦点时隐藏npc说话框
				if (!mBtnDaytask.isFocused()) {
					mIvNpcWord.setVisibility(View.GONE);
				}
			}
		}, 6000);

		mBtnDaytask.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						LogUtil.d("mBtnDaytask onFocusChange :  " + hasFocus);
						// On focus the button slides 40 px up over 400 ms with an overshoot, and
						// setFillAfter keeps it raised; losing focus clears the animation, which
						// drops it back, and hides the bubble again.
						if (hasFocus) {
							// 设置移动动画
				            TranslateAnimation animation=new TranslateAnimation(0,0,0,-40);
				            animation.setDuration(400);//设置动画持续时间
				            animation.setRepeatCount(0);//设置重复次数
				            animation.setRepeatMode(Animation.RESTART);
				            animation.setInterpolator(new OvershootInterpolator());
				            animation.setFillAfter(true);
				            mBtnDaytask.setAnimation(animation);
				            animation.start();
							// 显示npc说话框
							mIvNpcWord.setVisibility(View.VISIBLE);
						} else {
							mBtnDaytask.clearAnimation();
							// 隐藏npc说话框
							mIvNpcWord.setVisibility(View.GONE);
						}
					}
				});
		
		mVideoBtns = new ArrayList<MainPageVideoView>();
		mVideoBtns.add(mBtnVideo1);
		mVideoBtns.add(mBtnVideo2);
		mVideoBtns.add(mBtnVideo3);
		mVideoBtns.add(mBtnVideo4);
		mVideoBtns.add(mBtnVideo5);
		mVideoBtns.add(mBtnVideo6);
		mVideoBtns.add(mBtnVideo7);

		// Every tile and button shares this activity as listener; onClick tells them apart by view
		// id.
		mBtnVideo1.setOnClickListener(this);
		mBtnVideo2.setOnClickListener(this);
		mBtnVideo3.setOnClickListener(this);
		mBtnVideo4.setOnClickListener(this);
		mBtnVideo5.setOnClickListener(this);
		mBtnVideo6.setOnClickListener(this);
		mBtnVideo7.setOnClickListener(this);
		
		mBtnType1.setOnClickListener(this);
		mBtnType2.setOnClickListener(this);
		mBtnType3.setOnClickListener(this);
		mBtnType4.setOnClickListener(this);
		mBtnType5.setOnClickListener(this);
		
		mBtnParentsRead.setOnClickListener(this);
		mBtnParentsCenter.setOnClickListener(this);
		mBtnDaytask.setOnClickListener(this);
		
		//请求数据
		requestMainPageData();
	}
	
	//请求首页数据
	private void requestMainPageData() {
		// Only the fetch runs on the worker; the result is posted back through mHandler so setData
		// and showToast touch views on the handler's thread, not the worker's.
		new Thread(){
			@Override
			public void run() {
				final String dataStr = ContentManager.getMainPageData();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A null or empty response only shows a toast; the video tiles then keep
						// no tag and clicks on them do nothing.
						if (!TextUtils.isEmpty(dataStr)) {
							setData(dataStr);
						} else {
							showToast("未请求到数据！");
						}
					}
				});
			}
		}.start();
	}

	//解析
	private void setData(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any Status other than 1 leaves the screen unchanged, with no toast.
			if (json.optInt("Status") == 1) {
				JSONObject data = json.optJSONObject("Result");
				JSONArray videos = data.optJSONArray("video");
				
				JSONObject award = data.optJSONObject("activity");
				// Without an activity object mAwardId keeps its previous value, null on first
				// load, and tile four sends that value as actId.
				if (award != null) {
					mAwardId = award.optString("activity_id");
					String awardLogo = award.optString("activity_logo");
					
					LogUtil.d("get award info --  " + mAwardId + " / " + awardLogo);
					// An empty logo leaves tile four with its award_bg background alone.
					if (!TextUtils.isEmpty(awardLogo)) {
						mBtnType4.displayImage(awardLogo);
					}
				}

				if (videos != null && videos.length() > 0) {
					for (int i = 0; i < videos.length(); i++) {
						// getJSONObject throws on a non-object entry, which ends the loop in the
						// catch below with the earlier tiles already bound.
						JSONObject tempJson = videos.getJSONObject(i);
						VideoEntity temp = new VideoEntity();
						temp.id = tempJson.optString("video_id");
						temp.vd_id = tempJson.optString("vd_id");
						temp.imgUrl = tempJson.optString("img");
						
						// Entries past the last tile are parsed but not shown: with nine videos,
						// indices 0 to 6 are bound and 7 and 8 dropped; with fewer than seven, the
						// remaining tiles get no tag.
						if (i < mVideoBtns.size()) {
							// The tag is how the entry reaches clickOnViewBtn when the tile is
							// pressed.
							mVideoBtns.get(i).setTag(temp);
							
							mVideoBtns.get(i).displayImage(temp.imgUrl);
						}
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The seven video ids all defer to clickOnViewBtn; category tiles reuse two screens with a
		// type extra, e.g. tile 2 opens GameCenterActivity with type 1 and tile 3 the same screen
		// with type 0.
		switch (v.getId()) {
		case R.id.btn_parents_read:	// 家长必读
			startActivity(new Intent(this, PayIntroduceActivity.class));
			break;
		
		case R.id.video_1:
			clickOnViewBtn(v);
			break;
		case R.id.video_2:
			clickOnViewBtn(v);
			break;
		case R.id.video_3:
			clickOnViewBtn(v);
			break;
		case R.id.video_4:
			clickOnViewBtn(v);
			break;
		case R.id.video_5:
			clickOnViewBtn(v);
			break;
		case R.id.video_6:
			clickOnViewBtn(v);
			break;
		case R.id.video_7:
			clickOnViewBtn(v);
			break;
		case R.id.video_type_1: //教育视频
			startActivity(new Intent(this, EduVideosActivity.class)
			.putExtra("type", 0));
			break;
		case R.id.video_type_2: //卡通动画
			startActivity(new Intent(this, GameCenterActivity.class)
			.putExtra("type", 1));
			break;
		case R.id.video_type_3: //儿童游戏
			startActivity(new Intent(this, GameCenterActivity.class)
			.putExtra("type", 0));
			break;
		case R.id.video_type_4: //活动领奖
			startActivity(new Intent(this, AwardActivity.class)
			.putExtra("actId", mAwardId));
			break;
		case R.id.video_type_5: //儿歌儿剧
			startActivity(new Intent(this, EduVideosActivity.class)
			.putExtra("type", 1));
			break;
		case R.id.btn_parents_center:	// 家长中心
			startActivity(new Intent(this, ParentsControlActivity.class));
			break;
		case R.id.btn_day_task:	// 每日任务
			startActivity(new Intent(this, DayTaskNewActivity.class));
			break;
		default:
			break;
		}
		
	}
	
	private void clickOnViewBtn(View v) {
		// A tile without a VideoEntity tag, such as one setData never reached, ignores the click.
		Object tag = v.getTag();
		if (tag != null && tag instanceof VideoEntity) {
			// Playback is keyed by vd_id (the entity's id field is not sent), and _isNeedVip is 1
			// for every home-page video.
			startActivity(new Intent(this, WYPlayActivity.class)
			.putExtra("data_type", Constants.TYPE_VIDEO_ID)
			.putExtra("vd_id", ((VideoEntity) tag).vd_id)
			.putExtra("_imgUrl", ((VideoEntity) tag).imgUrl) /*判断是否为VIP视频*/
			.putExtra("_isNeedVip", 1));
		}
	}
	
}
