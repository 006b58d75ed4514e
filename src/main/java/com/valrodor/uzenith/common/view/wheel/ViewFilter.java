package com.valrodor.uzenith.common.view.wheel;

/**
 * A run of consecutive item indices, first to first + count - 1. WheelView builds one for the
 * items that must be on screen and ViewRecycler asks it which item views to keep.
 */
public class ViewFilter {

    /**
     * 第一个条目的位置
     */
    private int first;

    /**
     * 条目数量
     */
    private int count;

    /**
     * 空范围，不包含任何条目
     */
    public ViewFilter() {
        this(0, 0);
    }

    /**
     * 构造方法
     * @param first 第一个条目的位置
     * @param count 条目数量
     */
    public ViewFilter(int first, int count) {
        this.first = first;
        this.count = count;
    }

    /**
     * @return 第一个条目的位置
     */
    public int getFirst() {
        return first;
    }

    /**
     * @return 最后一个条目的位置 (count 为 0 时小于 first)
     */
    public int getLast() {
        return first + count - 1;
    }

    /**
     * @return 条目数量
     */
    public int getCount() {
        return count;
    }

    /**
     * 是否包含指定条目
     * @param index 条目位置
     * @return index 在范围内时为 true
     */
    public boolean contains(int index) {
        return index >= first && index <= getLast();
    }
}
