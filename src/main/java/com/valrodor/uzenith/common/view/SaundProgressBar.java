package com.valrodor.uzenith.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with an indicator drawable above the current progress that shows the
 * percentage, e.g. "65%". setProgressAnimated moves the bar one step at a time, one step every
 * setSpeed milliseconds.
 */
public class SaundProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Drawable indicator;

    /**
     * Top padding from the layout; the indicator's height is added on top of it.
     */
    private int basePaddingTop;

    /**
     * Milliseconds between two steps of setProgressAnimated.
     */
    private int speed = 10;

    private int targetProgress;

    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            int current = getProgress();
            if (current == targetProgress) {
                return;
            }
            setProgress(current < targetProgress ? current + 1 : current - 1);
            if (getProgress() != targetProgress) {
                postDelayed(this, speed);
            }
        }
    };

    public SaundProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Without a style in the layout the bar is horizontal.
     */
    public SaundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        basePaddingTop = getPaddingTop();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * @param speed milliseconds per step of setProgressAnimated; 15 moves 0 to 100 in 1.5 s
     */
    public void setSpeed(int speed) {
        this.speed = Math.max(0, speed);
    }

    /**
     * Sets the drawable shown above the progress. Its bounds give its size; without bounds its
     * intrinsic size is used. The view grows by its height.
     */
    public void setProgressIndicator(Drawable drawable) {
        indicator = drawable;
        if (indicator != null) {
            Rect bounds = indicator.getBounds();
            if (bounds.width() <= 0 || bounds.height() <= 0) {
                indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
            }
        }
        int indicatorHeight = indicator == null ? 0 : indicator.getBounds().height();
        super.setPadding(getPaddingLeft(), basePaddingTop + indicatorHeight, getPaddingRight(), getPaddingBottom());
        requestLayout();
        invalidate();
    }

    /**
     * Moves from the current progress to progress, one step every speed milliseconds. A later call
     * replaces the target of a running animation.
     */
    public void setProgressAnimated(int progress) {
        targetProgress = Math.max(0, Math.min(getMax(), progress));
        removeCallbacks(stepTask);
        if (speed == 0) {
            setProgress(targetProgress);
        } else {
            post(stepTask);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        basePaddingTop = top;
        int indicatorHeight = indicator == null ? 0 : indicator.getBounds().height();
        super.setPadding(left, top + indicatorHeight, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null) {
            return;
        }
        Rect bounds = indicator.getBounds();
        int indicatorWidth = bounds.width();
        int indicatorHeight = bounds.height();
        int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float ratio = getMax() > 0 ? (float) getProgress() / getMax() : 0f;
        // Centred over the end of the progress, kept inside the view.
        float left = getPaddingLeft() + barWidth * ratio - indicatorWidth / 2f;
        left = Math.max(0, Math.min(getWidth() - indicatorWidth, left));

        canvas.save();
        canvas.translate(left - bounds.left, basePaddingTop - bounds.top);
        indicator.draw(canvas);
        String text = (getMax() > 0 ? Math.round(ratio * 100) : 0) + "%";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = bounds.top + (indicatorHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(text, bounds.left + indicatorWidth / 2f, baseline, textPaint);
        canvas.restore();
    }
}
