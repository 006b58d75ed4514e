package com.valrodor.uzenith.module.message;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * Rows of the message index. Each row's click is routed back by the adapter position stored as the
 * row view's tag.
 */
public class MsgClassifyAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener itemListener;

    /**
     * One throttled listener is shared by all rows. It ignores non-Integer tags, positions no
     * longer in range after the data changed, and the case where no item listener is set.
     */
    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            final Object tagObj = v.getTag();
            if (tagObj instanceof Integer) {
                final int pos = (Integer) tagObj;
                if (pos >= 0 && pos < getItemCount() && itemListener != null) {
                    itemListener.onItemClick(v, pos);
                }
            }
        }
    };

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillItem((ItemViewHolder) holder, position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView bambooLabel;
        TextView detailText;
        TextView timeText;
        SimpleDraweeView icon;
        View pointView, divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            divider = ViewHelper.findView(itemView, R.id.personal_detail_top_divider);
            typeText = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_type);
            bambooLabel = (TextView) ViewHelper.findView(itemView, R.id.bamboo_lable);
            icon = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.ic_msg_type);
            pointView = ViewHelper.findView(itemView, R.id.msg_point);
            detailText = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_detail);
            timeText = (TextView) ViewHelper.findView(itemView, R.id.conten_msg_time);
        }
    }

    protected ItemViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_msg_common_classify, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    protected void fillItem(ItemViewHolder holder, int position) {
        // A null item leaves the recycled holder showing whatever it was last bound to.
        if (getItem(position) != null) {
            MsgIndexRecord item = (MsgIndexRecord) getItem(position);
            // Clears any image URI left from an earlier binding. The category icon itself is set
            // as the background.
            holder.icon.setImageURI((Uri) null);
            // Reset on every bind because holders are recycled. Only category "7" shows the label
            // again.
            holder.bambooLabel.setVisibility(View.GONE);
            // The divider's parent in the item layout must be a LinearLayout, or this cast throws
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
            // Categories "2", "5", "6" and "7" get a 16dp gap below the divider, and "1", "3" and
            // "4" get none. An unknown code keeps the margin from the holder's previous binding.
            switch (item.category) {
                case "1"://公司公告
                    params.bottomMargin = DensityUtils.dpToPx(0.0f);
                    holder.icon.setBackgroundResource(R.drawable.ic_comp_announcements);
                    break;
                case "2"://心愿提醒
                    params.bottomMargin = DensityUtils.dpToPx(16.0f);
                    holder.icon.setBackgroundResource(R.drawable.ic_wish_remind);
                    break;
                case "3"://审件助手
                    params.bottomMargin = DensityUtils.dpToPx(0.0f);
                    holder.icon.setBackgroundResource(R.drawable.ic_approval);
                    break;
                case "4"://考勤助手
                    params.bottomMargin = DensityUtils.dpToPx(0.0f);
                    holder.icon.setBackgroundResource(R.drawable.ic_attendance);
                    break;
                case "5"://部门动态
                    params.bottomMargin = DensityUtils.dpToPx(16.0f);
                    holder.icon.setBackgroundResource(R.drawable.ic_department_trends);
                    break;
                case "6"://云文件
                    params.bottomMargin = DensityUtils.dpToPx(16.0f);
                    holder.icon.setBackgroundResource(R.drawable.ic_docment);
                    break;
                case "7"://竹力
                    params.bottomMargin = DensityUtils.dpToPx(16.0f);
                    holder.icon.setBackgroundResource(R.drawable.ic_bamboo_trends);
                    holder.bambooLabel.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            holder.divider.setLayoutParams(params);
            // Any nonzero count shows the dot, including a negative one.
            if (item.count != 0) {
                holder.pointView.setVisibility(View.VISIBLE);
            } else {
                holder.pointView.setVisibility(View.GONE);
            }
            holder.typeText.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
            holder.detailText.setText(TextUtils.isEmpty(item.subTitle) ? "" : item.subTitle);
            holder.timeText.setText(TextUtils.isEmpty(item.showDate) ? "" : item.showDate);
            // Read back by clickListener. A stale position is filtered there by the range check.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
        }

    }

}
