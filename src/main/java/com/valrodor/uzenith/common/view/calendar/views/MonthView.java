/*
 * Draws one month as a grid of DayCellPainter cells and turns touches into month changes or day
 * picks. The shown month lives in centerYear and centerMonth. onMeasure, onDraw and pickAt each
 * fetch that month's DPInfo grid from the shared DPManager, choose four, five or six rows from it,
 * and lay the cells out with buildRegions. setDate changes the month, resets any circle animation
 * and asks for a new layout, because the row count may change. The selection is one key in
 * selectedDates: pickAt, showCircle and markToday write it, and onDraw reads it.
 */
package com.valrodor.uzenith.common.view.calendar.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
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
 * 月视图
 * <p>
 * A month grid, Sunday first, with as many rows (four to six) as the month needs. Swiping left
 * or right shows the next or previous month and reports it to the OnDateChangeListener; tapping
 * a day selects it (when a DPMode is set) and reports it to the OnDatePickedListener as
 * "yyyy-MM-dd". Selected days (selectedDates, keyed "y-M-d") get a filled circle, today a ring,
 * and the marked days from setMarkedDays the CalendarDecor's dots.
 */
public class MonthView extends View {

    /**
     * 月份改变监听
     */
    public interface OnDateChangeListener {
        /**
         * @param year 年
         * @param month 月 (1 - 12)
         */
        void onDateChange(int year, int month);
    }

    /**
     * 日期选择监听
     */
    public interface OnDatePickedListener {
        /**
         * @param date 选中的日期，"yyyy-MM-dd"
         */
        void onDatePicked(String date);
    }

    /**
     * 选中圆的展开时间 (毫秒)
     */
    private static final int CIRCLE_DURATION = 250;

    /**
     * 行数布局
     */
    public final int fourRowLayout = 4;
    public final int fiveRowLayout = 5;
    public final int sixRowLayout = 6;

    /**
     * 各行数布局的日历格区域，由 buildRegions 按当前尺寸计算
     */
    public final Region[][] fourRowRegions = newRegions(4);
    /**
     * Each grid is allocated once, and buildRegions overwrites its Regions in place. A grid's
     * bounds are therefore those of the last size and month it was built for.
     */
    public final Region[][] fiveRowRegions = newRegions(5);
    public final Region[][] sixRowRegions = newRegions(6);

    /**
     * 选中的日期，"y-M-d" 格式
     */
    public final List<String> selectedDates = new CopyOnWriteArrayList<>();

    /**
     * 日历数据
     */
    public final DPManager dateManager = DPManager.getInstance();

    /**
     * The shown month, with months numbered 1 to 12. init sets it to today's month, and after that
     * only setDate changes it, including when a swipe calls setDate.
     */
    private int centerYear;
    private int centerMonth;

    /**
     * Null until setDPMode is called. pickAt selects a day only while this is DPMode.SINGLE.
     */
    private DPMode mode;
    private CalendarDecor decor;
    private boolean festivalDisplay;
    private boolean todayDisplay;

    private OnDateChangeListener onDateChangeListener;
    private OnDatePickedListener onDatePickedListener;

    private final DayCellPainter painter = new DayCellPainter();

    /**
     * 展开中的选中圆区域及比例
     */
    private Rect circleRect;
    /**
     * A value of 1 means full size, so a selection made without showCircle draws its circle at
     * once. showCircle starts it at 0, and its animator raises it to 1.
     */
    private float circleFraction = 1f;
    private ValueAnimator circleAnimator;

    /**
     * How far, in pixels, a finger may drift and still count as a tap. It is also the lower bound
     * for a swipe.
     */
    private int touchSlop;
    private float downX;
    private float downY;

    public MonthView(Context context) {
        super(context);
        init(context);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Calendar today = DateTimeUtils.getGmt8Calendar();
        centerYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1, so that centerMonth matches the 1 to 12
        // months used everywhere else.
        centerMonth = today.get(Calendar.MONTH) + 1;
    }

