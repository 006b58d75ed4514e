/*
 * Shows leave records grouped by employee name, one row per record. While a row binds,
 * firstPositionOf scans the earlier items for the same name and the result is stored in
 * positionByName. Only the first row for a name shows the avatar, the name and, below position 0,
 * bottomView. Every later row for that name hides these and shows bottomViewEmpty instead. Each
 * row also shows the leave period and type. Row clicks go through a throttled listener to the
 * registered OnItemClickListener.
 */
package com.valrodor.uzenith.module.message.attendance;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.valrodor.uzenith.data.model.AppLeaveRecordDomain;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LeaveRecordAdapter extends BaseRecyclerAdapter<AppLeaveRecordDomain, RecyclerView.ViewHolder> {
    /**
     * Stays null until setOnItemClickListener is called. Until then the click listener ignores
     * taps.
     */
    private OnItemClickListener listener;
    /**
     * Maps an employee name to its first position in the current data. Each bind recomputes the
     * entry for the bound name.
     */
    private Map<String, Integer> positionByName = Collections.synchronizedMap(new HashMap<String, Integer>());

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLeaveRecord((LeaveRecordViewHolder) holder, position);
    }

    protected LeaveRecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_msg_attendance_common_classify, parent, false);
        LeaveRecordViewHolder signViewHolder = new LeaveRecordViewHolder(view);
        return signViewHolder;
    }

    /**
     * Grouping example: names A, A, B, A map to first positions 0, 0, 2, 0. Rows 0 and 2 show the
     * avatar and name, and rows 1 and 3 show only bottomViewEmpty. The check works even when the
     * same name appears again further down the list.
     */
    protected void bindLeaveRecord(LeaveRecordViewHolder holder, int position) {
        AppLeaveRecordDomain record = (AppLeaveRecordDomain) getItem(position);
        Context context = holder.itemView.getContext();
        //名字-->位置
        positionByName.put(record.emplName, firstPositionOf(record.emplName, position));
        //如果位置相同，显示头像和名字，否则不显示
        if (positionByName.get(record.emplName) == position) {
            // Both branches set every visibility because a recycled holder may still carry the
            // other branch's state.
            holder.avatar.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.VISIBLE);
            // Row 0 has nothing above it, so only later group starts show bottomView.
            if (position != 0) {
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }
            //加载头像
            if (!TextUtils.isEmpty(record.avatar)) {
                // With an avatar URL the image loads over the name-based background. The initials
                // text is cleared so a recycled holder keeps no stale initials.
                holder.avatar.setImageURI(Uri.parse(record.avatar));
                // The hierarchy is rebuilt on every bind because its background drawable depends
                // on the bound name.
                holder.avatar.setHierarchy(buildAvatarHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(record.emplName))));
                holder.avatarText.setText("");
            } else {
                // Without a URL the image is cleared and the last two characters of the name are
                // drawn over the colored circle.
                holder.avatar.setImageURI((Uri) null);
                holder.avatar.setHierarchy(buildAvatarHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(record.emplName))));
                holder.avatarText.setText(ContactUtils.lastTwoChars(record.emplName));
            }
            holder.userName.setText(record.emplName);
            holder.bottomViewEmpty.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the avatar and name space in the layout for
            // continuation rows.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.userName.setVisibility(View.INVISIBLE);
            holder.bottomView.setVisibility(View.GONE);
            holder.bottomViewEmpty.setVisibility(View.VISIBLE);
        }
        // A missing begin or end time becomes an empty string around the separator. A record with
        // only an end time T therefore shows " - T".
        holder.applyTime.setText(new StringBuffer().append(TextUtils.isEmpty(record.beginTime) ? "" : record.beginTime).append(" - ").append(TextUtils.isEmpty(record.endTime) ? "" : record.endTime));
        holder.applyContent.setText(TextUtils.isEmpty(record.type) ? "" : record.type);
        // Read back by clickListener to find the clicked item.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the index of the first item before position whose emplName equals name, or position
     * itself when there is none. TextUtils.equals treats two nulls as equal, so rows without a
     * name group together. Each call scans from 0, so binding row n costs up to n lookups.
     */
    private int firstPositionOf(String name, int position) {
        for (int i = 0; i < position; i++) {
            if (TextUtils.equals(((AppLeaveRecordDomain) getItem(i)).emplName, name)) {
                return i;
            }
        }
        return position;
    }

    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                final int itemPosition = (int) tag;
                // Ignores stale positions outside the current item count, and taps made before a
                // listener is set.
                if (itemPosition >= 0 && itemPosition < getItemCount() && listener != null) {
                    listener.onItemClick(v, itemPosition);
                }
            }
        }
    };

    /**
     * Builds a circular hierarchy with the given drawable as background. A new one is created on
     * each bind.
     */
    private com.facebook.drawee.generic.GenericDraweeHierarchy buildAvatarHierarchy(Context context, Drawable drawable) {
        return new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setBackground(drawable)
                .setRoundingParams(com.facebook.drawee.generic.RoundingParams.asCircle())
                .build();
    }

    /**
     * Holds the views of item_msg_attendance_common_classify that the leave rows use.
     */
    public static class LeaveRecordViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView avatarText, userName, applyTime, applyContent;
        View bottomView, bottomViewEmpty;

        public LeaveRecordViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.icon_avatar);
            avatarText = (TextView) ViewHelper.findView(itemView, R.id.avatar_text);
            userName = (TextView) ViewHelper.findView(itemView, R.id.user_name);
            applyTime = (TextView) ViewHelper.findView(itemView, R.id.apply_time);
            applyContent = (TextView) ViewHelper.findView(itemView, R.id.apply_content);
            bottomView = ViewHelper.findView(itemView, R.id.bottom_view);
            bottomViewEmpty = ViewHelper.findView(itemView, R.id.bottom_view2);
        }
    }
}
