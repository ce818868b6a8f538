/*
 * Shows a TV-style daily task page in which the viewer steps through a short list of videos and
 * watches them to complete the day's tasks. initView fetches the list from ContentManager on a
 * worker thread, then posts initTaskViews, which marks finished tasks and draws the task at
 * mTaskIndex. Left and right D-pad keys on the video image move mTaskIndex and call scrollToTask
 * to animate the swap. A click starts playback and sets isEnterPlay, so that onResume rechecks
 * completion when the viewer returns. showTaskFinishDlg keeps per-day progress in shared
 * preferences under today's date and shows a 2.5-second overlay the first time each stage is
 * reached that day.
 */
package com.calberio.cartoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.RelativeLayout;
import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.DayTaskEntity;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.Constants;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.SharedPreferenceUtils;
import com.calberio.cartoon.utils.VodRecordManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * mTaskList, mTaskIndex and the hasFinish flags are shared by the loader, the key handler, the
 * animation callbacks and onResume. Each of them reads the current task through mTaskIndex at the
 * moment it runs.
 */
public class DayTaskNewActivity extends BaseActivity {

    private ImageView mIvTask1State;
    private ImageView mIvTask2State;
    private ImageView mIvVideo;
    private TextView mTvDate;
    private TextView mTvTitle;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private ImageView mIvTag;

    private Animation left_out;
    private Animation right_in;
    private Animation right_out;
    private Animation left_in;

    /**
     * Set by the worker thread in initView, and null until that load returns. The entries'
     * hasFinish flags are recomputed in place on load and on resume.
     */
    private List<DayTaskEntity> mTaskList;
    /**
     * Index of the task on screen. The key handler moves it before the slide animation ends, so
     * the animation callbacks read the new task.
     */
    private int mTaskIndex = 0;
    /**
     * Becomes true only after a video has been launched from this page. It makes onResume recheck
     * progress; a resume without it does nothing extra.
     */
    private boolean isEnterPlay = false;
    private Animation scale_focus;
    private RelativeLayout mViewTaskFinish;
    private ImageView mImgLight;