    private static Region[][] newRegions(int rows) {
        Region[][] regions = new Region[rows][7];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < 7; j++) {
                regions[i][j] = new Region();
            }
        }
        return regions;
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

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.onDateChangeListener = listener;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.onDatePickedListener = listener;
    }

    /**
     * 显示指定月份；月份改变时通知 OnDateChangeListener
     * @param year 年
     * @param month 月 (1 - 12)
     */
    public void setDate(int year, int month) {
        // Setting the month already shown does nothing: the listener is not told and a running
        // circle keeps going.
        if (year == centerYear && month == centerMonth) {
            return;
        }
        centerYear = year;
        centerMonth = month;
        // The circle belongs to a cell of the old month, so it is stopped. requestLayout is needed
        // because onMeasure's height depends on the new month's row count.
        stopCircle();
        requestLayout();
        invalidate();
        if (onDateChangeListener != null) {
            onDateChangeListener.onDateChange(year, month);
        }
    }

    /**
     * 设置标记日 ("y-M-d" 格式)，由所有日历视图共享
     * @param daysOff 休息日
     * @param exceptions 异常日
     */
    public void setMarkedDays(List<String> daysOff, List<String> exceptions) {
        // DPManager is a singleton, so these marks also reach WeekView, which reads the same
        // instance. postInvalidate lets this method run off the UI thread.
        dateManager.setMarkedDays(daysOff, exceptions);
        postInvalidate();
    }

    /**
     * 选中今天。May be called from any thread.
     */
    public void markToday() {
        String today = DPManager.todayKey();
        // selectedDates is a CopyOnWriteArrayList, so onDraw can call contains while this runs on
        // another thread.
        selectedDates.clear();
        selectedDates.add(today);
        postInvalidate();
    }

    /**
     * Selects the day in row i, column j of the shown month and grows its circle inside region.
     * @param region 日历格区域 (buildRegions 计算的区域之一)
     * @param i 行
     * @param j 列
     */
    public void showCircle(Region region, int i, int j) {
        DPInfo[][] infos = dateManager.getMonthInfo(centerYear, centerMonth);
        // Indices out of range and blank cells (empty strG) leave the selection as it is.
        if (i < 0 || i >= infos.length || j < 0 || j >= infos[i].length
                || infos[i][j].strG.length() == 0) {
            return;
        }
        int day = Integer.parseInt(infos[i][j].strG);
        selectedDates.clear();
        selectedDates.add(DPManager.dateKey(centerYear, centerMonth, day));
        stopCircle();
        // An empty or null region falls back to null, which makes the painter centre the circle on
        // the cell itself.
        circleRect = region != null && !region.isEmpty() ? region.getBounds() : null;
        // The circle starts at zero size. Each animator frame stores the fraction and redraws, so
        // over CIRCLE_DURATION the radius grows to its full size.
        circleFraction = 0f;
        circleAnimator = ValueAnimator.ofFloat(0f, 1f);
        circleAnimator.setDuration(CIRCLE_DURATION);
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        circleAnimator.start();
        invalidate();
    }

    /**
     * 停止选中圆动画
     */
    private void stopCircle() {
        // Cancelling before dropping the reference stops later update callbacks from changing
        // circleFraction after it is reset to full size below.
        if (circleAnimator != null) {
            circleAnimator.cancel();
            circleAnimator = null;
        }
        circleRect = null;
        circleFraction = 1f;
    }

    /**
     * 按当前尺寸计算指定行数布局的日历格区域
     * @param rowLayout 行数布局 (fourRowLayout、fiveRowLayout 或 sixRowLayout)
     */
    public void buildRegions(int rowLayout) {
        Region[][] regions = regionsOf(rowLayout);
        int width = getWidth();
        int height = getHeight();
        int rows = regions.length;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < 7; j++) {
                // Edges come from j*width/7 with integer division, so neighbouring cells share
                // edges with no gap and the last edge lands exactly on the width. For width 1080
                // the column edges are 0, 154, 308, 462, 617, 771, 925 and 1080.
                regions[i][j].set(width * j / 7, height * i / rows,
                        width * (j + 1) / 7, height * (i + 1) / rows);
            }
        }
    }

    /**
     * 取月信息的前几行
     * @param infos 月信息 (getMonthInfo)
     * @param rowLayout 行数布局
     * @return rowLayout 行 7 列的月信息
     */
    public DPInfo[][] arrangeInfo(DPInfo[][] infos, int rowLayout) {
        // The row count comes from the matching region grid. Each row is cloned, so replacing
        // entries in the result leaves the rows of infos untouched.
        int rows = regionsOf(rowLayout).length;
        DPInfo[][] arranged = new DPInfo[rows][];
        for (int i = 0; i < rows; i++) {
            arranged[i] = infos[i].clone();
        }
        return arranged;
    }

    private Region[][] regionsOf(int rowLayout) {
        // Any value other than the four-row or five-row constant maps to the six-row grid.
        if (rowLayout == fourRowLayout) {
            return fourRowRegions;
        } else if (rowLayout == fiveRowLayout) {
            return fiveRowRegions;
        }
        return sixRowRegions;
    }

    /**
     * 月份所需的行数布局：第 5 行为空时四行，第 6 行为空时五行，否则六行
     */
    private int rowLayoutOf(DPInfo[][] infos) {
        // The month is judged by the first (Sunday) cell of rows five and six: an empty strG there
        // means the month ended in an earlier row. infos must have at least six rows.
        if (infos[4][0].strG.length() == 0) {
            return fourRowLayout;
        } else if (infos[5][0].strG.length() == 0) {
            return fiveRowLayout;
        }
        return sixRowLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 gives 1080/7 = 154 per cell, so a five-row month asks for 770 px.
        // resolveSize keeps that under AT_MOST if it fits and ignores it under EXACTLY.
        int rows = regionsOf(rowLayoutOf(dateManager.getMonthInfo(centerYear, centerMonth))).length;
        // Square cells unless the height is fixed.
        int height = resolveSize(width / 7 * rows, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DPInfo[][] infos = dateManager.getMonthInfo(centerYear, centerMonth);
        int rowLayout = rowLayoutOf(infos);
        // Regions are rebuilt on every draw so they match the current width, height and row count.
        buildRegions(rowLayout);
        Region[][] regions = regionsOf(rowLayout);
        for (int i = 0; i < regions.length; i++) {
            for (int j = 0; j < 7; j++) {
                DPInfo info = infos[i][j];
                if (info.strG.length() == 0) {
                    continue;
                }
                // Blank cells were skipped above, so strG parses as the day number here.
                String key = DPManager.dateKey(centerYear, centerMonth, Integer.parseInt(info.strG));
                boolean selected = selectedDates.contains(key);
                // Only the selected cell gets circleRect and circleFraction. The others pass null
                // and 1f, which the painter ignores when a cell is not selected.
                painter.draw(canvas, regions[i][j].getBounds(), info, key, selected,
                        selected ? circleRect : null, selected ? circleFraction : 1f,
                        todayDisplay, festivalDisplay, decor, dateManager);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture; without it the view would receive no MOVE or
                // UP events.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop
                        && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)
                        && getParent() != null) {
                    // A horizontal swipe belongs to the month view, not to a scrolling parent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe must move further than a fifth of the width (and at least touchSlop),
                // and more sideways than vertically; at width 1080 that is 216 px. A move between
                // touchSlop and that bound does nothing.
                if (Math.abs(dx) > Math.max(touchSlop, getWidth() / 5) && Math.abs(dx) > Math.abs(dy)) {
                    // Swiping left shows the next month, swiping right the previous one.
                    int month = centerMonth + (dx < 0 ? 1 : -1);
                    int year = centerYear;
                    // Wrap past the ends of the year: month 13 becomes month 1 of the next year,
                    // and month 0 becomes month 12 of the previous year.
                    if (month > 12) {
                        month = 1;
                        year++;
                    } else if (month < 1) {
                        month = 12;
                        year--;
                    }
                    setDate(year, month);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    pickAt(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 选中点击位置的日期并通知 OnDatePickedListener
     */
    private void pickAt(float x, float y) {
        // With no mode set (null), a tap neither selects nor notifies.
        if (mode != DPMode.SINGLE) {
            return;
        }
        DPInfo[][] infos = dateManager.getMonthInfo(centerYear, centerMonth);
        int rowLayout = rowLayoutOf(infos);
        // Rebuilding here keeps hit testing in step with the current size and row count even
        // before the next onDraw. Coordinates are truncated to int for Region.contains.
        buildRegions(rowLayout);
        Region[][] regions = regionsOf(rowLayout);
        for (int i = 0; i < regions.length; i++) {
            for (int j = 0; j < 7; j++) {
                if (regions[i][j].contains((int) x, (int) y)) {
                    // A tap on a blank cell leaves the current selection as it is.
                    if (infos[i][j].strG.length() == 0) {
                        return;
                    }
                    int day = Integer.parseInt(infos[i][j].strG);
                    // Any circle still growing from showCircle is stopped, so the new day's circle
                    // is drawn at full size.
                    stopCircle();
                    selectedDates.clear();
                    selectedDates.add(DPManager.dateKey(centerYear, centerMonth, day));
                    invalidate();
                    if (onDatePickedListener != null) {
                        // The listener gets a zero-padded date, with a four-digit year and
                        // two-digit month and day, unlike the y-M-d keys kept in selectedDates.
                        onDatePickedListener.onDatePicked(String.format(Locale.US, "%04d-%02d-%02d",
                                centerYear, centerMonth, day));
                    }
                    return;
                }
            }
        }
    }
}
