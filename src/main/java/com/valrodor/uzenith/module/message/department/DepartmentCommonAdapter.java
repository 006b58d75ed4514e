/*
 * Binds MsgDetail items into rows of the shared item_msg_common_classify layout for a single
 * department message category. The base adapter's create and bind hooks forward to createItemView
 * and bindClassifyItem. Each row carries its adapter position as the view's tag, and one shared
 * listener turns a click into an OnItemClickListener call with that position.
 */
package com.valrodor.uzenith.module.message.department;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.MsgDetail;
import com.valrodor.uzenith.utils.ViewHelper;

public class DepartmentCommonAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener clickListener;

    /**
     * A tag outside 0 to getItemCount()-1, such as one left from a binding before the list shrank,
     * is dropped rather than passed to the callback.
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
        bindClassifyItem((CommonClassifyViewHolder) holder, position);
    }

    protected CommonClassifyViewHolder createItemView(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_common_classify, parent, false);
        return new CommonClassifyViewHolder(contentView);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each field falls back to "" or a null URI, so a recycled holder never keeps the previous
     * row's text or picture.
     */
    protected void bindClassifyItem(CommonClassifyViewHolder holder, int position) {
        MsgDetail msgDetail = (MsgDetail) getItem(position);

        // An empty avatar string passes null, which clears the image instead of parsing an empty
        // Uri.
        holder.avatar.setImageURI(TextUtils.isEmpty(msgDetail.avatar) ? null : Uri.parse(msgDetail.avatar));
        holder.title.setText(TextUtils.isEmpty(msgDetail.title) ? "" : msgDetail.title);
        holder.content.setText(TextUtils.isEmpty(msgDetail.content) ? "" : msgDetail.content);
        holder.time.setText(TextUtils.isEmpty(msgDetail.showDate) ? "" : msgDetail.showDate);

        // Rewritten on every bind because a recycled holder may now represent a different
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(tagClickListener);
    }

    /**
     * ViewHolder
     */
    public static class CommonClassifyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView title;
        TextView time;
        TextView content;
        View point;

        /**
         * The casts assume these ids in the layout hold views of these types.
         */
        public CommonClassifyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_type);
            avatar = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.ic_msg_type);
            point = ViewHelper.findView(itemView, R.id.msg_point);
            content = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_detail);
            time = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_time);
        }
    }
}
