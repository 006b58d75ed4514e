package com.valrodor.uzenith.module.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws its content turned clockwise by a multiple of 90 degrees. For a
 * quarter or three-quarter turn its measured width and height are swapped, so a 100x40 content
 * takes 40x100. It only draws rotated; touches are not mapped.
 * <br/>Like MarkerBitmapFactory, the turn is counted in quarter turns: 0, 1 = 90, 2 = 180,
 * 3 = 270 degrees.
 */
public class RotationLayout extends FrameLayout {

    private int rotation;

    public RotationLayout(Context context) {
        super(context);
    }

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the turn in degrees; it is rounded down to a multiple of 90, and negative or larger
     * angles wrap around (-90 is 270).
     */
    public void setViewRotation(int degrees) {
        this.rotation = ((degrees % 360 + 360) % 360) / 90;
        requestLayout();
        invalidate();
    }

    private boolean isSideways() {
        return rotation == 1 || rotation == 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSideways()) {
            // The content is measured upright with the offered sides swapped, then the result is
            // swapped back.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (isSideways()) {
            // The children are laid out in the upright frame, whose sides are swapped.
            super.onLayout(changed, left, top, left + (bottom - top), top + (right - left));
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        switch (rotation) {
            case 1:
                // Shifting right by the width keeps the clockwise-turned content in the view.
                canvas.translate(getWidth(), 0);
                canvas.rotate(90f);
                break;
            case 2:
                canvas.rotate(180f, getWidth() / 2f, getHeight() / 2f);
                break;
            case 3:
                canvas.translate(0, getHeight());
                canvas.rotate(270f);
                break;
            default:
                break;
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
