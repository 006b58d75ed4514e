package com.valrodor.uzenith.common.view.calendar.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valrodor.uzenith.common.view.calendar.core.DPManager;
import com.valrodor.uzenith.common.view.calendar.decor.impl.CalendarDecor;
import com.valrodor.uzenith.common.view.calendar.entities.DPInfo;

/**
 * Draws one day cell for MonthView and WeekView: the day number, the lunar text under it when
 * festival display is on, a filled circle behind a selected day, a ring around today when today
 * display is on, and the decor's mark for a marked day.
 */
class DayCellPainter {

    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int WEEKEND_COLOR = Color.parseColor("#999999");
    private static final int LUNAR_COLOR = Color.parseColor("#AAAAAA");
    private static final int ACCENT_COLOR = Color.parseColor("#3F9AFF");
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    DayCellPainter() {
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 绘制日历格
     * @param canvas the canvas
     * @param rect 日历格区域
     * @param info 日信息，strG 为空时不绘制
     * @param key 日期键 ("y-M-d")
     * @param selected 是否选中
     * @param circleRect 选中圆的区域，null 时使用 rect
     * @param circleFraction 选中圆的大小比例 (0 - 1)
     * @param todayDisplay 是否标出今天
     * @param festivalDisplay 是否显示农历
     * @param decor 标记装饰，可为 null
     * @param manager 标记日来源
     */
    void draw(Canvas canvas, Rect rect, DPInfo info, String key, boolean selected,
              Rect circleRect, float circleFraction, boolean todayDisplay,
              boolean festivalDisplay, CalendarDecor decor, DPManager manager) {
        if (info == null || info.strG == null || info.strG.length() == 0) {
            return;
        }
        float size = Math.min(rect.width(), rect.height());
        float radius = size / 2f * 0.85f;

        int textColor = info.isWeekend ? WEEKEND_COLOR : TEXT_COLOR;
        int lunarColor = LUNAR_COLOR;
        if (selected) {
            Rect c = circleRect != null ? circleRect : rect;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ACCENT_COLOR);
            canvas.drawCircle(c.exactCenterX(), c.exactCenterY(), radius * circleFraction, paint);
            textColor = SELECTED_TEXT_COLOR;
            lunarColor = SELECTED_TEXT_COLOR;
        } else if (todayDisplay && info.isToday) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(size / 30f, 1f));
            paint.setColor(ACCENT_COLOR);
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, paint);
            textColor = ACCENT_COLOR;
            lunarColor = ACCENT_COLOR;
        }

        paint.setStyle(Paint.Style.FILL);
        float gregorianSize = size * 0.32f;
        float lunarSize = size * 0.2f;
        float cx = rect.exactCenterX();
        if (festivalDisplay && info.strF != null && info.strF.length() > 0) {
            // The day number sits above the middle, the lunar text below it.
            paint.setTextSize(gregorianSize);
            paint.setColor(textColor);
            canvas.drawText(info.strG, cx, rect.exactCenterY() - size * 0.02f, paint);
            paint.setTextSize(lunarSize);
            paint.setColor(lunarColor);
            canvas.drawText(info.strF, cx, rect.exactCenterY() + lunarSize * 1.1f, paint);
        } else {
            paint.setTextSize(gregorianSize);
            paint.setColor(textColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(info.strG, cx, rect.exactCenterY() - (fm.ascent + fm.descent) / 2f, paint);
        }

        if (decor != null) {
            if (manager.isException(key)) {
                decor.drawDecorException(canvas, rect, paint);
            } else if (manager.isDayOff(key)) {
                decor.drawDecorDayOff(canvas, rect, paint);
            }
        }
    }
}
