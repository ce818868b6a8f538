/*
 * Reads a text file packed into the app's own APK under META-INF. It opens the APK at sourceDir as
 * a zip archive and decodes the entry's bytes as UTF-8.
 */
package com.calberio.cartoon.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取打包时写入 APK 的配置（APK 内的 META-INF/文件名）。
 */
public class ConfigUtils {

	/**
	 * @return 配置内容；APK 中没有该文件或读取失败时返回空串
	 */
	public static String getConfigToApk(Context context, String fileName) {
		String result = "";
		ZipFile zipFile = null;
		try {
			// sourceDir is the path of the installed APK, so the archive opened is the running
			// app's own package.
			zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
			ZipEntry entry = zipFile.getEntry("META-INF/" + fileName);
			if (entry != null) {
				InputStream input = zipFile.getInputStream(entry);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				// Bytes are copied in 1024-byte chunks until read returns -1 at the end of the
				// entry.
				while ((len = input.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				input.close();
				result = out.toString("utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
