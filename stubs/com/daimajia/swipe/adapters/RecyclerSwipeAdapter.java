/* Stand-in for the daimajia RecyclerSwipeAdapter: a RecyclerView adapter whose rows hold a
   SwipeLayout. mItemManger tracks which row is open (one at a time) and closes rows. */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SwipeItemManager mItemManger = new SwipeItemManager(this);

    /** Id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Closes all rows, then tells the RecyclerView the data changed. */
    public void notifyDatasetChanged() {
        mItemManger.closeAllItems();
        notifyDataSetChanged();
    }
}
