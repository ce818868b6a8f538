/*
 * Wraps every request to one HTTP endpoint and turns its JSON replies into entity objects for the
 * screens. Each request is a form POST whose responseType field selects the operation. It goes
 * through one of the two getResult overloads, which attach the app's brand and appId headers and
 * block until the body is read. Replies share an envelope: a Status integer, where 1 means
 * success, and a Result member holding an object or an array. Parsers check Status first, then map
 * fields with the opt getters so missing keys yield defaults, and fall back to null, false, an
 * empty string or a zero-count callback when the body is empty, malformed or unsuccessful. All
 * methods are static and share no mutable state beyond the app-wide brand and appId read from
 * CalberioCartoonApp.
 */
package com.calberio.cartoon.utils;

import android.text.TextUtils;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.AwardEntity;
import com.calberio.cartoon.entity.CartoonEntity;
import com.calberio.cartoon.entity.CommonEntity;
import com.calberio.cartoon.entity.DayTaskEntity;
import com.calberio.cartoon.entity.LoginResultEntity;
import com.calberio.cartoon.entity.PayProductEntity;
import com.calberio.cartoon.entity.SubpageEntity;
import com.calberio.cartoon.entity.VideoEntity;
import com.calberio.cartoon.entity.VideoTypeEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request methods; nothing here needs an instance.
 */
public class ContentManager {

	/**
	 * Built once when the class loads from the cartoon.server system property, or the built-in
	 * host when it is unset, followed by the fixed API path. Setting the property after the class
	 * has loaded does not change it.
	 */
	public static final String SERVER_URL = System.getProperty("cartoon.server", "http://203.0.113.10:8900") + "/interestingapi/wit/index";

	static final String TAG = "ContentManager";
	/**
	 * Key of the integer status in every reply envelope. Parsers treat only 1 as success, and a
	 * missing key reads as 0, so it counts as failure.
	 */
	public static final String TAG_STATUS = "Status";
	/**
	 * Key of the payload in the envelope; depending on the operation it holds an object or an
	 * array.
	 */
	public static final String TAG_RESULT = "Result";

