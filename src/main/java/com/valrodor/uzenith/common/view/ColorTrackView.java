package com.valrodor.uzenith.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A one-line text drawn in two colours: the part covered by the progress is in the change colour,
 * the rest in the origin colour. Tabs use it to let the highlight flow from one title to the next
 * while a pager scrolls.
 */
public class ColorTrackView extends View {

    /**
     * The change colour covers the text from its left edge.
     */
    public static final int DIRECTION_LEFT = 0;

    /**
     * The change colour covers the text from its right edge.
     */
    public static final int DIRECTION_RIGHT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text = "";
    private int originColor = Color.parseColor("#333333");
    private int changeColor = Color.parseColor("#2E8AE6");
    private int direction = DIRECTION_LEFT;

    /**
     * Covered fraction of the text, 0 to 1.
     */
    private float progress = 0f;

    public ColorTrackView(Context context) {
        this(context, null);
    }

    public ColorTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setOriginColor(int color) {
        this.originColor = color;
        invalidate();
    }

    public void setChangeColor(int color) {
        this.changeColor = color;
        invalidate();
    }

    /**
     * @param direction DIRECTION_LEFT (0) or DIRECTION_RIGHT (1): the edge the change colour
     *                  grows from
     */
    public void setDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    /**
     * @param progress covered fraction of the text; values outside 0..1 are clamped
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textWidth = (int) Math.ceil(paint.measureText(text));
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int width = resolveSize(textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float startX = getPaddingLeft() + (contentWidth - textWidth) / 2f;
        float baseline = getPaddingTop() + (contentHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        float endX = startX + textWidth;

        float splitX;
        if (direction == DIRECTION_RIGHT) {
            splitX = endX - textWidth * progress;
            drawPart(canvas, originColor, startX, splitX, startX, baseline);
            drawPart(canvas, changeColor, splitX, endX, startX, baseline);
        } else {
            splitX = startX + textWidth * progress;
            drawPart(canvas, changeColor, startX, splitX, startX, baseline);
            drawPart(canvas, originColor, splitX, endX, startX, baseline);
        }
    }

    /**
     * Draws the whole text in one colour, clipped to the horizontal range [from, to).
     */
    private void drawPart(Canvas canvas, int color, float from, float to, float x, float baseline) {
        if (to <= from) {
            return;
        }
        canvas.save();
        canvas.clipRect(from, 0, to, getHeight());
        paint.setColor(color);
        canvas.drawText(text, x, baseline, paint);
        canvas.restore();
    }
}
