/*
 * Binds each payment record in the adapter's item list to one row of a RecyclerView. The base
 * adapter calls the two item hooks, which delegate to the public create and bind methods, so those
 * methods can also be called directly. Binding fills the four text fields, then switches the row's
 * month badge, month colour and status label between a paid and an unpaid look. Each bind sets
 * every part of the row, so a recycled row never keeps the look of the record it showed before.
 */
package com.valrodor.uzenith.module.profile;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.data.model.PaymentRecord;
import com.valrodor.uzenith.utils.ViewHelper;

public class PaymentRecordAdapter extends BaseRecyclerAdapter {

    /**
     * Looks up each child view once when the row is created, so binding only assigns values.
     */
    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView monthBackground;
        TextView month;
        TextView total;
        TextView base;
        TextView type;
        TextView status;

        public PaymentViewHolder(View itemView) {
            super(itemView);

            monthBackground = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.payment_month_bg);
            month = (TextView) ViewHelper.findView(itemView, R.id.payment_month);
            total = (TextView) ViewHelper.findView(itemView, R.id.payment_total);
            base = (TextView) ViewHelper.findView(itemView, R.id.payment_base);
            type = (TextView) ViewHelper.findView(itemView, R.id.payment_type);
            status = (TextView) ViewHelper.findView(itemView, R.id.payment_status);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createPaymentViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPaymentRecord((PaymentViewHolder) viewHolder, position);
    }

    public PaymentViewHolder createPaymentViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row gets the RecyclerView's layout
        // params and the RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_record, parent, false);
        return new PaymentViewHolder(v);
    }

    public void bindPaymentRecord(PaymentViewHolder viewHolder, int position) {
        // The base adapter holds untyped items; every item must be a PaymentRecord or this cast
        // throws.
        PaymentRecord record = (PaymentRecord) getItems().get(position);

        // set month
        viewHolder.month.setText(TextUtils.isEmpty(record.month) ? "" : record.month);

        // set total
        viewHolder.total.setText(TextUtils.isEmpty(record.total) ? "" : record.total);

        // set base
        viewHolder.base.setText(TextUtils.isEmpty(record.base) ? "" : record.base);

        // set type
        viewHolder.type.setText(TextUtils.isEmpty(record.type) ? "" : record.type);

        // set status
        if (record.paid) {
            // Both branches set the same four properties because rows are recycled; if one branch
            // skipped a property, a paid row reused for an unpaid record would keep the paid badge
            // or colour.
            viewHolder.monthBackground.getHierarchy().setPlaceholderImage(R.drawable.bg_circle2);
            viewHolder.month.setTextColor(UZenithApplication.sGlobalContext.getResources().getColor(R.color.main_main1));
            // The selected state is the only thing that tells the status view apart besides its
            // text, so it must be set in both branches.
            viewHolder.status.setSelected(true);
            viewHolder.status.setText(R.string.label_payment_paid);
        } else {
            viewHolder.monthBackground.getHierarchy().setPlaceholderImage(R.drawable.bg_circle3);
            viewHolder.month.setTextColor(UZenithApplication.sGlobalContext.getResources().getColor(R.color.white));
            viewHolder.status.setSelected(false);
            viewHolder.status.setText(R.string.label_payment_not_paid);
        }
    }
}
