/*
 * Binds business sign records into rows grouped by employee name. As in the leave and remedy
 * adapters, each bind finds the name's first position with firstPositionOf, stores it in
 * positionByName, and shows the avatar and name only on that first row. Rows with status 4 then
 * show the sign time and the picture, reason and GPS icons. When both actual and business
 * coordinates are present, they also show the distance between them in whole metres. Every other
 * status resets those views to their empty or false state. Row clicks go through a throttled
 * listener to the registered OnItemClickListener.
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.AppBusinessSignResult;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One row per sign record. Only the first row in the list for each employee name shows the avatar and
 * name.
 */
public class SignRecordAdapter extends BaseRecyclerAdapter<AppBusinessSignResult, RecyclerView.ViewHolder> {
    /**
     * Stays null until setOnItemClickListener is called. Taps before that are ignored by
     * clickListener.
     */
    private OnItemClickListener listener;
    /**
     * Maps an employee name to its first position in the current data. Each bind recomputes the
     * entry for the bound name, so refreshed or reordered data is reflected.
     */
    private Map<String, Integer> positionByName = Collections.synchronizedMap(new HashMap<String, Integer>());

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSignRecord((SignRecordViewHolder) holder, position);
    }

    protected SignRecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_msg_attendance_common_classify, parent, false);
        SignRecordViewHolder signViewHolder = new SignRecordViewHolder(view);
        return signViewHolder;
    }

    /**
     * Grouping example: names A, B, B map to first positions 0, 1, 1. Rows 0 and 1 show avatar and
     * name, and row 2 shows bottomViewEmpty instead.
     */
    protected void bindSignRecord(SignRecordViewHolder holder, int position) {
        AppBusinessSignResult result = (AppBusinessSignResult) getItem(position);
        Context context = holder.itemView.getContext();
        //名字-->位置
        positionByName.put(result.emplName, firstPositionOf(result.emplName, position));
        //如果位置相同，显示头像和名字，否则不显示
        if (positionByName.get(result.emplName) == position) {
            // Every visibility is set in both branches because a recycled holder may still carry
            // the other state.
            holder.avatar.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.VISIBLE);
            // Row 0 hides bottomView. Later rows that start a group show it.
            if (position != 0) {
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }
            //加载头像
            if (!TextUtils.isEmpty(result.avatar)) {
                // With an avatar URL the image loads and the initials text is cleared, so a
                // recycled holder shows no stale initials.
                holder.avatar.setImageURI(Uri.parse(result.avatar));
                // The hierarchy is rebuilt each bind because its background depends on the bound
                // name.
                holder.avatar.setHierarchy(buildAvatarHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(result.emplName))));
                holder.avatarText.setText("");
            } else {
                // Without a URL the image is cleared and the name's last two characters show over
                // the colored circle.
                holder.avatar.setImageURI((Uri) null);
                holder.avatar.setHierarchy(buildAvatarHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(result.emplName))));
                holder.avatarText.setText(ContactUtils.lastTwoChars(result.emplName));
            }
            holder.userName.setText(result.emplName);
            holder.bottomViewEmpty.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the avatar and name space on rows that repeat a name.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.userName.setVisibility(View.INVISIBLE);
            holder.bottomView.setVisibility(View.GONE);
            holder.bottomViewEmpty.setVisibility(View.VISIBLE);
        }

        // Date and time range appear only when busiDate is non-empty, joined by a single space. An
        // empty busiDate clears the text even if a range exists.
        holder.applyTime.setText(TextUtils.isEmpty(result.busiDate) ? "" : new StringBuffer().append(result.busiDate).append(" ").append(result.busiTimeRange));
        holder.applyContent.setText(TextUtils.isEmpty(result.company) ? "" : result.company);
        // iconLayout is visible on every row. gpsIcon starts hidden and is shown again below only
        // for status 4 with hasActGps.
        holder.iconLayout.setVisibility(View.VISIBLE);
        holder.gpsIcon.setVisibility(View.GONE);
        // Every view this branch changes is also reset in the else branch, because recycled
        // holders keep the values of their previous record.
        if (result.status == 4) {
            holder.signTime.setVisibility(View.VISIBLE);
            //覆盖失败状态下的样子
            holder.signTime.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.btn_main8));
            // An empty or null sign time clears the text instead of leaving the previous row's
            // value.
            holder.signTime.setText(TextUtils.isEmpty(result.signTime) ? "" : result.signTime);
            // The picture icon uses its true state only when listDocInfo is non-null and holds at
            // least one entry.
            if (result.listDocInfo != null && result.listDocInfo.size() > 0) {
                holder.pictureIcon.setBackgroundResource(R.drawable.ic_picture_true);
            } else {
                holder.pictureIcon.setBackgroundResource(R.drawable.ic_picture_false);
            }
            // Precondition: when hasActGps is true, actLat and actLng must parse as doubles, since
            // Double.valueOf throws on null or non-numeric text. The business coordinates are
            // checked for emptiness before they are parsed.
            if (result.hasActGps) {
                // Both points go through MapUtils.convertToBaidu, so the distance is measured
                // between points in one coordinate system.
                LatLng gpsLatLng = MapUtils.convertToBaidu(new LatLng(Double.valueOf(result.actLat), Double.valueOf(result.actLng)));
                holder.gpsIcon.setVisibility(View.VISIBLE);
                // A distance needs both points. Without business coordinates the text is cleared,
                // but the GPS icon stays visible.
                if (result.hasBusiGps && !TextUtils.isEmpty(result.busiLat) && !TextUtils.isEmpty(result.busiLng)) {
                    LatLng latLng = MapUtils.convertToBaidu(new LatLng(Double.valueOf(result.busiLat), Double.valueOf(result.busiLng)));
                    // The distance in metres is truncated toward zero by the int cast, so 152.8 is
                    // shown as 152 followed by the metre unit.
                    holder.signDistance.setTextColor(holder.itemView.getResources().getColor(R.color.btn_main8));
                    //得到double距离值并取整
                    holder.signDistance.setText(new StringBuffer().append((int) DistanceUtil.getDistance(latLng, gpsLatLng)).append("米"));
                } else {
                    holder.signDistance.setText("");
                }
            } else {
                // No actual GPS fix means no distance text and a hidden GPS icon.
                holder.signDistance.setText("");
            }
            //解决是否填写签到原因
            if (!TextUtils.isEmpty(result.signedValidReason)) {
                // The reason icon uses its true state only when signedValidReason is non-empty.
                holder.reasonIcon.setBackgroundResource(R.drawable.ic_reason_true);
            } else {
                holder.reasonIcon.setBackgroundResource(R.drawable.ic_reason_false);
            }
            holder.applyContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sign_in_success, 0);
        } else {
            //当为未签到状态时，显示的字样
            holder.signTime.setVisibility(View.INVISIBLE);
            // Any status other than 4 gets the fail drawable, and every status-4 view is reset to
            // its empty or false state.
            holder.applyContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sign_in_fail, 0);
            holder.signDistance.setText("");
            holder.pictureIcon.setBackgroundResource(R.drawable.ic_picture_false);
            holder.reasonIcon.setBackgroundResource(R.drawable.ic_reason_false);
            holder.gpsIcon.setVisibility(View.GONE);
        }
        // Sets the company label after the compound drawable for both branches. An empty or null
        // company gives an empty label.
        holder.applyContent.setText(TextUtils.isEmpty(result.company) ? "" : result.company);
        // Read back by clickListener to find the clicked item.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first index before position whose emplName equals name, or position when none
     * matches. TextUtils.equals matches two nulls, and each call scans from 0.
     */
    private int firstPositionOf(String name, int position) {
        for (int i = 0; i < position; i++) {
            if (TextUtils.equals(((AppBusinessSignResult) getItem(i)).emplName, name)) {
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
                // Drops taps whose tagged position is outside the current item count, and taps
                // made before a listener is set.
                if (itemPosition >= 0 && itemPosition < getItemCount() && listener != null) {
                    listener.onItemClick(v, itemPosition);
                }
            }
        }
    };

    /**
     * Circular hierarchy with the given drawable as background, created anew for each bind.
     */
    private com.facebook.drawee.generic.GenericDraweeHierarchy buildAvatarHierarchy(Context context, Drawable drawable) {
        return new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setBackground(drawable)
                .setRoundingParams(com.facebook.drawee.generic.RoundingParams.asCircle())
                .build();
    }

    /**
     * Holds the shared row views plus the sign-specific time, distance and icon views.
     */
    public static class SignRecordViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView avatarText, userName, applyTime, applyContent, signTime, signDistance;
        View pictureIcon, reasonIcon, gpsIcon, iconLayout;
        View bottomView, bottomViewEmpty;

        public SignRecordViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.icon_avatar);
            avatarText = (TextView) ViewHelper.findView(itemView, R.id.avatar_text);
            userName = (TextView) ViewHelper.findView(itemView, R.id.user_name);
            applyTime = (TextView) ViewHelper.findView(itemView, R.id.apply_time);
            applyContent = (TextView) ViewHelper.findView(itemView, R.id.apply_content);
            signTime = (TextView) ViewHelper.findView(itemView, R.id.sign_time);
            pictureIcon = ViewHelper.findView(itemView, R.id.icon1);
            reasonIcon = ViewHelper.findView(itemView, R.id.icon2);
            iconLayout = ViewHelper.findView(itemView, R.id.ic_layout);
            gpsIcon = ViewHelper.findView(itemView, R.id.icon3);
            bottomView = ViewHelper.findView(itemView, R.id.bottom_view);
            bottomViewEmpty = ViewHelper.findView(itemView, R.id.bottom_view2);
            signDistance = (TextView) ViewHelper.findView(itemView, R.id.sign_distance);
        }
    }
}
