/*
 * Shows cloud documents as one-line title rows with the same row layout and click routing as
 * CloudFileAdapter, and adds its own empty-list text. Binding copies each CloudDocDetail name into
 * the title and tags the row with its position. A shared throttled listener checks that the tag is
 * in range and passes it to the listener given to setItemClickListener. getEmptyTip overrides the
 * base adapter's hook with a localized message.
 */
package com.valrodor.uzenith.module.message.cloud;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.utils.ViewHelper;

public class CloudFileEmptyAdapter extends BaseRecyclerAdapter {

    /**
     * Stays null until setItemClickListener is called, and taps are dropped while it is null.
     */
    private OnItemClickListener itemClickListener;

    public CloudFileEmptyAdapter() {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CloudFileEmptyViewHolder) holder, position);
    }

    protected CloudFileEmptyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the same item_cloud_file layout and file_type_name view as CloudFileAdapter, so
        // rows from both adapters look alike.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
        CloudFileEmptyViewHolder holder = new CloudFileEmptyViewHolder(view);
        return holder;
    }

    protected void bindItem(CloudFileEmptyViewHolder holder, int position) {
        // The cast assumes every item in the base adapter is a CloudDocDetail.
        CloudDocDetail cloudDocDetail = (CloudDocDetail) getItem(position);
        holder.titleText.setText(cloudDocDetail.name);
        holder.itemView.setOnClickListener(clickListener);
        // The position tag is refreshed on every bind because recycled holders still carry the tag
        // from their last position.
        holder.itemView.setTag(position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            Object object = v.getTag();
            if (object instanceof Integer) {
                int position = (int) object;
                // Ignores tags left from an earlier, longer list. A stale tag of 4 with 2 items
                // never reaches the listener.
                if (position >= 0 && position < getItemCount()) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            }
        }
    };

    public static class CloudFileEmptyViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public CloudFileEmptyViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) ViewHelper.findView(itemView, R.id.file_type_name);
        }
    }

    // 列表为空时的提示文字
    @Override
    protected String getEmptyTip() {
        // The text is read through the application-wide context, because this method has no view
        // or fragment context to use.
        return UZenithApplication.sGlobalContext.getString(R.string.tip_not_msg_file_data);
    }
}
