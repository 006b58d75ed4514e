package com.valrodor.uzenith.common.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. ViewRecycler treats indices outside 0 to getItemsCount()-1 as
 * invalid unless the wheel is cyclic.
 */
public interface WheelViewAdapter {

    /**
     * @return 条目数量
     */
    int getItemsCount();

    /**
     * 获取指定条目的 view
     * @param index 条目位置
     * @param convertView 可复用的旧 View，或 null
     * @param parent 父容器
     * @return item的 view
     */
    View getItemView(int index, View convertView, ViewGroup parent);

    /**
     * 获取空条目的 view
     * @param convertView 可复用的旧 View，或 null
     * @param parent 父容器
     * @return 空Item的 view
     */
    View getEmptyItemView(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered
     */
    void registerObserver(DataSetObserver observer);

    /**
     * Unregister an observer from this adapter
     * @param observer the observer to be unregistered
     */
    void unregisterObserver(DataSetObserver observer);
}
