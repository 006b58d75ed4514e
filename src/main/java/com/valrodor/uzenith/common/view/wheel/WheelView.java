package com.valrodor.uzenith.common.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件
 * <p>
 * A vertical wheel: the current item sits in the middle band and the adapter's items above and
 * below it, visibleItems rows in all. Dragging or flinging (through WheelScroller) moves the
 * items; when the motion stops the wheel settles on the nearest item. A tap above or below the
 * band scrolls to the tapped item. Item views come from the adapter, are kept in an internal
 * vertical LinearLayout that is drawn on the canvas, and are reused through ViewRecycler.
 */
public class WheelView extends View {

    /**
     * 默认可见条目数
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    /**
     * 点击滚动时间 (毫秒)
     */
    private static final int TAP_SCROLL_TIME = 300;

    /**
     * 选中区域分割线颜色
     */
    private static final int LINE_COLOR = Color.parseColor("#DDDDDD");

    /**
     * Wheel changed listener interface.
     */
    public interface OnWheelChangedListener {
        /**
         * 当前条目改变时回调
         * @param wheel 当前条目改变的滚轮
         * @param oldValue 原条目位置
         * @param newValue 新条目位置
         */
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * 当前条目位置
     */
    private int currentItem = 0;

    /**
     * 可见条目数
     */
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;

    /**
     * 测得的条目高度，0 表示尚未测量
     */
    private int itemHeight = 0;

    /**
     * 是否循环
     */
    private boolean cyclic = false;

    /**
     * 滚轮适配器
     */
    private WheelViewAdapter viewAdapter;

    /**
     * Offset of the items from their rest position in pixels; positive moves them down, so
     * earlier items come into view.
     */
    private int scrollingOffset;

    /**
     * 是否正在滚动
     */
    private boolean isScrollingPerformed;

    /**
     * 滚动处理
     */
    private WheelScroller scroller;

    /**
     * 条目容器，条目 view 从 firstItem 开始依次排列
     */
    private LinearLayout itemsLayout;

    /**
     * itemsLayout 中第一个 view 对应的条目位置
     */
    private int firstItem;

    /**
     * 视图缓存
     */
    private ViewRecycler recycler = new ViewRecycler(this);

    /**
     * 条目改变监听
     */
    private List<OnWheelChangedListener> changingListeners = new LinkedList<>();

    /**
     * 分割线画笔
     */
    private Paint linePaint;

    /**
     * 适配器数据观察者
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new WheelScroller(context, scrollListener);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 滚动回调
     */
    private WheelScroller.ScrollListener scrollListener = new WheelScroller.ScrollListener() {
        @Override
        public void onScrollStart() {
            isScrollingPerformed = true;
        }

        @Override
        public void onScroll2(int distance) {
            doScroll(distance);
            // A non-cyclic wheel may be pulled past its ends by at most its own height.
            int height = getHeight();
            if (scrollingOffset > height) {
                scrollingOffset = height;
                scroller.stopScrolling();
            } else if (scrollingOffset < -height) {
                scrollingOffset = -height;
                scroller.stopScrolling();
            }
        }

        @Override
        public void onScrollEnd() {
            isScrollingPerformed = false;
            invalidate();
        }

        @Override
        public void onJustify() {
            justify();
        }
    };

