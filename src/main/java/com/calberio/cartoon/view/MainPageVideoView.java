package com.calberio.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renmevex.autofitviews.ImageView;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Home-screen video tile: a poster filling the tile, enlarged to 1.1x on focus like the category
 * tiles.
 */
public class MainPageVideoView extends FrameLayout {
    private ImageView mImg;
    private Context mContext;

    public MainPageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        setFocusable(true);
        setClickable(true);
        // A scale above 1.0 makes the base FrameLayout enlarge the tile on focus.
        setFocusScale(1.1f);
        mImg = new ImageView(mContext);
        mImg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // 显示图片
    public void displayImage(String url) {
        ImageLoader.getInstance().displayImage(url, mImg, CalberioCartoonApp.mRoundOptions);
    }
}
