/*
 * Decodes platform broadcasts by their integer "type" extra and forwards each one to a
 * PlatformInterface handler, along with the extras that type carries. Types other than the four in
 * TYPE are ignored.
 */
package com.calberio.cartoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.LogUtil;

public class PlatformReceiver extends BroadcastReceiver {

    /**
     * Must be set through setHandler before any broadcast arrives, because onReceive calls it
     * without a null check.
     */
    private PlatformInterface handler;

    public PlatformReceiver() {

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no "type" extra is treated as VIDEO (101).
        int type = intent.getIntExtra("type", TYPE.VIDEO);
        LogUtil.d("PlatformReceiver ---" + type);
        if (type == TYPE.VIDEO) {
            String videoID = intent.getStringExtra("videoID");
            String vdID = intent.getStringExtra("vdID");
            LogUtil.d("PlatformReceiver ---videoID = " + videoID + " , vdID = " + vdID);
            LogUtil.log("首页点击播放视频");
            // The video is recorded with the data center before the handler opens it.
            CommonUtils.addLDataCenterVideo(CalberioCartoonApp.getApp(), videoID);
            handler.onOpenVideo(videoID, vdID);
        } else if (type == TYPE.BLOCK) {
            // Defaults to 0 when the extra is missing, and ControlService maps 0 to no screen.
            int postion = intent.getIntExtra("position", 0);
            handler.onOpenBlock(postion);
        } else if (type == TYPE.EXIT) {
            handler.onExit();
        } else if (type == TYPE.ACTIVITY) {
            handler.onAwardActivity(intent.getStringExtra("activityID"));
        }
    }

    public void setHandler(PlatformInterface handler) {
        this.handler = handler;
    }

    public interface PlatformInterface {
        void onOpenVideo(String videoID,String vdID);

        void onOpenBlock(int position);

        void onAwardActivity(String actId);

        void onExit();
    }

    /**
     * Values 101 to 104 are the ones that senders put in the "type" extra.
     */
    public static final class TYPE {
        public static final int VIDEO = 101;
        public static final int BLOCK = 102;
        public static final int EXIT = 103;
        public static final int ACTIVITY = 104;
    }

}
