/*
 * Shows a flat list of Address entries in which entries flagged as header become sticky section
 * headers and the rest become swipeable rows with top and delete actions. setAddresses replaces
 * the list contents, closes any open swipe rows and refreshes the view. getItemViewType maps the
 * header flag to type 1 or 2, and that type drives both the layout chosen in onCreateViewHolder
 * and isStickyItem. onBindViewHolder tags each clickable view with its position, and one shared
 * throttled listener reads the tag back, checks it against the current list size and forwards the
 * view and position to the item click listener, so callers tell actions apart by the view that was
 * clicked.
 */
package com.valrodor.uzenith.module.work;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.StickyHeaderDecoration;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusinessHistoryAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.StickyAdapter {

    /**
     * setAddresses copies the caller's entries into this list rather than keeping the caller's
     * list, so later changes to that list do not reach the adapter.
     */
    private List<Address> addresses = Collections.synchronizedList(new ArrayList<Address>());

    public void setAddresses(List<Address> data) {
        addresses.clear();
        addresses.addAll(data);
        // Open swipe rows are closed before the refresh, so a row left open at an old position
        // does not show as open on whatever entry now sits at that position.
        mItemManger.closeAllItems();
        notifyDatasetChanged();
    }

    /**
     * This is the live internal list, not a copy, and changes made through it do not notify the
     * view.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean isStickyItem(int viewType) {
        // Type 1 is given only to header entries in getItemViewType, so only header rows stick.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        Address address = getAddress(position);
        // Header gives 1 and everything else gives 2; onCreateViewHolder treats any type other
        // than 1 as a regular row.
        return address.header ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public Address getAddress(int position) {
        // Out-of-range positions give null instead of throwing, e.g. with 3 entries, position 3
        // returns null.
        if (position >= 0 && position < getAddresses().size()) {
            return addresses.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_history_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(itemView);
            return holder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_history, parent, false);
            BusinessHistoryViewHolder holder = new BusinessHistoryViewHolder(itemView);
            return holder;
        }
    }

    /**
     * One listener is shared by every row and every clickable child view; it takes the position
     * from the view tag set in onBindViewHolder. The range check drops a click whose tagged
     * position is past the end after the list has shrunk, e.g. tag 5 with 5 entries.
     */
    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                if (position >= 0 && position < getAddresses().size() && itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Unlike getAddress, get throws for a position outside the list.
        Address address = getAddresses().get(position);

        if (address.header) {
            // If the holder is not the kind this entry needs, binding is skipped rather than
            // failing the cast.
            if (!(viewHolder instanceof HeaderViewHolder)) {
                return;
            }

            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.headerView.setText(StringUtils.nullToEmpty(address.title));
        } else {
            if (!(viewHolder instanceof BusinessHistoryViewHolder)) {
                return;
            }

            BusinessHistoryViewHolder holder = (BusinessHistoryViewHolder) viewHolder;
            holder.nameView.setText(StringUtils.nullToEmpty(address.company));
            // A null or empty title hides the address with INVISIBLE, not GONE, so the view keeps
            // its space and the row height stays the same.
            if (TextUtils.isEmpty(address.title)) {
                holder.addressView.setVisibility(View.INVISIBLE);
            } else {
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(address.title);
            }
            // The selected state mirrors address.top, so the view's drawable state can show it.
            holder.topView.setSelected(address.top);
            // Tags are rewritten on every bind, so a reused holder never reports the position it
            // had for an earlier entry.
            holder.topView.setTag(position);
            holder.topView.setOnClickListener(clickListener);
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(clickListener);
            // The surface view gets its own tag and listener, so a tap on the row's front layer
            // reports the surface view, whose id is set to swipe_surface_view in the holder,
            // rather than itemView.
            holder.swipeLayout.getSurfaceView().setTag(position);
            holder.swipeLayout.getSurfaceView().setOnClickListener(clickListener);
        }
        // Header rows get this too, so taps on a header also reach the item click listener.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clickListener);
        // Lets the swipe item manager restore the open or closed state for this position on a
        // reused view.
        mItemManger.bind(viewHolder.itemView, position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same SwipeLayout id.
        return R.id.swipe;
    }

    public static class BusinessHistoryViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;

        TextView nameView;
        TextView addressView;

        View topView;

        TextView deleteView;

        public BusinessHistoryViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) ViewHelper.findView(itemView, R.id.swipe);
            nameView = (TextView) ViewHelper.findView(itemView, R.id.business_history_name);
            addressView = (TextView) ViewHelper.findView(itemView, R.id.business_history_address);
            topView = ViewHelper.findView(itemView, R.id.business_history_top);
            deleteView = (TextView) ViewHelper.findView(itemView, R.id.business_history_del);

            // PullOut mode and click-to-close set the swipe behaviour once per holder; the surface
            // view is given a fixed id so clicks on it can be told apart from clicks on itemView.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.setClickToClose(true);
            swipeLayout.getSurfaceView().setId(R.id.swipe_surface_view);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) ViewHelper.findView(itemView, R.id.business_history_header);
        }
    }
}
