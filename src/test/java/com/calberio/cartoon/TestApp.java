package com.calberio.cartoon;

import android.provider.Settings;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.server.ContentServer;

/**
 * The app as the tests start it: one content server stand-in for the whole run, and a new user
 * (ANDROID_ID) for every test, with the app's static state as a fresh process has it.
 */
public class TestApp extends CalberioCartoonApp {

    public static ContentServer server;
    private static int users;

    @Override
    public void onCreate() {
        if (server == null) {
            server = new ContentServer("stubs/server/data.json", 0);
            server.start();
            System.setProperty("cartoon.server", "http://127.0.0.1:" + server.getPort());
        }
        mLoginResult = null;
        isVipNow = false;
        getActivityList().clear();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-user-" + (++users));
        super.onCreate();
    }
}
