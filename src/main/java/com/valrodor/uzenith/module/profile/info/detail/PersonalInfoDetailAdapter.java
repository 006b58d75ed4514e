/*
 * Renders each PersonalInfoDetailRecord as one row and, for two-option records, edits the record
 * directly from the row. onCreateItemViewHolder inflates a row and caches its views in
 * DetailViewHolder. onBindItemViewHolder hands the row to bindItemView, which picks a layout from
 * record.type: either a text row showing the content or a fixed label, or a pair of selectable
 * options. Clicks on a text row go through one shared throttled listener, which reads the position
 * stored as the view tag and forwards it to the listener set by setItemClickListener. Option rows
 * write the chosen name and id straight into the record, so the owner sees the choice without any
 * callback.
 */
package com.valrodor.uzenith.module.profile.info.detail;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.AppEmplInfoResultDetail;
import com.valrodor.uzenith.data.model.EmergencyContact;
import com.valrodor.uzenith.data.model.PersonalInfoDetailRecord;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * Personal detail adapter
 */
public class PersonalInfoDetailAdapter extends BaseRecyclerAdapter {

    /**
     * Receives row clicks from tagClickListener; while it is null, clicks are dropped.
     */
    private OnItemClickListener itemClickListener;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder baseHolder = (DetailViewHolder) holder;
        bindItemView(baseHolder, position);
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * One listener is shared by all rows, and the Integer tag set in bindItemView identifies the
     * row, so a recycled row only needs a new tag. Tags that are not Integers, and positions
     * outside 0 to size minus one, are ignored; an example is a tag left over from a row that has
     * since been removed.
     */
    private final OnThrottledClickListener tagClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                if (position >= 0 && position < getItems().size() && null != itemClickListener) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        }
    };

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    protected DetailViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_info_detail, parent, false);
        return new DetailViewHolder(view);
    }

    /**
     * Holders are reused for other positions, so each visibility, selection and listener this
     * method touches is set again on every bind.
     */
    protected void bindItemView(final DetailViewHolder holder, int position) {
        final PersonalInfoDetailRecord record = (PersonalInfoDetailRecord) getItem(position);
        // Only the first row shows its top divider, giving one line above the list and none
        // between rows.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }

        holder.titleText.setText(record.name);
        // The position is stored as the tag for tagClickListener; rebinding the holder overwrites
        // it.
        holder.detailLayout.setTag(position);
        holder.detailLayout.setOnClickListener(tagClickListener);
        switch (record.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                // Text rows hide both options and show the detail view and the content text.
                holder.checkBox1.setVisibility(View.GONE);
                holder.checkBox2.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                // The bottom divider is shown only for this set of types.
                if (record.type == 9 || record.type == 17 || record.type == 19 || record.type == 23 || record.type == 14 ||
                        record.type == 12) {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomDivider.setVisibility(View.GONE);
                }

                // Types 14 and 12 show one of two fixed labels chosen by isPerfect, not the record
                // content.
                if (record.type == 14 || record.type == 12) {
                    if (!record.isPerfect) {
                        holder.contentText.setText("未上传");
                    } else {
                        holder.contentText.setText("已上传");
                    }
                } else if (record.type == 13) {
                    // The contact row shows the name and phone joined by one space, e.g. name "A"
                    // and phone "123" give "A 123"; a null name or phone is appended as the text
                    // null. Its divider is then hidden, whatever the check above chose.
                    if (null != record.contact) {
                        EmergencyContact emergencyContact = record.contact;
                        holder.contentText.setText(new StringBuffer().append(emergencyContact.name)
                                .append(" ").append(emergencyContact.phone).toString());
                    } else {
                        holder.contentText.setText("");
                    }
                    holder.bottomDivider.setVisibility(View.GONE);
                } else {
                    // Empty content falls back to a fixed label for optional records, and to a
                    // single space for required ones.
                    if (!TextUtils.isEmpty(record.content)) {
                        holder.contentText.setText(record.content);
                    } else {
                        if (!record.isMust) {
                            holder.contentText.setText("选填");
                        } else {
                            holder.contentText.setText(" ");
                        }
                    }
                }
                // This restores clickability that an option row may have turned off on the same
                // holder.
                holder.detailLayout.setClickable(true);
                break;
            case 4:
            case 5:
                // Option rows make the whole row unclickable, so taps reach only the two options.
                holder.checkBox1.setVisibility(View.VISIBLE);
                holder.checkBox2.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                holder.detailLayout.setClickable(false);
                if (record.type == 5) {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomDivider.setVisibility(View.GONE);
                }
                // With fewer than two options, both choice labels, selections and listeners are
                // cleared.
                if (record.data.size() >= 2) {
                    // Binding writes into the record: it marks the record complete and, when
                    // content is empty, defaults content and id to the first option. A record is
                    // therefore only changed here once its row has been bound.
                    record.isPerfect = true;
                    final AppEmplInfoResultDetail detail1 = record.data.get(0);
                    final AppEmplInfoResultDetail detail2 = record.data.get(1);
                    holder.checkBox1.setText(detail1.name);
                    holder.checkBox2.setText(detail2.name);
                    if (TextUtils.isEmpty(record.content)) {
                        record.content = detail1.name;
                        record.id = detail1.id;
                    }
                    // The selection is decided by comparing content with the first option's name;
                    // any other content, including one matching neither option, selects the second
                    // option.
                    if (StringUtils.equalsNullSafe(record.content, detail1.name)) {
                        holder.checkBox2.setSelected(false);
                        holder.checkBox1.setSelected(true);
                    } else {
                        holder.checkBox1.setSelected(false);
                        holder.checkBox2.setSelected(true);
                    }
                    // Each listener captures this record and this holder, and the next bind
                    // replaces it. The selected states are toggled directly, with no adapter
                    // refresh.
                    holder.checkBox1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            record.content = detail1.name;
                            record.id = detail1.id;
                            holder.checkBox2.setSelected(false);
                            v.setSelected(true);
                        }
                    });
                    holder.checkBox2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            record.content = detail2.name;
                            record.id = detail2.id;
                            holder.checkBox1.setSelected(false);
                            v.setSelected(true);
                        }
                    });
                } else {
                    holder.checkBox1.setText("");
                    holder.checkBox2.setText("");
                    holder.checkBox1.setSelected(false);
                    holder.checkBox2.setSelected(false);
                    holder.checkBox1.setOnClickListener(null);
                    holder.checkBox2.setOnClickListener(null);
                }
                break;
            default:
                break;
        }
        // The last row's bottom divider gets a 30dp top margin and every other row gets 16dp,
        // converted to pixels by DensityUtils; the last row is found through getItemCount.
        LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
        if (position == getItemCount() - 1) {
            dividerLayoutParams.topMargin = DensityUtils.dpToPx(30.0F);
        } else {
            dividerLayoutParams.topMargin = DensityUtils.dpToPx(16.0F);
        }
        holder.bottomDivider.setLayoutParams(dividerLayoutParams);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView contentText;
        TextView checkBox1;
        TextView checkBox2;
        View detailLayout;
        View detailView;
        View bottomDivider;
        View topDivider;

        public DetailViewHolder(View itemView) {
            super(itemView);
            detailLayout = ViewHelper.findView(itemView, R.id.personal_detail_layout);
            titleText = ViewHelper.findView(itemView, R.id.personal_detail_title);
            contentText = ViewHelper.findView(itemView, R.id.personal_detail_content);
            checkBox1 = ViewHelper.findView(itemView, R.id.personal_detail_checkbox1);
            checkBox2 = ViewHelper.findView(itemView, R.id.personal_detail_checkbox2);
            detailView = ViewHelper.findView(itemView, R.id.personal_detail_view);
            topDivider = ViewHelper.findView(itemView, R.id.personal_detail_top_divider);
            bottomDivider = ViewHelper.findView(itemView, R.id.personal_detail_bottom_divider);
        }
    }
}
