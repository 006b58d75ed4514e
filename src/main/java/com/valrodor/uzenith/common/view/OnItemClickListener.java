/*
 * Callback for a tapped RecyclerView row, given the row view and its adapter position.
 */
package com.valrodor.uzenith.common.view;

import android.view.View;

/**
 * RecyclerView Item点击监听事件
 */
public interface OnItemClickListener {

    public void onItemClick(View view, int position);
}
