/*
 * Extends an auto-fit frame layout with two focus effects: it scales itself up when it gains
 * focus, and it draws a nine-patch border that slides between descendants as focus moves inside
 * its tree. When a focus scale above 1 is set, focus changes run a property animation and report
 * the scaled bounds to a shadow callback; otherwise the callback is told at once. A global focus
 * listener, registered while attached, works out the focused descendant's rect relative to this
 * layout. A ValueAnimator then moves mRect from the old rect to the new one, and dispatchDraw
 * paints the border at mRect after the children. The class also implements the shadow callback
 * itself, showing the shadow as an ImageView child placed around a given center.
 */
package com.calberio.cartoon.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;
import com.calberio.cartoon.utils.CommonUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * 修改Gamecast中的FrameLayout提供缩放功能
 */
public class FrameLayout extends com.renmevex.autofitviews.FrameLayout implements
        IShadowWidget, IShadowWidgetCallback, ViewTreeObserver.OnGlobalFocusChangeListener,
        ValueAnimator.AnimatorUpdateListener {
    /**
     * Milliseconds used until a duration is set; the focus zoom and the border slide both use it.
     */
    private static final int DEFAULT_SCALE_DURATION = 250; // default scaling
                                                           // duration
    // 获取焦点时放大倍数
    float focusScale = 1.0f;
    long scaleAnimationDuration = DEFAULT_SCALE_DURATION;

    /**
     * Receives the show and hide requests from perfomeShdow; while it is null, focus changes
     * produce no shadow.
     */
    private IShadowWidgetCallback shadowCallback;

    public void setShadowCallback(IShadowWidgetCallback shadowCallback) {
        this.shadowCallback = shadowCallback;
    }

    /**
     * Only values greater than 1 count as set, so the default 1.0, or anything smaller, keeps the
     * plain shadow path in onFocusChanged.
     */
    private boolean checkFocusScaleValid() {
        if (getFocusScale() > 1.0f) {
            return true;
        }
        return false;
    }

    /**
     * 设置焦点缩放大小
     */
    public void setFocusScale(float value) {
        this.focusScale = value;
    }

    public float getFocusScale() {
        return focusScale;
    }

    public FrameLayout(Context context) {
        super(context);
        init();
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setScaleAnimationDuration(long scaleAnimationDuration) {
        this.scaleAnimationDuration = scaleAnimationDuration;
    }

    public long getScaleAnimationDuration() {
        return scaleAnimationDuration;
    }

    /**
     * Current border rect in this layout's coordinates, replaced on each animation frame and drawn
     * by dispatchDraw; null means no border is drawn.
     */
    private Rect mRect;
    /**
     * Target rect for the next border slide, handed to a PropertyBundle by startAnimation and
     * cleared right after.
     */
    private Rect mPenddingRect;
    private int mPxForSix;
    private int mPxForTen;

    /**
     * Fixed pixel sizes go through the screen fit helper, so the border insets scale with the
     * display.
     */
    private void init() {
        mStrokeWidth = ScreenParameter.getFitSize(getContext(), 2);
        mPxForTen = ScreenParameter.getFitSize(getContext(), 10);
        mPxForSix = ScreenParameter.getFitSize(getContext(), 6);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so border tracking runs only while this view is
        // in a window.
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        // Cancelling here stops border animators from changing mRect after detach, and it empties
        // the animator map.
        clearAnimation();
        animatorCancel();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        if (checkFocusScaleValid()) { // 如果设置了放大倍数才执行放大操作否则按照原来的方式显示阴影.
            // Raised before scaling so the enlarged view is drawn above its siblings.
            bringToFront();
            performFocusScale(gainFocus);
        } else {
            perfomeShdow(gainFocus);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * 支持焦点缩放功能
     */
    private void performFocusScale(boolean gainFocus) {
        // Uses the view's own property animator, so a later focus change retargets the running
        // scale; the listener chosen here decides when the shadow appears or goes away.
        ViewPropertyAnimator animation = animate();
        if (gainFocus) {
            // Gaining focus overshoots past the target scale before it settles, and the shadow is
            // reported only when the animation ends, so it matches the final size.
            animation.setInterpolator(new OvershootInterpolator(3.8f));
            animation.scaleX(getFocusScale()).scaleY(getFocusScale())
                    .setDuration(getScaleAnimationDuration())
                    .setListener(gainsFocusScale).start();
        } else {
            // Losing focus settles smoothly back to scale 1.
            animation.setInterpolator(new DecelerateInterpolator());
            animation.scaleX(1.0f).scaleY(1.0f)
                    .setDuration(getScaleAnimationDuration())
                    .setListener(loseFocusScale).start();
        }
    }

    /**
     * Hides the shadow as the shrink starts, then moves this view to the front of its parent's
     * child order when the shrink ends.
     */
    private Animator.AnimatorListener loseFocusScale = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            perfomeShdow(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bringToFront();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    private Animator.AnimatorListener gainsFocusScale = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            bringToFront();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            perfomeShdow(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    /**
     * Reports this view's center in parent coordinates and its size times the focus scale. For
     * example, a 200 by 100 view at left 40, top 20 with scale 1.2 sends center 140, 70 and size
     * 240 by 120. On loss of focus the callback is only asked to hide.
     */
    protected void perfomeShdow(boolean gainFocus) {
        if (gainFocus) {
            bringToFront();
            if (shadowCallback != null) {
                shadowCallback.showShadow(null, getLeft() + getWidth() / 2,// center x
                        getTop() + getHeight() / 2,// center y
                        (int) (getWidth() * getFocusScale()),
                        (int) (getHeight() * getFocusScale()));
            }
        } else {
            if (shadowCallback != null) {
                shadowCallback.hideShadow();
            }
        }
    }

    /**
     * Blank bitmap shown by the shadow view; it is recycled and replaced on every showShadow call.
     */
    Bitmap mShadowBitmap = null;

    @Override
    public void showShadow(Drawable drawable, int centerX, int centerY,
            int contentWidth, int contentHeight) {
        // Non-positive sizes return early and leave any current shadow as it is.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        try {
            contentWidth -= 1;
            contentHeight -= 1;
            // The shadow view is created on the first call and kept as a child of this layout. The
            // drawable argument is not used; the background is always the fixed resource loaded at
            // extra-high density.
            if (shadowView == null) {
                shadowView = new ImageView(getContext());
                Drawable bg = getContext().getResources().getDrawableForDensity(R.drawable.pay_button_hover, DisplayMetrics.DENSITY_XHIGH);
                shadowView.setBackgroundDrawable(bg);
                if (bg instanceof NinePatchDrawable) {
                    Rect rect = new Rect();
                    ((NinePatchDrawable) bg).getPadding(rect);
                    // The offsets are negative, so subtracting them twice below widens the view by
                    // the left and top padding on each side.
                    mOffsetX = -rect.left;
                    mOffsetY = -rect.top;
                }
                addView(shadowView);
                shadowView.setVisibility(View.INVISIBLE);
            }
            // The previous bitmap is recycled before a new one is made for the new size.
            if (mShadowBitmap != null && !mShadowBitmap.isRecycled()) {
                mShadowBitmap.recycle();
                mShadowBitmap = null;
            }

            try {
                // If this allocation runs out of memory, the image is cleared and the view is
                // still placed with only its background.
                mShadowBitmap = Bitmap.createBitmap(contentWidth, contentHeight,
                        Bitmap.Config.ARGB_4444);
                shadowView.setImageBitmap(mShadowBitmap);
            } catch (OutOfMemoryError e) {
                shadowView.setImageBitmap(null);
            }

            shadowView.getMeasuredWidth();
            shadowView.invalidate();
            shadowView.setVisibility(ImageView.VISIBLE);
            // The shadow view was added to this layout, so its params are FrameLayout params.
            android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) shadowView
                    .getLayoutParams();
            // Example: content 201 by 101 becomes 200 by 100. With padding 10 on left and top
            // (offsets -10) and center 300, 150, the view is 220 by 120 with margins 190 and 90.
            // It spans 190 to 410 across, so it stays centered on 300.
            params.width = contentWidth - mOffsetX * 2;
            params.height = contentHeight - mOffsetY * 2;
            params.setMargins(centerX - contentWidth / 2 + mOffsetX,
                              centerY - contentHeight / 2 + mOffsetY, 0, 0);
            shadowView.setLayoutParams(params);
            shadowView.bringToFront();
        } catch (OutOfMemoryError e) {
        }

    }

    private ImageView shadowView;

    @Override
    public void hideShadow() {
        // Only hides the view; the last bitmap stays set until the next showShadow.
        if (shadowView != null) {
            shadowView.setVisibility(ImageView.GONE);
        }
    }

    private boolean showBord = true;

    private void setShowBord(boolean showBord) {
        this.showBord = showBord;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so it sits on top of them. It needs the border
        // enabled, showBord true and a non-null mRect.
        super.dispatchDraw(canvas);
        if (isBorderEnable() && showBord) {
            if (null != mRect) {
                // Locks the current rect object while drawing; onAnimationUpdate locks the rect
                // held in mRect while it replaces it.
                synchronized (mRect) {
                    drawBorder(canvas, mRect);
                }
            }
        }
    }

    private int mOffsetX = 0;

    private int mOffsetY = 0;

    private boolean borderEnable = true;

    public void setBorderEnable(boolean enable) {
        borderEnable = enable;
    }

    public boolean isBorderEnable() {
        return borderEnable;
    }

    /**
     * Maps each running border animator to the start and target rects it interpolates;
     * onAnimationUpdate ignores any animator not in this map.
     */
    private HashMap<Animator, PropertyBundle> mAnimatorMap = new HashMap<Animator, PropertyBundle>();
    private int mStrokeWidth = 2;
    /**
     * A value of 1 selects an overshooting interpolator for the next border animation; 0 keeps the
     * ValueAnimator default.
     */
    int animationType = 0;

    /**
     * Cancels all running border animators first, so only one slide is active, then animates from
     * the current mRect to mPenddingRect. The bundle keeps its own references, so clearing
     * mPenddingRect afterwards does not affect the slide.
     */
    private void startAnimation() {
        animatorCancel();
        // Only the animated fraction from 0 to 1 is read; the animated value itself is not used.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
        if (animationType == 1) {
            animator.setInterpolator(new OvershootInterpolator(3.8f));
        }
        animator.addUpdateListener(this);
        mAnimatorMap.put(animator, new PropertyBundle(this.mRect,
                this.mPenddingRect));
        animator.setDuration(getScaleAnimationDuration()).start();
        this.mPenddingRect = null;
    }

    private Drawable p9ngdrawable = null;

    /**
     * Only nine-patch drawables are accepted; anything else leaves the current border drawable as
     * it was.
     */
    public void setP9ngDrawable(Drawable d) {
        if (d instanceof NinePatchDrawable) {
            p9ngdrawable = d;
        }

    }

    /**
     * Grows the content rect by mStrokeWidth minus 2 on every side, then by the nine-patch padding
     * minus mPxForSix. Example: stroke 2, padding 12 and inset 6 turn left 100 into 94. Nothing is
     * drawn until setP9ngDrawable has supplied a drawable.
     */
    protected void drawBorder(Canvas canvas, Rect contentRect) {

        Rect rectangleBound = new Rect(contentRect);
        rectangleBound.left = rectangleBound.left - mStrokeWidth + 2;
        rectangleBound.top = rectangleBound.top - mStrokeWidth + 2;
        rectangleBound.right = rectangleBound.right + mStrokeWidth - 2;
        rectangleBound.bottom = rectangleBound.bottom + mStrokeWidth - 2;
        Rect patchRect = new Rect(rectangleBound);
        if (p9ngdrawable != null) {
            Rect padding = new Rect();
            if (p9ngdrawable instanceof NinePatchDrawable) {
                p9ngdrawable.getPadding(padding);
            }
            patchRect.left = patchRect.left - padding.left + mPxForSix;
            patchRect.top = patchRect.top - padding.top + mPxForSix;
            patchRect.right = patchRect.right + padding.right - mPxForSix;
            patchRect.bottom = patchRect.bottom + padding.bottom - mPxForSix;
            p9ngdrawable.setBounds(patchRect);

            p9ngdrawable.draw(canvas);
        }

    }

    @Override
    public void onGlobalFocusChanged(final View oldFocus, final View newFocus) {
        // When focus leaves this layout's tree, both rects are cleared and the animators
        // cancelled, so the next draw shows no border.
        if (!CommonUtils.isInViewTree(this, newFocus)) {
            mRect = null;
            mPenddingRect = null;
            animatorCancel();
        } else {
            // Focus inside the tree raises this layout among its siblings and asks for a redraw.
            bringToFront();
            postInvalidate();
            // With an existing border, the slide runs from the current rect to the scaled rect of
            // the new focus.
            if (null != mRect && !mRect.isEmpty()) {
                synchronized (mRect) {
                    animationType = 0;
                    mPenddingRect = getLocationInTree(newFocus);
                    startAnimation();
                }
            } else {
                // On first focus, the slide starts at the view's unscaled bounds and grows to its
                // scaled bounds with overshoot. The type is then reset so later slides use the
                // default interpolator.
                mRect = getOriginalLocationInTree(newFocus);
                mPenddingRect = getLocationInTree(newFocus);
                animationType = 1;
                startAnimation();
                animationType = 0;
            }
        }
    }

    private void animatorCancel() {
        // Cancels over a clone of the map and then clears it, so any late update from those
        // animators finds no bundle and is ignored.
        if (mAnimatorMap.size() > 0) {
            HashMap<Animator, PropertyBundle> animatorMapCopy = (HashMap<Animator, PropertyBundle>) mAnimatorMap
                    .clone();
            Set<Animator> animatorSet = animatorMapCopy.keySet();
            for (Animator runningAnim : animatorSet) {
                runningAnim.cancel();
            }
            mAnimatorMap.clear();
        }
    }

    /**
     * Gives the view's bounds relative to this layout by subtracting window positions, using its
     * plain width and height; returns null when the view is outside this tree.
     */
    protected Rect getOriginalLocationInTree(View view) {
        Rect rect = null;
        if (CommonUtils.isInViewTree(this, view)) {
            int width = view.getWidth();
            int height = view.getHeight();
            int[] baseLocation = new int[2];
            this.getLocationInWindow(baseLocation);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int left = location[0] - baseLocation[0];
            int top = location[1] - baseLocation[1];
            rect = new Rect(left, top, left + width, top + height);
        }
        return rect;
    }

    /**
     * Works like getOriginalLocationInTree, but when the view is one of these layouts with a focus
     * scale other than 1, it grows the rect around the view's center. For example, a 100 by 60
     * view at 50, 40 with scale 1.5 gives left 25, top 25 and size 150 by 90.
     */
    protected Rect getLocationInTree(View view) {
        Rect rect = null;
        if (CommonUtils.isInViewTree(this, view)) {
            float scale = 1f;
            if (view instanceof FrameLayout) {
                scale = ((FrameLayout) view).getFocusScale();
            }
            int width = view.getWidth();
            int height = view.getHeight();
            int[] baseLocation = new int[2];
            this.getLocationInWindow(baseLocation);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int left = location[0] - baseLocation[0];
            int top = location[1] - baseLocation[1];
            if (scale != 1f) {
                left -= (int) ((scale - 1f) / 2f * width);
                top -= (int) ((scale - 1f) / 2f * height);
                width = (int) (width * scale);
                height = (int) (height * scale);
            }
            rect = new Rect(left, top, left + width, top + height);
        }
        return rect;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Updates from animators no longer in the map are dropped.
        PropertyBundle propertyBundle = mAnimatorMap.get(animation);
        if (null == propertyBundle) {
            return;
        }
        float fraction = animation.getAnimatedFraction();
        // Frames apply only while mRect is non-null, so a cleared border stays cleared even if an
        // animator is still running.
        if (null != mRect) {
            synchronized (mRect) {
                mRect = propertyBundle.getRectAnimation(fraction);
                postInvalidate();
            }
        }
    }

    /**
     * Holds the start and end rects of one border slide; null inputs become empty rects, so
     * interpolation never reads a null rect.
     */
    private static class PropertyBundle {
        Rect currentRect;
        Rect targetRect;

        PropertyBundle(Rect currentRect, Rect targetRect) {
            setCurrentRect(currentRect);
            setTargetRect(targetRect);
        }

        void setCurrentRect(Rect currentRect) {
            if (null == currentRect) {
                this.currentRect = new Rect();
            } else {
                this.currentRect = currentRect;
            }
        }

        void setTargetRect(Rect targetRect) {
            if (null == targetRect) {
                this.targetRect = new Rect();
            } else {
                this.targetRect = targetRect;
            }
        }

        /**
         * Interpolates each edge linearly and truncates to int: going from left 0 to left 100 at
         * fraction 0.25 gives 25. Overshoot fractions above 1 carry the edges past the target.
         */
        Rect getRectAnimation(float fraction) {
            Rect rect = new Rect();
            rect.left = currentRect.left
                    + (int) ((targetRect.left - currentRect.left) * fraction);
            rect.right = currentRect.right
                    + (int) ((targetRect.right - currentRect.right) * fraction);
            rect.top = currentRect.top
                    + (int) ((targetRect.top - currentRect.top) * fraction);
            rect.bottom = currentRect.bottom
                    + (int) ((targetRect.bottom - currentRect.bottom) * fraction);
            return rect;
        }
    }
}
