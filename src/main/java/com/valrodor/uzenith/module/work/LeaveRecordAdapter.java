/*
 * Shows Leave records from the base adapter's item list: five text fields, a type icon loaded by
 * URI into a SimpleDraweeView, and, by status, either a cancel button, a status badge or neither.
 * The base class's create and bind hooks hand off to the public create and bind methods. The
 * cancel button and the whole row share one throttled listener that forwards the clicked view and
 * its tagged position to the item click listener, so the receiver tells a cancel tap from a row
 * tap by the view it gets.
 */
package com.valrodor.uzenith.module.work;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.Leave;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * The base adapter is used without type arguments, so items are cast to Leave when read.
 */
public class LeaveRecordAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createLeaveViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only builds LeaveRecordViewHolder.
        bindLeaveViewHolder((LeaveRecordViewHolder) holder, position);
    }

    public LeaveRecordViewHolder createLeaveViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_record, parent, false);
        LeaveRecordViewHolder viewHolder = new LeaveRecordViewHolder(rootView);
        return viewHolder;
    }

    public void bindLeaveViewHolder(LeaveRecordViewHolder holder, int position) {
        Leave leave = (Leave) getItems().get(position);
        // nullToEmpty turns null fields into blank text.
        holder.typeView.setText(StringUtils.nullToEmpty(leave.type));
        holder.durationView.setText(StringUtils.nullToEmpty(leave.timeInterval));
        holder.startTimeView.setText(StringUtils.nullToEmpty(leave.beginTime));
        holder.endTimeView.setText(StringUtils.nullToEmpty(leave.endTime));
        holder.memoView.setText(StringUtils.nullToEmpty(leave.memo));

        // A null or empty URL clears the image with a null Uri, so a reused row does not keep the
        // previous record's icon; the cast selects the Uri overload of setImageURI.
        if (TextUtils.isEmpty(leave.typeIconUrl)) {
            holder.typeIcon.setImageURI((Uri) null);
        } else {
            holder.typeIcon.setImageURI(Uri.parse(leave.typeIconUrl));
        }

        // Status 1 shows only the cancel button, 2 and 3 show only a badge with their own
        // drawable, and any other value hides both. Every case sets both visibilities because
        // holders are reused.
        switch (leave.status) {
            case 1:
                holder.statusView.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                break;
            case 2://已完成
                holder.statusView.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.statusView.setBackgroundResource(R.drawable.ic_business_finished);
                break;
            case 3://已拒绝
                holder.statusView.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.statusView.setBackgroundResource(R.drawable.ic_business_reject);
                break;
            default:
                holder.statusView.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                break;
        }
        // The button is tagged and wired even when hidden; a GONE view gets no taps.
        holder.cancelButton.setTag(position);
        holder.cancelButton.setOnClickListener(clickListener);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * No id check is made here, so the cancel button and the row arrive at the same callback and
     * differ only by the view passed.
     */
    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // Taps whose tagged position is past the current end are dropped, e.g. tag 4 with
                // 4 items.
                if (position >= 0 && position < getItems().size()) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            }
        }
    };

    public static class LeaveRecordViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView typeIcon;
        TextView typeView;
        TextView durationView;
        TextView startTimeView;
        TextView endTimeView;
        TextView memoView;
        Button cancelButton;
        View statusView;

        public LeaveRecordViewHolder(View itemView) {
            super(itemView);
            typeIcon = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.type_icon);
            typeView = (TextView) ViewHelper.findView(itemView, R.id.leave_type);
            durationView = (TextView) ViewHelper.findView(itemView, R.id.leave_duration);
            startTimeView = (TextView) ViewHelper.findView(itemView, R.id.leave_time1);
            endTimeView = (TextView) ViewHelper.findView(itemView, R.id.leave_time2);
            memoView = (TextView) ViewHelper.findView(itemView, R.id.leave_memo);
            cancelButton = (Button) ViewHelper.findView(itemView, R.id.leave_cancel);
            statusView = ViewHelper.findView(itemView, R.id.leave_status);
        }
    }
}
