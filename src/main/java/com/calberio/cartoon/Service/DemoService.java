/*
 * Runs a free-trial countdown inside an Android service that is driven only by broadcasts. Start,
 * pause and reset actions reach an inner receiver, which calls the count-down methods. A
 * java.util.Timer task then takes one second per tick off a static remaining time and calls a
 * static listener, which broadcasts an end action once that value reaches zero. The trial length
 * comes from the login result held by the application class, or 20 seconds without one. On
 * creation the service also requests a launch ad view and a corner ad from the HuanAD SDK, whose
 * callbacks only write logs.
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

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.CountDownTimerListener;
import com.calberio.cartoon.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import tv.huan.ad.sdk.HuanAD;
import tv.huan.ad.view.AdWelcomeView;
import tv.huan.ad.view.AppStartADListener;
import tv.huan.ad.view.CornerADListener;

/**
 * 试看倒计时service
 */
public class DemoService extends Service {
    /**
     * A new Timer is built on every start because a cancelled java.util.Timer cannot schedule
     * again; pause and reset cancel it but keep the reference.
     */
    private Timer timer;
    private MyTimerTask timerTask;

    /**
     * 0 means ready or reset, 1 running and 2 paused; the receiver checks for 1 so that a repeated
     * start broadcast does not launch a second Timer.
     */
    private int timerStatus = 0;
    /**
     * Static, so each onCreate replaces the listener that the timer task calls.
     */
    private static CountDownTimerListener mCountDownTimerListener;


    // 初始化获取免费试看的时间长度
    private static long mDistination_total = 0;

    // 每次倒计时长度
    private static final long timer_unit = 1000;

    // 倒计时自减长度，初始值为播放上限值
    private static long timer_couting = 0;

    private MediaPlayer mediaPlayer;

    // 华视开屏广告视图
    private AdWelcomeView view;

    //广播拦截器
    private MyBroadcastReceiver myBroadcastReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
        // 获得添加华视开屏广告
        getAddHuanView();
        // 添加角标广告回调
        getAdCornerView();

        // 注册广播接收器
        initReceiver();
        // 判断 返回的 LoginResult 是否为空, 空就用20秒代替
        if (CalberioCartoonApp.mLoginResult != null) {
            // 获取时长默认是秒,要转化为毫秒
            mDistination_total = CalberioCartoonApp.mLoginResult.tryPlayTime * 1000;
        } else {
            mDistination_total = 20000;
        }

        // Must run after the total is set, since it copies the total into the remaining time;
        // tryPlayTime 30 gives 30000 ms.
        initTimerStatus();

        // 倒计时的回调
        mCountDownTimerListener = new CountDownTimerListener() {

            @Override
            public void onChange() {
                LogUtil.log("试看时间是" + formateTimer(getCountingTime()));

                // Only an exact zero triggers the end broadcast, which the timer task reaches
                // after its last tick.
                if (getCountingTime() == 0) {
                    LogUtil.d("发出试看倒计时结束的广播");
                    Intent intent = new Intent("com.action.TRYTIMEREND");
                    DemoService.this.sendBroadcast(intent);
                }
            }
        };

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
        super.onDestroy();
    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        if (myBroadcastReceiver == null) {
            myBroadcastReceiver = new MyBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.TRYTIMERSTART");
        filter.addAction("com.action.TRYTIMERPAUSE");
        filter.addAction("com.action.TRYTIMERRESET");
        filter.addAction("action.start.music");
        filter.addAction("action.stop.music");
        DemoService.this.registerReceiver(myBroadcastReceiver, filter);
    }

    public long getCountingTime() {
        return timer_couting;
    }

    public int getTimerStatus() {
        return timerStatus;
    }

    /**
     * 系统定义方法，此处无用
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开始计时
     */
    public void startCountDown() {
        startTimer();
        timerStatus = 1;
    }

    /**
     * 暂停计时
     */
    public void pauseCountDown() {
        // Cancelling leaves timer_couting as it is, so the next start resumes from the remaining
        // time, not the full length.
        if (timer != null) {
            timer.cancel();
            timerStatus = 2;
        }
    }

