/*
 * Shows an image that spins in 30-degree steps by redrawing on a posted loop, twelve steps per
 * second by default. Attaching to a window starts the loop, and detaching only stops it from
 * rescheduling. The loop task advances rotationAngle, which onDraw reads to rotate the canvas
 * before the image is drawn.
 */
package com.valrodor.uzenith.common.view.SpinView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrodor.uzenith.R;

public class SpinView extends ImageView {

    private int animationDelay;
    private boolean isAnimating;
    private float rotationAngle;
    private Runnable rotateTask;

    public SpinView(Context context) {
        super(context);
        init();
    }

    public SpinView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Spins imageRes in place of the default ic_spinner.
     */
    public SpinView(Context context, int imageRes) {
        super(context);
        init();
        setImageResource(imageRes);
    }

    private void init() {
        setImageResource(R.drawable.ic_spinner);

        // Integer division gives 83 ms, so twelve 30-degree steps make about one full turn per
        // second.
        animationDelay = 1000 / 12;

        rotateTask = new Runnable() {
            @Override
            public void run() {
                rotationAngle += 30;
                // Keeps the angle in [0, 360): for example, 330 + 30 = 360 wraps to 0.
                rotationAngle = (rotationAngle < 360f) ? rotationAngle : (rotationAngle - 360f);
                invalidate();

                if (isAnimating) {
                    postDelayed(this, animationDelay);
                }
            }
        };
    }

    public void setAnimationSpeed(float scale) {
        // For scale 2, 83 / 2 = 41.5 is truncated to 41 ms. The new delay applies from the next
        // scheduled tick.
        animationDelay = (int) (1000 / 12 / scale);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating about the view centre makes the image spin in place rather than around its
        // corner.
        c.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
        super.onDraw(c);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAnimating = true;
        post(rotateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are not removed, so one more queued run can still advance the angle.
        isAnimating = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
