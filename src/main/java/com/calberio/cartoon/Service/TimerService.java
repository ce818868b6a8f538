/*
 * Combines three jobs that are driven by broadcasts to one receiver: a countdown, looped
 * background music and home-screen analytics. The countdown is a java.util.Timer task that takes
 * one second per tick off a static remaining time taken from the application's total; it calls a
 * static listener that broadcasts an end action at zero, and it uses status values from
 * CountDownTimerUtil. Music actions create one looping MediaPlayer on the first start and pause it
 * on stop. Home-screen lifecycle actions push a report on a new thread or open and close an
 * analytics page session. onDestroy unregisters the receiver, cancels the timer and releases the
 * player.
 */
package com.calberio.cartoon.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.calberio.cartoon.R;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.CountDownTimerListener;
import com.calberio.cartoon.utils.CountDownTimerUtil;
import com.calberio.cartoon.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时、背景音乐及首页统计的service
 */
public class TimerService extends Service {
    private Timer timer;
    private MyTimerTask timerTask;

    /**
     * Begins at PREPARE; startCountDown returns early while it is START, so a repeated start
     * broadcast never adds a second Timer.
     */
    private int timerStatus = CountDownTimerUtil.PREPARE;
    private static CountDownTimerListener mCountDownTimerListener;


    // 初始化获取倒计时的时间长度
    private static long mDistination_total = CalberioCartoonApp
            .getDistination_total();

    // 每次倒计时长度
    private static final long timer_unit = 1000;

    // 倒计时自减长度，初始值为播放上限值
    private static long timer_couting = 0;

    /**
     * Created on the first start-music action and kept until onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    //广播拦截器
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册广播接收器
        initReceiver();
        // 倒计时的回调
        mCountDownTimerListener = new CountDownTimerListener() {

            @Override
            public void onChange() {
                LogUtil.log("时间是" + formateTimer(getCountingTime()));

                if (getCountingTime() == 0) {
                    LogUtil.d("发出倒计时结束的广播");
                    Intent intent = new Intent("com.action.TIMEREND");
                    TimerService.this.sendBroadcast(intent);
                }
            }
        };
        // The remaining time is static, so it outlives a recreated service in the same process; it
        // is only filled when it is 0, and a leftover such as 7000 ms from a paused earlier
        // instance is kept.
        if ((CalberioCartoonApp.getDistination_total() != 0) && (timer_couting == 0)) {
            timer_couting = CalberioCartoonApp.getDistination_total();
        }

    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        if (myBroadcastReceiver == null) {
            myBroadcastReceiver = new MyBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.TIMERSTART");
        filter.addAction("com.action.TIMERPAUSE");
        filter.addAction("com.action.TIMERRESET");
        filter.addAction("action.start.music");
        filter.addAction("action.stop.music");
        filter.addAction("com.calberio.wonderfulinterestingWorld.ON_CREATE");
        filter.addAction("com.calberio.wonderfulinterestingWorld.ON_RESUME");
        filter.addAction("com.calberio.wonderfulinterestingWorld.ON_PAUSE");
        registerReceiver(myBroadcastReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("TimerService  onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // 取消注册广播接收器
        unregisterReceiver(myBroadcastReceiver);
        // Stops the ticking so no task outlives the service.
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    public long getCountingTime() {
        return timer_couting;
    }

    public int getTimerStatus() {
        return timerStatus;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开始计时
     */
    public void startCountDown() {
        if (timerStatus == CountDownTimerUtil.START) {
            return;
        }
        startTimer();
        timerStatus = CountDownTimerUtil.START;
    }

    /**
     * 暂停计时
     */
    public void pauseCountDown() {
        // Keeps the remaining time, so the next start resumes from it.
        if (timer != null) {
            timer.cancel();
            timerStatus = CountDownTimerUtil.PASUSE;
        }
    }

    /**
     * 停止计时
     */
    public void stopCountDown() {
        // Unlike DemoService, the reset runs even if no timer was ever started: it restores the
        // total and PREPARE, then calls the listener once.
        if (timer != null) {
            timer.cancel();
        }
        initTimerStatus();
        mCountDownTimerListener.onChange();
    }

