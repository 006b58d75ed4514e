/*
 * Edits one training entry on a form: the organization and the content are typed on
 * WriteInfoFragment pages, and the start and end dates come from date pickers. getContentView
 * reads the required "position" argument and the optional "experience" argument, fills in the
 * views and sets up every click handler. Typed text comes back through onActivityResult, where the
 * request code picks the target view, while picked dates update startCalendar and endCalendar
 * along with their text. Submit checks every field and the date order, then returns the updated
 * entry and its position to the host activity; back and the title bar's left button go through
 * confirmDiscardChanges first.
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
import com.valrodor.uzenith.data.model.TrainingExperience;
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
 * 培训经验信息
 */
public class TrainingExperienceFragment extends TitleBarFragment {

    /**
     * Taken from the arguments and filled in on submit; a new one is created only if it is still
     * null at that point.
     */
    private TrainingExperience experience;
    private TextView companyView;
    private TextView detailView;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Kept in step with startTimeView, set from the stored date or from the picker, and compared
     * with endCalendar on submit.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Button submitButton;
    /**
     * Sent back unchanged under "position" in the result intent.
     */
    private int itemPosition;//添加修改位置
    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Without a position the page closes at once and supplies no view.
        if (!getArguments().containsKey("position")) {
            finish();
            return null;
        } else {
            itemPosition = getArguments().getInt("position");
        }
        experience = getArguments().getParcelable("experience");
        setTitle(R.string.label_work_experience);
        // Closes directly only when there is nothing to lose; otherwise the confirm dialog
        // decides.
        setLeftViewListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!confirmDiscardChanges()) {
                    finish();
                }
            }
        });

        View view = inflater.inflate(R.layout.layout_personal_training_experience, null);

        companyView = (TextView) $(view, R.id.experience_company);
        detailView = (TextView) $(view, R.id.experience_training_detail);
        startTimeView = (TextView) $(view, R.id.experience_start_time);
        endTimeView = (TextView) $(view, R.id.experience_end_time);
        submitButton = (Button) $(view, R.id.submit);

        companyView.setText(TextUtils.isEmpty(experience.traiOrganization) ? "" : experience.traiOrganization);
        detailView.setText(TextUtils.isEmpty(experience.traiContent) ? "" : experience.traiContent);

        // Stored dates are in yyyy-MM-dd and are parsed to seed the calendar, while the original
        // string is shown as it is.
        if (!TextUtils.isEmpty(experience.traiStartTime)) {
            long date = DateTimeUtils.parseDateWithZone(experience.traiStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
            startCalendar = DateTimeUtils.toCalendar(date);
            startTimeView.setText(experience.traiStartTime);
        }
        if (!TextUtils.isEmpty(experience.trialEndTime)) {
            long date = DateTimeUtils.parseDateWithZone(experience.trialEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId);
            endCalendar = DateTimeUtils.toCalendar(date);
            endTimeView.setText(experience.trialEndTime);

        }

        bindClick($(view, R.id.experience_company_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                // isAdded guards getString, which needs an attached fragment; a detached fragment
                // sends an empty title.
                bundle.putString("title", isAdded() ? getString(R.string.label_training_company) :"");
                bundle.putBoolean("is_must", true);
                // The current text is passed so the editor opens with it filled in; an empty field
                // sends no input_content.
                if (!TextUtils.isEmpty(companyView.getText().toString().trim())) {
                    bundle.putString("input_content", companyView.getText().toString().trim());
                }
                // Request code 34 is matched in onActivityResult to write the answer into
                // companyView.
                PageNavigator.startSinglePageForResult(TrainingExperienceFragment.this, WriteInfoFragment.class,
                        bundle, 34);
            }
        });

        bindClick($(view, R.id.experience_training_detail), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", isAdded() ? getString(R.string.label_training_detail) :"");
                bundle.putBoolean("is_must", true);

                if (!TextUtils.isEmpty(detailView.getText().toString().trim())) {
                    bundle.putString("input_content", detailView.getText().toString().trim());
                }
                // Request code 51 sends the answer into detailView.
                PageNavigator.startSinglePageForResult(TrainingExperienceFragment.this, WriteInfoFragment.class,
                        bundle, 51);

            }
        });
        bindClick($(view, R.id.experience_start_time_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // startCalendar is null here until a start date has been stored or picked.
                PickerDialogs.showDatePicker(getActivity(), startCalendar, new PickerDialogs.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar, int year, int month, int day) {
                        // The calendar is kept along with the text so that submit can compare the
                        // dates as instants.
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
                        endCalendar = calendar;
                        endTimeView.setText(DateTimeUtils.formatCalendar(endCalendar, "yyyy-MM-dd"));
                    }
                });
            }
        });

        bindClick(submitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                String company = companyView.getText().toString().trim();
                String detail = detailView.getText().toString().trim();
                String startTime = startTimeView.getText().toString().trim();
                String endTime = endTimeView.getText().toString().trim();

                // Checks run in form order and stop at the first failure, so one tap shows at most
                // one toast.
                if (TextUtils.isEmpty(company)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_training_company);
                } else if (TextUtils.isEmpty(detail)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_training_detail);
                } else if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_start_time);
                } else if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_end_time);
                } else if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                    ToastUtils.show(getActivity(), R.string.msg_personal_time_check_fail);
                } else {
                    if (experience == null) {
                        experience = new TrainingExperience();
                    }
                    experience.traiOrganization = company;
                    experience.traiContent=detail;
                    experience.traiStartTime=startTime;
                    experience.trialEndTime=endTime;
                    // The host activity reads experience and position from this intent; the
                    // position that came in goes back out unchanged.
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
     * Returns true when any field has text and the confirm dialog has been shown, leaving finish
     * to its confirm button; returns false when every field is empty, so the caller may leave
     * directly.
     */
    private boolean confirmDiscardChanges() {
        if (!TextUtils.isEmpty(companyView.getText().toString().trim())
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
        // Results that are canceled, that carry no data or that are empty leave the current text
        // as it is.
        if (data != null && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("input_content");
            if (!TextUtils.isEmpty(result)) {
                // Only 34 and 51 are handled, matching the codes used for the organization and
                // content editors.
                switch (requestCode) {
                    case 34:
                        companyView.setText(result);
                        break;
                    case 51:
                        detailView.setText(result);
                        break;
                }
            }
        }
    }

    @Override
    protected String getPageName() {
        return TrainingExperienceFragment.class.getSimpleName();
    }
}
