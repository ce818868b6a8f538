/*
 * Sets up the whole process and holds its shared state. onCreate starts the virtual environment,
 * fills the static device and config fields, and works out the reminder duration. It then
 * configures the image loader, starts a background login, launches TimerService and
 * ControlService, and checks for an update. The static fields serve as globals for the rest of the
 * app. mActivityList is the registry that BaseActivity adds to in onCreate and removes from in
 * onDestroy, which lets destoryActivitys close every registered page.
 */
package com.calberio.cartoon.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.calberio.cartoon.Service.ControlService;
import com.calberio.cartoon.Service.TimerService;
import com.calberio.cartoon.config.ConfigManager;
import com.calberio.cartoon.entity.LoginResultEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.UpdateCallbackListenerImpl;
import com.lody.virtual.client.core.VirtualCore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmevex.update.RenmeVexUpdate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：读取设备与配置信息、定时提醒时长，初始化图片加载和虚拟空间，
 * 后台登录，启动 TimerService / ControlService 并检查升级。
 */
public class CalberioCartoonApp extends Application {

    private static CalberioCartoonApp mApp;

    /** 设备的用户标识，登录及上报使用 */
    public static String openid = "";
    public static String appId = "";
    public static String appKey = "";
    public static String brand = "";
    public static String channelId = "";
    public static String cpuName = "";

    /** 登录结果，登录失败时为 null */
    public static LoginResultEntity mLoginResult;
    /** 登录成功且会员未过期 */
    public static boolean isVipNow = false;

    /** 圆角图片的显示配置 */
    public static DisplayImageOptions mRoundOptions;

    /** 家长设置的观看提醒时长（毫秒） */
    private static long mDistination_total = 3 * 10 * 60 * 1000;

    /**
     * This list holds the registered activities; getActivityList returns this same list, not a
     * copy.
     */
    private static List<Activity> mActivityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;

        VirtualCore.get().startup(this);

        // initAppInfo must run before login, because the login thread reads openid.
        initAppInfo();
        initRemindTime();
        // mRoundOptions has to exist before any view displays an image with it.
        initImageLoader();
        login();

        startService(new Intent(this, TimerService.class));
        startService(new Intent(this, ControlService.class));

        RenmeVexUpdate.checkUpdate(this, ContentManager.SERVER_URL, new UpdateCallbackListenerImpl(this));
    }

    public static CalberioCartoonApp getApp() {
        return mApp;
    }

    /**
     * openid 取设备的 ANDROID_ID（没有时取序列号），cpuName 取 /proc/cpuinfo，
     * appId / appKey / channelId / brand 取配置文件。
     */
    private void initAppInfo() {
        openid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both null and empty, and either case falls back to
        // Build.SERIAL.
        if (TextUtils.isEmpty(openid)) {
            openid = Build.SERIAL;
        }
        cpuName = CommonUtils.getCpuName();

        JSONObject config = ConfigManager.getInstance(this).getConfigInfo();
        // Without a config object, appId, appKey, channelId and brand keep their empty-string
        // defaults.
        if (config != null) {
            appId = config.optString("appId");
            appKey = config.optString("appKey");
            channelId = config.optString("channelId");
            brand = config.optString("brand");
        }
        LogUtil.log("openid = " + openid + " / brand = " + brand + " / channelId = " + channelId + " / cpu = " + cpuName);
    }

    /**
     * 读取家长中心 RemindFragment 保存的提醒时间（分钟，"0" 表示不限制）
     */
    private void initRemindTime() {
        String remind = getSharedPreferences("remind", Context.MODE_WORLD_READABLE).getString("remind", "30");
        // Example: "0" gives 60 * 1000 * 1000 = 60,000,000 ms, which is 1000 minutes. The default
        // "30" gives 30 * 60 * 1000 = 1,800,000 ms, the field's initial value. A value that is not
        // a whole number makes Long.parseLong throw NumberFormatException.
        if (remind.equals("0")) {
            mDistination_total = 60 * 1000 * 1000l;
        } else {
            mDistination_total = Long.parseLong(remind) * 60 * 1000;
        }
        LogUtil.d("remind = " + remind + " / total = " + mDistination_total);
    }

    private void initImageLoader() {
        // The isInited check stops the global ImageLoader from being initialised a second time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        mRoundOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    /**
     * 后台登录，保存登录结果及会员状态
     */
    private void login() {
        new Thread() {
            @Override
            public void run() {
                // This runs on the worker thread, so mLoginResult and isVipNow stay null and false
                // until the request returns; a null result leaves them as they were.
                LoginResultEntity result = ContentManager.login(openid);
                if (result != null) {
                    LogUtil.d("get loginResult :  " + result.toString());
                    mLoginResult = result;
                    // isVipNow is the inverse of hasPast, so a result with hasPast true gives
                    // false.
                    isVipNow = !result.hasPast;
                } else {
                    LogUtil.d("login failed");
                }
            }
        }.start();
    }

    public static long getDistination_total() {
        return mDistination_total;
    }

    public static void setDistination_total(long total) {
        mDistination_total = total;
    }

    public static void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public static List<Activity> getActivityList() {
        return mActivityList;
    }

    /**
     * 关闭所有登记过的页面
     */
    public static void destoryActivitys() {
        // Iterating over a copy lets finish() run even if the live list changes meanwhile; the
        // list is then emptied so no finished activity stays registered.
        for (Activity activity : new ArrayList<Activity>(mActivityList)) {
            activity.finish();
        }
        mActivityList.clear();
    }
}
