/*
 * Reserves space in front of every RecyclerView item except the first and paints a drawable
 * divider into that gap, for vertical or horizontal LinearLayoutManager layouts. getItemOffsets
 * opens a gap the size of the drawable's intrinsic height (vertical) or width (horizontal).
 * onDrawOver then sets the drawable's bounds to fill that gap just before each attached child.
 * Both passes read the orientation through orientationOf, which throws for any other layout
 * manager, and a null drawable makes both passes do nothing.
 */
package com.valrodor.uzenith.common.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线ItemDecoration
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable instance serves every divider: setBounds moves it before each draw call.
     */
    private Drawable divider;

    /**
     * When false, no divider is drawn above the item at adapter position 0; this affects drawing
     * only, since getItemOffsets skips position 0 regardless.
     */
    private boolean drawFirstDivider = false;
    /**
     * When true, one extra divider is drawn after the last attached child, outside the space
     * reserved by getItemOffsets.
     */
    private boolean drawLastDivider = false;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider != null) {
            int position = parent.getChildPosition(view);
            // Example: with a 2 px tall drawable in a vertical list, item 0 keeps a zero offset
            // and items 1, 2 and onward each get outRect.top = 2.
            if (position >= 1) {
                //从第二个Item开始，在Item前留出分割线的空隙
                if (orientationOf(parent) == LinearLayoutManager.VERTICAL) {
                    outRect.top = divider.getIntrinsicHeight();
                } else {
                    outRect.left = divider.getIntrinsicWidth();
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
        } else {
            int orientation = orientationOf(parent);
            int dividerThickness = 0;
            // In vertical lists these hold the left and right edges of the padded area; in
            // horizontal lists they hold the top and bottom edges, so each divider spans the
            // padded cross axis.
            int offsetX = 0, offsetY = 0;
            int childCount = parent.getChildCount();
            if (orientation == LinearLayoutManager.VERTICAL) {
                dividerThickness = divider.getIntrinsicHeight();
                offsetX = parent.getPaddingLeft();
                offsetY = parent.getWidth() - parent.getPaddingRight();
            } else {
                dividerThickness = divider.getIntrinsicWidth();
                offsetX = parent.getPaddingTop();
                offsetY = parent.getHeight() - parent.getPaddingBottom();
            }
            // Indices count attached children, not adapter positions, so the child at adapter
            // position 0 is skipped by its position.
            for (int index = 0; index < childCount; index++) {
                View child = parent.getChildAt(index);
                if (!drawFirstDivider && parent.getChildPosition(child) == 0) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = 0, right = 0, top = 0, bottom = 0;
                if (orientation == LinearLayoutManager.VERTICAL) {
                    left = offsetX;
                    right = offsetY;
                    // The divider ends just above the child's top margin: a child with top 100,
                    // topMargin 4 and a 2 px divider gets bounds from y 94 to 96.
                    bottom = child.getTop() - params.topMargin;
                    top = bottom - dividerThickness;
                } else {
                    right = child.getLeft() - params.leftMargin;
                    left = right - dividerThickness;
                    top = offsetX;
                    bottom = offsetY;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            //draw last divider
            if (drawLastDivider && childCount > 0) {
                View child = parent.getChildAt(childCount - 1);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = 0, right = 0, top = 0, bottom = 0;
                if (orientation == LinearLayoutManager.VERTICAL) {
                    left = offsetX;
                    right = offsetY;
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + dividerThickness;
                } else {
                    left = child.getRight() + params.rightMargin;
                    right = left + dividerThickness;
                    top = offsetX;
                    bottom = offsetY;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Any layout manager that is not a LinearLayoutManager, including none, ends in the exception
     * below, so both decoration passes need one attached.
     */
    private int orientationOf(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }
        throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
    }
}
