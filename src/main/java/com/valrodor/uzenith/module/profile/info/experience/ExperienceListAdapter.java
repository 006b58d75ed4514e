/*
 * Shows a list of education, work or training entries in one shared row layout, and picks each
 * row's name and date range by checking the item's runtime type. BaseRecyclerAdapter calls
 * onCreateItemViewHolder and onBindItemViewHolder, which pass the work to the overridable
 * createItemHolder and bindExperience. Every bind reads the shared editMode flag to swap the
 * delete and enter icons, and the final position is drawn as an add row. All row clicks go through
 * one listener, which reads the row position from the view tag and forwards it to the registered
 * OnItemClickListener.
 */
package com.valrodor.uzenith.module.profile.info.experience;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.EducationExperience;
import com.valrodor.uzenith.data.model.TrainingExperience;
import com.valrodor.uzenith.data.model.WorkExperience;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.Date;

public class ExperienceListAdapter<T> extends BaseRecyclerAdapter {
    /**
     * Receives row clicks; it may stay null, and then itemClickListener ignores every click.
     */
    private OnItemClickListener listener;
    /**
     * Read on every bind; rows show the delete icon when true and the enter icon when false.
     */
    private boolean editMode = false;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only returns what createItemHolder builds,
        // so a subclass overriding createItemHolder must still return an ExperienceViewHolder.
        bindExperience((ExperienceViewHolder) holder, position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        // Rebinds every visible row so the new mode shows at once; without it only rows bound
        // later would switch icons.
        notifyDataSetChanged();
    }

    protected ExperienceViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the row is not attached here because RecyclerView
        // attaches it itself.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_info_common, parent, false);
        return new ExperienceViewHolder(itemView);
    }

    protected void bindExperience(ExperienceViewHolder holder, int position) {
        // Both stay null when the item is none of the three types or its fields are empty, and the
        // row then shows blank text.
        String experienceName = null;
        String experienceDate = null;

        if (getItem(position) instanceof EducationExperience) {
            EducationExperience experience = ((EducationExperience) getItem(position));
            if (!TextUtils.isEmpty(experience.educCollege)) {
                experienceName = experience.educCollege;
            }
            // A range is shown only when both ends are set, so with the patterns as written
            // 2015-09-01 and 2019-06-30 become 2015/09 - 2019/06; with one end missing the date
            // text stays empty.
            if (!TextUtils.isEmpty(experience.educStartTime) && !TextUtils.isEmpty(experience.educEndTime)) {
                long dateStart = DateTimeUtils.parseDateWithZone(experience.educStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
                long dateEnd = DateTimeUtils.parseDateWithZone(experience.educEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
                String start = DateTimeUtils.formatTime(dateStart, "yyyy/MM");
                String end = DateTimeUtils.formatTime(dateEnd, "yyyy/MM");
                StringBuffer dateBuffer = new StringBuffer();
                dateBuffer.append(start).append(" - ").append(end);
                experienceDate = dateBuffer.toString();
            }
        } else if (getItem(position) instanceof WorkExperience) {
            WorkExperience experience = ((WorkExperience) getItem(position));
            if (!TextUtils.isEmpty(experience.company)) {
                experienceName = experience.company;
            }
            // Same formatting as the education branch, applied to the title start and end fields.
            if (!TextUtils.isEmpty(experience.titleStartTime) && !TextUtils.isEmpty(experience.titleEndTime)) {
                long dateStart = DateTimeUtils.parseDateWithZone(experience.titleStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
                long dateEnd = DateTimeUtils.parseDateWithZone(experience.titleEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
                String start = DateTimeUtils.formatTime(dateStart, "yyyy/MM");
                String end = DateTimeUtils.formatTime(dateEnd, "yyyy/MM");
                StringBuffer dateBuffer = new StringBuffer();
                dateBuffer.append(start).append(" - ").append(end);
                experienceDate = dateBuffer.toString();
            }
        } else if (getItem(position) instanceof TrainingExperience) {
            TrainingExperience experience = ((TrainingExperience) getItem(position));
            if (!TextUtils.isEmpty(experience.traiOrganization)) {
                experienceName = experience.traiOrganization;
            }
            // The training end date is read from trialEndTime, as the model names it.
            if (!TextUtils.isEmpty(experience.traiStartTime) && !TextUtils.isEmpty(experience.trialEndTime)) {
                long dateStart = DateTimeUtils.parseDateWithZone(experience.traiStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
                long dateEnd = DateTimeUtils.parseDateWithZone(experience.trialEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
                String start = DateTimeUtils.formatTime(dateStart, "yyyy/MM");
                String end = DateTimeUtils.formatTime(dateEnd, "yyyy/MM");
                StringBuffer dateBuffer = new StringBuffer();
                dateBuffer.append(start).append(" - ").append(end);
                experienceDate = dateBuffer.toString();
            }
        }

        // Both states are set in each branch because holders are recycled; setting only one would
        // leave a reused row showing the previous mode.
        if (editMode) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.enterView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.enterView.setVisibility(View.VISIBLE);
        }

        // The final position is always drawn as the add row, with the info layout and divider
        // hidden, so the name and date computed above are not written for it.
        if (position == getItemCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.nameView.setText(TextUtils.isEmpty(experienceName) ? "" : experienceName);
            holder.dateView.setText(TextUtils.isEmpty(experienceDate) ? "" : experienceDate);
        }
        // The tag carries the position for itemClickListener, and rewriting it on each bind keeps
        // it current when a holder is reused for another row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Looks up the row's sub-views once per inflated layout, so binding does not repeat the
     * lookups.
     */
    static class ExperienceViewHolder extends RecyclerView.ViewHolder {
        View infoLayout;
        TextView nameView;
        TextView dateView;
        View deleteView;
        View enterView;
        View dividerView;
        View addLayout;
        View addTextView;

        public ExperienceViewHolder(View itemView) {
            super(itemView);
            infoLayout = ViewHelper.findView(itemView, R.id.experience_info_layout);
            nameView = (TextView) ViewHelper.findView(itemView, R.id.experience_info_name);
            dateView = (TextView) ViewHelper.findView(itemView, R.id.experience_info_date);
            deleteView = ViewHelper.findView(itemView, R.id.experience_info_delete);
            enterView = ViewHelper.findView(itemView, R.id.experience_info_enter_view);
            dividerView = ViewHelper.findView(itemView, R.id.divider1_1px);
            addLayout = ViewHelper.findView(itemView, R.id.add_experience_layout);
            addTextView = ViewHelper.findView(itemView, R.id.add_experience_text);
        }
    }


    /**
     * One instance serves every row; it forwards a click only when the tag is an Integer inside
     * the current item list and a listener is set, so a tag past the end of the list is dropped.
     */
    private final OnThrottledClickListener itemClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                if (position >= 0 && position < getItems().size() && listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        }
    };
}