    /**
     * 设置可见条目数
     * @param count 可见条目数
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * @return 滚轮适配器
     */
    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * 设置滚轮适配器。Setting the same adapter again rebuilds all items, so a changed item count
     * is picked up.
     * @param viewAdapter the adapter
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    /**
     * 添加条目改变监听
     * @param listener the listener
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * 通知条目改变监听
     */
    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * @return 当前条目位置
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前条目。An index outside the items is wrapped on a cyclic wheel and ignored
     * otherwise.
     * @param index 条目位置
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            if (cyclic) {
                index %= itemCount;
                if (index < 0) {
                    index += itemCount;
                }
            } else {
                return;
            }
        }
        if (index != currentItem) {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    /**
     * @return 是否循环
     */
    public boolean isCyclic() {
        return cyclic;
    }

    /**
     * 使条目失效并重建
     * @param clearCaches 是否清除缓存视图和测得的条目高度
     */
    private void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycler.clearAll();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            itemHeight = 0;
            scrollingOffset = 0;
        } else if (itemsLayout != null) {
            if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
                // An empty range recycles every item view.
                recycler.recycleItems(itemsLayout, firstItem, new ViewFilter());
            } else {
                itemsLayout.removeAllViews();
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * 获取条目高度，尚未测量时测量当前条目的 view
     */
    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildCount() > 0
                && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            return itemHeight;
        }
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            createItemsLayout();
            View probe = viewAdapter.getItemView(Math.min(Math.max(currentItem, 0),
                    viewAdapter.getItemsCount() - 1), null, itemsLayout);
            if (probe != null) {
                probe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (probe.getMeasuredHeight() > 0) {
                    itemHeight = probe.getMeasuredHeight();
                    return itemHeight;
                }
            }
        }
        // Nothing measurable yet: share the view height among the visible rows, never 0.
        return Math.max(getHeight() / Math.max(visibleItems, 1), 1);
    }

    /**
     * 创建条目容器
     */
    private void createItemsLayout() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * 计算需要显示的条目范围：当前条目上下各 visibleItems / 2 + 1 个，再加上滚动偏移跨过的条目
     */
    private ViewFilter getItemsRange() {
        int h = getItemHeight();
        int half = visibleItems / 2 + 1;
        int extra = Math.abs(scrollingOffset) / h + 1;
        int first = currentItem - half;
        int last = currentItem + half;
        if (scrollingOffset > 0) {
            first -= extra;
        } else if (scrollingOffset < 0) {
            last += extra;
        }
        return new ViewFilter(first, last - first + 1);
    }

    /**
     * 重建条目 view：回收范围外的 view，补齐范围内缺少的 view
     */
    private void rebuildItems() {
        createItemsLayout();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            itemsLayout.removeAllViews();
            return;
        }
        ViewFilter range = getItemsRange();
        if (itemsLayout.getChildCount() > 0) {
            firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
        }
        if (itemsLayout.getChildCount() == 0) {
            firstItem = range.getFirst();
        }
        // Items missing in front of the kept ones are inserted at the top, one by one.
        for (int i = firstItem - 1; i >= range.getFirst(); i--) {
            addViewItem(i, true);
            firstItem = i;
        }
        // The rest are appended after the last kept item.
        for (int i = firstItem + itemsLayout.getChildCount(); i <= range.getLast(); i++) {
            addViewItem(i, false);
        }
    }

    /**
     * 添加条目 view
     * @param index 条目位置
     * @param first 是否添加到最前
     */
    private void addViewItem(int index, boolean first) {
        View view = getItemView(index);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (first) {
            itemsLayout.addView(view, 0);
        } else {
            itemsLayout.addView(view);
        }
    }

    /**
     * 获取条目 view：范围外的条目在非循环时为空条目
     */
    private View getItemView(int index) {
        int count = viewAdapter.getItemsCount();
        if (index >= 0 && index < count || cyclic) {
            int itemIndex = index % count;
            if (itemIndex < 0) {
                itemIndex += count;
            }
            View view = viewAdapter.getItemView(itemIndex, recycler.getCurrentView(), itemsLayout);
            if (view != null) {
                return view;
            }
        }
        return viewAdapter.getEmptyItemView(recycler.getInvalidView(), itemsLayout);
    }

    /**
     * 测量并布局条目容器
     * @param width 可用宽度
     */
    private void layoutItems(int width) {
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Wide enough for the widest item view now on the wheel.
            rebuildItems();
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                    getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = Math.max(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        rebuildItems();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        layoutItems(contentWidth);

        int h = getItemHeight();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // The current item is centred; firstItem sits (currentItem - firstItem) rows above it.
        int top = centerY - h / 2 - (currentItem - firstItem) * h + scrollingOffset;

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // 选中区域上下分割线
        float bandTop = centerY - h / 2f;
        float bandBottom = centerY + h / 2f;
        canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
        canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!isScrollingPerformed) {
                    // A tap: rows away from the middle band, rounded to the nearest row.
                    int h = getItemHeight();
                    int distance = (int) event.getY() - getHeight() / 2;
                    int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
                    if (items != 0 && isValidItemIndex(currentItem + items)) {
                        // The scroller moves the items by minus the distance it is given.
                        scroller.startScroll(scrollingOffset + items * h, TAP_SCROLL_TIME);
                    }
                }
                break;
        }
        return scroller.handleTouchEvent(event);
    }

    /**
     * 条目位置是否有效：循环时总是有效
     */
    private boolean isValidItemIndex(int index) {
        return viewAdapter != null && viewAdapter.getItemsCount() > 0
                && (cyclic || index >= 0 && index < viewAdapter.getItemsCount());
    }

    /**
     * Moves the items by delta pixels. Every whole row the offset crosses makes the next or
     * previous item current; a non-cyclic wheel stops at its first and last items and keeps the
     * rest as over-scroll, which justify takes back.
     * @param delta 滚动距离
     */
    private void doScroll(int delta) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        scrollingOffset += delta;
        int h = getItemHeight();
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        if (cyclic) {
            pos %= itemCount;
            if (pos < 0) {
                pos += itemCount;
            }
        } else if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        }
        scrollingOffset = offset - count * h;
        invalidate();
    }

    /**
     * Settles the wheel on the nearest item once the motion has stopped: the items move back to
     * their rest position, or on by one row when they were more than half a row past it.
     */
    private void justify() {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int h = getItemHeight();
        int distance = scrollingOffset;
        boolean atFirst = !cyclic && currentItem == 0;
        boolean atLast = !cyclic && currentItem == viewAdapter.getItemsCount() - 1;
        if (scrollingOffset > h / 2 && !atFirst) {
            distance = scrollingOffset - h;
        } else if (scrollingOffset < -h / 2 && !atLast) {
            distance = scrollingOffset + h;
        }
        if (Math.abs(distance) > 1) {
            scroller.startScroll(distance, 0);
        } else if (scrollingOffset != 0) {
            scrollingOffset = 0;
            invalidate();
        }
    }
}
