/*
 * Keeps the app's small persistent values in one SharedPreferences file: an exit-recommendation
 * JSON string, a phone number, a date-keyed task record, arbitrary string and boolean keys, and a
 * list of game records. The game list is stored as one JSON string of the form
 * {"exist_games":[...]}. saveGamejson appends one object to it, removeGamejson drops the first
 * object whose "name" matches, and getExistGames parses it back into GameEntity objects. Each
 * method reopens the file with the same name and mode. Each write commits synchronously before
 * returning, so a read right after a save sees the new value.
 */
package com.calberio.cartoon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.calberio.cartoon.entity.GameEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceUtils {

    /**
     * Passed as the mode on every open, so each getSharedPreferences call reloads the file if
     * another process has changed it.
     */
    private static final int SP_CODE_AUTO = Context.MODE_MULTI_PROCESS;

    public static final String TAG_EXIT_JSON = "exit_json";
    public static final String TAG_DATE = "date";
    public static final String SP_NAME = "calberio_cartoon";
    public static final String TAG_PHONE_NUMBER = "phone_number";

    /**
     * Used both as the preferences key and, through the local EXIST_GAMES_TAG constants below, as
     * the name of the array inside the stored JSON, so the save, remove and parse methods must
     * agree on this string.
     */
    public static final String TAG_EXIST_GAMES = "exist_games";
    public static final String TAG_GAME_LOAD_IMG = "game_load_img";

    // ====================== 退出弹窗推荐 =========================

    /**
     * 存放退出数据
     */
    public static void saveExitRecommendJson(Context context, String json) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TAG_EXIT_JSON, json);
        editor.commit();
    }

    /**
     * 读取退出数据
     */
    public static String getExitRecommendJson(Context context) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        // Falls back to an empty string when the key is absent.
        return sp.getString(TAG_EXIT_JSON, "");
    }

    // ====================== 将用户号码暂时存放 =========================

    public static void savePhoneNumber(Context context, String phoneNumber) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TAG_PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    public static String getPhoneNumber(Context context) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        return sp.getString(TAG_PHONE_NUMBER, "");
    }

    // ====================== 将当前已存在的游戏存放的存放本地 =========================

    /**
     * 存放已存在的游戏列表(json 数据)
     */
    public static void saveGamejson(Context context, String gamejson) {

        LogUtil.d("saveGamejson :   " + gamejson);

        // Empty input writes nothing; otherwise the current list is read first so the new game is
        // appended instead of replacing it.
        if (!TextUtils.isEmpty(gamejson)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
            String saved = sp.getString(TAG_EXIST_GAMES, "");
            LogUtil.d("saveGamejson 之前的数据 ：   " + saved);

            final String EXIST_GAMES_TAG = "exist_games";
            try {
                JSONObject gamejsons = new JSONObject();
                JSONArray array = new JSONArray();
                if (TextUtils.isEmpty(saved)) {
                    // The empty array is placed in the new wrapper before anything is appended;
                    // because the wrapper keeps a reference to that same array, the later
                    // array.put shows up in gamejsons.toString().
                    gamejsons.put(EXIST_GAMES_TAG, array);
                } else {
                    gamejsons = new JSONObject(saved);
                    array = gamejsons.getJSONArray(EXIST_GAMES_TAG);
                }

                // A non-JSON argument or malformed stored data throws before saved is reassigned,
                // so the write below stores the old string unchanged instead of clearing the list.
                JSONObject tempJson = new JSONObject(gamejson);
                if (array != null && tempJson != null) {
                    array.put(tempJson);
                    saved = gamejsons.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("saveGamejson :  ERROR!! ");
            }

            SharedPreferences.Editor editor = sp.edit();
            LogUtil.d("saveGamejson 之后的数据 ：   " + saved);
            editor.putString(TAG_EXIST_GAMES, saved);
            editor.commit();
        }
    }

    /**
     * 删去已存在的本地游戏列表中的项（json 数据的操作）
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void removeGamejson(Context context, GameEntity removingEntity) {
        // JSONArray.remove(int) only exists from API 19, which is what the annotation declares.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        String saved = sp.getString(TAG_EXIST_GAMES, "");

        // With nothing stored there is nothing to remove, so no write happens at all.
        if (!TextUtils.isEmpty(saved)) {
            LogUtil.d("removeGamejson 之前的数据 ：   " + saved);
            final String EXIST_GAMES_TAG = "exist_games";
            try {
                JSONObject gamejsons = new JSONObject(saved);
                JSONArray array = gamejsons.getJSONArray(EXIST_GAMES_TAG);
                if (array != null && array.length() > 0) {
                    int length = array.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Matching compares the stored "name" with gameName, and only the first
                        // match is removed; the break also stops the loop before it indexes past
                        // the array, which is one element shorter after the removal.
                        if (object.optString("name").equals(removingEntity.gameName)) {
                            array.remove(i);
                            break;
                        }
                    }
                    // Reached even when no entry matched, in which case the same content is
                    // written back.
                    saved = gamejsons.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("removeGamejson :  ERROR!! ");
            }

            SharedPreferences.Editor editor = sp.edit();
            LogUtil.d("removeGamejson 之后的数据 ：   " + saved);
            editor.putString(TAG_EXIST_GAMES, saved);
            editor.commit();
        }
    }

    /**
     * 获取已存在的游戏列表
     */
    public static List<GameEntity> getExistGames(Context context) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        String saved = sp.getString(TAG_EXIST_GAMES, "");

        List<GameEntity> parsedList = parseGameJson(saved);

        return parsedList;
    }

    /**
     * Returns null, not an empty list, when the text is empty or not JSON (the constructor throws
     * JSONException), when the array is missing, or when it has no entries, so callers of
     * getExistGames must check for null.
     */
    private static List<GameEntity> parseGameJson(String gamejson) {
        final String EXIST_GAMES_TAG = "exist_games";
        List<GameEntity> list = null;
        try {
            JSONObject gamejsons = new JSONObject(gamejson);
            JSONArray games = gamejsons.optJSONArray(EXIST_GAMES_TAG);
            if (games != null && games.length() > 0) {
                int length = games.length();
                list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // A non-object element throws here and turns the whole result into null, not
                    // just that entry.
                    JSONObject object = games.getJSONObject(i);
                    GameEntity tempEntity = new GameEntity();
                    // The opt getters give 0 or "" for missing keys, so incomplete records still
                    // produce an entity.
                    tempEntity.id = object.optInt("id");
                    tempEntity.gameName = object.optString("name");
                    tempEntity.gameLabel = object.optString("gameLabel");
                    // The stored "sketch" becomes the APK file name, e.g. "tetris" gives
                    // "tetris.apk"; a missing sketch yields ".apk".
                    tempEntity.apkName = object.optString("sketch") + ".apk";
                    tempEntity.gamePoster = object.optString("close_img");
                    tempEntity.address = object.optString("url");
                    tempEntity.gameSize = object.optString("size");
                    list.add(tempEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }


    // ====================== 检查用户更新情况 =========================

    /**
     * 存放某一天的 taskIndex，并删除之前一天的记录
     */
    public static void saveDate(Context context, String date, int taskIndex) {

        // Keeps only one day's record: the key named by the previously stored date is removed,
        // TAG_DATE is pointed at the new date, and the new date's value gains ",taskIndex". For
        // example, with TAG_DATE "d1" and "d1" holding ",3", a call with "d2" and 7 drops "d1" and
        // sets "d2" to ",7" if it held nothing before.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        SharedPreferences.Editor editor = sp.edit();

        String lastSaved = sp.getString(TAG_DATE, "");
        editor.remove(lastSaved);

        editor.putString(TAG_DATE, date); // add the new (currentdate)

        // Read from the committed file before this edit is applied. For the same date, the later
        // put in this editor replaces the earlier remove of that key, so values accumulate, e.g.
        // ",3" then ",3,5".
        String saved = sp.getString(date, "");
        editor.putString(date, saved + "," + taskIndex);
        editor.commit();
    }

    public static void saveString(Context context, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        return sp.getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, SP_CODE_AUTO);
        // Defaults to true, so a key that was never saved reads as true.
        return sp.getBoolean(key, true);
    }
}
