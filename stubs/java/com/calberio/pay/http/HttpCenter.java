/*
 * Stand-in for the pay SDK's HTTP centre (com.calberio.pay.http.HttpCenter): holds the server domains
 * that CalberioPayment.init sets from the config file, and asks the user server for the details of
 * the exit recommendation dialog (GET <userServerDomain>/quitGameDialog?brand=..., a JSON object
 * {"showRecommendDialog":bool,"backgroundPicUrl":"..."}). Anything else (no server, not 200, not
 * JSON) is reported as failed. The answer is delivered on the UI thread.
 */
package com.calberio.pay.http;

import android.app.Activity;

import com.calberio.httplib.CalberioHttpCenter;
import com.calberio.pay.callback.HttpRequestListener;
import com.calberio.pay.entity.QuitGameDetailEntity;
import com.lidroid.xutils.http.ResponseStream;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class HttpCenter {

	public static String payServerDomain;

	public static String userServerDomain;

	public static void asyQuitGameDialogDetail(final Activity activity,
			final String brand, final HttpRequestListener listener) {
		new Thread() {

			@Override
			public void run() {
				QuitGameDetailEntity entity = null;
				String errorMsg = null;
				try {
					HttpURLConnection conn = CalberioHttpCenter.getInstance(activity)
							.openConnection(userServerDomain + "/quitGameDialog?brand="
									+ URLEncoder.encode(brand, "UTF-8"));
					try {
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							JSONObject json = new JSONObject(new ResponseStream(conn).readString());
							entity = new QuitGameDetailEntity();
							entity.setShowRecommendDialog(json.getBoolean("showRecommendDialog"));
							entity.setBackgroundPicUrl(json.optString("backgroundPicUrl"));
						} else {
							errorMsg = "HTTP " + conn.getResponseCode();
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					errorMsg = e.toString();
				}
				final QuitGameDetailEntity result = entity;
				final String error = errorMsg;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result != null) {
							listener.onRequestSucccess(result);
						} else {
							listener.onRequestFailed(error);
						}
					}
				});
			}
		}.start();
	}

}
