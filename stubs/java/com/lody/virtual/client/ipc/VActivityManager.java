// Stand-in for VirtualApp's com.lody.virtual.client.ipc.VActivityManager: "starts" an activity of an app installed in
// the virtual space. Nothing is run; each launch of an installed app is recorded (getStartedIntents).
package com.lody.virtual.client.ipc;

import android.content.Intent;
import android.util.Log;

import com.lody.virtual.client.core.VirtualCore;

import java.util.ArrayList;
import java.util.List;

public class VActivityManager {

    private static final String TAG = "VActivityManager";
    private static final VActivityManager sInstance = new VActivityManager();

    private final List<Intent> startedIntents = new ArrayList<Intent>();

    public static VActivityManager get() {
        return sInstance;
    }

    /** Returns 0 when the app is launched, -1 when there is no intent or its package is not installed. */
    public int startActivity(Intent intent, int userId) {
        if (intent == null || !VirtualCore.get().isAppInstalled(intent.getPackage())) {
            Log.w(TAG, "startActivity: not installed " + intent);
            return -1;
        }
        Log.d(TAG, "startActivity " + intent.getPackage() + " user " + userId);
        startedIntents.add(intent);
        return 0;
    }

    /** The intents launched so far in this process. */
    public List<Intent> getStartedIntents() {
        return new ArrayList<Intent>(startedIntents);
    }
}
