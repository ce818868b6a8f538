/*
 * Keeps a broadcast receiver alive for the app's platform requests and turns each request into an
 * activity launch. On the first start command the service creates the receiver, registers it and
 * sets itself as its handler. PlatformReceiver then decodes each broadcast and calls back into
 * onOpenVideo, onOpenBlock, onAwardActivity or onExit here. The registration lasts until the
 * service is destroyed.
 */
package com.calberio.cartoon.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.calberio.cartoon.activity.AppExitActivity;
import com.calberio.cartoon.activity.AwardActivity;
import com.calberio.cartoon.activity.DayTaskNewActivity;
import com.calberio.cartoon.activity.EduVideosActivity;
import com.calberio.cartoon.activity.GameCenterActivity;
import com.calberio.cartoon.activity.ParentsControlActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.activity.PlatformReceiver;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.CommonUtils;

public class ControlService extends Service implements PlatformReceiver.PlatformInterface {
    /**
     * Null until the first onStartCommand, where the null check keeps repeated start requests from
     * registering a second receiver.
     */
    private PlatformReceiver receiver;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (receiver == null) {
            receiver = new PlatformReceiver();
            // The handler is set before registering because PlatformReceiver calls it on every
            // broadcast it accepts.
            receiver.setHandler(this);
            IntentFilter filter=new IntentFilter();
            filter.addAction("com.calberio.plugin.PLATFORM");
            registerReceiver(receiver,filter);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }



    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onOpenVideo(String videoID, String vdID) {
        // VIP users get the three-argument player call, and other users get the overload that also
        // passes 1. Only vdID is handed to the player.
        if (CalberioCartoonApp.isVipNow)
            CommonUtils.startPlayActivityByVid(this, vdID, "");
        else
            CommonUtils.startPlayActivityByVid(this, vdID, 1, "");
    }

    @Override
    public void onOpenBlock(int position) {
        switch (position) {
            case 1:
                // FLAG_ACTIVITY_NEW_TASK is required because a Service is not an activity context.
                // Positions 1 and 5 both open EduVideosActivity, with "type" 0 and 1, and
                // positions 3 and 2 both open GameCenterActivity, with "type" 0 and 1.
                startActivity(new Intent(this, EduVideosActivity.class).putExtra("type", 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 5:
                startActivity(new Intent(this, EduVideosActivity.class).putExtra("type", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 3:
                startActivity(new Intent(this, GameCenterActivity.class).putExtra("type", 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 2:
                startActivity(new Intent(this, GameCenterActivity.class).putExtra("type", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 6:
                startActivity(new Intent(this, DayTaskNewActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 7:
                startActivity(new Intent(this, PayIntroduceActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 8:
                startActivity(new Intent(this, ParentsControlActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            // Any other position opens nothing, for example 4, or 0, which is the receiver's
            // default when "position" is missing.
            default:

                break;
        }
    }

    @Override
    public void onAwardActivity(String actId) {
        startActivity(new Intent(this, AwardActivity.class).putExtra("actId", actId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onExit() {
        startActivity(new Intent(this, AppExitActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