    Animation circle_anim;
    boolean isFirstIn = true;
    private ImageView mIvTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_day_task_new);
        LogUtil.log("每日任务页面");
    }

    /**
     * Replaces the stored intent so that later getIntent calls see the newest launch rather than
     * the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log("DayTaskNewActivity-----onNewIntent");
        setIntent(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        if (isEnterPlay && (mTaskList != null) && (mTaskList.size() > 0)) {
            // The 300 ms delay lets the page come back to the foreground before the flags are
            // recomputed from the play records the player left behind.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int finshCount = 0;
                    for (DayTaskEntity item : mTaskList) {

                        item.hasFinish = checkTaskIsFinish(item.vd_id);
                        if (item.hasFinish)
                            finshCount++;
                    }
                    // The tag is shown only for the task currently on screen; scrollToTask hides
                    // it and shows it again for the next task.
                    if (mTaskList.get(mTaskIndex).hasFinish)
                        mIvTag.setVisibility(View.VISIBLE);

                    // Every task watched today counts as the second stage. showTaskFinishDlg(2)
                    // only shows the overlay if stage 2 is not already stored for today.
                    if (finshCount >= mTaskList.size()) { // 任务完成
                        showTaskFinishDlg(2);
                    }

                }
            }, 300);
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


    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    protected void initView() {
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mIvTask1State = (ImageView) findViewById(R.id.img_task1);
        mIvTask2State = (ImageView) findViewById(R.id.img_task2);
        mIvVideo = (ImageView) findViewById(R.id.img_video);
        mTvTitle = (TextView) findViewById(R.id.tv_video_title);
        mLeftArrow = (ImageView) findViewById(R.id.arrow_left);
        mRightArrow = (ImageView) findViewById(R.id.arrow_right);

        mIvTag = (ImageView) findViewById(R.id.img_tag);
        // Kept hidden until a finished task is known to be on screen, so a stale tag never shows
        // while the list loads.
        mIvTag.setVisibility(View.INVISIBLE);

        mViewTaskFinish = (RelativeLayout) findViewById(R.id.view_task_finish);
        mImgLight = (ImageView) findViewById(R.id.img_light);
        mIvTask = (ImageView) findViewById(R.id.img_task);
        mViewTaskFinish.setVisibility(View.GONE);

        // The waiting dialog stays up until the worker thread posts either initTaskViews or the
        // empty-result toast; both paths hide it.
        showWaitingDlg();
        new Thread() {
            public void run() {
                mTaskList = ContentManager.getDayTasks();
                if (mTaskList != null && mTaskList.size() > 0) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            initTaskViews(mTaskList);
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

        // Records the current video with CommonUtils and opens WYPlayActivity by vd_id. It sets
        // isEnterPlay first, so the return trip triggers the recheck in onResume.
        mIvVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((mTaskList != null) && (mTaskList.size() > mTaskIndex)) {
                    isEnterPlay = true;
                    CommonUtils.addLDataCenterVideo(DayTaskNewActivity.this, mTaskList.get(mTaskIndex).vd_id);
                    startActivity(new Intent(DayTaskNewActivity.this, WYPlayActivity.class).putExtra("data_type",
                            Constants.TYPE_VIDEO_ID).putExtra("vd_id", mTaskList.get(mTaskIndex).vd_id));
                }
            }
        });
        // Only ACTION_DOWN events are handled, so each press moves at most one task. The arrow on
        // the pressed side pulses with the shared scale_focus animation even when the index cannot
        // move.
        mIvVideo.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

                        if (scale_focus == null) {
                            scale_focus = AnimationUtils.loadAnimation(DayTaskNewActivity.this,
                                    R.anim.scale_focus);
                        }
                        mLeftArrow.startAnimation(scale_focus);
                        // At index 0 a left press makes the index -1, which is clamped back to 0,
                        // and no scroll runs. From index 1 it becomes 0 and the view slides to the
                        // left. The numbers 2 and 1 only select the leftward branch of
                        // scrollToTask.
                        mTaskIndex--;
                        if (mTaskIndex < 0) {
                            mTaskIndex = 0;
                        }
                        else if ((mTaskList != null) && (mTaskList.size() > mTaskIndex)) {
                            scrollToTask(2, 1);
                        }
                    }
                    else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        if (scale_focus == null) {
                            scale_focus = AnimationUtils.loadAnimation(DayTaskNewActivity.this,
                                    R.anim.scale_focus);
                        }
                        mRightArrow.startAnimation(scale_focus);

                        mTaskIndex++;
                        // The index is held between 0 and the last task (at most 2). The view
                        // scrolls only when the list has an entry at the new index, so pressing
                        // past either end just replays the arrow animation.
                        if (mTaskIndex > 2) {
                            mTaskIndex = 2;
                        }
                        else if ((mTaskList != null) && (mTaskList.size() > mTaskIndex)) {
                            scrollToTask(1, 2);
                        }
                        else {
                            mTaskIndex--;
                        }

                    }
                }
                // Returning false leaves the key unconsumed, so the platform's normal focus
                // handling still sees it.
                return false;
            }
        });
    }

    /**
     * Only the comparison of from and to matters: to > from slides the current card out to the
     * left and the next in from the right, and otherwise the reverse. The new image and title are
     * set in the outgoing animation's end callback, so the content swaps while it is off screen.
     */
    private void scrollToTask(int from, int to) {
        mIvTag.setVisibility(View.INVISIBLE);
        if (to > from) { // 向右
            // left_out and right_in are loaded together, so the null check on left_out covers
            // both.
            if (left_out == null) {
                left_out = AnimationUtils.loadAnimation(DayTaskNewActivity.this, R.anim.left_out);
                right_in = AnimationUtils.loadAnimation(DayTaskNewActivity.this, R.anim.right_in);
            }
            mIvVideo.startAnimation(left_out);
            mTvTitle.startAnimation(left_out);
            // setAnimationListener replaces any earlier listener, so repeated scrolls never stack
            // callbacks on this shared animation.
            left_out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // mTaskIndex is read when the animation ends, not when it starts. Several
                    // quick presses therefore land on the last index chosen.
                    ImageLoader.getInstance().displayImage(mTaskList.get(mTaskIndex).imgUrl, mIvVideo,
                            CalberioCartoonApp.mRoundOptions);
                    mTvTitle.setText(mTaskList.get(mTaskIndex).video_name);
                    mIvVideo.startAnimation(right_in);
                    mTvTitle.startAnimation(right_in);

                    if (mTaskList.get(mTaskIndex).hasFinish)
                        mIvTag.setVisibility(View.VISIBLE);

                }
            });
        }
        else { // 向左
            // right_out and left_in are loaded as a pair, guarded by left_in.
            if (left_in == null) {
                right_out = AnimationUtils.loadAnimation(DayTaskNewActivity.this, R.anim.right_out);
                left_in = AnimationUtils.loadAnimation(DayTaskNewActivity.this, R.anim.left_in);
            }
            mIvVideo.startAnimation(right_out);
            mTvTitle.startAnimation(right_out);
            right_out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ImageLoader.getInstance().displayImage(mTaskList.get(mTaskIndex).imgUrl, mIvVideo,
                            CalberioCartoonApp.mRoundOptions);
                    mTvTitle.setText(mTaskList.get(mTaskIndex).video_name);
                    mIvVideo.startAnimation(left_in);
                    mTvTitle.startAnimation(left_in);

                    if (mTaskList.get(mTaskIndex).hasFinish)
                        mIvTag.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * A task counts as done only if its play record exists, is dated today by CommonUtils.getDate,
     * and has a playProgress of at least 60. A record from an earlier day does not count.
     */
    private boolean checkTaskIsFinish(String vid) {// 判断任务是否完成
        boolean isFinish = false;
        RecordItemEntity rie = VodRecordManager.getInstance(this).getVodRecord(vid);
        if (rie != null && rie.date.equals(CommonUtils.getDate()) && rie.playProgress >= 60)
            isFinish = true;
        return isFinish;
    }

    /**
     * Called once the list has loaded. Stage 1 is reported on every load, so merely opening the
     * page is the first daily step. Stage 2 follows when every task already has a qualifying
     * record.
     */
    private void initTaskViews(List<DayTaskEntity> taskList) {
        hideWaitingDlg();

        showTaskFinishDlg(1);

        int finshCount = 0;

        for (DayTaskEntity item : taskList) {

            item.hasFinish = checkTaskIsFinish(item.vd_id);
            if (item.hasFinish)
                finshCount++;
        }
        // mTaskIndex is 0 here on a fresh page, so the first task is the one checked and drawn.
        if (taskList.get(mTaskIndex).hasFinish)
            mIvTag.setVisibility(View.VISIBLE);

        if (finshCount >= taskList.size()) { // 任务完成
            showTaskFinishDlg(2);
        }


        ImageLoader.getInstance().displayImage(taskList.get(mTaskIndex).imgUrl, mIvVideo,
                CalberioCartoonApp.mRoundOptions);
        mTvDate.setText(taskList.get(mTaskIndex).time);
        mTvTitle.setText(taskList.get(mTaskIndex).video_name);
    }

    /**
     * The stored value under today's date is checked for the stage digit. If the digit is present,
     * only the task icons are lit. Otherwise the stage is saved and the overlay plays, then after
     * 2500 ms the overlay is hidden and the icons are lit. Stage 2 lights both icons.
     */
    private void showTaskFinishDlg(final int stage) {
        String date = CommonUtils.getDate();
        String taskInfo = SharedPreferenceUtils.getString(this, date);
        LogUtil.d("get  taskInfo = " + taskInfo);
        // This is a substring test: a stored value of "12" matches both stage 1 and stage 2, and
        // an empty or missing value matches neither.
        if (!TextUtils.isEmpty(taskInfo) && taskInfo.contains("" + stage)) { // 这一个任务在这一天已经完成

            if (stage == 1) {
                mIvTask1State.setBackgroundResource(R.drawable.learn_on);
            }
            else {
                mIvTask1State.setBackgroundResource(R.drawable.learn_on);
                mIvTask2State.setBackgroundResource(R.drawable.review_on);
            }
        }
        else {
            // The stage is saved before the overlay is shown, so reopening the page within the 2.5
            // seconds does not replay it.
            SharedPreferenceUtils.saveDate(this, date, stage);
            mViewTaskFinish.setVisibility(View.VISIBLE);
            // The rotation is loaded once and given a linear interpolator, so the light behind the
            // picture spins at an even speed.
            if (circle_anim == null) {
                circle_anim = AnimationUtils.loadAnimation(DayTaskNewActivity.this, R.anim.round_rotate);
                LinearInterpolator interpolator = new LinearInterpolator();
                circle_anim.setInterpolator(interpolator);
            }
            mImgLight.startAnimation(circle_anim);
            if (stage == 1) {
                mIvTask.setBackgroundResource(R.drawable.img_keepon_study);
            }
            else if (stage == 2) {
                mIvTask.setBackgroundResource(R.drawable.img_review);
            }

            // Each call posts its own runnable. If stage 1 and stage 2 both fire during one load,
            // the first runnable to run hides the shared overlay and cancels the spin for both.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    circle_anim.cancel();
                    mViewTaskFinish.setVisibility(View.GONE);
                    if (stage == 1) {
                        mIvTask1State.setBackgroundResource(R.drawable.learn_on);
                    }
                    else {
                        mIvTask1State.setBackgroundResource(R.drawable.learn_on);
                        mIvTask2State.setBackgroundResource(R.drawable.review_on);
                    }
                }
            }, 2500);
        }

    }


}