	/**
	 * Reports the device CPU name for a user with responseType 21, with type sent as a string. The
	 * reply is only logged, so the caller cannot tell whether the report succeeded.
	 */
	public static void pushCpuName(String openId, String cpuName, int type) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "21"));
		params.add(new BasicNameValuePair("openid", openId));
		params.add(new BasicNameValuePair("cpu", cpuName));
		params.add(new BasicNameValuePair("type", "" + type));
		String result = getResult(SERVER_URL, params);
		LogUtil.log("上报CPU信息结果" + result);
	}

	/**
	 * Logs a user in by openid with responseType 5 and maps the Result object to a
	 * LoginResultEntity. Returns null when Status is not 1 or the body cannot be parsed. The empty
	 * body of a failed request makes the JSONObject constructor throw, which lands in the catch
	 * and yields null.
	 */
	public static LoginResultEntity login(String openId) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "5"));
		params.add(new BasicNameValuePair("openid", openId));
		String result = getResult(SERVER_URL, params);
		LogUtil.d(TAG, "result =  " + result);
		try {
			JSONObject json = new JSONObject(result);
			int status = json.optInt(TAG_STATUS);
			if (status == 1) {
				json = json.optJSONObject(TAG_RESULT);
				LoginResultEntity entity = new LoginResultEntity();
				entity.userid = json.optString("id");
				entity.nowTime = json.optLong("now_time");
				entity.vipId = json.optInt("vp_id");
				entity.orderId = json.optString("order_sn");
				entity.tryPlayTime = json.optInt("take_time");
				entity.pastTime = json.optLong("exp_time");
				// hasPast is true when exp_time is not later than now_time, and both come from the
				// server reply. Example: exp_time 1000 and now_time 900 give false; 1000 and 1000
				// give true.
				entity.hasPast = entity.pastTime > entity.nowTime ? false : true;
				return entity;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the same request as login but only reports whether Status was 1, ignoring the Result
	 * payload. status starts at 0, so an empty or malformed body counts as failure.
	 */
	public static boolean loginById(String openId) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "5"));
		params.add(new BasicNameValuePair("openid", openId));
		String result = getResult(SERVER_URL, params);
		LogUtil.d(TAG, "result =  " + result);
		int status = 0;
		try {
			JSONObject json = new JSONObject(result);
			status = json.optInt(TAG_STATUS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status == 1;
	}

	/**
	 * Returns the raw body of responseType 1 without parsing, leaving the envelope to the caller.
	 * A failed request gives an empty string.
	 */
	public static String getMainPageData() {
		String result = getResult(1);
		LogUtil.d(TAG, "getMainPageData result =  " + result);
		return result;
	}

	/**
	 * Returns the img field of the first Result element for responseType 18. Later elements are
	 * ignored. Failure, a non-1 status, an empty array and malformed JSON all give an empty
	 * string.
	 */
	public static String getGameLoadingImg() {
		String result = getResult(18);
		LogUtil.d(TAG, "getGameLoadingImg result =  " + result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status != 1) { // 失败
					return "";
				}
				JSONArray array = obj.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					JSONObject json = array.getJSONObject(0);
					return json.optString("img");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 首页获取游戏列表
	 * 
	 * @return
	 */
	public static List<CommonEntity> getAllGamesNew() {
		// Fetches the game list with responseType 23. It maps the same fields as getAllGames and
		// also reads close_img into closeImgUrl.
		String result = getResult(23);

		LogUtil.log("getAllGamesNew--- " + result);

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status != 1) { // 失败
					return null;
				}
				JSONArray array = obj.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					List<CommonEntity> entities = new ArrayList<CommonEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonya = array.getJSONObject(i);
						CommonEntity entity = new CommonEntity();
						// Every entry is tagged as a game before the brand filter below decides
						// whether it is kept.
						entity.TYPE = CommonEntity.TYPE_GAME;
						entity.id = jsonya.optInt("id");
						entity.title = jsonya.optString("name");
						entity.subTitle = jsonya.optString("sketch");
						entity.imgUrl = jsonya.optString("logo");
						entity.address = jsonya.optString("url");
						entity.game_type = jsonya.optInt("type");
						entity.game_size = jsonya.optString("size");

						entity.gameLabel = jsonya.optString("gameLabel");
						entity.closeImgUrl = jsonya.optString("close_img");
						entity.isVip = jsonya.optString("is_vip");

						// The element's full JSON is kept so callers can read fields this parser
						// does not map.
						entity.contentJson = jsonya.toString();

						LogUtil.log("当前brand是"+CalberioCartoonApp.brand);
						// On the lenovo_17tv brand only entries whose type is 1 are kept, and
						// every other brand keeps all entries. If filtering drops every entry the
						// method returns an empty list, whereas a missing or empty Result array
						// returns null.
						if(CalberioCartoonApp.brand.equals("lenovo_17tv")){
							if(entity.game_type == 1){
								LogUtil.log("游戏模式是COCOS，加入"+entity.title);
								entities.add(entity);
							}
						}else{
							LogUtil.log("不是联想");
							entities.add(entity);
						}
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * 首页获取游戏列表
	 * 
	 * @return
	 */
	public static List<CommonEntity> getAllGames() {
		// Fetches the game list with responseType 4, mapped like getAllGamesNew except that
		// close_img is not read.
		String result = getResult(4);

		LogUtil.log("获取的游戏JSON==" + result);

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status != 1) { // 失败
					return null;
				}
				JSONArray array = obj.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					List<CommonEntity> entities = new ArrayList<CommonEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonya = array.getJSONObject(i);
						CommonEntity entity = new CommonEntity();
						entity.TYPE = CommonEntity.TYPE_GAME;
						entity.id = jsonya.optInt("id");
						entity.title = jsonya.optString("name");
						entity.subTitle = jsonya.optString("sketch");
						entity.imgUrl = jsonya.optString("logo");
						entity.address = jsonya.optString("url");
						entity.game_type = jsonya.optInt("type");
						entity.game_size = jsonya.optString("size");
						entity.gameLabel = jsonya.optString("gameLabel");
						entity.isVip = jsonya.optString("is_vip");

						entity.contentJson = jsonya.toString();
						LogUtil.log("当前brand是"+CalberioCartoonApp.brand);
						// Same brand filter as in getAllGamesNew: for lenovo_17tv only type 1
						// games are returned.
						if(CalberioCartoonApp.brand.equals("lenovo_17tv")){
							if(entity.game_type == 1){
								LogUtil.log("游戏模式是COCOS，加入"+entity.title);
								entities.add(entity);
							}
						}else{
							LogUtil.log("不是联想");
							entities.add(entity);
						}
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取所有的动画title列表
	 * 
	 * @return
	 */
	public static List<CommonEntity> getAllCartoons() {

		// Sends responseType 3 with the fixed video_type_id 2, the same request getEduVideoTypes
		// makes for page type 2. Here each element becomes a cartoon CommonEntity carrying only
		// id, name and logo.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "3"));
		params.add(new BasicNameValuePair("video_type_id", "2"));
		String result = getResult(SERVER_URL, params);

		LogUtil.log("动画天地请求数据" + result);

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status != 1) { // 失败
					return null;
				}
				JSONArray array = obj.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					List<CommonEntity> entities = new ArrayList<CommonEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonya = array.getJSONObject(i);
						CommonEntity entity = new CommonEntity();
						entity.TYPE = CommonEntity.TYPE_CARTOON;
						entity.id = jsonya.optInt("id");
						entity.title = jsonya.optString("name");
						entity.imgUrl = jsonya.optString("logo");
						entities.add(entity);
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取模拟退出后推荐内容
	 * 
	 * @return
	 */
	public static String getExitRecommends() {
		// Returns the raw responseType 15 body, which parseExitRecommends turns into entities, so
		// the caller can fetch and parse at different times.
		String result = getResult(15);
		LogUtil.log("getExitRecommends --- " + result);
		return result;
	}

	/**
	 * 解析退出后推荐内容
	 * 
	 * @return
	 */
	public static List<CommonEntity> parseExitRecommends(String result) {

		// Returns null on an empty string, a non-1 status, a missing or empty Result array, or
		// malformed JSON.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status != 1) { // 失败
					return null;
				}
				JSONArray array = obj.optJSONArray(TAG_RESULT);

				if (array != null && array.length() > 0) {
					List<CommonEntity> entities = new ArrayList<CommonEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonya = array.getJSONObject(i);
						CommonEntity entity = new CommonEntity();
						entity.id = jsonya.optInt("id");
						entity.videoId = jsonya.optInt("video_id");
						entity.vd_id = jsonya.optInt("vd_id");
						entity.address = jsonya.optString("url");
						entity.imgUrl = jsonya.optString("img");
						entity.typeId = jsonya.optInt("type_id");
						int type = jsonya.optInt("type");

						// type 0 with a type_id above 0 becomes a cartoon series, type 0 otherwise
						// becomes a single video, and type 1 becomes a game. Any other type leaves
						// TYPE at whatever CommonEntity starts with, and the entity is still
						// added.
						if (type == 0) { // 视频
							if (entity.typeId > 0) { // 系列
								entity.TYPE = CommonEntity.TYPE_CARTOON;
							} else { // 单集
								entity.TYPE = CommonEntity.TYPE_VIDEO;
							}
						} else if (type == 1) { // 游戏
							entity.TYPE = CommonEntity.TYPE_GAME;
						}

						entities.add(entity);
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取动画信息
	 * 
	 * @param id
	 * @return
	 */
	public static CartoonEntity getCartoonDetails(int id) {
		// Requests one cartoon's details with responseType 13, sending the id as video_type_id.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "13"));
		params.add(new BasicNameValuePair("video_type_id", id + ""));
		String result = getResult(SERVER_URL, params);
		LogUtil.log("动画请求数据" + result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status == 1) { // 成功
					JSONObject json = obj.optJSONObject(TAG_RESULT);
					if (json != null) {
						CartoonEntity entity = new CartoonEntity();
						entity.id = json.optString("id");
						entity.title = json.optString("name");
						entity.bgUrl = json.optString("bg_img");
						entity.type_id = json.optString("type_id");
						entity.posterUrl = json.optString("logo");
						entity.region = json.optString("region_id");
						entity.total_count = json.optInt("total_cnt");
						entity.actor = json.optString("star");
						entity.sketch = json.optString("sketch");
						entity.fit_age = json.optString("fit_sex");
						entity.labels = json.optString("labels");

						// Each element of the diversity array becomes a VideoEntity, kept in
						// server order. When the array is missing or empty, videoList is not
						// assigned and keeps the entity's initial value.
						JSONArray array = json.optJSONArray("diversity");
						if (array != null && array.length() > 0) {
							List<VideoEntity> videoList = new ArrayList<VideoEntity>();
							for (int i = 0; i < array.length(); i++) {
								VideoEntity videoEntity = new VideoEntity();
								JSONObject obj1 = array.getJSONObject(i);
								videoEntity.vd_id = obj1.optString("vd_id");
								videoEntity.title = obj1.optString("title");
								videoEntity.imgUrl = obj1.optString("vd_img");
								videoEntity.playUrl = obj1.optString("url");
								videoEntity.isNeedVip = obj1.optInt("is_vip");
								videoEntity.duration = obj1.optString("vtime");
								videoEntity.sort = obj1.optInt("sort");

								videoList.add(videoEntity);
							}
							entity.videoList = videoList;
						}
						// Returned even when it has no episodes. Null comes only from a failed
						// request, a non-1 status, a missing Result object or malformed JSON.
						return entity;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取视频信息
	 * 
	 * @param vd_id
	 * @return
	 */
	public static VideoEntity getVideoDetails(int vd_id) {

		LogUtil.log("getVideoDetails--vd_id = " + vd_id);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// responseType 22 returns a single episode keyed by vd_id.
		params.add(new BasicNameValuePair("responseType", "22"));
		params.add(new BasicNameValuePair("vd_id", vd_id + ""));
		String result = getResult(SERVER_URL, params);
		LogUtil.log("获取到视频详情的数据是" + result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status == 1) { // 成功
					JSONObject json = obj.optJSONObject(TAG_RESULT);
					if (json != null) {
						VideoEntity entity = new VideoEntity();
						// The display title joins video_name and title with two spaces; for
						// example "Show" and "Ep 1" give "Show  Ep 1". A missing key contributes
						// an empty string, so the title may start or end with the spaces.
						entity.title = json.optString("video_name") + "  "
								+ json.optString("title");
						entity.id = json.optString("video_id");
						entity.playUrl = json.optString("url");
						entity.imgUrl = json.optString("img");
						entity.vd_id = json.optString("vd_id");
						entity.tryPlayTime = json.optInt("take_time");
						entity.isNeedVip = json.optInt("is_vip");
						return entity;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取所有的支付产品
	 * 
	 * @param openid
	 * @return
	 */
	public static List<PayProductEntity> getAllProducts(String openid,
			String channelId) {

		// Requests products with responseType 7 for a user and a goods channel. The reply's Result
		// array holds one object per product.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "7"));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("goods_channel_id", channelId));
		String result = getResult(SERVER_URL, params);

		LogUtil.log("支付结果" + result);

		LogUtil.d(TAG, "result =  " + result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt(TAG_STATUS);
				if (status != 1) { // 失败
					return null;
				}
				JSONArray array = obj.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					List<PayProductEntity> entities = new ArrayList<PayProductEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonya = array.getJSONObject(i);
						PayProductEntity entity = new PayProductEntity();
						entity.id = jsonya.optInt("id");
						entity.title = jsonya.optString("name");
						entity.goodsId = jsonya.optString("goods_lajionid");
						entity.channelId = jsonya.optString("goods_channel_id");
						// optDouble yields NaN, not 0, when price or now_price is absent or not
						// numeric.
						entity.price = jsonya.optDouble("price");
						entity.nowPrice = jsonya.optDouble("now_price");
						entity.days = jsonya.optInt("days");
						// Only the value 1 marks a product as recommended; 0, any other number or
						// a missing key gives false.
						entity.isRecommend = jsonya.optInt("is_recommend") == 1 ? true
								: false;
						// yes_label is a comma-separated list split into rights; for example
						// "HD,No ads" gives two entries. When it is empty or absent, rights is
						// left unset rather than set to an empty array.
						String rights = jsonya.optString("yes_label");
						if (!TextUtils.isEmpty(rights)) {
							entity.rights = rights.split(",");
						}
						entities.add(entity);
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取今日的任务
	 * 
	 * @return
	 */
	public static List<DayTaskEntity> getDayTasks() {
		// Fetches the day's tasks with responseType 10. An empty body, a non-1 status, a missing
		// or empty array and malformed JSON each give null.
		String result = getResult(10);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				int status = jsonObject.optInt(TAG_STATUS);
				if (status != 1) {
					return null;
				}

				// The literal "Result" is the same key as TAG_RESULT.
				JSONArray array = jsonObject.optJSONArray("Result");
				if (array != null && array.length() > 0) {
					List<DayTaskEntity> entities = new ArrayList<DayTaskEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						DayTaskEntity entity = new DayTaskEntity();
						entity.time = obj.optString("safflower_time");
						entity.video_id = obj.optString("video_id");
						entity.vd_id = obj.optString("vd_id");
						entity.video_name = obj.optString("video_name");
						entity.imgUrl = obj.optString("img");
						entities.add(entity);
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取二级界面视频
	 * 
	 * @param type
	 * @return
	 */
	public static List<SubpageEntity> getSubpageVideos(int type) {
		// responseType 12 with video_type_id set to the given type returns the items of a
		// secondary page.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "12"));
		params.add(new BasicNameValuePair("video_type_id", "" + type));
		String result = getResult(SERVER_URL, params);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt(TAG_STATUS);

				if (status != 1) {
					return null;
				}

				JSONArray array = jsonObject.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					List<SubpageEntity> entities = new ArrayList<SubpageEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						SubpageEntity entity = new SubpageEntity();
						entity.style_id = obj.optInt("style_id");
						entity.type = obj.optInt("type");
						entity.sort = obj.optInt("sort");
						entity.video_id = obj.optString("video_id");
						entity.video_name = obj.optString("video_name");
						entity.imgUrl = obj.optString("img");
						// The server's is_vip integer is stored as vip_type without conversion.
						entity.vip_type = obj.optInt("is_vip");
						entities.add(entity);
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取教育的内容分类（微课、萌娃、卡通）
	 * 
	 * @param pageType
	 * @return
	 */
	public static List<VideoTypeEntity> getEduVideoTypes(int pageType) {

		// responseType 3 keyed by pageType returns that page's categories, each becoming a
		// VideoTypeEntity with a name and a numeric id.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "3"));
		params.add(new BasicNameValuePair("video_type_id", "" + pageType));

		String result = getResult(SERVER_URL, params);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt(TAG_STATUS);
				if (status != 1) {
					return null;
				}
				JSONArray array = jsonObject.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					List<VideoTypeEntity> entities = new ArrayList<VideoTypeEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						VideoTypeEntity entity = new VideoTypeEntity();
						entity.title = obj.optString("name");
						entity.typeId = obj.optInt("id");
						entities.add(entity);
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取二级分类视频列表
	 * 
	 * @param typeId
	 * @param page
	 * @return
	 */
	public static List<VideoEntity> getTypeVideos(int typeId, int page) {

		// Blocking, paged form of responseType 16. It reads Result as an array of videos and maps
		// only name, id and img, returning null on any failure.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "16"));
		params.add(new BasicNameValuePair("video_type_id", "" + typeId));
		params.add(new BasicNameValuePair("page", "" + page));

		String result = getResult(SERVER_URL, params);

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt(TAG_STATUS);
				if (status != 1) {
					return null;
				}
				JSONArray array = jsonObject.optJSONArray(TAG_RESULT);
				if (array != null && array.length() > 0) {
					List<VideoEntity> entities = new ArrayList<VideoEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						VideoEntity entity = new VideoEntity();
						entity.title = obj.optString("name");
						// The element id is stored in vd_id here, whereas the callback overload
						// stores id in id and reads vd_id separately.
						entity.vd_id = obj.optString("id");
						entity.imgUrl = obj.optString("img");

						entities.add(entity);
					}
					return entities;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取二级分类视频列表
	 * 
	 * @param typeId
	 * @param page
	 * @param listener
	 */
	public static void getTypeVideos(int typeId, int page,
			RequestTypeVideosListener listener) {
		// Sends the same request as the returning overload, but hands the outcome to the listener
		// on the calling thread instead of returning it. Here Result is read as an object holding
		// a data array and a totle count.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "16"));
		params.add(new BasicNameValuePair("video_type_id", "" + typeId));
		params.add(new BasicNameValuePair("page", "" + page));

		String result = getResult(SERVER_URL, params);

		LogUtil.log("视频请求数据是==" + result);

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt(TAG_STATUS);
				if (status != 1) {
					if (listener != null) {
						listener.receiveData(null, 0);
					}
					return;
				}
				JSONObject resultJson = jsonObject.optJSONObject(TAG_RESULT);
				JSONArray array = resultJson.optJSONArray("data");
				// totle is the total item count across pages and reaches the listener so it can
				// work out paging. It reads as 0 when absent.
				int count = resultJson.optInt("totle");

				// When the listener is not null it receives (entities, count) for a non-empty data
				// array and (null, count) for an empty or missing one, so the count still arrives.
				// A non-1 status, malformed JSON and an empty body each give (null, 0).
				if (array != null && array.length() > 0) {
					List<VideoEntity> entities = new ArrayList<VideoEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						VideoEntity entity = new VideoEntity();
						entity.title = obj.optString("name");
						entity.id = obj.optString("id");
						entity.vd_id = obj.optString("vd_id");
						entity.imgUrl = obj.optString("img");
						entity.isNeedVip = obj.optInt("is_vip");
						entities.add(entity);
					}
					if (listener != null) {
						listener.receiveData(entities, count);
					}
				} else if (listener != null) {
					listener.receiveData(null, count);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.receiveData(null, 0);
				}
			}
		} else if (listener != null) {
			listener.receiveData(null, 0);
		}
	}

	/**
	 * 支付成功后上报支付结果
	 * 
	 * @param openid
	 *            用户标识
	 * @param orderId
	 *            订单号
	 * @param typeId
	 *            分类ID
	 * @param price
	 *            金额
	 * @param type
	 *            类型
	 * @param source
	 *            来源
	 * @return
	 */
	public static boolean referPayResult(String openid, String orderId,
			int typeId, int price, int type, String source) {
		// Reports a completed payment with responseType 11 and returns true only when Status is 1.
		LogUtil.d(TAG, "referPayResult price =  " + price);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "11"));

		params.add(new BasicNameValuePair("openid", openid));
		// Order details are packed into one comma-separated key:value string. For example orderId
		// A1, typeId 2, price 30, type 1 and source tv give
		// order_sn:A1,vp_id:2,money:30,type:1,source:tv.
		String payStr = "order_sn:" + orderId + ",vp_id:" + typeId
				+ ",money:" + price + ",type:" + type + ",source:" + source;

		LogUtil.d(TAG, "referPayResult payStr =  " + payStr);
		// The packed string is encrypted and sent as the single field_name value. If encryption
		// fails, DESEncrypt returns an empty string and the request is still sent with it.
		String payInfo = DESEncrypt(payStr, "YOUR_DES_KEY");
		params.add(new BasicNameValuePair("field_name", payInfo));

		String result = getResult(SERVER_URL, params);
		LogUtil.d(TAG, "referPayResult result =  " + result);

		boolean payResult = false;
		// An empty or malformed body throws into the catch and leaves payResult false.
		try {
			JSONObject json = new JSONObject(result);
			int status = json.optInt(TAG_STATUS);
			payResult = status == 1 ? true : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payResult;
	}

	/**
	 * 上传手机号码
	 * 
	 * @param openid
	 * @param phoneNumber
	 * @return
	 */
	public static boolean referPhoneNumber(String openid, String phoneNumber,
			int awardid) {
		// Submits a phone number for an activity with responseType 19, sending awardid as
		// activity_id. Returns true only on Status 1; any failure or malformed body gives false.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "19"));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("phone", phoneNumber));
		params.add(new BasicNameValuePair("activity_id", "" + awardid));
		String result = getResult(SERVER_URL, params);

		LogUtil.log("referPhoneNumber result =  " + result);

		LogUtil.d(TAG, "referPhoneNumber result =  " + result);

		boolean referResult = false;
		try {
			JSONObject json = new JSONObject(result);
			int status = json.optInt(TAG_STATUS);
			referResult = status == 1 ? true : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return referResult;
	}

	/**
	 * 获取某次活动的抽奖信息
	 * 
	 * @param awardId
	 * @return
	 */
	public static AwardEntity getAwardInfo(String awardId) {
		// Fetches one activity's prize data with responseType 2. A non-1 status, a missing Result
		// object or a body that does not parse, including the empty string from a failed request,
		// gives null.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseType", "2"));
		params.add(new BasicNameValuePair("activity_id", awardId));
		String result = getResult(SERVER_URL, params);

		LogUtil.d(TAG, "getAwardInfo result =  " + result);

		try {
			JSONObject json = new JSONObject(result);
			int status = json.optInt(TAG_STATUS);
			if (status == 1) { // 成功
				JSONObject resultJson = json.optJSONObject(TAG_RESULT);
				if (resultJson != null) {
					AwardEntity entity = new AwardEntity();
					entity.id = resultJson.optInt("id");
					entity.imgUrl = resultJson.optString("img");
					entity.time = resultJson.optString("create_time");
					return entity;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Form-POSTs only a responseType, with the brand and appId headers, to SERVER_URL. sendSync
	 * blocks until the body is read, so callers must run it off the UI thread. Any exception is
	 * logged and turns into an empty string, which the parsing callers treat as failure.
	 */
	public static String getResult(int type) {
		RequestParams params = new RequestParams();
		params.addHeader("brand", CalberioCartoonApp.brand);
		params.addHeader("appId", CalberioCartoonApp.appId);
		params.addBodyParameter("responseType", "" + type);

		HttpUtils http = new HttpUtils();

		// Starts empty so the catch path returns an empty string rather than null.
		String result = "";
		try {
			ResponseStream responseStream = http.sendSync(
					HttpRequest.HttpMethod.POST, SERVER_URL, params);
			result = responseStream.readString();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, e.getMessage());
		}

		return result;
	}

	/**
	 * 加密
	 * 
	 * @param plaintext
	 *            待加密的字符串
	 * @param key
	 *            密钥
	 * @return 加密好的byte数字转字符串
	 */
	public static String DESEncrypt(String plaintext, String key) {
		// Delegates to DESedeCoder.encrypt and swallows any exception, returning an empty string
		// so callers such as referPayResult carry on without a ciphertext.
		String ciphertext = "";
		try {
			ciphertext = DESedeCoder.encrypt(plaintext, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ciphertext;
	}

	/**
	 * General form used by every request in this class that sends more than responseType, and each
	 * of them passes SERVER_URL as url. Headers and error handling match getResult(int): the call
	 * blocks and any failure yields an empty string.
	 */
	public static String getResult(String url, List<NameValuePair> parameters) {
		RequestParams params = new RequestParams();
		params.addHeader("brand", CalberioCartoonApp.brand);
		params.addHeader("appId", CalberioCartoonApp.appId);
		// The name-value pairs become form body fields, so responseType travels in the body
		// alongside the other parameters.
		params.addBodyParameter(parameters);

		String result = "";
		HttpUtils http = new HttpUtils();

		try {
			ResponseStream responseStream = http.sendSync(
					HttpRequest.HttpMethod.POST, url, params);
			result = responseStream.readString();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "-- getResult ERROR!! --");
		}
		return result;
	}
}
