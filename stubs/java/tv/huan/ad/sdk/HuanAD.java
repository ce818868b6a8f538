// Stand-in for the Huan TV ad SDK (tv.huan.ad.sdk.HuanAD): there is no ad service, so every request is answered
// "no ad": the listener gets onLoadFailure and no view is returned.
package tv.huan.ad.sdk;

import android.util.Log;

import tv.huan.ad.view.AdWelcomeView;
import tv.huan.ad.view.AppStartADListener;
import tv.huan.ad.view.CornerADListener;

public class HuanAD {

    private static final String TAG = "HuanAD";
    private static final HuanAD sInstance = new HuanAD();

    public static HuanAD getInstance() {
        return sInstance;
    }

    public AdWelcomeView getAppStartADView(String adId, String packageName, AppStartADListener listener, boolean show) {
        Log.d(TAG, "getAppStartADView " + adId + " " + packageName + ": no ad");
        listener.onLoadFailure();
        return null;
    }

    public void getCornerView(String adId, String packageName, CornerADListener listener, boolean show) {
        Log.d(TAG, "getCornerView " + adId + " " + packageName + ": no ad");
        listener.onLoadStart();
        listener.onLoadFailure();
    }
}
