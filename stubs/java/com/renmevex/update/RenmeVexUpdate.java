// Stand-in for the renmevex update SDK (com.renmevex.update.RenmeVexUpdate): asks the content server whether a newer
// version of the app exists. A background thread POSTs responseType=update, package and version_code (form fields)
// to serverUrl; {"Status":1,"Result":{"app_url","app_desc","version_code"}} is handed to the listener as a
// RenmeVexUpdateInfo, anything else (no update, error) as null.
package com.renmevex.update;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RenmeVexUpdate {

    private static final String TAG = "RenmeVexUpdate";
    private static final int TIMEOUT = 15 * 1000;

    public static void checkUpdate(Context ctx, final String serverUrl, final IUpdateCallbackListener listener) {
        final String packageName = ctx.getPackageName();
        int code = 0;
        try {
            code = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, "no version code of " + packageName, e);
        }
        final int versionCode = code;
        new Thread() {
            @Override
            public void run() {
                RenmeVexUpdateInfo info = null;
                try {
                    JSONObject json = new JSONObject(post(serverUrl, "responseType=update&package="
                            + URLEncoder.encode(packageName, "UTF-8") + "&version_code=" + versionCode));
                    JSONObject result = json.optJSONObject("Result");
                    if (json.optInt("Status") == 1 && result != null) {
                        Log.d(TAG, "version " + result.optInt("version_code") + " offered, this is " + versionCode);
                        info = new RenmeVexUpdateInfo(result.optString("app_url"), result.optString("app_desc"));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "update check failed", e);
                }
                listener.onUpdate(info);
            }
        }.start();
    }

    private static String post(String serverUrl, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
