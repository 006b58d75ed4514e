/*
 * Binds MsgDetail items into the rows of a RecyclerView for the company announcement list. The
 * base adapter's create and bind hooks forward to createItemView and bindAfficheItem, which
 * inflate the row layout and fill an AfficheViewHolder. Each bound row stores its adapter position
 * as the view's tag and shares one click listener. That listener reads the tag back and forwards
 * the click to whatever OnItemClickListener was registered.
 */
package com.valrodor.uzenith.module.message.company;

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

public class AfficheAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener clickListener;

    /**
     * One listener instance serves every row, and the position comes from the tag set in
     * bindAfficheItem. The range check stops a tag left from an earlier binding from reaching the
     * callback, for example 12 after the list shrank to 10 items.
     */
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
        return createItemView(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAfficheItem((AfficheViewHolder) holder, position);
    }

    protected AfficheViewHolder createItemView(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_common_detail, parent, false);
        return new AfficheViewHolder(contentView);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Every view is rewritten on each bind because holders are recycled. The title is hidden when
     * empty rather than left showing an older row's text, and a null or empty content becomes ""
     * for the same reason.
     */
    protected void bindAfficheItem(AfficheViewHolder holder, int position) {
        MsgDetail msgDetail = (MsgDetail) getItem(position);
        // Every row gets the same announcement drawable, whatever the message.
        holder.icon.setBackgroundResource(R.drawable.ic_comp_announcements);
        holder.time.setText(msgDetail.showDate);
        if (TextUtils.isEmpty(msgDetail.title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(msgDetail.title);
        }
        holder.content.setText(TextUtils.isEmpty(msgDetail.content) ? "" : msgDetail.content);
        // This is the position tagClickListener reads back. It must be rewritten on every bind,
        // since a recycled holder may now sit at a different position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(tagClickListener);
    }

    /**
     * ViewHolder
     */
    public static class AfficheViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView content;
        TextView time;

        public AfficheViewHolder(View itemView) {
            super(itemView);
            // The casts assume these ids in item_msg_common_detail hold views of these types.
            icon = (ImageView) ViewHelper.findView(itemView, R.id.msg_type_iv);
            time = (TextView) ViewHelper.findView(itemView, R.id.msg_time_tv);
            title = (TextView) ViewHelper.findView(itemView, R.id.msg_title);
            content = (TextView) ViewHelper.findView(itemView, R.id.msg_content);
        }
    }
}
