/*
 * Binds MsgDetail items to rows inflated from item_msg_common_detail, each row held by a
 * DetailViewHolder that looks up an icon, time, title and content view once. The base adapter
 * calls onCreateItemViewHolder and onBindItemViewHolder, which pass the work to
 * createDetailViewHolder and bindDetail.
 */
package com.valrodor.uzenith.module.message.bamboo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.MsgDetail;
import com.valrodor.uzenith.utils.ViewHelper;

public class MsgDetailAdapter extends BaseRecyclerAdapter {
    private OnItemClickListener clickListener;
    private final OnThrottledClickListener tagClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                if (position >= 0 && position < getItemCount()) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            }
        }
    };

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is a DetailViewHolder; the cast in
        // onBindItemViewHolder depends on this.
        return createDetailViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetail((DetailViewHolder) holder, position);
    }

    protected DetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating against parent without attaching gives the row its layout params from the
        // RecyclerView; the RecyclerView attaches the row itself later.
        View itemView = inflater.inflate(R.layout.item_msg_common_detail, parent, false);
        DetailViewHolder holder = new DetailViewHolder(itemView);
        return holder;
    }

    /**
     * Stores the listener; it may be null.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    protected void bindDetail(DetailViewHolder holder, int position) {
        MsgDetail info = (MsgDetail) getItem(position);
        // The icon is the same bamboo trends drawable for every item, whatever the item holds.
        holder.typeIcon.setBackgroundResource(R.drawable.ic_bamboo_trends);
        // Empty time and content become "" so that a recycled row does not keep the text of its
        // previous item.
        holder.timeText.setText(TextUtils.isEmpty(info.showDate) ? "" : info.showDate);
        // Rows are reused, so the title must be made visible again whenever it is present, after
        // an earlier item with no title hid it.
        if (TextUtils.isEmpty(info.title)) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(info.title);
        }
        holder.contentText.setText(TextUtils.isEmpty(info.content) ? "" : info.content);
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        ImageView typeIcon;
        TextView timeText;
        TextView titleText;
        TextView contentText;

        public DetailViewHolder(View itemView) {
            super(itemView);
            typeIcon = (ImageView) ViewHelper.findView(itemView, R.id.msg_type_iv);
            timeText = (TextView) ViewHelper.findView(itemView, R.id.msg_time_tv);
            titleText = (TextView) ViewHelper.findView(itemView, R.id.msg_title);
            contentText = (TextView) ViewHelper.findView(itemView, R.id.msg_content);
        }
    }
}
