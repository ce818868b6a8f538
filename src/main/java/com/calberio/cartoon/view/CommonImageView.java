package com.calberio.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renmevex.autofitviews.ImageView;

/**
 * Focusable poster tile. Callers load the picture into mImg; on focus the tile is enlarged and
 * the shadow callback set through setShadowCallback is asked for a shadow.
 */
public class CommonImageView extends FrameLayout {
    public ImageView mImg;
    private Context mContext;

    public CommonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        setFocusable(true);
        setClickable(true);
        setFocusScale(1.2f);
        mImg = new ImageView(mContext);
        mImg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
