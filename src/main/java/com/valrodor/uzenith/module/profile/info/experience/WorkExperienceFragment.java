/*
 * Edits one work entry: the company, job title and description are typed on WriteInfoFragment
 * pages, and the start and end dates are picked in date dialogs. getContentView needs a "position"
 * argument, takes an optional "experience", fills in the views and sets up every handler. Typed
 * text returns through onActivityResult, where the request code picks the target view, while
 * picker callbacks update startCalendar or endCalendar together with their text. Submit checks the
 * required fields and the date order, then hands the updated entry and its position back to the
 * host activity; back and the left title button go through confirmDiscardChanges.
 */
package com.valrodor.uzenith.module.profile.info.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.WorkExperience;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.profile.info.detail.WriteInfoFragment;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PickerDialogs;
import com.valrodor.uzenith.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 工作经验信息
 */
public class WorkExperienceFragment extends TitleBarFragment {

    /**
     * Comes from the arguments and is filled in on submit; it is replaced by a new WorkExperience
     * only if it is null at that point.
     */
    private WorkExperience experience;
    private TextView companyView;
    private TextView positionView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView detailView;
    /**
     * Mirrors startTimeView as a Calendar so that submit can compare it with endCalendar.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Button submitButton;
    /**
     * Returned unchanged under "position" in the result intent.
     */
    private int itemPosition;//添加修改位置
    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // A missing position ends the page before any view is built.
        if (!getArguments().containsKey("position")) {
            finish();
            return null;
        } else {
            itemPosition = getArguments().getInt("position");
        }
        experience = getArguments().getParcelable("experience");
        setTitle(R.string.label_work_experience);
        setLeftViewListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Leaves at once only if confirmDiscardChanges found every field empty.
                if(!confirmDiscardChanges()){
                    finish();
                }
            }
        });

        View view = inflater.inflate(R.layout.layout_personal_work_experience, null);

        companyView = (TextView) $(view, R.id.experience_company);
        positionView = (TextView) $(view, R.id.experience_position);
        startTimeView = (TextView) $(view, R.id.experience_start_time);
        endTimeView = (TextView) $(view, R.id.experience_end_time);
        detailView = (TextView) $(view, R.id.experience_work_detail);
        submitButton = (Button) $(view, R.id.submit);

        companyView.setText(TextUtils.isEmpty(experience.company) ? "" : experience.company);
        positionView.setText(TextUtils.isEmpty(experience.workTitle) ? "" : experience.workTitle);
        detailView.setText(TextUtils.isEmpty(experience.workMemo) ? "" : experience.workMemo);

        // Stored dates use yyyy-MM-dd; the parsed value seeds the calendar and the raw string
        // fills the view.
        if (!TextUtils.isEmpty(experience.titleStartTime)) {
            long date = DateTimeUtils.parseDateWithZone(experience.titleStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
            startCalendar = DateTimeUtils.toCalendar(date);
            startTimeView.setText(experience.titleStartTime);
        }
        if (!TextUtils.isEmpty(experience.titleEndTime)) {
            long date = DateTimeUtils.parseDateWithZone(experience.titleEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
            endCalendar = DateTimeUtils.toCalendar(date);
            endTimeView.setText(experience.titleEndTime);

        }

        bindClick($(view, R.id.experience_company_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                // getString needs an attached fragment, so a detached fragment sends an empty
                // title.
                bundle.putString("title", isAdded() ? getString(R.string.label_company_name):"");
                // Company and title send is_must true and the description sends false, which
                // matches submit, where the description is the only field not checked.
                bundle.putBoolean("is_must", true);
                if (!TextUtils.isEmpty(companyView.getText().toString().trim())) {
                    bundle.putString("input_content", companyView.getText().toString().trim());
                }
                // Code 34 brings the answer back into companyView.
                PageNavigator.startSinglePageForResult(WorkExperienceFragment.this, WriteInfoFragment.class, bundle, 34);
            }
        });

        bindClick($(view, R.id.experience_position_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", isAdded() ? getString(R.string.label_title):"");
                bundle.putBoolean("is_must", true);
                if (!TextUtils.isEmpty(positionView.getText().toString().trim())) {
                    bundle.putString("input_content", positionView.getText().toString().trim());
                }
                // Code 51 brings the answer back into positionView.
                PageNavigator.startSinglePageForResult(WorkExperienceFragment.this, WriteInfoFragment.class, bundle, 51);
            }
        });

        bindClick($(view, R.id.experience_start_time_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // startCalendar stays null here until a start date has been stored or picked.
                PickerDialogs.showDatePicker(getActivity(), startCalendar, new PickerDialogs.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar, int year, int month, int day) {
                        startCalendar = calendar;
                        startTimeView.setText(DateTimeUtils.formatCalendar(startCalendar, "yyyy-MM-dd"));
                    }
                });
            }
        });

        bindClick($(view, R.id.experience_end_time_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PickerDialogs.showDatePicker(getActivity(), endCalendar, new PickerDialogs.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar, int year, int month, int day) {
                        // Stored so that the submit check has an end instant to compare.
                        endCalendar = calendar;
                        endTimeView.setText(DateTimeUtils.formatCalendar(endCalendar, "yyyy-MM-dd"));
                    }
                });
            }
        });

        bindClick($(view, R.id.experience_work_detail_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", isAdded() ? getString(R.string.label_work_detail):"");
                bundle.putBoolean("is_must", false);
                if (!TextUtils.isEmpty(detailView.getText().toString().trim())) {
                    bundle.putString("input_content", detailView.getText().toString().trim());
                }
                // Code 68 brings the description back into detailView.
                PageNavigator.startSinglePageForResult(WorkExperienceFragment.this, WriteInfoFragment.class, bundle, 68);
            }
        });

        bindClick(submitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                String company = companyView.getText().toString().trim();
                String position = positionView.getText().toString().trim();
                // The description is read but never checked, so an empty one is accepted and
                // saved.
                String detail = detailView.getText().toString().trim();
                String startTime = startTimeView.getText().toString().trim();
                String endTime = endTimeView.getText().toString().trim();

                // Stops at the first failing check, so one tap shows at most one toast.
                if (TextUtils.isEmpty(company)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_company_name);
                } else if (TextUtils.isEmpty(position)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_position);
                } else if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_start_time);
                } else if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_end_time);
                } else if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                    ToastUtils.show(getActivity(), R.string.msg_personal_time_check_fail);
                } else {
                    if (experience == null) {
                        experience = new WorkExperience();
                    }
                    experience.company = company;
                    experience.workTitle = position;
                    experience.workMemo = detail;
                    experience.titleStartTime = startTime;
                    experience.titleEndTime = endTime;
                    // The host activity receives the entry under experience and the unchanged
                    // position under position.
                    Intent data = new Intent();
                    data.putExtra("experience", experience);
                    data.putExtra("position",itemPosition);

                    getActivity().setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return confirmDiscardChanges();
    }

    /**
     * Shows the discard dialog and returns true when any field holds text, leaving the exit to its
     * confirm button; returns false when all five fields are empty.
     */
    private boolean confirmDiscardChanges(){
        if (!TextUtils.isEmpty(companyView.getText().toString().trim())
                || !TextUtils.isEmpty(positionView.getText().toString().trim())
                || !TextUtils.isEmpty(detailView.getText().toString().trim())
                || !TextUtils.isEmpty(startTimeView.getText().toString().trim())
                || !TextUtils.isEmpty(endTimeView.getText().toString().trim())) {
            DialogUtils.showTitledConfirmDialog(getActivity(), getString(R.string.tip_not_save_content),
                    getString(R.string.label_abort), getString(R.string.cancel), new DialogUtils.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {}
            });
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without data change nothing.
        if (data == null|| resultCode != Activity.RESULT_OK) {
            return;
        }
        // The result is not checked for emptiness, so an empty or missing answer clears the target
        // view.
        String result = data.getStringExtra("input_content");
            switch (requestCode) {
                case 51:
                    positionView.setText(result);
                    break;
                case 34:
                    companyView.setText(result);
                    break;
                case 68:
                    detailView.setText(result);
                    break;
            }
    }

    @Override
    protected String getPageName() {
        return WorkExperienceFragment.class.getSimpleName();
    }
}
