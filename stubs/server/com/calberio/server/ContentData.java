/*
 * Stand-in for the content server's data side (the app's ContentManager talks to it through
 * ContentServer): answers each responseType from the data file (data.json) and from what was
 * recorded while running (logins, pay reports, phone numbers, cpu reports), kept in memory.
 * Answers carry the file URLs as the data names them ("/files/x.png"); ContentServer makes them
 * absolute.
 */
package com.calberio.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContentData {

	static final int PAGE_SIZE = 20;

	private final JSONObject data;

	/** openid -> user, from the data file and from logins of new openids. */
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private int lastUserId;

	final List<Map<String, String>> phoneReports = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> cpuReports = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> payReports = new ArrayList<Map<String, String>>();

	static class User {
		String id;
		int vpId;
		String orderSn = "";
		long expTime;
	}

	ContentData(JSONObject data) {
		this.data = data;
		JSONArray list = data.optJSONArray("users");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject u = list.optJSONObject(i);
			User user = new User();
			user.id = u.optString("id");
			users.put(u.optString("openid"), user);
			lastUserId = Math.max(lastUserId, u.optInt("id"));
		}
	}

	synchronized JSONObject answer(Map<String, String> form) throws JSONException {
		String type = form.get("responseType");
		if ("update".equals(type)) {
			return update(form.get("package"), toInt(form.get("version_code"), 0));
		}
		switch (toInt(type, -1)) {
		case 1:
			return home();
		case 2:
			return award(form.get("activity_id"));
		case 3:
			return childTypes(toInt(form.get("video_type_id"), -1));
		case 5:
			return login(form.get("openid"));
		case 7:
			return products();
		case 10:
			return dayTasks();
		case 11:
			return payReport(form.get("openid"), form.get("field_name"));
		case 12:
			return subpage(form.get("video_type_id"));
		case 13:
			return series(toInt(form.get("video_type_id"), -1));
		case 15:
			return exitRecommends();
		case 16:
			return typeVideos(toInt(form.get("video_type_id"), -1), toInt(form.get("page"), -1));
		case 18:
			return ok(data.optJSONArray("game_loading"));
		case 19:
			return phone(form.get("openid"), form.get("phone"), form.get("activity_id"));
		case 21:
			return cpu(form.get("openid"), form.get("cpu"), form.get("type"));
		case 22:
			return videoDetails(toInt(form.get("vd_id"), -1));
		case 23:
			return ok(data.optJSONArray("games"));
		default:
			return fail();
		}
	}

	synchronized boolean isVip(String openid) {
		User user = users.get(openid);
		return user != null && user.expTime > now();
	}

	// 1: home tiles and the current award activity
	private JSONObject home() throws JSONException {
		JSONObject home = data.optJSONObject("home");
		if (home == null) {
			return fail();
		}
		JSONArray videos = new JSONArray();
		JSONArray tiles = home.optJSONArray("videos");
		for (int i = 0; tiles != null && i < tiles.length(); i++) {
			JSONObject tile = tiles.getJSONObject(i);
			JSONObject v = findVideo(tile.optInt("vd_id"));
			if (v != null) {
				videos.put(new JSONObject().put("video_id", v.optInt("video_id")).put("vd_id", v.optInt("vd_id"))
						.put("img", tile.optString("img", v.optString("img"))));
			}
		}
		JSONObject result = new JSONObject().put("video", videos);
		JSONObject act = find(data.optJSONArray("activities"), "id", home.optInt("activity_id"));
		if (act != null) {
			result.put("activity", new JSONObject().put("activity_id", act.optString("id"))
					.put("activity_logo", act.optString("logo")));
		}
		return ok(result);
	}

	// 2: one award activity
	private JSONObject award(String activityId) throws JSONException {
		JSONObject act = find(data.optJSONArray("activities"), "id", toInt(activityId, -1));
		if (act == null) {
			return fail();
		}
		return ok(new JSONObject().put("id", act.optInt("id")).put("img", act.optString("img"))
				.put("create_time", act.optString("create_time")));
	}

	// 3: the types under a type (education / song categories, or the cartoon series)
	private JSONObject childTypes(int parentId) throws JSONException {
		List<JSONObject> children = new ArrayList<JSONObject>();
		JSONArray types = data.optJSONArray("types");
		for (int i = 0; types != null && i < types.length(); i++) {
			if (types.getJSONObject(i).optInt("parent_id") == parentId) {
				children.add(types.getJSONObject(i));
			}
		}
		if (children.isEmpty()) {
			return fail();
		}
		sortBy(children, "sort");
		JSONArray result = new JSONArray();
		for (JSONObject t : children) {
			JSONObject item = new JSONObject().put("id", t.optInt("id")).put("name", t.optString("name"));
			if (t.has("logo")) {
				item.put("logo", t.optString("logo"));
			}
			result.put(item);
		}
		return ok(result);
	}

	// 5: login by openid; a new openid gets a new user (never VIP until a paid report)
	private JSONObject login(String openid) throws JSONException {
		if (openid == null || openid.length() == 0) {
			return fail();
		}
		User user = users.get(openid);
		if (user == null) {
			user = new User();
			user.id = String.valueOf(++lastUserId);
			users.put(openid, user);
		}
		JSONObject settings = data.optJSONObject("settings");
		return ok(new JSONObject().put("id", user.id).put("now_time", now()).put("vp_id", user.vpId)
				.put("order_sn", user.orderSn).put("take_time", settings.optInt("take_time"))
				.put("exp_time", user.expTime));
	}

	// 7: the VIP products
	private JSONObject products() {
		return ok(data.optJSONArray("products"));
	}

	// 10: today's tasks
	private JSONObject dayTasks() throws JSONException {
		JSONArray ids = data.optJSONArray("day_tasks");
		JSONArray result = new JSONArray();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject v = findVideo(ids.getInt(i));
			if (v != null) {
				result.put(new JSONObject().put("safflower_time", today).put("video_id", v.optInt("video_id"))
						.put("vd_id", v.optInt("vd_id")).put("video_name", v.optString("video_name"))
						.put("img", v.optString("img")));
			}
		}
		return result.length() > 0 ? ok(result) : fail();
	}

	// 11: a paid report, field_name = DESede("order_sn:..,vp_id:..,money:..,type:..,source:..")
	private JSONObject payReport(String openid, String fieldName) {
		User user = openid == null ? null : users.get(openid);
		if (user == null || fieldName == null) {
			return fail();
		}
		Map<String, String> pay = new LinkedHashMap<String, String>();
		pay.put("openid", openid);
		try {
			for (String part : decrypt(fieldName, data.optJSONObject("settings").optString("des_key")).split(",")) {
				String[] kv = part.split(":", 2);
				pay.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		} catch (Exception e) {
			return fail();
		}
		JSONObject product = find(data.optJSONArray("products"), "id", toInt(pay.get("vp_id"), -1));
		if (product == null || !pay.containsKey("order_sn")) {
			return fail();
		}
		payReports.add(pay);
		user.vpId = product.optInt("id");
		user.orderSn = pay.get("order_sn");
		user.expTime = Math.max(user.expTime, now()) + product.optLong("days") * 24 * 3600;
		return done();
	}

	// 12: tiles of the old video page (keys are that page's types, 0 education, 1 songs)
	private JSONObject subpage(String pageType) throws JSONException {
		JSONObject pages = data.optJSONObject("subpages");
		JSONArray tiles = pages == null || pageType == null ? null : pages.optJSONArray(pageType);
		if (tiles == null) {
			return fail();
		}
		JSONArray result = new JSONArray();
		for (int i = 0; i < tiles.length(); i++) {
			JSONObject tile = tiles.getJSONObject(i);
			JSONObject v = findVideo(tile.optInt("vd_id"));
			if (v != null) {
				// the app plays a tile's video_id as a vd_id (VideoShowActivity), so it carries the vd_id
				result.put(new JSONObject().put("style_id", tile.optInt("style_id")).put("type", tile.optInt("type"))
						.put("sort", tile.optInt("sort")).put("video_id", v.optInt("vd_id"))
						.put("video_name", v.optString("video_name")).put("img", v.optString("img"))
						.put("is_vip", v.optInt("is_vip")));
			}
		}
		return ok(result);
	}

	// 13: a series with its episodes
	private JSONObject series(int typeId) throws JSONException {
		JSONObject s = find(data.optJSONArray("series"), "type_id", typeId);
		JSONObject type = find(data.optJSONArray("types"), "id", typeId);
		if (s == null || type == null) {
			return fail();
		}
		JSONArray episodes = new JSONArray();
		for (JSONObject v : videosOfType(typeId)) {
			episodes.put(new JSONObject().put("vd_id", v.optInt("vd_id")).put("title", v.optString("title"))
					.put("vd_img", v.optString("img")).put("url", v.optString("url")).put("is_vip", v.optInt("is_vip"))
					.put("vtime", v.optString("vtime")).put("sort", v.optInt("sort")));
		}
		return ok(new JSONObject().put("id", s.optInt("video_id")).put("name", type.optString("name"))
				.put("bg_img", s.optString("bg_img")).put("type_id", typeId).put("logo", type.optString("logo"))
				.put("region_id", s.optString("region_id")).put("total_cnt", episodes.length())
				.put("star", s.optString("star")).put("sketch", s.optString("sketch"))
				.put("fit_sex", s.optString("fit_sex")).put("labels", s.optString("labels"))
				.put("diversity", episodes));
	}

	// 15: recommendations on the exit prompt: a series (type_id), a single video (vd_id) or a game
	private JSONObject exitRecommends() throws JSONException {
		JSONArray recs = data.optJSONArray("exit_recommends");
		JSONArray result = new JSONArray();
		for (int i = 0; recs != null && i < recs.length(); i++) {
			JSONObject rec = recs.getJSONObject(i);
			JSONObject item = new JSONObject().put("id", rec.optInt("id")).put("type", rec.optInt("type"))
					.put("img", rec.optString("img"));
			if (rec.optInt("type") == 1) {
				JSONObject game = find(data.optJSONArray("games"), "id", rec.optInt("game_id"));
				if (game == null) {
					continue;
				}
				item.put("url", game.optString("url"));
			} else if (rec.has("type_id")) {
				JSONObject s = find(data.optJSONArray("series"), "type_id", rec.optInt("type_id"));
				if (s == null) {
					continue;
				}
				item.put("type_id", rec.optInt("type_id")).put("video_id", s.optInt("video_id"));
			} else {
				JSONObject v = findVideo(rec.optInt("vd_id"));
				if (v == null) {
					continue;
				}
				item.put("type_id", 0).put("video_id", v.optInt("video_id")).put("vd_id", v.optInt("vd_id"))
						.put("url", v.optString("url"));
			}
			result.put(item);
		}
		return result.length() > 0 ? ok(result) : fail();
	}

	// 16: one page (20) of the videos of a type, with the type's total in "totle"
	private JSONObject typeVideos(int typeId, int page) throws JSONException {
		List<JSONObject> videos = videosOfType(typeId);
		int from = page * PAGE_SIZE;
		if (page < 0 || from >= videos.size()) {
			return fail();
		}
		JSONArray list = new JSONArray();
		for (JSONObject v : videos.subList(from, Math.min(from + PAGE_SIZE, videos.size()))) {
			list.put(new JSONObject().put("id", v.optInt("video_id")).put("vd_id", v.optInt("vd_id"))
					.put("name", v.optString("video_name")).put("img", v.optString("img"))
					.put("is_vip", String.valueOf(v.optInt("is_vip"))));
		}
		return ok(new JSONObject().put("data", list).put("totle", videos.size()));
	}

	// 19: a phone number for an award activity
	private JSONObject phone(String openid, String phone, String activityId) {
		JSONObject act = find(data.optJSONArray("activities"), "id", toInt(activityId, -1));
		if (act == null || openid == null || openid.length() == 0 || phone == null || phone.length() == 0) {
			return fail();
		}
		Map<String, String> report = new LinkedHashMap<String, String>();
		report.put("openid", openid);
		report.put("phone", phone);
		report.put("activity_id", activityId);
		phoneReports.add(report);
		return done();
	}

	// 21: the device's cpu name
	private JSONObject cpu(String openid, String cpu, String type) {
		if (openid == null || openid.length() == 0) {
			return fail();
		}
		Map<String, String> report = new LinkedHashMap<String, String>();
		report.put("openid", openid);
		report.put("cpu", cpu);
		report.put("type", type);
		cpuReports.add(report);
		return done();
	}

	// 22: one playable video
	private JSONObject videoDetails(int vdId) throws JSONException {
		JSONObject v = findVideo(vdId);
		if (v == null) {
			return fail();
		}
		return ok(new JSONObject().put("vd_id", v.optInt("vd_id")).put("video_id", v.optInt("video_id"))
				.put("video_name", v.optString("video_name")).put("title", v.optString("title"))
				.put("url", v.optString("url")).put("img", v.optString("img"))
				.put("take_time", data.optJSONObject("settings").optInt("take_time")).put("is_vip", v.optInt("is_vip")));
	}

	// update: a newer version of the package, if the data offers one
	private JSONObject update(String pkg, int versionCode) throws JSONException {
		JSONObject u = find(data.optJSONArray("updates"), "package", pkg);
		if (u == null || u.optInt("version_code") <= versionCode) {
			return fail();
		}
		return ok(new JSONObject().put("app_url", u.optString("app_url")).put("app_desc", u.optString("app_desc"))
				.put("version_code", u.optInt("version_code")));
	}

	/** The app's DESedeCoder.decrypt: key = MD5(key) made 24 bytes (k1 k2 k1), DESede/ECB/PKCS5, Base64 text. */
	static String decrypt(String text, String key) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		byte[] key24 = new byte[24];
		for (int i = 0; i < 24; i++) {
			key24[i] = md5[i % 16];
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key24)));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private List<JSONObject> videosOfType(int typeId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray videos = data.optJSONArray("videos");
		for (int i = 0; videos != null && i < videos.length(); i++) {
			if (videos.optJSONObject(i).optInt("type_id") == typeId) {
				list.add(videos.optJSONObject(i));
			}
		}
		sortBy(list, "sort");
		return list;
	}

	private JSONObject findVideo(int vdId) {
		return find(data.optJSONArray("videos"), "vd_id", vdId);
	}

	private static JSONObject find(JSONArray list, String key, Object value) {
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && o.has(key) && String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private static void sortBy(List<JSONObject> list, final String key) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt(key) - b.optInt(key);
			}
		});
	}

	private static JSONObject ok(Object result) {
		try {
			return result == null ? fail() : new JSONObject().put("Status", 1).put("Result", result);
		} catch (JSONException e) {
			return fail();
		}
	}

	private static JSONObject done() {
		return new JSONObject(Collections.singletonMap("Status", 1));
	}

	private static JSONObject fail() {
		return new JSONObject(Collections.singletonMap("Status", 0));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
