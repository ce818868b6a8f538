// Stand-in for the THTF AIOS sign-on SDK (com.thtf.aios.SSO.SystemTime): the server time. A background thread takes
// it from the Date header of the content server named by the "cartoon.server" setting, or from the system clock
// when that setting is absent or the server does not answer; done(time in ms) is called on the main thread.
package com.thtf.aios.SSO;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class SystemTime {

    private static final String TAG = "SystemTime";
    private static final int TIMEOUT = 10 * 1000;

    public interface AsynTaskListener {
        void done(long time);
    }

    private final Handler mainHandler;

    public SystemTime(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void getServerTime(final AsynTaskListener listener) {
        new Thread() {
            @Override
            public void run() {
                final long time = readServerTime();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(time);
                    }
                });
            }
        }.start();
    }

    private static long readServerTime() {
        String server = System.getProperty("cartoon.server");
        if (server != null) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(server + "/").openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod("HEAD");
                try {
                    long date = conn.getHeaderFieldDate("Date", 0);
                    if (date > 0) {
                        return date;
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.w(TAG, "no time from " + server, e);
            }
        }
        return System.currentTimeMillis();
    }
}