    /**
     * 停止计时
     */
    public void stopCountDown() {
        // Acts only once a timer has been started; it restores the full length and state 0, then
        // calls the listener once so the reset value is logged.
        if (timer != null) {
            timer.cancel();
            initTimerStatus();
            mCountDownTimerListener.onChange();
        }
    }


    /**
     * With a total of 0 the remaining time is left unchanged and only the status is reset.
     */
    private void initTimerStatus() {
        // 设置初始的剩余时间
        if (mDistination_total != 0) {
            timer_couting = mDistination_total;
        }
        timerStatus = 0;
    }

    private void startTimer() {
        timer = new Timer();
        timerTask = new MyTimerTask();
        // A delay of 0 runs the first tick at once, so a second is taken off on start: 20000 ms
        // reads 19000 straight away and reaches 0 on the twentieth tick, about 19 seconds later.
        timer.scheduleAtFixedRate(timerTask, 0, timer_unit);
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own background thread, so the listener and its broadcast run
            // there too.
            timer_couting = timer_couting - timer_unit;
            LogUtil.log("TimerTask ---- " + timer_couting);

            mCountDownTimerListener.onChange();
            // After the listener has sent the end broadcast, the task stops itself and the
            // remaining time returns to the full length with status 0.
            if (timer_couting == 0) {
                cancel();
                initTimerStatus();
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 gives 1 hour, leaving 125000,
     * then 2 minutes, leaving 5000, then 5 seconds, so "01:02:05".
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

        // Any rest below one second is dropped, so 5999 ms shows as 05.
        second = (int) (ms / 1000);

        return formateNumber(hour) + ":" + formateNumber(minute) + ":"
                + formateNumber(second);
    }

    private String formateNumber(int number) {
        return String.format("%02d", number);

    }

    /**
     * 获取华视开屏广告视图，回调中只记录日志
     */
    private void getAddHuanView() {
        // The returned view is kept in a field; the three launch-ad callbacks only log which way
        // the ad ended.
        view = HuanAD.getInstance().getAppStartADView("YOUR_HUAN_AD_ID", "com.calberio.cartoon", new AppStartADListener() {
            @Override
            public void onClickButton() {
                LogUtil.log("点击按钮跳转首页");
            }

            @Override
            public void onTimeFinish() {
                LogUtil.log("时间到了跳转首页");
            }

            @Override
            public void onLoadFailure() {
                LogUtil.log("出现问题跳转首页");
            }
        }, true);
        if (view != null) {
            LogUtil.log("view不为空");
        } else {
            LogUtil.log("view为空");
        }
    }

    /**
     * 获得角标广告的回执
     */
    private void getAdCornerView() {

        // The result is not stored; the four corner-ad callbacks only log each stage of loading.
        HuanAD.getInstance().getCornerView("YOUR_HUAN_AD_ID", "com.calberio.cartoon", new CornerADListener() {
            @Override
            public void onTimeFinish() {
                Log.d("renmevex", "广告倒计时展示完成 关闭广告");
            }

            @Override
            public void onLoadSuccess() {
                Log.d("renmevex", "广告展示成功");
            }

            @Override
            public void onLoadStart() {
                Log.d("renmevex", "广告开始加载");
            }

            @Override
            public void onLoadFailure() {
                Log.d("renmevex", "广告加载失败");
            }
        }, true);
    }

    /**
     * 广播接收器
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("TimerService  onReceive : " + action);
            if (action.equals("com.action.TRYTIMERSTART")) {

                // A zero trial length disables the countdown, and a running timer is not started
                // again.
                if (mDistination_total != 0 && timerStatus != 1) {
                    startCountDown();
                }
                LogUtil.d("收到试看开始广播  " + timer_couting);
            }
            if (action.equals("com.action.TRYTIMERPAUSE")) {
                if (mDistination_total != 0) {
                    pauseCountDown();
                }
            }
            if (action.equals("com.action.TRYTIMERRESET")) {
                if (mDistination_total != 0) {
                    stopCountDown();
                }
            }
        }
    }


}
