package com.calberio.cartoon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView whose selected cell may be enlarged by the caller. It draws its own highlight frame
 * around the selected cell (at the cell's current scale) while it has focus, and draws that cell
 * last so it sits over its neighbours.
 */
public class ZoneGridView extends GridView {
    private Drawable mMySelector;

    public ZoneGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Sets the drawable of the highlight frame; its padding is how far it reaches past the cell.
     */
    public void setMySelector(int resId) {
        mMySelector = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Puts every cell back to its normal size, so no cell stays enlarged.
     */
    public void resetChildScale() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            child.setScaleX(1f);
            child.setScaleY(1f);
        }
        invalidate();
    }

    @Override
    public void bringChildToFront(View child) {
        // Reordering would break the grid's position-to-child mapping; the selected cell is drawn
        // last instead (getChildDrawingOrder).
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int selected = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selected < 0 || selected >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return selected;
        }
        return i < selected ? i : i + 1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View v = getSelectedView();
        if (mMySelector == null || v == null || !hasFocus()) {
            return;
        }
        // The cell scales about its pivot, so the frame follows its scaled bounds. Example:
        // width 100 at scale 1.2 about the centre moves left by 10 and becomes 120 wide.
        int left = (int) (v.getLeft() + v.getPivotX() * (1f - v.getScaleX()));
        int top = (int) (v.getTop() + v.getPivotY() * (1f - v.getScaleY()));
        int right = left + (int) (v.getWidth() * v.getScaleX());
        int bottom = top + (int) (v.getHeight() * v.getScaleY());
        Rect padding = new Rect();
        mMySelector.getPadding(padding);
        mMySelector.setBounds(left - padding.left, top - padding.top,
                right + padding.right, bottom + padding.bottom);
        mMySelector.draw(canvas);
    }
}
