/*
 * Shows a horizontally scrolling row of cards for either games (type 0) or cartoons (type 1),
 * chosen by the "type" intent extra. initView sets the background and texts for that type. It then
 * fetches the list on a background thread and posts the result to the main handler, and
 * initDataView builds one GameItemView per entry. A second thread saves the game loading image URL
 * for LoadingActivity to read. Each card's key listener scrolls the row so that cards near the
 * edges come into view, and its click listener routes the entry to a detail, game or payment
 * screen.
 */
package com.calberio.cartoon.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.renmevex.autofitviews.RelativeLayout;
import com.renmevex.autofitviews.TextView;
import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.CommonEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.SharedPreferenceUtils;
import com.calberio.cartoon.view.FrameLayout;
import com.calberio.cartoon.view.GameCleanDlg;
import com.calberio.cartoon.view.GameItemView;
import com.lody.virtual.client.core.VirtualCore;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GameCenterActivity extends BaseActivity {

	private List<CommonEntity> mDataList;
	private HorizontalScrollView mScrollView;
	private RelativeLayout mPageRoot;
	private TextView mTvHint, mTvTitle;
	private FrameLayout mLayoutRoot;
	/**
	 * The value is appended to the analytics page name, so the game and cartoon pages are reported
	 * separately; initView overwrites it with the "type" extra, which defaults to 0 there.
	 */
	private int pageType = 1;// 0：游戏中心；1：动画中心
	/**
	 * mScreenW is the screen width in pixels; mSpaceX is the edge band in pixels, and a target
	 * card that falls inside it on the side being moved towards causes a scroll.
	 */
	private int mScreenW,mSpaceX;
	/**
	 * Pixel geometry applied directly to each card's layout params, with no ScreenParameter
	 * fitting; card i sits at left 110 + i*350, so card 3 is at 1160.
	 */
	final static int TOP_MARGIN=460, LEFT_MARGIN=110, BOTTOM_MARGIN=70, BTN_WIDTH=280, BTN_HEIGHT=508, BTN_MARGIN=70;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.log("动画天地开始");
		// 200-60 = 140 design units, converted to real pixels for this screen.
		mSpaceX=ScreenParameter.getFitSize(this,200-60);
		mScreenW=ScreenParameter.getScreenWidth(this);
		setContentView(R.layout.activity_game_center);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause ends a page under the same name, so each start is paired with a matching end.
		MobclickAgent.onPageStart(getClass().getSimpleName() + pageType);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName() + pageType);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	protected void initView() {
		mScrollView = (HorizontalScrollView)findViewById(R.id.scroll_view);
		mPageRoot = (RelativeLayout)findViewById(R.id.page_root);
		mTvHint = (TextView)findViewById(R.id.tv_hint);
		mTvTitle = (TextView)findViewById(R.id.tv_page_name);
		mLayoutRoot = (FrameLayout)findViewById(R.id.layout_root);

		mTvTitle.getPaint().setFakeBoldText(true);

		// Any value other than 0 or 1 leaves the background and texts unset, fetches nothing and
		// ends in the "no data" toast because mDataList stays null.
		pageType = getIntent().getIntExtra("type", 0);
		if (pageType == 0) {// 游戏中心
			mPageRoot.setBackgroundDrawable(new BitmapDrawable(CommonUtils
					.readBitMap(GameCenterActivity.this,
							R.drawable.bg_game_center)));
			mTvHint.setText(getString(R.string.hint_game_center));
			mTvTitle.setText(getString(R.string.title_game_center));
		} else if(pageType == 1){// 动画中心
			mPageRoot.setBackgroundDrawable(new BitmapDrawable(CommonUtils
					.readBitMap(GameCenterActivity.this, R.drawable.bg_cartoon)));
			mTvHint.setText(getString(R.string.hint_cartoon_center));
			mTvTitle.setText(getString(R.string.title_cartoon_center));
		}

		// The waiting dialog is hidden either in initDataView or in the failure runnable below,
		// whichever path runs.
		showWaitingDlg();
		// The request runs off the main thread, and both outcomes go back through mHandler because
		// views may only be touched on the UI thread.
		new Thread() {
			public void run() {
				//获取数据  游戏
				if (pageType == 0) {
					mDataList = ContentManager.getAllGamesNew();
				} else if(pageType == 1){// 获取数据  动画
					mDataList = ContentManager.getAllCartoons();
				}
				// Null is treated as a failed request; an empty list still reaches initDataView
				// and simply builds no cards.
				if (mDataList != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							initDataView(mDataList);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideWaitingDlg();
							showToast("未请求到数据！");
						}
					});
				}
			}
		}.start();

		//保存游戏加载时候的loading图片地址
		new Thread(){
			public void run() {
				// Only the game page fetches the loading image, and an empty URL leaves any
				// previously saved value in place.
				if (pageType == 0) {
						String url = ContentManager.getGameLoadingImg();
						LogUtil.d("save load image --- " + url);
						if (!TextUtils.isEmpty(url)) {
							SharedPreferenceUtils.saveString(GameCenterActivity.this, "game_load_img", url);
						}
				}
			}
		}.start();
	}

	/**
	 *
	 * @param data
	 *            动画或游戏List
	 */
	private void initDataView(List<CommonEntity> data) {
		hideWaitingDlg();

		// Cards are placed absolutely inside mLayoutRoot by their margins, not by a flowing
		// layout.
		for (int i = 0; i < data.size(); i++) {
			final GameItemView temp = new GameItemView(this);
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.width = BTN_WIDTH; //280

			lp.height = BTN_HEIGHT;
			lp.topMargin = TOP_MARGIN;
			// For example, index 2 gets 2*(280+70)+110 = 810.
			lp.leftMargin = i * (BTN_WIDTH+BTN_MARGIN) + LEFT_MARGIN;
			// Only index 5 gets a right margin, 110, equal to LEFT_MARGIN; every other card has
			// none.
			if(i==5) lp.rightMargin=110;

			// Only the first card asks for the initial focus.
			if (i == 0)
				temp.requestFocus();
			// Only DPAD left/right key-downs are handled; the listener computes a scroll so the
			// card one step beyond the next focus target is brought inside the mSpaceX band.
			temp.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(event.getAction()==KeyEvent.ACTION_DOWN&&(keyCode==KeyEvent.KEYCODE_DPAD_LEFT||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)){
						View nextNextFocusView=null,calView;
						int scrollX=0;
						int loc[]=new int[2];
						calView=v;
						boolean nextIsOffScreen=false;
						int direction=View.FOCUS_LEFT;
						if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
							direction=View.FOCUS_RIGHT;
						// FocusFinder is asked for the neighbour in the pressed direction, and
						// below for the neighbour beyond it, which lets the scroll reveal one card
						// ahead.
						View nextFocusView = FocusFinder.getInstance().findNextFocus(mScrollView, v, direction);
						if(nextFocusView!=null) {
							nextFocusView.getLocationInWindow(loc);
							if(direction==View.FOCUS_LEFT){
								// Window x below 0 means the next card starts left of the screen;
								// on the right side, the card is off-screen when its right edge
								// passes mScreenW.
								if(loc[0]<0) nextIsOffScreen=true;
							}else{
								if(loc[0]+nextFocusView.getWidth()>mScreenW) nextIsOffScreen=true;
							}
							nextNextFocusView=FocusFinder.getInstance().findNextFocus(mScrollView,nextFocusView,direction);
						}
						// The reference view is the card two steps ahead, or else one step ahead,
						// or else the current card at the end of the row.
						if(nextNextFocusView!=null) calView=nextNextFocusView;
						else if(nextFocusView!=null) calView=nextFocusView;

						calView.getLocationInWindow(loc);
						if(direction==View.FOCUS_LEFT){
							// With mSpaceX = 140 and the card at x = 60, scrollX = 60 - 140 = -80,
							// which moves the card to x = 140.
							if(loc[0]<mSpaceX) scrollX=loc[0]-mSpaceX;
						}else{
							// Screen 1920, mSpaceX 140, card at 1700 with width 280: 1980 > 1780,
							// so scrollX = 1980 - 1920 = 60, bringing its right edge to the screen
							// edge.
							if(loc[0]+calView.getWidth()>(mScreenW-mSpaceX)) scrollX=loc[0]+calView.getWidth()-mScreenW;
						}
						// When the next card is off-screen, the scroll is posted 50 ms later, so
						// it runs after the default focus move that follows this listener
						// returning false.
						if(!nextIsOffScreen) mScrollView.smoothScrollBy(scrollX,0);
						else{
							// 下一个焦点在屏幕外时，延迟滚动
							final int sX=scrollX;
							mScrollView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mScrollView.smoothScrollBy(sX,0);
								}
							},50);
						}
					}
					// Returning false keeps the normal focus navigation; the listener only adds
					// scrolling.
					return false;
				}
			});
			mLayoutRoot.addView(temp, lp);
			temp.setShadowCallback(mLayoutRoot);
			temp.setData(data.get(i));
			temp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The entity is read back from the card at click time.
					CommonEntity entity = temp.getData();
					if (entity != null) {
						LogUtil.log("是不是VIP=="+entity.isVip);
						// Cartoons open the detail screen by id; games branch on game_type: 0 goes
						// to H5GameActivity with the address URL, 1 goes through VirtualCore and
						// LoadingActivity.
						if (entity.TYPE == CommonEntity.TYPE_CARTOON) {// 查看详情
							startActivity(new Intent(GameCenterActivity.this, CartoonDetailsActivity.class)
									.putExtra("vid", entity.id));// 值传详情页
						}else if(entity.TYPE == CommonEntity.TYPE_GAME){
							if (entity.game_type==0){
								// Playing requires isVip "0" or an active VIP; isVip "1" without
								// VIP opens the payment screen with _type 2 and the game id; any
								// other isVip value does nothing.
								if (entity.isVip.equals("0")||CalberioCartoonApp.isVipNow) {
									LogUtil.log("开始游戏H5");
									CommonUtils.addLDataCenterGame(GameCenterActivity.this, entity.id+"", true, false);
									startActivity(new Intent(GameCenterActivity.this, H5GameActivity.class).putExtra("gameUrl", entity.address));
								} else if (entity.isVip.equals("1")) {
									if (!CalberioCartoonApp.isVipNow) {
										startActivity(new Intent(GameCenterActivity.this, PayIntroduceActivity.class).putExtra("_type", 2).putExtra("_source", entity.id));
				                        
									}
								}
								
							}else if(entity.game_type==1){
								if (entity.isVip.equals("0")||CalberioCartoonApp.isVipNow) {
									// A package already installed in VirtualCore launches through
									// LoadingActivity at once, without the storage check and
									// without the addLDataCenterGame call.
									if (VirtualCore.get().isAppInstalled(entity.gameLabel)){
										startActivity(new Intent(GameCenterActivity.this, LoadingActivity.class)
											.putExtra("gameData", entity));
										
									}else{
									// The download path is allowed only when isAllowDownLoad
									// passes; otherwise the cleanup dialog is shown and nothing
									// starts.
									if ( CommonUtils.isAllowDownLoad(GameCenterActivity.this)) {// 存储空间足够，开始下载加载游戏
										LogUtil.log("开始游戏LOADING");
										CommonUtils.addLDataCenterGame(GameCenterActivity.this, entity.id+"", true, false);
										startActivity(new Intent(GameCenterActivity.this, LoadingActivity.class)
												.putExtra("gameData", entity));
									} else {// 存储空间不足，提示清理
										LogUtil.log("存储空间 < 350M");
										showGameCleanDlg();
									}

									}
								
								} else  if (entity.isVip.equals("1")) {
									if (!CalberioCartoonApp.isVipNow) {
										startActivity(new Intent(GameCenterActivity.this, PayIntroduceActivity.class).putExtra("_type", 2).putExtra("_source", entity.id));
									}
								}
							}
						}
					}
				}
			});
		}
	}
	/**
	 * A new GameCleanDlg is created for every call.
	 */
	private void showGameCleanDlg(){
		GameCleanDlg dlg=new GameCleanDlg(this);
		dlg.show();
	}
}
