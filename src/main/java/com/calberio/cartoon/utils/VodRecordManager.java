/*
 * Keeps the play history as JSON in a private SharedPreferences file, under the same key as the
 * file name. One shared instance holds a LinkedHashMap of records keyed by vid, filled from
 * storage when the instance is built. saveHistoryItem moves an item to the newest position and
 * rewrites the whole stored list. getVodRecord answers from the map. getList reads storage again
 * and returns the records newest first.
 */
package com.calberio.cartoon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calberio.cartoon.entity.RecordItemEntity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodRecordManager {
	public static final String VID_KEY = "history_vids";
	public static final String HISTORY_KEY = "history_result";
	private static VodRecordManager mInstance;
	
	/**
	 * Keyed by vid, in save order with the newest last. The 20 is only the starting capacity, not
	 * a limit on how many records are kept.
	 */
	LinkedHashMap<String, RecordItemEntity> mExistRecords;
	
	private Context mContext;
	
	/**
	 * The context from the first call is kept for every later call, and nothing guards against two
	 * threads creating the instance at once.
	 */
	public static VodRecordManager getInstance(Context context){
		if (mInstance == null) {
			mInstance = new VodRecordManager(context);
		}		
		return mInstance;
	}
	
	private VodRecordManager(Context context){
		mContext = context;
		init();		
	}

	private void init() {
		List<RecordItemEntity> lists = new LinkedList<RecordItemEntity>();
		SharedPreferences sp = mContext.getSharedPreferences(HISTORY_KEY, Context.MODE_PRIVATE);
		String record = sp.getString(HISTORY_KEY, "");
		
		LogUtil.d("getHistory :  " + record);
		mExistRecords = new LinkedHashMap<String, RecordItemEntity>(20);
		
		if (!TextUtils.isEmpty(record)) {
			try {
				// The stored text must be an object with a "result" array. If that key is missing
				// or an entry is malformed, the JSONException is caught and the map keeps whatever
				// entries were read before the failure.
				JSONArray jsonArray = new JSONObject(record).getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject obj = jsonArray.getJSONObject(i);
					RecordItemEntity historyItemEntity = new RecordItemEntity();
					
					historyItemEntity.title = obj.optString("name");
					historyItemEntity.vid = obj.optString("vid");
					historyItemEntity.cartoonId = obj.optString("cartoonId");
					
					historyItemEntity.playProgress = obj.optInt("playProgress");
					historyItemEntity.playIndex = obj.optInt("playIndex");

					historyItemEntity.cartoonId = obj.optString("cartoonId");
					
					historyItemEntity.date = obj.optString("date");
					historyItemEntity.imagePath = obj.optString("path");
					lists.add(0, historyItemEntity);

					// If two stored entries share a vid, the later one replaces the value but
					// keeps the first one's position in the map.
					mExistRecords.put(historyItemEntity.vid, historyItemEntity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	public void saveHistoryItem(RecordItemEntity item){
		if (mExistRecords == null) {
			init();
		}
		
		String vid = item.vid;
		// The removal is needed because putting an existing key into a LinkedHashMap keeps its old
		// position. Removing it first moves it to the end. For example, saving A, B, then A again
		// leaves the order B, A.
		if (mExistRecords.containsKey(vid)) {
			LogUtil.d("vid exist :  " + vid);
			mExistRecords.remove(vid);
		}
		

		mExistRecords.put(item.vid, item);
		
		
		// Every save rewrites the full history, and nothing here caps its length.
		saveRecords();
	}
	
	/**
	 * Builds the list from storage, not from the map. add(0, ...) reverses the stored oldest-first
	 * array, so stored [B, A] comes back as [A, B], newest first. A missing or empty value gives
	 * an empty list.
	 */
	public List<RecordItemEntity> getList(){
		List<RecordItemEntity> lists = new LinkedList<RecordItemEntity>();		
		SharedPreferences sp = mContext.getSharedPreferences(HISTORY_KEY, Context.MODE_PRIVATE);
		String record = sp.getString(HISTORY_KEY, "");
		
		if (!TextUtils.isEmpty(record)) {
			try {
				JSONArray jsonArray = new JSONObject(record).getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					RecordItemEntity historyItemEntity = new RecordItemEntity();
					
					historyItemEntity.title = obj.optString("name");
					historyItemEntity.vid = obj.optString("vid");
					historyItemEntity.cartoonId = obj.optString("cartoonId");
					historyItemEntity.playProgress = obj.optInt("playProgress");
					historyItemEntity.playIndex = obj.optInt("playIndex");
				
					historyItemEntity.date = obj.optString("date");
					historyItemEntity.imagePath = obj.optString("path");
					lists.add(0, historyItemEntity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return lists;
	}

	
	public RecordItemEntity getVodRecord(String vid){
		if (mExistRecords == null) {
			init();
		}
		// Returns null when no records are loaded or the vid is not among them.
		return (mExistRecords==null || mExistRecords.size() <= 0) ? null : mExistRecords.get(vid);
	}
	
	private void saveRecords(){		
		if (mExistRecords != null) {
			try {
				JSONObject obj_root = new JSONObject();				
				JSONArray array = new JSONArray();
				
				// Walks the map in insertion order, so the stored array runs oldest first, which
				// getList and init rely on.
				Iterator<RecordItemEntity> itr = mExistRecords.values().iterator();
				while (itr.hasNext()) {
					RecordItemEntity historyItemEntity = itr.next();
					JSONObject obj = new JSONObject();
					obj.put("cartoonId", historyItemEntity.cartoonId);
					obj.put("vid", historyItemEntity.vid);
					obj.put("name", historyItemEntity.title);
					obj.put("path", historyItemEntity.imagePath);
					obj.put("playProgress", historyItemEntity.playProgress);
					obj.put("playIndex", historyItemEntity.playIndex);
					obj.put("date", historyItemEntity.date);
	                array.put(obj);
				}
				obj_root.put("result", array);
                
                SharedPreferences mSharedPrefernces = mContext.getSharedPreferences(HISTORY_KEY,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor mSharedPreferncesEditor = mSharedPrefernces.edit();
				mSharedPreferncesEditor.putString(HISTORY_KEY, obj_root.toString());
				// commit writes synchronously before returning, so a getList call made right after
				// sees the new data.
				mSharedPreferncesEditor.commit();
				
				LogUtil.d("save json :  " + obj_root.toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
}
