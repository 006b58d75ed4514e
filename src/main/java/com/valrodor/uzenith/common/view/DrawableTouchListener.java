/*
 * Detects taps on a TextView's compound drawables (left, top, right, bottom) by rebuilding each
 * drawable's box from the view's padding, its size and the drawable's bounds, widened by 10 px on
 * every side. onTouch acts only on ACTION_DOWN and tests the four boxes in order. It calls
 * onDrawableClick with index 0 to 3 for each box that contains the touch, so overlapping boxes can
 * fire more than once for one touch. The return of onTouch reports whether any box was hit, so the
 * event is consumed only then.
 */
package com.valrodor.uzenith.common.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DrawableTouchListener implements View.OnTouchListener {

    /**
     * Receives the down event and the compound-drawable index: 0 left, 1 top, 2 right, 3 bottom.
     * onTouch ignores its return value.
     */
    public abstract boolean onDrawableClick(MotionEvent event, int drawableIndex);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean r = false;
        // Only the down event is tested; move and up events, and any view that is not a TextView,
        // return false and pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                Drawable[] ds = tv.getCompoundDrawables();
                if (ds != null && ds.length == 4) {
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();
                    boolean clicked = false;
                    //左
                    if (ds[0] != null) {
                        Rect bounds = ds[0].getBounds();
                        // Left box: x runs from the left padding across the drawable width, and y
                        // is centred in the padded content height. Example: height 100, top and
                        // bottom padding 10 and a drawable 20 tall give a centre of 10 + 80 / 2 =
                        // 50, so y runs from 30 to 70.
                        int left = tv.getPaddingLeft() - 10;
                        int right = tv.getPaddingLeft() + bounds.width() + 10;
                        int top = tv.getPaddingTop()
                                + (tv.getHeight() - tv.getPaddingTop() - tv.getPaddingBottom())
                                / 2 - bounds.height() / 2 - 10;
                        int bottom = tv.getPaddingTop()
                                + (tv.getHeight() - tv.getPaddingTop() - tv.getPaddingBottom())
                                / 2 + bounds.height() / 2 + 10;
                        if (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom) {
                            onDrawableClick(event, 0);
                            clicked = true;
                        }
                    }
                    //上
                    if (ds[1] != null) {
                        Rect bounds = ds[1].getBounds();
                        // Top box: centred horizontally in the padded width, starting at the top
                        // padding.
                        int left = tv.getPaddingLeft()
                                + (tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight())
                                / 2 - bounds.width() / 2 - 10;
                        int right = tv.getPaddingLeft()
                                + (tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight())
                                / 2 + bounds.width() / 2 + 10;
                        int top = tv.getPaddingTop() - 10;
                        int bottom = tv.getPaddingTop() + bounds.height() + 10;
                        if (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom) {
                            onDrawableClick(event, 1);
                            clicked = true;
                        }
                    }
                    //右
                    if (ds[2] != null) {
                        Rect bounds = ds[2].getBounds();
                        // Right box mirrors the left one, measured back from the view's width
                        // minus the right padding.
                        int left = tv.getWidth() - tv.getPaddingRight() - bounds.width() - 10;
                        int right = tv.getWidth() - tv.getPaddingRight() + 10;
                        int top = tv.getPaddingTop()
                                + (tv.getHeight() - tv.getPaddingTop() - tv.getPaddingBottom())
                                / 2 - bounds.height() / 2 - 10;
                        int bottom = tv.getPaddingTop()
                                + (tv.getHeight() - tv.getPaddingTop() - tv.getPaddingBottom())
                                / 2 + bounds.height() / 2 + 10;
                        if (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom) {
                            onDrawableClick(event, 2);
                            clicked = true;
                        }
                    }
                    //下
                    if (ds[3] != null) {
                        Rect bounds = ds[3].getBounds();
                        int left = tv.getPaddingLeft()
                                + (tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight())
                                / 2 - bounds.width() / 2 - 10;
                        int right = tv.getPaddingLeft()
                                + (tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight())
                                / 2 + bounds.width() / 2 + 10;
                        // Bottom box mirrors the top one, measured up from the view's height minus
                        // the bottom padding.
                        int top = tv.getHeight() - tv.getPaddingBottom() - bounds.height() - 10;
                        int bottom = tv.getHeight() - tv.getPaddingBottom() + 10;
                        if (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom) {
                            onDrawableClick(event, 3);
                            clicked = true;
                        }
                    }
                    // True if at least one drawable was hit; otherwise the view's own touch
                    // handling still runs.
                    r = clicked;
                }
            }
        }
        return r;
    }
}
