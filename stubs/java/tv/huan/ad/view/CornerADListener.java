// Stand-in for the Huan TV ad SDK (tv.huan.ad.view.CornerADListener): callbacks of the corner ad.
package tv.huan.ad.view;

public interface CornerADListener {

    void onTimeFinish();

    void onLoadSuccess();

    void onLoadStart();

    void onLoadFailure();
}
