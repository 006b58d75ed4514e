package com.valrodor.uzenith.common.view.calendar.decor.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 日历格装饰：marked days get a small dot under the day, red for an attendance exception and
 * green for a day off.
 */
public class CalendarDecor {

    /**
     * 异常日标记颜色
     */
    private static final int EXCEPTION_COLOR = Color.parseColor("#F25C5C");

    /**
     * 休息日标记颜色
     */
    private static final int DAY_OFF_COLOR = Color.parseColor("#4CAF50");

    /**
     * 绘制异常日标记
     * @param canvas the canvas
     * @param rect 日历格区域
     * @param paint 画笔，颜色和样式会被修改
     */
    public void drawDecorException(Canvas canvas, Rect rect, Paint paint) {
        drawDot(canvas, rect, paint, EXCEPTION_COLOR);
    }

    /**
     * 绘制休息日标记
     * @param canvas the canvas
     * @param rect 日历格区域
     * @param paint 画笔，颜色和样式会被修改
     */
    public void drawDecorDayOff(Canvas canvas, Rect rect, Paint paint) {
        drawDot(canvas, rect, paint, DAY_OFF_COLOR);
    }

    /**
     * 在日历格底部居中绘制圆点
     */
    private void drawDot(Canvas canvas, Rect rect, Paint paint, int color) {
        float radius = Math.max(Math.min(rect.width(), rect.height()) / 20f, 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(rect.exactCenterX(), rect.bottom - radius * 2.5f, radius, paint);
    }
}
