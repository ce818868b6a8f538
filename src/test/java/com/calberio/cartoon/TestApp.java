package com.calberio.cartoon;

import android.provider.Settings;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.server.ContentServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        // the device's media player plays the app's sounds (TimerService's looping bg_music); as one
        // day-long play, since Robolectric's player doubles its pending events on each loop
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0);
            }
        });
        mLoginResult = null;
        isVipNow = false;
        getActivityList().clear();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-user-" + (++users));
        super.onCreate();
    }
}
