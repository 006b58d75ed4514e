package com.valrodor.uzenith.module.message.wish;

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

/**
 * 祝福提醒消息列表Adapter
 */
public class WishMsgAdapter extends BaseRecyclerAdapter {
    public WishMsgAdapter() {
        birthdayCategory = "8";
        anniversaryCategory = "9";
        employeeEntryCategory = "10";
        greetingCardCategory = "24";
        yearGreetingCardCategory = "25";
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createMsgViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMsgItem((MsgViewHolder) holder, position);
    }

    protected MsgViewHolder createMsgViewHolder(ViewGroup parent, int viewType) {
        // One common row layout is used for every wish category.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_common_classify, parent, false);
        return new MsgViewHolder(item);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * One listener is shared by all rows. Each row is resolved from the position tag set in
     * bindMsgItem.
     */
    private OnThrottledClickListener viewClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object object = v.getTag();
            if (object instanceof Integer) {
                int position = (Integer) object;
                // A tag can point past the end if the list shrank before this row was rebound, so
                // out-of-range positions are dropped.
                if (position >= 0 && position < getItemCount() && itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        }
    };

    private final String birthdayCategory;
    private final String anniversaryCategory;
    private final String employeeEntryCategory;
    private final String greetingCardCategory;
    private final String yearGreetingCardCategory;

    protected void bindMsgItem(MsgViewHolder holder, int position) {
        MsgDetail message = (MsgDetail) getItem(position);
        if (TextUtils.isEmpty(message.category)) return;
        // Category codes "8", "9", "10", "24" and "25" pick the icon. Any other code sets no icon.
        switch (message.category) {
            case "8":
                holder.iconView.setBackgroundResource(R.drawable.ic_birthday);
                break;
            case "9":
                holder.iconView.setBackgroundResource(R.drawable.ic_anniversary);
                break;
            case "10":
                holder.iconView.setBackgroundResource(R.drawable.ic_employee_entry);
                break;
            case "24":
                holder.iconView.setBackgroundResource(R.drawable.ic_greetingcard);
                break;
            case "25":
                holder.iconView.setBackgroundResource(R.drawable.ic_year_greetingcard);
                break;
        }
        // The dot shows only for status equal to MsgDetail.UNREAD. A missing status counts as
        // read.
        if (!TextUtils.isEmpty(message.status)) {
            if (message.status.equals(MsgDetail.UNREAD)) {
                holder.pointView.setVisibility(View.VISIBLE);
            } else {
                holder.pointView.setVisibility(View.GONE);
            }
        } else {
            holder.pointView.setVisibility(View.GONE);
        }

        // Empty fields are written as "" so a recycled holder never keeps another row's text.
        holder.titleView.setText(TextUtils.isEmpty(message.title) ? "" : message.title);
        holder.detailView.setText(TextUtils.isEmpty(message.content) ? "" : message.content);
        holder.timeView.setText(TextUtils.isEmpty(message.showDate) ? "" : message.showDate);
        holder.itemView.setOnClickListener(viewClickListener);
        // Stored on every bind so the tag always follows the holder's current position.
        holder.itemView.setTag(Integer.valueOf(position));
    }

    /**
     * Child views are looked up once per inflated row and reused on every bind.
     */
    public static class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView detailView;
        TextView timeView;
        SimpleDraweeView iconView;
        View pointView;

        public MsgViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_type);
            iconView = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.ic_msg_type);
            pointView = ViewHelper.findView(itemView, R.id.msg_point);
            detailView = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_detail);
            timeView = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_time);
        }
    }
}
