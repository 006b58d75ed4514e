/*
 * Binds MsgIndexRecord summaries, one per department message category, into rows of the
 * item_msg_common_classify layout. The category code picks the icon, a nonzero count shows the
 * point view, and the title, subtitle and date fill the text views. Clicks use a position-tag
 * scheme: bindMsgItem stores each row's position as its tag, and one shared listener forwards a
 * click with that position to the registered OnItemClickListener.
 */
package com.valrodor.uzenith.module.message.department;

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
import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.utils.ViewHelper;

public class DepartmentMsgAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener clickListener;

    /**
     * The range check discards a stale tag, for example a position left from before the item list
     * shrank.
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
        bindMsgItem((MsgClassifyViewHolder) holder, position);
    }

    protected MsgClassifyViewHolder createItemView(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_common_classify, parent, false);
        return new MsgClassifyViewHolder(contentView);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Every view is reset on each bind, because the holder may have shown a different record
     * before.
     */
    protected void bindMsgItem(MsgClassifyViewHolder holder, int position) {
        MsgIndexRecord msgIndexRecord = (MsgIndexRecord) getItem(position);

        // Clears the drawee's image URI so the background drawable chosen below is what the icon
        // shows.
        holder.icon.setImageURI((String)null);
        // category must be non-null, since a switch on a null String throws NullPointerException.
        // A code outside these five leaves the background untouched, so a recycled holder keeps
        // the icon it last had.
        switch (msgIndexRecord.category) {
            case "99":
                holder.icon.setBackgroundResource(R.drawable.ic_probation);
                break;
            case "20":
                holder.icon.setBackgroundResource(R.drawable.ic_interview);
                break;
            case "18":
                holder.icon.setBackgroundResource(R.drawable.ic_contract_renew);
                break;
            case "29":
                holder.icon.setBackgroundResource(R.drawable.ic_employee_entry2);
                break;
            case "30":
                holder.icon.setBackgroundResource(R.drawable.ic_employee_resign);
                break;
        }
        // Any nonzero count, for example 3 or even a negative value, shows the point view, and
        // exactly 0 hides it.
        if (msgIndexRecord.count != 0) {
            holder.point.setVisibility(View.VISIBLE);
        } else {
            holder.point.setVisibility(View.GONE);
        }
        // Null or empty strings become "" so text from an earlier binding does not linger.
        holder.title.setText(TextUtils.isEmpty(msgIndexRecord.title) ? "" : msgIndexRecord.title);
        holder.content.setText(TextUtils.isEmpty(msgIndexRecord.subTitle) ? "" : msgIndexRecord.subTitle);
        holder.time.setText(TextUtils.isEmpty(msgIndexRecord.showDate) ? "" : msgIndexRecord.showDate);

        // DepartmentMsgFragment's click listener relies on this tag to look up the record by
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(tagClickListener);
    }

    /**
     * ViewHolder
     */
    public static class MsgClassifyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView icon;
        TextView title;
        TextView time;
        TextView content;
        View point;

        public MsgClassifyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_type);
            icon = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.ic_msg_type);
            point = ViewHelper.findView(itemView, R.id.msg_point);
            content = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_detail);
            time = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_time);
        }
    }
}
