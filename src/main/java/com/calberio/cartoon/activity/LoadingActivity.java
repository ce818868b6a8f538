/*
 * Downloads, installs and starts a game APK inside VirtualCore, showing progress on a seek bar and
 * a percentage label. onCreate loads the background image saved by the game center and registers
 * PluginReceiver, which onDestroy unregisters. initView validates the "gameData" entity, takes the
 * package name from gameLabel (falling back to title) and the URL from address, then calls
 * loadGame. loadGame launches at once if the package is installed; otherwise it downloads to the
 * download folder, installs, launches and saves the entity's contentJson. isLoading blocks the
 * back key until the launch, the download failure or the download callback finishes.
 */
package com.calberio.cartoon.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.CommonEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.remote.InstallResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class LoadingActivity extends BaseActivity{

    private static final String TAG = "LoadingActivity";
    private SeekBar seekBar;
    /**
     * Simulated progress value advanced by seekProgressAdd.
     */
    private int seekProgress;
    private TextView tv_percent;
    /**
     * initView replaces this with the entity's address and finishes the activity when that is
     * empty, so loadGame runs only with the entity's URL.
     */
    private String downloadPath="http://203.0.113.10/samplegame.apk";
    private final HttpUtils httpUtils=new HttpUtils();
    /**
     * Used as the VirtualCore package key for install checks and launches, and as the APK file
     * name.
     */
    private String gamePkgNmae="";
    /**
     * Four frames of the trailing-dot animation, selected by dotFrame % 4 after the percentage
     * number.
     */
    private String[] strs={"%资源加载中","%资源加载中•","%资源加载中••","%资源加载中•••"};
    private int dotFrame=0;
    CommonEntity gameEntity;
    PluginReceiver mPluginReceiver;
    /**
     * Starts true, so back is blocked from the start; it turns false after a direct launch, a
     * download failure or the end of the success callback.
     */
    boolean isLoading=true;

	/**
	 * The receiver finishes this screen on the first action and relaunches the game on the second.
	 */
	public static final String ACTION_PROCESS_DEAD = "com.lody.virtual.PROCESS_DEAD";
	public static final String ACTION_DEAD_OBJECT = "com.lody.virtual.DEAD_OBJECT";
    /**
     * Key and values of the reason extra carried by ACTION_CLOSE_SYSTEM_DIALOGS; only "homekey" is
     * acted on.
     */
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
    public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    public static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("loading页面oncreate");
        String url = SharedPreferenceUtils.getString(this, "game_load_img");
        LogUtil.d("get load image --- " + url);
        // An empty URL keeps the layout's own background; the image loads asynchronously, only a
        // completed load changes the background, and a failure leaves it as is.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    setActivityBackground(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        setContentView(R.layout.activity_loading);

        mPluginReceiver = new PluginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ACTION_PROCESS_DEAD);
        filter.addAction(ACTION_DEAD_OBJECT);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(mPluginReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Sends "action.stop.music" on every resume.
        sendBroadcast(new Intent("action.stop.music"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPluginReceiver != null) {
            unregisterReceiver(mPluginReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // While isLoading is set, back only shows a wait toast.
        if (isLoading) {
            showToast("游戏正在加载中，请稍候。。。");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    protected void initView() {
        seekBar= (SeekBar) findViewById(R.id.seekbar);
        tv_percent= (TextView) findViewById(R.id.tv_percent);
        tv_percent.getPaint().setFakeBoldText(true);
        seekBar.setFocusable(false);

        // A missing entity, a non-game type or an empty address ends the screen with an error
        // toast before any download.
        gameEntity = (CommonEntity) getIntent().getSerializableExtra("gameData");
        if (gameEntity != null && gameEntity.TYPE == CommonEntity.TYPE_GAME && !TextUtils.isEmpty(gameEntity.address)) {
            LogUtil.d("getintent ---- " + gameEntity.gameLabel + " / " + gameEntity.address);
            gamePkgNmae = gameEntity.gameLabel;
            downloadPath = gameEntity.address;
            if (TextUtils.isEmpty(gamePkgNmae)) {
                gamePkgNmae = gameEntity.title;
            }
            loadGame();
        } else {
            showToast("数据有误！");
            finish();
        }

    }

    private void loadGame() {
        LogUtil.d("loadGame ---- " + gamePkgNmae);
        // For an installed package the bar is set straight to 100/100, and the game starts for
        // user 0 with no download.
        if(VirtualCore.get().isAppInstalled(gamePkgNmae)){//去加载
            LogUtil.d("已经安装过了");
            seekBar.setMax(100);
            seekBar.setProgress(100);
            tv_percent.setText("正在启动游戏•••");
            Intent intent = VirtualCore.get().getLaunchIntent(gamePkgNmae, 0);
            VActivityManager.get().startActivity(intent, 0);
            isLoading=false;
        }else{//下载再去加载
            LogUtil.d("没有安装重新安装");
            try {
                // The files directory is set to mode 700 through a child process; an IOException
                // from exec skips the whole download.
                Runtime.getRuntime().exec(new String[] { "chmod", "700", getFilesDir().getAbsolutePath() });
                // savePath is <download dir>/<package>.apk; any existing file there is deleted
                // first, so each download starts from an empty file.
                String savePath=CommonUtils.getDownloadPath(LoadingActivity.this)+"/"+gamePkgNmae+".apk";
                if(CommonUtils.fileExist(savePath)){
                    CommonUtils.deleteFile(savePath);
                }
                httpUtils.download(downloadPath, savePath, true, true, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        try {
                            // The downloaded APK is set to mode 600 before installPackage reads
                            // it.
                            Runtime.getRuntime().exec(new String[] { "chmod", "600", responseInfo.result.getAbsolutePath() });
                            LogUtil.d("下载成功");
                            InstallResult result= VirtualCore.get().installPackage(responseInfo.result.getAbsolutePath(),4);
                            // A failed install shows a toast and launches nothing.
                            if(result.isSuccess){
                                LogUtil.d("安装成功");
                                Intent intent = VirtualCore.get().getLaunchIntent(gamePkgNmae, 0);
                                VActivityManager.get().startActivity(intent, 0);
                            }else{
                                LogUtil.d("安装失败");
                                showToast("游戏安装失败！");
                            }
                            // contentJson is saved on the main thread, and only when the install
                            // succeeded.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("存储游戏数据");
                                    if (gameEntity != null && result.isSuccess) {
                                        SharedPreferenceUtils.saveGamejson(LoadingActivity.this, gameEntity.contentJson);
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached after either install outcome and after an IOException, so back
                        // becomes available again in every success-callback case.
                        isLoading=false;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtil.d("下载失败:"+s);
                        showToast("游戏下载失败！");
                        isLoading=false;
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        isLoading=true;
                        // Sizes are in KB; with total 2,048,000 and current 512,000 bytes, the bar
                        // becomes 500/2000 and pro = 500/2000*100 = 25, shown as "25%资源加载中" plus
                        // the current dot frame.
                        int size=(int) (total/1024);
                        int progress=(int) (current/1024);
                        float currentKb=current/1024f;
                        seekBar.setMax(size);
                        seekBar.setProgress(progress);
                        int pro = (int)(currentKb/size*100);
                        // pro is capped at 100, and at 100 the label always uses the three-dot
                        // frame.
                        if(pro>100)pro =100;
                        if(pro == 100){
                            tv_percent.setText(pro	+ "%资源加载中•••");
                        }else {
                            tv_percent.setText(pro + strs[dotFrame%4]);
                        }
                        dotFrame++;
                        // Keeps dotFrame within 0..3 so it cycles through the four frames.
                        if(dotFrame>=4) dotFrame=0;
                        LogUtil.d("开始下载:"+progress+"/"+size);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Each call starts a thread that, while seekProgress <= 80, adds 1, sleeps 200 ms, updates the
     * bar and calls itself again; starting from 0 it stops at 81 after about 16 seconds.
     */
    private void seekProgressAdd(){
        new Thread(){
            public void run(){
                if(seekProgress<=80){
                    ++seekProgress;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                    seekBar.setProgress(seekProgress);
                    seekProgressAdd();
                }

            }
        }.start();
    }
    /**
     * Finishes every activity in the app's list and then kills all VirtualCore apps; it does
     * nothing when the list is null or empty.
     */
    public void exitApp(Context context){
        if (CalberioCartoonApp.getActivityList() != null
                && CalberioCartoonApp.getActivityList().size() > 0) {

            for (int i = 0; i < CalberioCartoonApp.getActivityList().size(); i++) {
                CalberioCartoonApp.getActivityList().get(i).finish();
            }
            VirtualCore.get().killAllApps();
        }
    }
    /**
     * Handles the three actions registered in onCreate, resolving the package from gamePkgNmae at
     * the moment the broadcast arrives.
     */
    class PluginReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            LogUtil.d("PluginReceiver onReceive --- " + action);
            // When a virtual process dies, this task is moved to the front together with home, and
            // the loading screen closes.
            if (action.equals(ACTION_PROCESS_DEAD)) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                finish();
            }else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))){
                LogUtil.d("PluginReceiver onReceive --- Home键按下");
                exitApp(LoadingActivity.this);
            }else if (action.equals(ACTION_DEAD_OBJECT)){
				// A dead-object broadcast relaunches the same package for user 0.
				LogUtil.d("重新拉起游戏 --- " + gamePkgNmae);
                Intent intent1 = VirtualCore.get().getLaunchIntent(gamePkgNmae, 0);
                VActivityManager.get().startActivity(intent1, 0);
            }
        }
    }
}
