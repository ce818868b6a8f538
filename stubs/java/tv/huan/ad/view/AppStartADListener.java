// Stand-in for the Huan TV ad SDK (tv.huan.ad.view.AppStartADListener): callbacks of the app-start ad.
package tv.huan.ad.view;

public interface AppStartADListener {

    void onClickButton();

    void onTimeFinish();

    void onLoadFailure();
}
