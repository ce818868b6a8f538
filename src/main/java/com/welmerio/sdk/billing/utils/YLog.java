/*
 * Logs SDK events to Android's log and, when enabled, forwards them to an HTTP log service on the
 * local device. logMessage writes locally at once, looks up the category's module id and queues a
 * message to a Handler on a background thread; handleMessage, run on that thread, unpacks the
 * Bundle and calls uploadLog, which POSTs the text. The static initializer builds the single
 * instance, which starts the thread, sets the shared static handler and reads the upload switch
 * from Game.ini, and then builds the category table. Uploads run one at a time in queue order, and
 * their result never reaches the caller.
 */
package com.welmerio.sdk.billing.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;

/**
 * Serves as the callback for its own background Handler; the private constructor is called only
 * from the static initializer.
 */
public class YLog implements Handler.Callback {
    
    /**
     * Stays true unless Game.ini gives SENDLOG a value that doesn't start with 1.
     */
    private static boolean sendLogEnabled = true;
    
    private HandlerThread logThread = new HandlerThread("SdkGameLog");
    
    /**
     * Set by the constructor; messages sent to it run on logThread's looper.
     */
    private static Handler handler;
    
    /**
     * Maps each known category name to the module id sent with its uploads; all six map to 501,
     * and names not in the map are never uploaded.
     */
    public static class Category {
        public static String GameSdkStart = "GameSdkStart";
        public static String GameSdkActivite = "GameSdkActivite";
        public static String GameSdkBilling = "GameSdkBilling";
        public static String GameSdkCost = "GameSdkCost";
        public static String GameSdkExit = "GameSdkExit";
        public static String GameSdkFreq = "GameSdkFreq";
        
        private int startModuleId = 501;
        private int activeModuleId = 501;
        private int billingModuleId = 501;
        private int costModuleId = 501;
        private int exitModuleId = 501;
        private int freqModuleId = 501;
        
        private HashMap<String, Integer> moduleIds = new HashMap<String, Integer>();
        
        private Category() {
            moduleIds.put(GameSdkStart, startModuleId);
            moduleIds.put(GameSdkActivite, activeModuleId);
            moduleIds.put(GameSdkBilling, billingModuleId);
            moduleIds.put(GameSdkCost, costModuleId);
            moduleIds.put(GameSdkExit, exitModuleId);
            moduleIds.put(GameSdkFreq, freqModuleId);
        }
    }
    
    private static Category category;
    
    static {
        // The instance must come first so the thread runs and handler is set; both it and category
        // exist before any logMessage call can run.
        new YLog();
        category = new Category();
    }
    
    private YLog() {
        // The thread must be started before getLooper, which returns null for a thread that was
        // never started.
        logThread.start();
        handler = new Handler(logThread.getLooper(), this);
        
        // Game.ini sits in res beside the files directory, e.g. <pkg>/res/Game.ini when
        // getFilesDir is <pkg>/files; GlobalData.mContext must hold a Context before YLog is first
        // loaded.
        String filePath = GlobalData.mContext.getFilesDir().getParent()
                + "/res/Game.ini";
        Properties pro = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(filePath));
            pro.load(in);
            // Only the first character of SENDLOG counts: "1" enables upload, anything else
            // disables it, an empty value too. If the file or the key is missing, or the file is
            // unreadable, the default true stays.
            String p = pro.getProperty("SENDLOG", "1");
            if (p.startsWith("1")) {
                sendLogEnabled = true;
            } else {
                sendLogEnabled = false;
            }
            Log.d("YLog", "QOSASS_Allowed = " + sendLogEnabled + ", p = " + p);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        
        Log.d("YLog", "init SdkLog");
    }
    
    // Posts the message to the local log service; returns 0 when it answers "0", else -1
    private static int uploadLog(int level, String moduleId, int funcId,
            String message) {
        URL url = null;
        HttpURLConnection connection = null;
        OutputStreamWriter osw = null;
        BufferedReader reader = null;
        int ret = -1;
        try {
            String urlMessage = "http://127.0.0.1:8087/logup/" + level + "/"
                    + funcId + "/" + moduleId;
            
            url = new URL(urlMessage);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Only the connect step has a 3 s limit here.
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("POST");
            
            osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            osw.write(message);
            osw.flush();
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            // Only the first reply line is read; any other reply or any exception leaves ret at
            // -1.
            String firstLine = reader.readLine();
            if ("0".equals(firstLine)) {
                ret = 0;
            }
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Each close has its own try, so one failure doesn't skip the rest.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
        
        return ret;
    }
    
    public static int logMessage(String category, String message) {
        Log.i(category, message);
        // With upload off the call still succeeds; every path returns 0.
        if (!sendLogEnabled) {
            return 0;
        }
        int moduleId = -1;
        Integer id = YLog.category.moduleIds.get(category);
        
        // Unknown categories stop here: logged locally but never queued.
        if (id != null) {
            moduleId = id.intValue();
            Message msg = Message.obtain(handler);
            // This code becomes the upload level in the URL.
            msg.what = 1;
            msg.arg1 = moduleId;
            
            Bundle data = new Bundle();
            data.putString("tag", category);
            data.putInt("module", moduleId);
            data.putString("msg", message);
            
            msg.setData(data);
            
            // Returns at once; the upload happens later on logThread.
            handler.sendMessage(msg);
        }
        
        return 0;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        Log.d("YLog", "get message:" + msg.what);
        switch (msg.what) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            // Codes 0 to 4 upload alike; any other code is only logged.
            Bundle data = msg.getData();
            String tag = data.getString("tag");
            int moduleId = data.getInt("module");
            String message = data.getString("msg");
            Log.i("YLog", "what = " + msg.what + ", tag = " + tag
                    + ", module = " + moduleId + ", message = " + message);
            // tag fills the moduleId parameter and the numeric module fills funcId, so the path
            // reads /logup/what/module/tag, e.g. /logup/1/501/GameSdkBilling.
            uploadLog(msg.what, tag, moduleId, message);
            break;
        }
        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }
    
}
