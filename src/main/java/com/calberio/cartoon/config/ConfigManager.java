/*
 * Loads the app's JSON configuration once and caches it. getConfigInfo first asks
 * ConfigUtils.getConfigToApk for the text under "calberio_config". If that text is null or empty,
 * it reads assets/config.json through getConfigToLocal and readInputStream instead. Either text is
 * then parsed by parseConfigJSONString. getInstance creates a single ConfigManager that keeps the
 * Context from its first call.
 */
package com.calberio.cartoon.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
	private static ConfigManager instance;
	private Context context;
	/**
	 * Static, so every caller shares the parsed config. It stays null after a failed load, so the
	 * next getConfigInfo call tries again.
	 */
	private static JSONObject configInfoJson;
	private ConfigManager(Context argContext){
		context = argContext;
	}
	
	/**
	 * Only the Context from the first call is stored; the argument of any later call is ignored.
	 */
	public static ConfigManager getInstance(Context argContext){
		if(instance == null){
			instance = new ConfigManager(argContext);
		}
		return instance;
	}
	
	

	public  JSONObject getConfigInfo(){
		try {
			if(configInfoJson == null){
				String temp = ConfigUtils.getConfigToApk(context, "calberio_config");
				// TextUtils.isEmpty is true for both null and "", so either falls back to the
				// bundled asset.
				if(TextUtils.isEmpty(temp)){
					configInfoJson = parseConfigJSONString(getConfigToLocal());
				}else{
					configInfoJson = parseConfigJSONString(temp);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return configInfoJson;
	}
	
	
	/**
	 * 转json
	 */
	private JSONObject parseConfigJSONString(String argString)
			throws JSONException {
		JSONObject configJsonObject = new JSONObject(argString);
		return configJsonObject;
	}
	   /**
     * 本地读取配置文件
     */
    private String getConfigToLocal() throws IOException {
        InputStream input = context.getResources().getAssets().open("config.json");
        String result = readInputStream(input);
        input.close();
        return result;
    }

    private String readInputStream(InputStream input){
        StringBuffer result = new StringBuffer();
        try {
            InputStreamReader read = new InputStreamReader(input, "utf-8");
            BufferedReader reader = new BufferedReader(read);
            String temp;
            // readLine drops line breaks, so the lines are joined directly; for JSON this only
            // removes whitespace between tokens. A read error is printed, and the text read so far
            // is returned.
            while((temp = reader.readLine()) != null){
                result.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
	
}
