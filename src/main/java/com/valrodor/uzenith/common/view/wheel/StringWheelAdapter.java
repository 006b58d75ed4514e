package com.valrodor.uzenith.common.view.wheel;

import android.content.Context;

/**
 * Wheel adapter over an array: item index shows items[index].toString().
 * @param <T> the element type
 */
public class StringWheelAdapter<T> extends AbstractWheelAdapter {

    /**
     * 条目数组
     */
    private T[] items;

    /**
     * 构造方法
     * @param context the current context
     * @param items 条目数组，可为 null (无条目)
     */
    public StringWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item == null ? null : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }
}
