/*
 * Stand-in for the pay SDK's download helper (com.calberio.pay.util.DownLoadUtil): downloads a URL on
 * a background thread into the app's files dir under the given name (through a temporary file, so
 * a broken download leaves no partial file).
 */
package com.calberio.pay.util;

import android.content.Context;

import com.calberio.httplib.CalberioHttpCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownLoadUtil {

	public static void downloadFile(final Context context, final String url,
			final String fileName) {
		new Thread() {

			@Override
			public void run() {
				File file = new File(context.getFilesDir(), fileName);
				File tmp = new File(context.getFilesDir(), fileName + ".tmp");
				try {
					HttpURLConnection conn = CalberioHttpCenter.getInstance(context).openConnection(url);
					try {
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							LogUtil.d("download " + url + " failed: HTTP " + conn.getResponseCode());
							return;
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(tmp);
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
							}
						} finally {
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					if (tmp.renameTo(file)) {
						LogUtil.d("download " + url + " -> " + file);
					}
				} catch (Exception e) {
					tmp.delete();
					LogUtil.d("download " + url + " failed: " + e);
				}
			}
		}.start();
	}

}
