/*
 * Shows remedy records grouped by employee name, using the row layout the leave and sign adapters
 * also use. During each bind, firstPositionOf finds the first earlier item with the same name and
 * positionByName stores it. Only a name's first row shows the avatar, the name and, below position
 * 0, bottomView. Each row also turns on the time info area and shows the record's check-in time,
 * check-out time and date. A missing time is replaced by a fixed placeholder label in btn_main4.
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
import com.valrodor.uzenith.data.model.AppRemedyRecordDomain;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The base adapter is used without type arguments, so each item is cast to AppRemedyRecordDomain
 * when it binds.
 */
public class RemedyRecordAdapter extends BaseRecyclerAdapter {
    /**
     * Maps an employee name to its first position in the current items. Each bind recomputes the
     * entry for the bound name.
     */
    private Map<String, Integer> positionByName = Collections.synchronizedMap(new HashMap<String, Integer>());

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRemedyRecord((RemedyRecordViewHolder) holder, position);
    }

    protected RemedyRecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_msg_attendance_common_classify, parent, false);
        RemedyRecordViewHolder remedyViewHolder = new RemedyRecordViewHolder(view);
        return remedyViewHolder;
    }

    /**
     * Grouping example: names A, B, A map to first positions 0, 1, 0. Rows 0 and 1 show avatar and
     * name, and row 2 shows only bottomViewEmpty.
     */
    protected void bindRemedyRecord(RemedyRecordViewHolder holder, int position) {
        AppRemedyRecordDomain domain = (AppRemedyRecordDomain) getItem(position);
        Context context = holder.itemView.getContext();
        //名字-->位置
        positionByName.put(domain.emplName, firstPositionOf(domain.emplName, position));
        //如果位置相同，显示头像和名字，否则不显示
        if (positionByName.get(domain.emplName) == position) {
            // Every visibility is set in both branches because a recycled holder may still carry
            // the other state.
            holder.avatar.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.VISIBLE);
            // Row 0 hides bottomView even though it starts a group, since nothing precedes it.
            if (position != 0) {
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }
            //加载头像
            if (!TextUtils.isEmpty(domain.avatar)) {
                // With an avatar URL the image loads and the initials text is cleared, so a
                // recycled holder keeps no stale initials.
                holder.avatar.setImageURI(Uri.parse(domain.avatar));
                // The hierarchy is rebuilt each bind because its background depends on the bound
                // name.
                holder.avatar.setHierarchy(buildAvatarHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(domain.emplName))));
                holder.avatarText.setText("");
            } else {
                // Without a URL the image is cleared and the name's last two characters show over
                // the colored circle.
                holder.avatar.setImageURI((Uri) null);
                holder.avatar.setHierarchy(buildAvatarHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(domain.emplName))));
                holder.avatarText.setText(ContactUtils.lastTwoChars(domain.emplName));
            }
            holder.userName.setText(domain.emplName);
            holder.bottomViewEmpty.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the avatar and name space for rows that repeat a name.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.userName.setVisibility(View.INVISIBLE);
            holder.bottomView.setVisibility(View.GONE);
            holder.bottomViewEmpty.setVisibility(View.VISIBLE);
        }
        // The row layout is shared with other adapters in this package, and this adapter turns the
        // remedy time area on each time a row binds.
        holder.timeInfo.setVisibility(View.VISIBLE);
        // An empty or null check-in time shows the placeholder in btn_main4, and a present time
        // shows in text14. Both cases set the color, so a recycled holder never keeps the other
        // color.
        if (TextUtils.isEmpty(domain.checkInTime)) {
            holder.checkInText.setText("未打卡");
            holder.checkInText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.btn_main4));
        } else {
            holder.checkInText.setText(domain.checkInTime);
            holder.checkInText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text14));
        }
        // Same rule for check-out, decided independently of check-in, so one row can show a time
        // next to a placeholder.
        if (TextUtils.isEmpty(domain.checkOutTime)) {
            holder.checkOutText.setText("未打卡");
            holder.checkOutText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.btn_main4));
        } else {
            holder.checkOutText.setText(domain.checkOutTime);
            holder.checkOutText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text14));
        }
        // applyTime shows only the date here. An empty date clears it.
        holder.applyTime.setText(TextUtils.isEmpty(domain.date) ? "" : domain.date);
        // Tags the row with its position.
        holder.itemView.setTag(position);
    }
    /**
     * Returns the first index before position whose emplName equals name, or position when there
     * is none. TextUtils.equals matches two nulls, so unnamed rows group together.
     */
    private int firstPositionOf(String name, int position) {
        for (int i = 0; i < position; i++) {
            if (TextUtils.equals(((AppRemedyRecordDomain) getItem(i)).emplName, name)) {
                return i;
            }
        }
        return position;
    }

    /**
     * Circular hierarchy with the name-based drawable as background, created anew for each bind.
     */
    private com.facebook.drawee.generic.GenericDraweeHierarchy buildAvatarHierarchy(Context context, Drawable drawable) {
        return new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setBackground(drawable)
                .setRoundingParams(com.facebook.drawee.generic.RoundingParams.asCircle())
                .build();
    }

    public static class RemedyRecordViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView avatarText, userName, applyTime, checkInText, checkOutText;
        View bottomView, bottomViewEmpty;
        /**
         * Container of the check-in and check-out texts, made visible on every bind.
         */
        View timeInfo;

        public RemedyRecordViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.icon_avatar);
            avatarText = (TextView) ViewHelper.findView(itemView, R.id.avatar_text);
            userName = (TextView) ViewHelper.findView(itemView, R.id.user_name);
            applyTime = (TextView) ViewHelper.findView(itemView, R.id.apply_time);
            checkInText = (TextView) ViewHelper.findView(itemView, R.id.up_date);
            checkOutText = (TextView) ViewHelper.findView(itemView, R.id.down_date);
            bottomView = ViewHelper.findView(itemView, R.id.bottom_view);
            bottomViewEmpty = ViewHelper.findView(itemView, R.id.bottom_view2);
            timeInfo = ViewHelper.findView(itemView, R.id.remedy_time_info);
        }
    }
}