    private void initTimerStatus() {
        // 设置初始的剩余时间
        if (CalberioCartoonApp.getDistination_total() != 0) {
            timer_couting = CalberioCartoonApp.getDistination_total();
        }
        timerStatus = CountDownTimerUtil.PREPARE;
    }

    private void startTimer() {
        timer = new Timer();
        timerTask = new MyTimerTask();
        // The first tick runs at once, so 60000 ms reads 59000 right after start and reaches 0 on
        // the sixtieth tick.
        timer.scheduleAtFixedRate(timerTask, 0, timer_unit);
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            timer_couting = timer_couting - timer_unit;
            Log.d("timmer", timer_couting + "");

            mCountDownTimerListener.onChange();
            if (timer_couting == 0) {
                // Cancels both the task and the Timer so the Timer thread ends, then returns to
                // the full length and PREPARE so the next start begins fresh.
                cancel();
                timer.cancel();
                initTimerStatus();
            }
        }
    }

    /**
     * Formats milliseconds as hh:mm:ss; 59000 gives "00:00:59" and 3600000 gives "01:00:00".
     */
    private String formateTimer(long ms) {

        int hour = 0;
        int minute = 0;
        int second = 0;

        if (ms >= 3600000) {
            hour = (int) (ms / 3600000);

            ms = ms - hour * 1000 * 3600;
        }

        if (ms >= 60000) {
            minute = (int) (ms / 60000);
            ms = ms - minute * 1000 * 60;
        }

        second = (int) (ms / 1000);

        return formateNumber(hour) + ":" + formateNumber(minute) + ":"
                + formateNumber(second);
    }

    private String formateNumber(int number) {
        return String.format("%02d", number);

    }

    /**
     * 广播接收器
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("TimerService  onReceive : " + action);
            if (action.equals("com.action.TIMERSTART")) {

                // A zero total turns off start, pause and reset alike.
                if (CalberioCartoonApp.getDistination_total() != 0) {
                    startCountDown();
                }
                LogUtil.d("收到开始广播" + formateTimer(getCountingTime()));
            }
            if (action.equals("com.action.TIMERPAUSE")) {
                if (CalberioCartoonApp.getDistination_total() != 0) {
                    pauseCountDown();
                }
            }
            if (action.equals("com.action.TIMERRESET")) {
                if (CalberioCartoonApp.getDistination_total() != 0) {
                    stopCountDown();
                }
            }
            if (action.equals("com.action.TIMERRESET")) {
                if (CalberioCartoonApp.getDistination_total() != 0) {
                    stopCountDown();
                }
            }

            // 开始播放背景音乐，第一次播放时创建并设为循环播放
            if (action.equals("action.start.music")) {
                // The player is made once and set to loop, so the music repeats until a stop
                // action.
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(TimerService.this,
                            R.raw.bg_music);
                    mediaPlayer.setLooping(true);
                    LogUtil.d("TimerService  start  bg music ");
                }
                // On later start actions this resumes from where the stop action paused it.
                mediaPlayer.start();

            } else if (action.equals("action.stop.music")) {
                // Pauses without releasing, so the same player can resume; a stop before any start
                // does nothing.
                if (mediaPlayer != null)
                    mediaPlayer.pause();
            }
            if (action.equals("com.calberio.wonderfulinterestingWorld.ON_CREATE")) {
                LogUtil.log("首頁第一次启动");
                // onReceive runs on the main thread, so the push is done on a new thread to keep
                // it off that thread.
                new Thread() {
                    @Override
                    public void run() {
                        ContentManager.pushCpuName(CalberioCartoonApp.openid, CalberioCartoonApp.cpuName, 1);
                    }
                }.start();
            }
            if (action.equals("com.calberio.wonderfulinterestingWorld.ON_RESUME")) {
                LogUtil.log("回到首页");
                // The page start here is paired with the page end in the ON_PAUSE branch under the
                // same page name, so one session spans each resume to pause.
                MobclickAgent.onPageStart("假装是首页");
                MobclickAgent.onResume(TimerService.this);
            }
            if (action.equals("com.calberio.wonderfulinterestingWorld.ON_PAUSE")) {
                LogUtil.log("假首页暂停");
                MobclickAgent.onPageEnd("假装是首页");
                MobclickAgent.onPause(TimerService.this);

            }

        }
    }
}
