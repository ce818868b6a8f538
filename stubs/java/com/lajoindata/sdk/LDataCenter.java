// Stand-in for the Lajoin data SDK (com.lajoindata.sdk.LDataCenter): the usage-report collector. Nothing is sent;
// the settings are kept and each report is logged.
package com.lajoindata.sdk;

import android.content.Context;
import android.util.Log;

import com.lajoindata.sdk.entity.GameDataEntity;
import com.lajoindata.sdk.entity.PayConfigEntity;
import com.lajoindata.sdk.entity.VodDataEntity;

public class LDataCenter {

    private static final String TAG = "LDataCenter";
    private static String sServerUrl;
    private static LDataCenter sInstance;

    private String appId;
    private String brand;
    private String channelId;
    private String page;

    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    public static synchronized LDataCenter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LDataCenter();
        }
        return sInstance;
    }

    /**
     * Only logs the URL set through setServerUrl: nothing here opens a connection, so a wrong or
     * empty server URL shows up only in this log line.
     */
    public void init() {
        Log.d(TAG, "init, server " + sServerUrl);
    }

    public void setAppConfig(String appId, String brand, String channelId) {
        this.appId = appId;
        this.brand = brand;
        this.channelId = channelId;
        Log.d(TAG, "setAppConfig " + appId + " " + brand + " " + channelId);
    }

    public void pageResume(String simpleName, String className) {
        page = className;
        Log.d(TAG, "pageResume " + simpleName + " (" + className + ")");
    }

    public void pagePause() {
        Log.d(TAG, "pagePause " + page);
        page = null;
    }

    public void addPayConfigData(PayConfigEntity entity) {
        Log.d(TAG, "addPayConfigData " + entity);
    }

    public void addVodData(VodDataEntity entity) {
        Log.d(TAG, "addVodData " + entity + " [" + appId + "/" + brand + "/" + channelId + "]");
    }

    public void addGameData(GameDataEntity entity) {
        Log.d(TAG, "addGameData " + entity + " [" + appId + "/" + brand + "/" + channelId + "]");
    }
}
