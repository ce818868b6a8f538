/*
 * Shows a page of eleven fixed image buttons filled with the videos of one page type. initView
 * reads the type from the intent, sets the header image and loads the subpage videos on a
 * background thread. The results are posted back to the UI thread, where each button is tagged
 * with its entity and its image is loaded. Clicking a tagged button starts playback by that
 * entity's video id. Buttons beyond the number of returned entries get no tag and ignore clicks.
 */
package com.calberio.cartoon.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.renmevex.autofitviews.ImageView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.SubpageEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.view.CommonImageView;
import com.calberio.cartoon.view.FrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *---------------------
 * 视频展示
 * 0 少儿教育
 * 1 儿歌童谣
 *---------------------
 */
public class VideoShowActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvHead;
    private FrameLayout mRootView;
    private CommonImageView mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9, mBtn10, mBtn11;

    private List<CommonImageView> mBtnList;

    private List<SubpageEntity> mDataList;
    /**
     * Overwritten in initView by the intent extra "type", which defaults to 0.
     */
    private int pageType = 1; // 0 少儿教育  1 儿歌童谣

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_show);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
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
        mIvHead = (ImageView) findViewById(R.id.image_head);
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        mBtn1 = (CommonImageView) findViewById(R.id.view_1);
        mBtn2 = (CommonImageView) findViewById(R.id.view_2);
        mBtn3 = (CommonImageView) findViewById(R.id.view_3);
        mBtn4 = (CommonImageView) findViewById(R.id.view_4);
        mBtn5 = (CommonImageView) findViewById(R.id.view_5);
        mBtn6 = (CommonImageView) findViewById(R.id.view_6);
        mBtn7 = (CommonImageView) findViewById(R.id.view_7);
        mBtn8 = (CommonImageView) findViewById(R.id.view_8);
        mBtn9 = (CommonImageView) findViewById(R.id.view_9);
        mBtn10 = (CommonImageView) findViewById(R.id.view_10);
        mBtn11 = (CommonImageView) findViewById(R.id.view_11);
        mBtnList = new ArrayList<CommonImageView>();
        mBtnList.add(mBtn1);
        mBtnList.add(mBtn2);
        mBtnList.add(mBtn3);
        mBtnList.add(mBtn4);
        mBtnList.add(mBtn5);
        mBtnList.add(mBtn6);
        mBtnList.add(mBtn7);
        mBtnList.add(mBtn8);
        mBtnList.add(mBtn9);
        mBtnList.add(mBtn10);
        mBtnList.add(mBtn11);

        // All eleven buttons share this activity as their click listener and use the root view for
        // the focus-zoom shadow.
        for (CommonImageView temp : mBtnList) {
            temp.setOnClickListener(this);
            //设置焦点放大
            temp.setShadowCallback(mRootView);
        }

        pageType = getIntent().getIntExtra("type", 0);

        //背景样式
        if (pageType == 0){
            mIvHead.setBackgroundResource(R.drawable.head_education);
        } else if (pageType == 1){
            mIvHead.setBackgroundResource(R.drawable.head_song);
        }

        showWaitingDlg();

        new Thread(){
            @Override
            public void run() {
                mDataList = ContentManager.getSubpageVideos(pageType);

                // An empty list is not treated as an error: no toast is shown and every button
                // stays untagged.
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

    }

    private void initDataView(List<SubpageEntity> dataList) {
        hideWaitingDlg();

        //初始化UI
        for (int i = 0; i < dataList.size() && i < mBtnList.size(); i++) {
            mBtnList.get(i).setTag(dataList.get(i));
            // Images load asynchronously into each button's inner image view using the app-wide
            // rounded display options.
            ImageLoader.getInstance().displayImage(dataList.get(i).imgUrl,
                    mBtnList.get(i).mImg, CalberioCartoonApp.mRoundOptions);
        }

    }

    @Override
    public void onClick(View v) {
        // 没有数据的按钮不响应点击
        if (!(v.getTag() instanceof SubpageEntity)) {
            return;
        }
        CommonUtils.startPlayActivityByVid(this, ((SubpageEntity) v.getTag()).video_id, ((SubpageEntity) v.getTag()).imgUrl);
    }
}
