/*
 * Fills a RecyclerView with AppMakeupTimeRecordWithAudit items from BaseRecyclerAdapter, sharing
 * the approval row layout. Binding goes from onBindItemViewHolder to fillItem, which sets the
 * audit badge and new-item dot and groups rows by employee name through firstPositionOf, so only
 * the first row of a name shows the avatar and name. Each row then gets its sign time and type
 * name as texts. The bound position is stored as the row tag, and the shared throttled listener
 * passes in-range clicks to itemListener.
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

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithAudit;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupTimeApprovalAdapter extends BaseRecyclerAdapter {

    /**
     * Maps an employee name to the first position holding that name, recomputed at each binding.
     * A null name is a valid key.
     */
    private Map<String, Integer> positionByName = Collections.synchronizedMap(new HashMap<String, Integer>());

    private OnItemClickListener itemListener;

    /**
     * One listener for all rows. The tag gives the position recorded at the last bind; an
     * out-of-range value, a non-Integer tag or a null itemListener ends the click silently.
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
        fillItem((MakeupTimeViewHolder) vHolder, position);
    }

    /**
     * The same layout is inflated regardless of viewType.
     */
    protected MakeupTimeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_approval_common_classify, parent, false);
        return new MakeupTimeViewHolder((v));
    }

    /**
     * Binding is skipped for a null item, leaving the holder's earlier content in place.
     */
    protected void fillItem(MakeupTimeViewHolder holder, int position) {
        final AppMakeupTimeRecordWithAudit item = (AppMakeupTimeRecordWithAudit) getItem(position);
        if(null != item) {
            // Only 0, 1 and 2 change the badge: hidden, consent drawable or reject drawable. Any
            // other status keeps what the holder already showed.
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
            // The first position holding a name claims it. With A, A, B at 0, 1, 2, row 1
            // hides avatar and name.
            positionByName.put(item.emplName, firstPositionOf(item.emplName, position));
            // With names A, B, A at 0, 1, 2, row 2 stores 0 and becomes a continuation row, while
            // rows 0 and 1 store their own positions and show the avatar and name.
            if (positionByName.get(item.emplName).intValue() == position){
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                // bottomView is hidden only for the head at position 0; continuation rows switch
                // to bottomView2.
                if (position != 0){
                    holder.bottomView.setVisibility(View.VISIBLE);
                }else {
                    holder.bottomView.setVisibility(View.GONE);
                }
                // The circular hierarchy and its name-based background are applied either way.
                // Without an avatar URL, the image is cleared and the text overlay shows
                // ContactUtils.lastTwoChars of the name; with one, the overlay is emptied.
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
                // INVISIBLE rather than GONE, so these views still take up their space.
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.bottomView.setVisibility(View.GONE);
                holder.bottomView2.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(TextUtils.isEmpty(item.emplName) ? "" : item.emplName);
            // The time column shows signTime, or "" when it is null or empty.
            holder.applyTimeView.setText(TextUtils.isEmpty(item.signTime) ? "" : item.signTime);
            holder.applyContentView.setText(TextUtils.isEmpty(item.typeName) ? "" : item.typeName);
            // The position is stored for the click listener, which checks it against getItemCount
            // before use.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * The click handler reads the field when a click happens, so it may be set or cleared at any
     * point.
     */
    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Compares emplName with TextUtils.equals on earlier items of this type only, returning the
     * first match or position when none matches. The scan length grows with position, so binding
     * late rows costs more.
     */
    private int firstPositionOf(String name, int position) {
        for (int i = 0; i < position; i++) {
            Object other = getItem(i);
            if (other instanceof AppMakeupTimeRecordWithAudit
                    && TextUtils.equals(((AppMakeupTimeRecordWithAudit) other).emplName, name)) {
                return i;
            }
        }
        return position;
    }

    /**
     * A new hierarchy with the given background and a circular rounding mask is built on each
     * call.
     */
    private GenericDraweeHierarchy buildHierarchy(Context context, Drawable bgDrawable) {
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setBackground(bgDrawable)
                .setRoundingParams(RoundingParams.asCircle())
                .build();
    }

    /**
     * Finds the row's child views once at creation time so each bind reuses the references. The
     * casts expect the layout ids to match these view types.
     */
    public static class MakeupTimeViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView avatarTextView;
        TextView nameView;
        TextView applyTimeView;
        TextView applyContentView;
        TextView signTimeView;
        View icon1;
        View icon2;
        View icon3;
        View approvalResultIcon; //审批结果：已经同意，已经拒绝，空，三种状态
        View msgPointView;
        View bottomView;
        View bottomView2;
        public MakeupTimeViewHolder(View itemView) {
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
            approvalResultIcon = ViewHelper.findView(itemView, R.id.approval_result_ic);
            msgPointView = ViewHelper.findView(itemView, R.id.msg_point);
            bottomView = ViewHelper.findView(itemView, R.id.bottom_view);
            bottomView2 = ViewHelper.findView(itemView, R.id.bottom_view2);
        }

    }
}
