/*
 * A focusable game tile that inflates its poster, title and label views into the scaling frame
 * layout, which makes the tile grow to 1.2 times its size on focus. Its own focus listener marks
 * the title and label as selected. Once data with a non-empty label is set, it also animates the
 * text area height between two fit sizes, showing or hiding the label. setData fills the texts and
 * hands the poster URL to the image loader with rounded display options.
 */
package com.calberio.cartoon.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.LinearLayout;
import com.renmevex.autofitviews.TextView;
import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.CommonEntity;
import com.calberio.cartoon.utils.ViewWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameItemView extends FrameLayout implements View.OnFocusChangeListener {
    private ImageView mImg;
    private TextView tvTitle;
    private TextView tvLabel;
    private LinearLayout mTextLayout;
    float focusScale = 1.2f;
    private Context mContext;
    CommonEntity data;

    public GameItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_game_center, this,
                true);
        setFocusable(true);
        setClickable(true);
        // A scale above 1 makes the parent's onFocusChanged take the animated zoom path instead of
        // only reporting a shadow.
        setFocusScale(1.2f);
        mImg = (ImageView) findViewById(R.id.img_poster);
        tvTitle = (TextView) findViewById(R.id.title);
        tvLabel = (TextView) findViewById(R.id.label);
        mTextLayout = (LinearLayout) findViewById(R.id.layout_text);
        // The tile listens to its own focus changes, next to the parent's onFocusChanged handling.
        this.setOnFocusChangeListener(this);
        tvTitle.getPaint().setFakeBoldText(true);
    }

    public void changeLable(boolean isFocused) {
        if (tvLabel != null) {
            tvLabel.setSelected(isFocused);
        }
        if (tvTitle != null) {
            tvTitle.setSelected(isFocused);
        }

        // The height animation runs only after setData and only if the label has text; otherwise
        // the text area keeps its size and the label's visibility is left unchanged.
        if (data != null && !TextUtils.isEmpty(tvLabel.getText())) {
            ViewWrapper wrapper = new ViewWrapper(mTextLayout);
            int size1 = ScreenParameter.getFitSize(getContext()
                    .getApplicationContext(), 65);
            int size2 = ScreenParameter.getFitSize(getContext()
                    .getApplicationContext(), 110);
            if (isFocused) {
                // On focus, ObjectAnimator drives the height property of the wrapper around the
                // text layout from the 65 to the 110 fit size over 200 ms, and the label becomes
                // visible at once rather than at the end.
                ObjectAnimator oa = ObjectAnimator.ofInt(wrapper, "height",
                        size1, size2);
                oa.setDuration(200);
                oa.setInterpolator(new AccelerateDecelerateInterpolator());
                oa.start();
                tvLabel.setVisibility(View.VISIBLE);
            } else {
                // On blur, the same range runs in reverse and the label is removed from layout
                // immediately, while the area shrinks.
                ObjectAnimator oa = ObjectAnimator.ofInt(wrapper, "height",
                        size2, size1);
                oa.setDuration(200);
                oa.setInterpolator(new DecelerateInterpolator());
                oa.start();
                tvLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        changeLable(hasFocus);
    }

    public void setData(CommonEntity entity) {
        // 设置游戏
        if (entity != null) {
            this.data = entity;
            tvTitle.setText(entity.title);
            tvLabel.setText(entity.subTitle);
            ImageLoader.getInstance().displayImage(entity.imgUrl, mImg,
                    CalberioCartoonApp.mRoundOptions);
        }
    }

    public CommonEntity getData() {
        return data;
    }
}
