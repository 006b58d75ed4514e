/*
 * Renders BusinessSign records from the base adapter's item list, filling four text fields and
 * choosing from each record's status whether a sign button, a status badge or neither is shown.
 * The base class calls onCreateItemViewHolder and onBindItemViewHolder, which hand off to the
 * public create and bind methods. Each status case that shows the button or the badge also anchors
 * the apply info view to the left of that visible view. A single throttled listener reads the
 * position tag set during binding: taps on the sign button go to OnSignListener with the record
 * itself, and other taps go to the item click listener with the view and position.
 */
package com.valrodor.uzenith.module.work;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.utils.ViewHelper;

public class BusinessRecordAdapter extends BaseRecyclerAdapter<BusinessSign, RecyclerView.ViewHolder> {

    /**
     * Callback for the sign button; it receives the record, looked up at click time, rather than a
     * position.
     */
    public interface OnSignListener {

        void onSignClick(BusinessSign sign);
    }

    private OnSignListener signListener;
    private OnItemClickListener itemClickListener;

    public void setSignListener(OnSignListener listener) {
        this.signListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only builds BusinessRecordViewHolder.
        bindRecordViewHolder((BusinessRecordViewHolder) holder, position);
    }

    public BusinessRecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_record, parent, false);
        return new BusinessRecordViewHolder(rootView);
    }

    public void bindRecordViewHolder(BusinessRecordViewHolder holder, int position) {
        BusinessSign sign = (BusinessSign) getItems().get(position);

        // TextUtils.isEmpty covers both null and "", so a missing field shows as blank text.
        holder.companyView.setText(TextUtils.isEmpty(sign.company) ? "" : sign.company);
        holder.dateView.setText(TextUtils.isEmpty(sign.busiDate) ? "" : sign.busiDate);
        holder.addressView.setText(TextUtils.isEmpty(sign.address) ? "" : sign.address);
        holder.applyTimeView.setText(TextUtils.isEmpty(sign.busiTimeRange) ? "" : sign.busiTimeRange);

        // Status 1, 4, 5 and 7 hide the button and show a badge with a per-status drawable; 2 and
        // 3 show the button styled by BusinessSignUtils; 6 and any other value hide both. Every
        // case sets both visibilities because holders are reused across records.
        switch (sign.status) {
            case 1:
                holder.signButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setBackgroundResource(R.drawable.ic_business_plan);
                try {
                    // The rule is added to the existing layout params. If those params are not
                    // RelativeLayout params, the cast throws, the trace is printed and binding
                    // carries on without the rule.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.applyInfoView.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.business_status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                holder.signButton.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                // The button style is passed the status, so statuses 2 and 3 share this layout
                // code but can look different.
                BusinessSignUtils.applySignButtonStyle(holder.signButton, sign.status);
                try {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.applyInfoView.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.business_sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                holder.signButton.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                BusinessSignUtils.applySignButtonStyle(holder.signButton, sign.status);
                try {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.applyInfoView.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.business_sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4://已签到
                holder.signButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setBackgroundResource(R.drawable.ic_business_signed);
                try {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.applyInfoView.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.business_status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5://未签到
                holder.signButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setBackgroundResource(R.drawable.ic_business_not_sign);
                try {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.applyInfoView.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.business_status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Statuses 6 and default leave applyInfoView's LEFT_OF rule as an earlier bind of this
            // holder set it.
            case 6:
                holder.signButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                break;
            case 7:
                holder.signButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setBackgroundResource(R.drawable.ic_business_reject);
                try {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.applyInfoView.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.business_status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                holder.signButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                break;
        }
        // The button is tagged and wired even when hidden; a GONE view gets no taps.
        holder.signButton.setTag(position);
        holder.signButton.setOnClickListener(clickListener);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * Taps are routed by view id: the sign button's id goes to signListener, and any other id,
     * including the row itself, goes to itemClickListener. The range check drops taps whose tagged
     * position no longer exists, e.g. tag 4 when the list holds 4 items.
     */
    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                if (position >= 0 && position < getItems().size()) {
                    switch (v.getId()) {
                        case R.id.business_sign:
                            // The record is read from the current list at click time using the
                            // tagged position.
                            BusinessSign sign = (BusinessSign) getItems().get(position);
                            if (signListener != null) {
                                signListener.onSignClick(sign);
                            }
                            break;
                        default:
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, position);
                            }
                            break;
                    }
                }
            }
        }
    };

    public static class BusinessRecordViewHolder extends RecyclerView.ViewHolder {

        TextView companyView;
        TextView dateView;
        TextView addressView;
        TextView applyTimeView;
        Button signButton;
        View statusView;
        View applyInfoView;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public BusinessRecordViewHolder(View itemView) {
            super(itemView);
            companyView = (TextView) ViewHelper.findView(itemView, R.id.business_company);
            dateView = (TextView) ViewHelper.findView(itemView, R.id.business_date);
            addressView = (TextView) ViewHelper.findView(itemView, R.id.business_address);
            applyTimeView = (TextView) ViewHelper.findView(itemView, R.id.business_apply_time);
            signButton = (Button) ViewHelper.findView(itemView, R.id.business_sign);
            statusView = ViewHelper.findView(itemView, R.id.business_status);
            applyInfoView = ViewHelper.findView(itemView, R.id.business_apply_info);
        }


    }
}
