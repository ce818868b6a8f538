/*
 * Stand-in for the app's content server (ContentManager.SERVER_URL, /interestingapi/wit/index):
 * a small local HTTP server. POST form bodies on /interestingapi/wit/index are answered by their
 * responseType from a data file (ContentData); GET /files/<name> serves the images, sample media,
 * H5 pages and game packages in the files/ folder beside the data file. URLs that the data gives
 * as "/files/..." are answered as http://127.0.0.1:<port>/files/...
 * Run: java com.calberio.server.ContentServer [port (0 = any, default 8900)] [data file]
 */
package com.calberio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

	public static final String API_PATH = "/interestingapi/wit/index";
	public static final String FILES_PATH = "/files/";

	private final File filesDir;
	private final ContentData data;
	private final int port;
	private HttpServer server;
	private ExecutorService executor;
	private boolean log;

	public ContentServer(File dataFile, int port) {
		try {
			this.data = new ContentData(new JSONObject(new String(readAll(new FileInputStream(dataFile)),
					StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad data file " + dataFile + ": " + e.getMessage(), e);
		}
		this.filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		this.port = port;
	}

	public ContentServer(String dataFile, int port) {
		this(new File(dataFile), port);
	}

	public void start() {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext(API_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleApi(exchange);
			}
		});
		server.createContext(FILES_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleFile(exchange);
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "content-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The bound port (the one asked for, or the one chosen when 0 was asked for). */
	public int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	/** Phone numbers sent with responseType 19: openid, phone, activity_id. */
	public List<Map<String, String>> getPhoneReports() {
		synchronized (data) {
			return new ArrayList<Map<String, String>>(data.phoneReports);
		}
	}

	/** CPU reports sent with responseType 21: openid, cpu, type. */
	public List<Map<String, String>> getCpuReports() {
		synchronized (data) {
			return new ArrayList<Map<String, String>>(data.cpuReports);
		}
	}

	/** Accepted pay reports (responseType 11), decrypted: openid, order_sn, vp_id, money, type, source. */
	public List<Map<String, String>> getPayReports() {
		synchronized (data) {
			return new ArrayList<Map<String, String>>(data.payReports);
		}
	}

	/** Whether a paid report made this openid VIP (expiry still in the future). */
	public boolean isVip(String openid) {
		return data.isVip(openid);
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		if (!API_PATH.equals(exchange.getRequestURI().getPath())) {
			send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), form);
		parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
		String answer;
		try {
			answer = absolute(data.answer(form)).toString();
		} catch (JSONException e) {
			answer = "{\"Status\":0}";
		}
		if (log) {
			System.out.println(exchange.getRequestMethod() + " " + form + " -> "
					+ (answer.length() > 160 ? answer.substring(0, 160) + "..." : answer));
		}
		send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private void handleFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
		File file = new File(filesDir, name);
		boolean inside = file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator);
		if (log) {
			System.out.println(exchange.getRequestMethod() + " " + FILES_PATH + name + (inside && file.isFile() ? "" : " -> 404"));
		}
		if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
			send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
			return;
		}
		send(exchange, HttpURLConnection.HTTP_OK, contentType(name), readAll(new FileInputStream(file)));
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".wav")) {
			return "audio/wav";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	/** A copy of the answer with every "/files/..." string made into a URL of this server. */
	private Object absolute(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			for (Iterator<String> keys = in.keys(); keys.hasNext();) {
				String key = keys.next();
				out.put(key, absolute(in.get(key)));
			}
			return out;
		} else if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(absolute(in.get(i)));
			}
			return out;
		} else if (value instanceof String && ((String) value).startsWith(FILES_PATH)) {
			return "http://127.0.0.1:" + getPort() + value;
		}
		return value;
	}

	private static void parseForm(String text, Map<String, String> form) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8900;
		String dataFile = args.length > 1 ? args[1] : "stubs/server/data.json";
		ContentServer server = new ContentServer(dataFile, port);
		server.log = true;
		server.start();
		System.out.println("ContentServer: http://127.0.0.1:" + server.getPort() + API_PATH + " (data " + dataFile + ")");
		System.out.println("App setting: -Dcartoon.server=http://127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
