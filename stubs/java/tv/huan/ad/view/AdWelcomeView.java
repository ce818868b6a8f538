// Stand-in for the Huan TV ad SDK (tv.huan.ad.view.AdWelcomeView): the view of an app-start ad. The HuanAD stand-in
// has no ads, so none is ever made.
package tv.huan.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdWelcomeView extends FrameLayout {

    public AdWelcomeView(Context context) {
        super(context);
    }
}
