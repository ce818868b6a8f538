/*
 * Builds a ConfigInfo from the XML file in assets with a single pull-parser pass. Each recognised
 * tag's text is copied into the top-level object or into its GameInfo or ProxyInfo part. The three
 * server-domain tags also go through serverDomain, which can point them at another server named by
 * a system property.
 */
package com.calberio.pay.util;

import android.content.Context;
import android.util.Xml;

import com.calberio.pay.entity.ConfigInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 描述: 解析平台、基地配置文件 (assets/calberio_pay_config.xml).
 */
public class ConfigUtils {

	private static final String CONFIG_FILE_NAME = "calberio_pay_config.xml";

	/**
	 * Reads the config file shipped in assets. A tag that is missing keeps the field's default;
	 * a file that cannot be read or parsed is logged and what was read so far is returned.
	 */
	public static ConfigInfo getConfigInfo(Context context) {
		ConfigInfo configInfo = new ConfigInfo();
		ConfigInfo.GameInfo gameInfo = configInfo.getGameInfo();
		ConfigInfo.ProxyInfo proxyInfo = configInfo.getProxyInfo();
		InputStream input = null;
		try {
			// The file is opened from assets, not from the APK's META-INF, and the stream is
			// closed in finally whatever happens.
			input = context.getAssets().open(CONFIG_FILE_NAME);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Tags are matched by name alone, whatever element encloses them, and any
					// other tag is skipped. A repeated tag overwrites the earlier value.
					String name = parser.getName();
					if ("brand".equals(name)) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() at the bottom of the loop moves past it.
						configInfo.setBrand(parser.nextText().trim());
					} else if ("payChannel".equals(name)) {
						configInfo.setPayChannel(parser.nextText().trim());
					} else if ("payServerDomain".equals(name)) {
						configInfo.setPayServerDomain(serverDomain(parser.nextText().trim()));
					} else if ("userServerDomain".equals(name)) {
						configInfo.setUserServerDomain(serverDomain(parser.nextText().trim()));
					} else if ("dataServerDomain".equals(name)) {
						configInfo.setDataServerDomain(serverDomain(parser.nextText().trim()));
					} else if ("debug".equals(name)) {
						// Boolean.parseBoolean gives true only for "true" in any letter case;
						// anything else, including empty text, gives false.
						gameInfo.setDebug(Boolean.parseBoolean(parser.nextText().trim()));
					} else if ("cycleGame".equals(name)) {
						gameInfo.setCycleGame(Boolean.parseBoolean(parser.nextText().trim()));
					} else if ("tryPlayTime".equals(name)) {
						// Text that is not a whole number makes Integer.parseInt throw
						// NumberFormatException. Neither catch handles it, so it leaves this
						// method after finally closes the stream.
						gameInfo.setTryPlayTime(Integer.parseInt(parser.nextText().trim()));
					} else if ("currency".equals(name)) {
						gameInfo.setCurrency(parser.nextText().trim());
					} else if ("supportPay".equals(name)) {
						gameInfo.setSupportPay(Boolean.parseBoolean(parser.nextText().trim()));
					} else if ("info".equals(name)) {
						gameInfo.setInfoGameUse(parser.nextText().trim());
					} else if ("proxyHttpIP".equals(name)) {
						proxyInfo.setProxyHttpIP(parser.nextText().trim());
					} else if ("proxyHttpPort".equals(name)) {
						proxyInfo.setProxyHttpPort(Integer.parseInt(parser.nextText().trim()));
					} else if ("proxySocketIp".equals(name)) {
						proxyInfo.setProxySocketIp(parser.nextText().trim());
					} else if ("proxySocketPort".equals(name)) {
						proxyInfo.setProxySocketPort(Integer.parseInt(parser.nextText().trim()));
					}
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("read " + CONFIG_FILE_NAME + " failed: " + e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogUtil.e("parse " + CONFIG_FILE_NAME + " failed: " + e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return configInfo;
	}

	/**
	 * The server domains follow the app's server setting: the System property "cartoon.server"
	 * (e.g. http://127.0.0.1:8900) replaces the scheme, host and port of the configured domain,
	 * whose own address stays the default.
	 */
	private static String serverDomain(String domain) {
		// System.getProperty returns null when the property is not set.
		String server = System.getProperty("cartoon.server");
		if (StringUtil.isEmpty(server)) {
			return domain;
		}
		// This finds the first slash after the scheme separator. Example: a domain with "://" at
		// index 5 is searched from index 8. If its next slash is at index 9, everything from index
		// 9 on, the path, is appended to the property value. If there is no later slash, the
		// property value alone is returned.
		int pathStart = domain.indexOf('/', domain.indexOf("://") + 3);
		return pathStart < 0 ? server : server + domain.substring(pathStart);
	}

}
