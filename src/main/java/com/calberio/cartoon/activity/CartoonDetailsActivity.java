/*
 * Shows one cartoon's detail screen, navigated with D-pad keys. initView fetches the details on a
 * background thread using the "vid" intent extra, then posts initDataView to mHandler to fill in
 * the poster, text, watch history and episode grid. Episodes are paged 20 at a time into two rows
 * of ten buttons, with one section tab per page. initPlayListPage rebuilds the rows after a 500 ms
 * fade, and DPAD left/right on a row end or focusing a tab switches pages. Each button's tag holds
 * its VideoEntity: focusing it shows the episode title through changeSubtitle, and clicking it
 * opens either PayIntroduceActivity or WYPlayActivity. Once data has loaded, onResume re-applies
 * lock backgrounds and history text, so changes made in other screens show on return.
 */
package com.calberio.cartoon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.LinearLayout;
import com.renmevex.autofitviews.RelativeLayout;
import com.renmevex.autofitviews.TextView;
import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.CartoonEntity;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.calberio.cartoon.entity.VideoEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.Constants;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.VodRecordManager;
import com.calberio.cartoon.view.EpisodeSectionView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CartoonDetailsActivity extends BaseActivity {

    /**
     * These have the same values as initPlayListPage's type argument, but its calls pass the
     * literals 1, 2 and 3 directly.
     */
    final int TYPE_FORM_LEFT = 1;
    final int TYPE_FORM_RIGHT = 2;
    final int TYPE_FORM_BOTTOM = 3;

    private RelativeLayout mRootLayout;
    private ImageView mIvposter;
    private Button mBtnParentRead;
    private TextView mTvTitle, mTvAge, mTvStatus, mTvIntroduce,
            mTvEpisodeTitle, mTvHistory;
    private LinearLayout mSwitcherLayout, mTopLayout, mBottomLayout;
    /**
     * The fade animations are shared by the episode rows and the subtitle, and are loaded lazily
     * by whichever of initPlayListPage or changeSubtitle runs first.
     */
    Animation alpha_in, alpha_out;
    CartoonEntity mData;
    /**
     * startPosition and endPosition bound the shown page as the half-open range [start, end) into
     * videoList. currentPage stays 0 until the first page is shown, so page 1 is never rejected as
     * already current. mPageCount and pageCount both hold ceil(size / 20), computed separately in
     * initDataView and initSectionViews.
     */
    int startPosition = 0, endPosition = 0, currentPage = 0, mPageCount = 1,
            pageCount = 0;
    /**
     * Holds one tab per page, in page order. Outside the moment a tab holds focus, only one tab is
     * focusable.
     */
    List<EpisodeSectionView> mSectionViewList;
    /**
     * Holds the buttons of the page currently shown and is refilled on each page change;
     * refreshPayStatus walks only these.
     */
    List<Button> mButtonList;
    /**
     * The tab that focus returns to: either the tab for the shown page or the last tab that held
     * focus.
     */
    EpisodeSectionView mLastSectionView;
    List<VideoEntity> videoList;
    private int cartoonId;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("卡通详情页面");
        mContext = this;
        setContentView(R.layout.activity_details);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause under the same class-name key.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // This is skipped while mData is still null, which holds until the fetch started in
        // initView has finished.
        if (mData != null) {
            refreshPayStatus();
            try {
                List<RecordItemEntity> recordList = VodRecordManager.getInstance(
                        this).getList();
                // Only the first record with this cartoon's id is used. playIndex is zero-based,
                // so playIndex 0 shows as episode 1.
                for (RecordItemEntity item : recordList) {
                    if (item.cartoonId.equals(mData.id)) {
                        mTvHistory.setText("上次观看到第" + (item.playIndex + 1) + "集");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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

    /**
     * Message handling is left empty; this screen uses mHandler only for posted and delayed
     * runnables.
     */
    @Override
    protected void handleMsg(Message msg) {
    }

    @Override
    protected void initView() {
        mRootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        mIvposter = (ImageView) findViewById(R.id.img_poster);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        TextPaint tp = mTvTitle.getPaint();
        tp.setFakeBoldText(true);
        mTvTitle.setSelected(true);
        mBtnParentRead = (Button) findViewById(R.id.btn_parents_read);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        mTvEpisodeTitle = (TextView) findViewById(R.id.tv_episode_title);
        mTvHistory = (TextView) findViewById(R.id.tv_history);
        tp = mTvHistory.getPaint();
        tp.setFakeBoldText(true);

        mTopLayout = (LinearLayout) findViewById(R.id.top_list);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_list);
        mSwitcherLayout = (LinearLayout) findViewById(R.id.layout_switcher);
        // All three rows get the same left inset, scaled by ScreenParameter.getFitSize from a base
        // of 160.
        mTopLayout.setPadding(ScreenParameter.getFitSize(this, 160), 0, 0, 0);
        mBottomLayout.setPadding(ScreenParameter.getFitSize(this, 160), 0, 0, 0);
        mSwitcherLayout.setPadding(ScreenParameter.getFitSize(this, 160), 0, 0,
                0);

        // Opens the payment introduction for the whole cartoon (its id, type 1). Taps that come
        // before the details arrive are ignored.
        mBtnParentRead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null) {
                    return;
                }
                startActivity(new Intent(CartoonDetailsActivity.this,
                        PayIntroduceActivity.class)
                        .putExtra("_cartoonId", mData.id)
                        .putExtra("_type", 1));
            }
        });

        showWaitingDlg();
        cartoonId = getIntent().getIntExtra("vid", 4);
        LogUtil.d("getIntent -- vid = " + cartoonId);
        // The detail fetch runs off the UI thread. Both outcomes go back through mHandler.post, so
        // the views are touched only on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                mData = ContentManager.getCartoonDetails(cartoonId);

                if (mData != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initDataView();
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

    /**
     * Runs through mHandler after mData is set. It hides the waiting dialog, fills the static
     * fields, then builds the tabs and the first episode page.
     */
    private void initDataView() {
        hideWaitingDlg();
        // The background is optional: it is fetched without a target view and set on the root
        // layout only when loading completes, so a failure keeps the default background.
        if (!TextUtils.isEmpty(mData.bgUrl)) {
            ImageLoader.getInstance().loadImage(mData.bgUrl,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            mRootLayout.setBackgroundDrawable(new BitmapDrawable(
                                    loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
        ImageLoader.getInstance().displayImage(mData.posterUrl, mIvposter);
        mTvTitle.setText(mData.title);
        mTvAge.setText("适合年龄：" + mData.fit_age + "岁");
        mTvIntroduce.setText(mData.sketch);
        mTvStatus.setText(mData.total_count + "集 | " + mData.region);
        // Same history lookup as in onResume, done here for the first display.
        List<RecordItemEntity> recordList = VodRecordManager.getInstance(this)
                .getList();
        for (RecordItemEntity item : recordList) {
            if (item.cartoonId.equals(mData.id)) {
                mTvHistory.setText("上次观看到第" + (item.playIndex + 1) + "集");
                break;
            }
        }
        // With no episodes, no tabs or buttons are built and mPageCount stays 1.
        if (mData.videoList != null && mData.videoList.size() > 0) {
            videoList = mData.videoList;
            initSectionViews(mData.videoList.size());
            // The page count is ceil(size / 20): 45 episodes give remainder 5 and 3 pages, while
            // 40 give remainder 0 and 2 pages.
            int last = mData.videoList.size() % 20;
            LogUtil.log("余数等于" + last);
            if (last > 0) {
                mPageCount = mData.videoList.size() / 20 + 1;
            } else if (last == 0) {
                mPageCount = mData.videoList.size() / 20;
            }
            LogUtil.d(" -- 总集数 = " + mData.videoList.size() + " / 总页数 = "
                    + mPageCount);
            LogUtil.log(" -- 总集数 = " + mData.videoList.size() + " / 总页数 = "
                    + mPageCount);
            // Type 1 puts focus on the first episode button of page 1.
            initPlayListPage(1, 1);
        }
    }

    /**
     * type picks where focus lands once the page is built. 1 is the first button (initial load and
     * DPAD_RIGHT). 2 is the tenth button, the end of the top row (DPAD_LEFT). 3 keeps focus on the
     * last section tab (page chosen from a tab).
     */
    private void initPlayListPage(final int page, final int type) {
        LogUtil.d("initPlayList -- currentPage = " + currentPage
                + " / toPage = " + page);
        // Out-of-range pages are ignored, so DPAD_LEFT on page 1 or DPAD_RIGHT on the last page
        // just falls through to normal focus movement. A request for the current page also does
        // nothing.
        if (page < 1 || page > mPageCount || currentPage == page) {
            return;
        }
        startPosition = (page - 1) * 20;

        // A full page gets 20 buttons in both rows. On a partial last page, the bottom row stays
        // visible only if more than 10 episodes remain. For 45 episodes, page 3 gets 40..45: five
        // buttons in the top row, and the bottom row hidden. For 35 episodes, page 2 gets 20..35,
        // with the bottom row showing 30..34.
        if (videoList.size() >= startPosition + 20) {
            endPosition = startPosition + 20;
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            if (videoList.size() > startPosition + 10) {
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                mBottomLayout.setVisibility(View.INVISIBLE);
            }
            endPosition = videoList.size();
        }
        LogUtil.d("initPlayList -- " + startPosition + " / " + endPosition);
        if (alpha_in == null) {
            alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            alpha_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        }
        // The rows fade out now and are rebuilt 500 ms later, where alpha_in fades them back in.
        mTopLayout.startAnimation(alpha_out);
        mBottomLayout.startAnimation(alpha_out);
        if (mButtonList == null) {
            mButtonList = new ArrayList<Button>();
        } else {
            mButtonList.clear();
        }
        // The runnable reads startPosition, endPosition and mButtonList from the fields when it
        // runs, not as they were at this call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTopLayout.removeAllViews();
                mBottomLayout.removeAllViews();
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                // One LayoutParams object is used for every top-row button on this page; the bottom
                // row's buttons get copies with the bottom margin.
                lp.width = ScreenParameter.getFitSize(mContext, 142);
                lp.height = ScreenParameter.getFitSize(mContext, 142);
                lp.leftMargin = ScreenParameter.getFitSize(mContext, 20);
                lp.topMargin = ScreenParameter.getFitSize(mContext, 20);
                // The offset of i within the page decides the row: offsets 0..9 go to the top row
                // and 10..19 to the bottom.
                for (int i = startPosition; i < endPosition; i++) {
                    final Button tempView = getItemButton(i, videoList.get(i));
                    // first button of each row: DPAD_LEFT goes to the previous page
                    if (i == startPosition || i == startPosition + 10) {
                        tempView.setOnKeyListener(new OnKeyListener() {

                            @Override
                            public boolean onKey(View v, int keyCode,
                                                 KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                        // Going left always lands on an earlier page, which is
                                        // full, so the tenth button that type 2 focuses exists
                                        // there.
                                        initPlayListPage(page - 1, 2);
                                    }
                                }
                                // Returning false lets the key still move focus in the usual way.
                                return false;
                            }
                        });
                    }
                    // last button of each row: DPAD_RIGHT goes to the next page
                    if (i == startPosition + 9 || i == startPosition + 19) {
                        tempView.setOnKeyListener(new OnKeyListener() {

                            @Override
                            public boolean onKey(View v, int keyCode,
                                                 KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                        initPlayListPage(page + 1, 1);
                                    }
                                }
                                return false;
                            }
                        });
                    }
                    if (i < startPosition + 10) {
                        mTopLayout.addView(tempView, lp);
                    } else {
                        lp = new android.widget.LinearLayout.LayoutParams(lp);
                        lp.bottomMargin = ScreenParameter.getFitSize(mContext,
                                20);
                        mBottomLayout.addView(tempView, lp);
                    }
                    mButtonList.add(tempView);

                    // Type 3 re-requests focus on the tab on each pass, which keeps focus off the
                    // new buttons.
                    if (type == 1 && i == startPosition) {
                        tempView.requestFocus();
                    } else if (type == 2 && i == startPosition + 9) {
                        tempView.requestFocus();
                    } else if (type == 3 && mLastSectionView != null) {
                        mLastSectionView.requestFocus();
                    }
                }

                // When the page was changed from the buttons, only the matching tab is made
                // focusable, so moving up from the rows reaches it. Type 3 skips this because the
                // tab's own focus listener manages focusability.
                if (mSectionViewList != null && mSectionViewList.size() > 0
                        && type != 3) {
                    for (EpisodeSectionView tempSection : mSectionViewList) {
                        LogUtil.d("tempSection --- "
                                + tempSection.getPageIndex());
                        if (tempSection.getPageIndex() == page) {
                            LogUtil.d("change  last  SectionView--- ");
                            mLastSectionView = tempSection;
                            tempSection.setFocusable(true);
                        } else {
                            tempSection.setFocusable(false);
                        }
                    }
                }

                mTopLayout.startAnimation(alpha_in);
                mBottomLayout.startAnimation(alpha_in);
            }
        }, 500);

        // Set before the delayed rebuild runs, so a repeated request for this page during the fade
        // is rejected.
        currentPage = page;
    }

    /**
     * Builds one tab per 20 episodes, labelled with 1-based ranges where the last range ends at
     * totalCount. For example, 45 episodes give "1 - 20", "21 - 40" and "41 - 45".
     */
    private void initSectionViews(int totalCount) {
        int count = totalCount / 20;
        int last = totalCount % 20;
        if (last == 0) {
            pageCount = count;
        } else {
            pageCount = count + 1;
        }

        for (int i = 1; i <= pageCount; i++) {
            EpisodeSectionView sectionView = new EpisodeSectionView(this);
            android.widget.LinearLayout.LayoutParams sectionParams = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            sectionParams.width = ScreenParameter.getFitSize(this, 270);
            sectionParams.height = ScreenParameter.getFitSize(this, 60);
            sectionParams.leftMargin = ScreenParameter.getFitSize(this, 20);

            if (i == pageCount) {
                sectionView.setText((i - 1) * 20 + 1 + " - " + totalCount + "集");
            } else {
                sectionView.setText((i - 1) * 20 + 1 + " - " + ((i - 1) * 20
                        + 20) + "集");
            }
            sectionView.setPageIndex(i);
            if (mSectionViewList == null) {
                mSectionViewList = new ArrayList<EpisodeSectionView>();
            }
            mSectionViewList.add(sectionView);
            // At first only the first tab can take focus, which matches page 1 as shown by
            // initDataView.
            if (i == 1) {
                mLastSectionView = sectionView;
                sectionView.setFocusable(true);
            } else {
                sectionView.setFocusable(false);
            }

            OnFocusChangeListener sectionItemListener = new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (v instanceof EpisodeSectionView) {

                        LogUtil.d("EpisodeSectionView  onFocusChange "
                                + ((EpisodeSectionView) v).getPageIndex()
                                + "  /  " + hasFocus);
                        LogUtil.log("EpisodeSectionView  onFocusChange "
                                + ((EpisodeSectionView) v).getPageIndex()
                                + "  /  " + hasFocus);

                        ((EpisodeSectionView) v).changeFocusStatus(hasFocus);
                        // While a tab has focus, every tab becomes focusable so DPAD moves across
                        // them. Each move loads that tab's page with type 3.
                        if (hasFocus) {
                            mLastSectionView = (EpisodeSectionView) v;
                            initPlayListPage(
                                    ((EpisodeSectionView) v).getPageIndex(), 3);
                            if (mSectionViewList != null
                                    && mSectionViewList.size() > 0) {
                                for (EpisodeSectionView tempSection : mSectionViewList) {
                                    tempSection.setFocusable(true);
                                }
                            }
                        } else {
                            // only the section that lost focus stays focusable
                            if (mSectionViewList != null
                                    && mSectionViewList.size() > 0) {
                                for (EpisodeSectionView otherSection : mSectionViewList) {
                                    otherSection.setFocusable(false);
                                }
                                // Leaving for the episode rows and coming back up therefore
                                // returns to this same tab.
                                v.setFocusable(true);
                            }
                        }
                    }
                }
            };
            sectionView.setOnFocusChangeListener(sectionItemListener);

            mSwitcherLayout.addView(sectionView, sectionParams);
        }

    }

    /**
     * Builds the button for a zero-based episode position. Its label is position + 1, and its tag
     * is the VideoEntity that the focus, click and refreshPayStatus code read back.
     */
    private Button getItemButton(final int position, VideoEntity data) {
        Button btn = new Button(this);
        // The button looks locked only when the user isn't VIP and isNeedVip is neither 1 nor 2;
        // refreshPayStatus repeats this rule.
        if (CalberioCartoonApp.isVipNow) {
            btn.setBackgroundResource(R.drawable.bg_episode_normal);
        } else {
            if (data.isNeedVip == 1 || data.isNeedVip == 2) {
                btn.setBackgroundResource(R.drawable.bg_episode_normal);
            } else {
                btn.setBackgroundResource(R.drawable.bg_episode_locked);
            }
        }
        btn.setTextSize(ScreenParameter.getFitSize(this, 45));
        btn.setTextColor(0xffffffff);
        btn.setText("" + (position + 1));
        btn.setTag(data);

        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused, the number is cleared and the episode title appears in the
                // subtitle view. Losing focus restores the number.
                if (hasFocus) {
                    changeSubtitle(((VideoEntity) v.getTag()).title);
                    ((Button) v).setText("");
                } else {
                    ((Button) v).setText("" + (position + 1));
                }
            }
        });
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isNeedVip 0 without VIP goes to payment, here passing the episode's vd_id
                // as _cartoonId. Every other case records the video through CommonUtils and plays
                // it.
                if (((VideoEntity) v.getTag()).isNeedVip == 0
                        && !CalberioCartoonApp.isVipNow) {
                    LogUtil.log("点击播放按钮,跳转到支付页面");
                    startActivity(new Intent(CartoonDetailsActivity.this,
                            PayIntroduceActivity.class).putExtra("_type", 1)
                            .putExtra("_cartoonId",
                                    mData.videoList.get(position).vd_id));
                } else {
                    LogUtil.log("点击播放按钮");
                    CommonUtils.addLDataCenterVideo(CartoonDetailsActivity.this,
                            mData.videoList.get(position).vd_id);
                    // The player gets the whole CartoonEntity plus the zero-based index, not just
                    // this one episode.
                    startActivity(new Intent(CartoonDetailsActivity.this,
                            WYPlayActivity.class).putExtra("data_type", Constants.TYPE_CARTOON_ENTITY)
                            .putExtra("cartoon_data", mData)
                            .putExtra("play_index", position));
                }

            }
        });
        return btn;
    }

    /**
     * Re-applies the lock look to the current page's buttons only. Buttons on other pages follow
     * the current rule when getItemButton rebuilds them.
     */
    private void refreshPayStatus() {
        if (mButtonList != null && mButtonList.size() > 0) {
            for (Button btn : mButtonList) {
                try {
                    // A failure on one button is caught inside the loop, so the remaining buttons
                    // are still updated.
                    VideoEntity data = (VideoEntity) btn.getTag();
                    if (CalberioCartoonApp.isVipNow) {
                        btn.setBackgroundResource(R.drawable.bg_episode_normal);
                    } else {
                        if (data.isNeedVip == 1 || data.isNeedVip == 2) {
                            btn.setBackgroundResource(R.drawable.bg_episode_normal);
                        } else {
                            btn.setBackgroundResource(R.drawable.bg_episode_locked);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fades the subtitle out, swaps the text after 500 ms, then fades it back in. Quick focus
     * moves queue several swaps, and the last one posted sets the final text.
     */
    private void changeSubtitle(final String subTitle) {
        if (alpha_in == null) {
            alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            alpha_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        }

        mTvEpisodeTitle.startAnimation(alpha_out);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvEpisodeTitle.setText(subTitle);
                mTvEpisodeTitle.startAnimation(alpha_in);
            }
        }, 500);
    }
}
