/*
 * Fills a RecyclerView with AppBusinessRecordWithAudit items from BaseRecyclerAdapter, inflating
 * one item_msg_approval_common_classify row per item. The base class calls onCreateItemViewHolder
 * and onBindItemViewHolder, which hand off to createItemHolder and fillItem. fillItem sets the
 * audit badge, the new-item dot, the avatar and name block, and the time and company texts; for
 * status 4 it also sets the sign time, the distance and the proof icons. Records of one employee
 * are grouped: firstPositionOf scans earlier items so that only the first row for a name shows the
 * avatar and name. Each bound row stores its position as a tag, and one shared throttled click
 * listener turns taps into itemListener callbacks.
 */
package com.valrodor.uzenith.module.message.approval;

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
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithAudit;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BusinessRecordApprovalAdapter extends BaseRecyclerAdapter {

    /**
     * Maps an employee name to the first position holding that name, recomputed at each binding.
     * A null name is a valid key because HashMap allows one.
     */
    private Map<String, Integer> positionByName = Collections.synchronizedMap(new HashMap<String, Integer>());

    private OnItemClickListener itemListener;

    /**
     * One instance serves every row and reads the position from the view tag written in fillItem.
     * A tag from an earlier bind can point past the end once the data shrinks, so a click is
     * dropped when the tag is out of range, is not an Integer, or no itemListener is set.
     */
    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if(tag instanceof Integer) {
                int position = ((Integer) tag).intValue();
                if(position >= 0 && position < getItemCount() && itemListener != null) {
                    itemListener.onItemClick(v, position);
                }
            }
        }
    };

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        fillItem((BusinessRecordViewHolder)vHolder, position);
    }

    /**
     * Every view type gets the same layout, because viewType is never read.
     */
    protected BusinessRecordViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_approval_common_classify, parent, false);
        return new BusinessRecordViewHolder((v));
    }

    /**
     * A null item binds nothing, so the recycled holder keeps whatever the previous bind left in
     * it.
     */
    protected void fillItem(BusinessRecordViewHolder holder, int position) {
        final AppBusinessRecordWithAudit item = (AppBusinessRecordWithAudit) getItem(position);
        if(null != item) {
            // Status 0 hides the result icon, and 1 and 2 show it with the consent or reject
            // drawable. Any other value leaves the icon as the recycled holder last had it.
            switch (item.auditStatus){
                case 0://待审批
                    holder.approvalResultIcon.setVisibility(View.GONE);
                    break;
                case 1://已审批
                    holder.approvalResultIcon.setVisibility(View.VISIBLE);
                    holder.approvalResultIcon.setBackgroundResource(R.drawable.ic_already_consent);
                    break;
                case 2://已拒绝
                    holder.approvalResultIcon.setVisibility(View.VISIBLE);
                    holder.approvalResultIcon.setBackgroundResource(R.drawable.ic_already_reject);
                    break;
                default:
                    break;
            }
            if (item.isNew) {
                holder.msgPointView.setVisibility(View.VISIBLE);
            }else {
                holder.msgPointView.setVisibility(View.GONE);
            }
            final Context context = holder.itemView.getContext();
            // The first position holding a name claims it. For names A, A, B at 0, 1, 2, the map
            // holds A→0 and B→2, so row 1 hides avatar and name.
            positionByName.put(item.emplName, firstPositionOf(item.emplName, position));
            // firstPositionOf returns the position itself when no earlier item shares the name, so
            // a row heads its group exactly when the stored value equals its own position.
            // TextUtils.equals lets two null names match.
            if (positionByName.get(item.emplName).intValue() == position){
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                // The group head at position 0 hides bottomView and every later head shows it.
                // Rows that continue a group show bottomView2 instead.
                if (position != 0){
                    holder.bottomView.setVisibility(View.VISIBLE);
                }else {
                    holder.bottomView.setVisibility(View.GONE);
                }
                // Both branches set a circular hierarchy whose background
                // ContactUtils.pickAvatarBackground chooses from the name. With no avatar URL the
                // image is cleared and the text view shows ContactUtils.lastTwoChars of the name;
                // with a URL that text is emptied.
                if (!TextUtils.isEmpty(item.avatar)){
                    holder.avatarView.setImageURI(Uri.parse(item.avatar));
                    holder.avatarView.setHierarchy(buildHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(item.emplName))));
                    holder.avatarTextView.setText("");
                }else {
                    holder.avatarView.setImageURI((Uri) null);
                    holder.avatarView.setHierarchy(buildHierarchy(context, context.getResources().getDrawable(ContactUtils.pickAvatarBackground(item.emplName))));
                    holder.avatarTextView.setText(ContactUtils.lastTwoChars(item.emplName));
                }
                holder.nameView.setText(item.emplName);
                holder.bottomView2.setVisibility(View.GONE);
            }else {
                // INVISIBLE keeps the layout space these views occupy, unlike GONE.
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.bottomView.setVisibility(View.GONE);
                holder.bottomView2.setVisibility(View.VISIBLE);
            }
            // Runs for group heads and continuation rows alike, and shows "" for a null or empty
            // name.
            holder.nameView.setText(TextUtils.isEmpty(item.emplName) ? "" : item.emplName);
            // Shows busiDate, a space, then busiTimeRange; an empty busiDate blanks the whole text
            // even when busiTimeRange is set.
            holder.applyTimeView.setText(TextUtils.isEmpty(item.busiDate) ? "" : new StringBuffer()
                    .append(item.busiDate).append(" ").append(item.busiTimeRange));
            holder.applyContentView.setText(TextUtils.isEmpty(item.company) ? "" : item.company);

            // Defaults that the status 4 branch may change: the icon row is shown and the distance
            // is hidden.
            holder.icLayout.setVisibility(View.VISIBLE);
            holder.signDistanceView.setVisibility(View.GONE);
            // Status 4 shows the sign time and chooses each proof icon by whether its data exists.
            // Any other status hides the sign time, puts the fail drawable on the company text and
            // resets both icons and the distance.
            if (item.status == 4){
                //签到
                holder.signTimeView.setVisibility(View.VISIBLE);
                holder.signTimeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.btn_main8));
                holder.signTimeView.setText(TextUtils.isEmpty(item.signTime) ? "" : item.signTime);
                if (item.listDocInfo != null && item.listDocInfo.size() > 0){
                    holder.icon1.setBackgroundResource(R.drawable.ic_picture_true);
                }else {
                    holder.icon1.setBackgroundResource(R.drawable.ic_picture_false);
                }

                LatLng startPoint;
                // The distance view appears whenever hasActGps is set, but it gets a number only
                // when hasBusiGps is also set and both business coordinates are non-empty;
                // otherwise it shows empty text.
                if (item.hasActGps){
                    LatLng endPoint = MapUtils.convertToBaidu(new LatLng(Double.valueOf(item.actLat),Double.valueOf(item.actLng)));
                    holder.signDistanceView.setVisibility(View.VISIBLE);
                    if (item.hasBusiGps && !TextUtils.isEmpty(item.busiLat) && !TextUtils.isEmpty(item.busiLng)){
                        startPoint = MapUtils.convertToBaidu(new LatLng(Double.valueOf(item.busiLat),Double.valueOf(item.busiLng)));
                        // Both points go through MapUtils.convertToBaidu before DistanceUtil
                        // measures them, and the int cast truncates, so 123.9 shows as 123
                        // followed by the unit suffix.
                        int distance = (int) DistanceUtil.getDistance(startPoint, endPoint);
                        holder.signDistanceView.setTextColor(holder.itemView.getResources().getColor(R.color.btn_main8));
                        holder.signDistanceView.setText(new StringBuffer().append(distance).append("米"));
                    }else {
                        holder.signDistanceView.setText("");
                    }
                }else {
                    holder.signDistanceView.setText("");
                }

                if (!TextUtils.isEmpty(item.signedValidReason)){
                    holder.icon2.setBackgroundResource(R.drawable.ic_reason_true);
                }else {
                    holder.icon2.setBackgroundResource(R.drawable.ic_reason_false);
                }

                holder.applyContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sign_in_success, 0);
            }else {
                holder.signTimeView.setVisibility(View.INVISIBLE);
                holder.applyContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sign_in_fail, 0);
                holder.signDistanceView.setText("");
                holder.icon1.setBackgroundResource(R.drawable.ic_picture_false);
                holder.icon2.setBackgroundResource(R.drawable.ic_reason_false);
                holder.signDistanceView.setVisibility(View.GONE);
            }
            holder.applyContentView.setText(item.company);


            // The click listener reads this bind-time position back and checks it again against
            // getItemCount.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * The listener may be null or replaced at any time, because the click handler reads the field
     * only when a click happens.
     */
    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Scans items before position, skipping items of other types, and returns the first index
     * whose emplName matches under TextUtils.equals, or position when none matches. For names A,
     * B, A at 0, 1, 2, a call with A and 2 returns 0. A bind therefore costs up to position
     * getItem calls.
     */
    private int firstPositionOf(String name, int position) {
        for (int i = 0; i < position; i++) {
            Object other = getItem(i);
            if (other instanceof AppBusinessRecordWithAudit
                    && TextUtils.equals(((AppBusinessRecordWithAudit) other).emplName, name)) {
                return i;
            }
        }
        return position;
    }

    /**
     * Builds a fresh hierarchy on each call, with the given drawable as background and circular
     * rounding.
     */
    private GenericDraweeHierarchy buildHierarchy(Context context, Drawable bgDrawable) {
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setBackground(bgDrawable)
                .setRoundingParams(RoundingParams.asCircle())
                .build();
    }

    /**
     * Looks each child view up once when the row is inflated, so fillItem works with cached
     * references. The casts assume that the layout's ids refer to views of these types.
     */
    public static class BusinessRecordViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView avatarTextView;
        TextView nameView;
        TextView applyTimeView;
        TextView applyContentView;
        TextView signTimeView;
        View icon1;
        View icon2;
        View icon3;
        TextView signDistanceView;
        View approvalResultIcon; //审批结果：已经同意，已经拒绝，空，三种状态
        View msgPointView;
        View bottomView;
        View bottomView2;
        View icLayout;
        public BusinessRecordViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.icon_avatar);
            avatarTextView = (TextView) ViewHelper.findView(itemView, R.id.avatar_text);
            nameView = (TextView) ViewHelper.findView(itemView, R.id.user_name);
            applyTimeView = (TextView) ViewHelper.findView(itemView, R.id.apply_time);
            applyContentView = (TextView) ViewHelper.findView(itemView, R.id.apply_content);
            signTimeView = (TextView) ViewHelper.findView(itemView, R.id.sign_time);
            icon1 = ViewHelper.findView(itemView, R.id.icon1);
            icon2 = ViewHelper.findView(itemView, R.id.icon2);
            icon3= ViewHelper.findView(itemView, R.id.icon3);
            signDistanceView = (TextView) ViewHelper.findView(itemView, R.id.sign_distance);
            approvalResultIcon = ViewHelper.findView(itemView, R.id.approval_result_ic);
            msgPointView = ViewHelper.findView(itemView, R.id.msg_point);
            bottomView = ViewHelper.findView(itemView, R.id.bottom_view);
            bottomView2 = ViewHelper.findView(itemView, R.id.bottom_view2);
            icLayout = ViewHelper.findView(itemView, R.id.ic_layout);
        }

    }
}
