/*
 * Shows a list of cloud documents as one-line titles and reports taps by item position. The base
 * adapter's create and bind callbacks go to typed helpers. These inflate the row layout and fill
 * the title from each CloudDocDetail's name. Each bound row stores its adapter position as a view
 * tag. One shared throttled click listener reads that tag back, checks it is still in range and
 * passes it to the listener given to setItemClickListener.
 */
package com.valrodor.uzenith.module.message.cloud;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * 文件夹列表
 */
public class CloudFileAdapter extends BaseRecyclerAdapter {

    /**
     * Gets row taps. It stays null until setItemClickListener is called, and while it is null,
     * taps are dropped.
     */
    private OnItemClickListener itemClickListener;

    public CloudFileAdapter() {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder builds every holder through
        // createItemViewHolder.
        bindItem((CloudFileViewHolder) holder, position);
    }

    protected CloudFileViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without attaching it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
        CloudFileViewHolder holder = new CloudFileViewHolder(view);
        return holder;
    }

    protected void bindItem(CloudFileViewHolder holder, int position) {
        // getItem returns Object, so the cast assumes the base adapter holds only CloudDocDetail
        // items.
        CloudDocDetail cloudDocDetail = (CloudDocDetail) getItem(position);
        holder.titleText.setText(cloudDocDetail.name);
        holder.itemView.setOnClickListener(clickListener);
        // The tag is the position at bind time. It must be set again on every bind because holders
        // are recycled and the click listener trusts it.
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
                // A tag from an earlier bind can point past the end after the list shrinks. For
                // example, tag 5 with 3 items is ignored.
                if (position >= 0 && position < getItemCount()) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            }
        }
    };

    public static class CloudFileViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public CloudFileViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) ViewHelper.findView(itemView, R.id.file_type_name);
        }
    }
}
