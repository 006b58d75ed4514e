/*
 * Draws seven consecutive days as one row of DayCellPainter cells, starting from weekStart, the
 * Sunday of the shown week. showWeekOf sets weekStart from a date, and dayAt derives each column's
 * day from it. onDraw and pickAt both go through dayAt, so cells may fall in a neighbouring month.
 * Swipes shift weekStart by a week, taps put one day into selectedDates, and day data and marks
 * come from the DPManager singleton that MonthView also uses.
 */
package com.valrodor.uzenith.common.view.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valrodor.uzenith.common.view.calendar.core.DPManager;
import com.valrodor.uzenith.common.view.calendar.decor.impl.CalendarDecor;
import com.valrodor.uzenith.common.view.calendar.entities.DPInfo;
import com.valrodor.uzenith.common.view.calendar.mode.DPMode;
import com.valrodor.uzenith.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 周视图
 * <p>
 * One row of seven days, Sunday first, drawn like a MonthView row. setDate shows the week of
 * today when the month is the current one, else the week of the month's first day; swiping
 * left or right shows the next or previous week. Tapping a day selects it (when a DPMode is set)
 * and reports it to the OnDatePickedListener as "yyyy-MM-dd". The marked days are the ones
 * shared through DPManager.
 */
public class WeekView extends View {

    /**
     * 选中的日期，"y-M-d" 格式
     */
    public final List<String> selectedDates = new CopyOnWriteArrayList<>();

    /**
     * The same instance as MonthView.dateManager, so marks set through MonthView.setMarkedDays
     * show here too.
     */
    private final DPManager dateManager = DPManager.getInstance();

    /**
     * 本周的周日 (时间部分为 0)
     */
    private final Calendar weekStart = Calendar.getInstance();

    private DPMode mode;
    private CalendarDecor decor;
    private boolean festivalDisplay;
    private boolean todayDisplay;

    private MonthView.OnDatePickedListener onDatePickedListener;

    private final DayCellPainter painter = new DayCellPainter();
    /**
     * One Rect is reused for every cell, so onDraw allocates no Rect per cell.
     */
    private final Rect cellRect = new Rect();

    private int touchSlop;
    private float downX;
    private float downY;

    public WeekView(Context context) {
        super(context);
        init(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Calendar today = DateTimeUtils.getGmt8Calendar();
        // Calendar.MONTH is zero-based; the +1 gives the 1 to 12 month that showWeekOf expects.
        showWeekOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置选择模式
     */
    public void setDPMode(DPMode mode) {
        this.mode = mode;
    }

    /**
     * 设置标记装饰
     */
    public void setDPDecor(CalendarDecor decor) {
        this.decor = decor;
        invalidate();
    }

    /**
     * 设置是否显示农历
     */
    public void setFestivalDisplay(boolean festivalDisplay) {
        this.festivalDisplay = festivalDisplay;
        invalidate();
    }

    /**
     * 设置是否标出今天
     */
    public void setTodayDisplay(boolean todayDisplay) {
        this.todayDisplay = todayDisplay;
        invalidate();
    }

    public void setOnDatePickedListener(MonthView.OnDatePickedListener listener) {
        this.onDatePickedListener = listener;
    }

    /**
     * 显示指定月份的一周：当前月为今天所在的周，其他月为 1 日所在的周
     * @param year 年
     * @param month 月 (1 - 12)
     */
    public void setDate(int year, int month) {
        Calendar today = DateTimeUtils.getGmt8Calendar();
        // Comparing against today decides which day anchors the week: today in the current month,
        // day 1 otherwise. With day 1, most of the week can lie in the previous month, for example
        // when day 1 is a Saturday.
        if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1) {
            showWeekOf(year, month, today.get(Calendar.DAY_OF_MONTH));
        } else {
            showWeekOf(year, month, 1);
        }
        invalidate();
    }

    /**
     * 显示指定日期所在的周
     */
    private void showWeekOf(int year, int month, int day) {
        // clear() zeroes the time fields, so every dayAt copy holds midnight and the copies differ
        // only by date.
        weekStart.clear();
        weekStart.set(year, month - 1, day);
        // SUNDAY is 1, so this steps back DAY_OF_WEEK - 1 days: a Wednesday (4) goes back 3 days
        // and a Sunday stays put. The add rolls across the ends of months and years.
        weekStart.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - weekStart.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 本周第 index 天 (0 为周日)
     */
    private Calendar dayAt(int index) {
        // Cloning keeps weekStart unchanged while the copy is moved forward.
        Calendar day = (Calendar) weekStart.clone();
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    private void cellBounds(int index, Rect rect) {
        // Integer division makes adjacent cells share edges and places the last cell's right edge
        // exactly at the width.
        rect.set(getWidth() * index / 7, 0, getWidth() * (index + 1) / 7, getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // One square cell high unless the height is fixed.
        setMeasuredDimension(width, resolveSize(width / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int j = 0; j < 7; j++) {
            Calendar day = dayAt(j);
            int y = day.get(Calendar.YEAR);
            int m = day.get(Calendar.MONTH) + 1;
            int d = day.get(Calendar.DAY_OF_MONTH);
            // Info is fetched per day, so days of other months carry their own numbers. The
            // painter skips a null or empty info.
            DPInfo info = dateManager.getDayInfo(y, m, d);
            String key = DPManager.dateKey(y, m, d);
            cellBounds(j, cellRect);
            // Passing null and 1f draws the selection circle at full size on the cell itself, with
            // no animation.
            painter.draw(canvas, cellRect, info, key, selectedDates.contains(key), null, 1f,
                    todayDisplay, festivalDisplay, decor, dateManager);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop
                        && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)
                        && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The same swipe rule as MonthView: further than max(touchSlop, width/5) sideways,
                // and more sideways than vertical.
                if (Math.abs(dx) > Math.max(touchSlop, getWidth() / 5) && Math.abs(dx) > Math.abs(dy)) {
                    // Swiping left shows the next week, swiping right the previous one.
                    weekStart.add(Calendar.DAY_OF_MONTH, dx < 0 ? 7 : -7);
                    invalidate();
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    pickAt(event.getX());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 选中点击位置的日期并通知 OnDatePickedListener
     */
    private void pickAt(float x) {
        // A width of 0 would divide by zero below, and a null mode blocks selection.
        if (mode != DPMode.SINGLE || getWidth() == 0) {
            return;
        }
        // The column comes from x, clamped to 0 to 6 for touches at or past the edges. At width
        // 1080, x = 1079 gives 6.99, truncated to 6, and x = 154 gives 0.998, truncated to 0.
        int index = Math.min(Math.max((int) (x * 7 / getWidth()), 0), 6);
        Calendar day = dayAt(index);
        int y = day.get(Calendar.YEAR);
        int m = day.get(Calendar.MONTH) + 1;
        int d = day.get(Calendar.DAY_OF_MONTH);
        selectedDates.clear();
        selectedDates.add(DPManager.dateKey(y, m, d));
        invalidate();
        if (onDatePickedListener != null) {
            // The listener gets a zero-padded yyyy-MM-dd string, which may fall in a month next to
            // the one passed to setDate.
            onDatePickedListener.onDatePicked(String.format(Locale.US, "%04d-%02d-%02d", y, m, d));
        }
    }
}
