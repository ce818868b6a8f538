/*
 * Stand-in for the network library's HTTP centre (com.calberio.httplib.CalberioHttpCenter): keeps the
 * brand and the proxy that CalberioPayment.init passes and opens the pay SDK's connections through
 * that proxy (none when the config leaves the proxy addresses empty).
 */
package com.calberio.httplib;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class CalberioHttpCenter {

	private static CalberioHttpCenter instance;

	private String strBrand;

	private Proxy proxy = Proxy.NO_PROXY;

	private CalberioHttpCenter() {
	}

	public static synchronized CalberioHttpCenter getInstance(Context context) {
		if (instance == null) {
			instance = new CalberioHttpCenter();
		}
		return instance;
	}

	public void init(String brand, String proxyHttpIP, int proxyHttpPort,
			String proxySocketIp, int proxySocketPort) {
		strBrand = brand;
		if (proxyHttpIP != null && proxyHttpIP.length() > 0) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHttpIP, proxyHttpPort));
		} else if (proxySocketIp != null && proxySocketIp.length() > 0) {
			proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxySocketIp, proxySocketPort));
		} else {
			proxy = Proxy.NO_PROXY;
		}
	}

	/**
	 * Opens a connection through the configured proxy, sending the brand as a header.
	 */
	public HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(30 * 1000);
		if (strBrand != null) {
			conn.setRequestProperty("brand", strBrand);
		}
		return conn;
	}

}
