/*
 * Edits one education entry passed in the arguments, together with its list position, and returns
 * both to the host activity as an OK result. getContentView fills the five text fields from the
 * entry, parses its stored dates into the two calendars and wires each row. The school and major
 * rows open WriteInfoFragment for a result, which onActivityResult writes back. The level row
 * opens a picker over the session's education-level options, and the date rows open date pickers.
 * Submit checks the fields, copies them into the entry and finishes, while back navigation goes
 * through hasUnsavedContent, which asks before discarding typed content.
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
import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.AppEmplInfoResultDetail;
import com.valrodor.uzenith.data.model.EducationExperience;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.profile.info.detail.WriteInfoFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PickerDialogs;
import com.valrodor.uzenith.utils.ToastUtils;

import java.util.Calendar;

public class EducationExperienceFragment extends TitleBarFragment {
    /**
     * Entry being edited, taken from the arguments or created blank; it is changed in place when a
     * level is picked and again on submit.
     */
    private EducationExperience experience;
    /**
     * Index of the entry in the caller's list, sent back unchanged in the result so the caller
     * knows which slot to fill.
     */
    private int position;
    /**
     * Back the two date rows; each stays null until a stored date is parsed or the user picks one,
     * and submit compares them to check the range order.
     */
    private Calendar startCalendar, endCalendar;

    private TextView schoolTagView;
    private TextView specialtyView;
    private TextView educationView;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button submitButton;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view = null;
        // Without a position the result could not be placed, so the page closes and returns no
        // view.
        if (!getArguments().containsKey("position")) {
            finish();
            return view;
        }
        position = getArguments().getInt("position");
        experience = getArguments().getParcelable("experience");
        // A missing entry means a new one is being added; starting from an empty object lets the
        // field reads below and the writes on submit run without null checks.
        if (null == experience) experience = new EducationExperience();
        setTitle(R.string.label_education_experience);
        setLeftViewListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // When any field holds text, hasUnsavedContent shows the confirm dialog, and that
                // dialog finishes on confirm; only an empty form closes at once.
                if (!hasUnsavedContent()) {
                    finish();
                }
            }
        });

        view = inflater.inflate(R.layout.layout_personal_education_experience, null);
        schoolTagView = (TextView) $(view, R.id.experience_schooltag);
        specialtyView = (TextView) $(view, R.id.experience_specialty);
        educationView = (TextView) $(view, R.id.experience_education);
        startTimeView = (TextView) $(view, R.id.experience_start_time);
        endTimeView = (TextView) $(view, R.id.experience_end_time);
        submitButton = (Button) $(view, R.id.submit);
        // Null or empty stored values show as blank text, which later reads back as empty and
        // fails validation.
        schoolTagView.setText(!TextUtils.isEmpty(experience.educCollege) ? experience.educCollege : "");
        specialtyView.setText(!TextUtils.isEmpty(experience.educMajor) ? experience.educMajor : "");
        educationView.setText(!TextUtils.isEmpty(experience.educLevelName) ? experience.educLevelName : "");
        if (!TextUtils.isEmpty(experience.educStartTime)) {
            // The stored string is parsed as yyyy-MM-dd in DateTimeUtils.timeZoneId; text and
            // calendar are set together, so a non-empty start text here implies startCalendar was
            // assigned.
            startCalendar = DateTimeUtils.toCalendar(DateTimeUtils.parseDateWithZone(experience.educStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId));
            startTimeView.setText(experience.educStartTime);
        }
        if (!TextUtils.isEmpty(experience.educEndTime)) {
            endCalendar = DateTimeUtils.toCalendar(DateTimeUtils.parseDateWithZone(experience.educEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId));
            endTimeView.setText(experience.educEndTime);
        }

        bindClick($(view, R.id.experience_schooltag_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                // getString needs an attached fragment, hence the isAdded guard with an empty
                // title as fallback.
                bundle.putString("title", isAdded() ? getString(R.string.label_schooltag) : "");
                bundle.putBoolean("is_must", true);
                // Current text is handed over as input_content so the editor opens prefilled; an
                // empty field sends no such key.
                if (!TextUtils.isEmpty(schoolTagView.getText().toString().trim())) {
                    bundle.putString("input_content", schoolTagView.getText().toString().trim());
                }
                // Request code 34 marks the school field so onActivityResult routes the returned
                // text back to it.
                PageNavigator.startSinglePageForResult(EducationExperienceFragment.this, WriteInfoFragment.class, bundle, 34);
            }
        });
        bindClick($(view, R.id.experience_specialty_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", isAdded() ? getString(R.string.label_specialty) : "");
                bundle.putBoolean("is_must", true);
                if (!TextUtils.isEmpty(specialtyView.getText().toString().trim())) {
                    bundle.putString("input_content", specialtyView.getText().toString().trim());
                }
                // Request code 51 routes the returned text to the major field.
                PageNavigator.startSinglePageForResult(EducationExperienceFragment.this, WriteInfoFragment.class, bundle, 51);
            }
        });
        bindClick($(view, R.id.experience_education_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // Level choices come from the session; when it is null or has no options, tapping
                // the row does nothing.
                final AppEmpImproveVo empImprove = UserSession.getEmpImproveVo();
                if (empImprove != null && empImprove.option.educationLevel.size() > 0) {
                    final String[] names = new String[empImprove.option.educationLevel.size()];
                    for (int index = 0; index < names.length; index++) {
                        AppEmplInfoResultDetail one = empImprove.option.educationLevel.get(index);
                        // Null names become empty strings so the picker gets a full array,
                        // index-aligned with educationLevel.
                        names[index] = (TextUtils.isEmpty(one.name) ? "" : one.name);
                    }

                    PickerDialogs.showStringPicker(getActivity(), names, 0, empImprove.option.educationLevel.size(), new PickerDialogs.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // This position is the picked index and shadows the fragment's
                            // position field; the bounds check guards both names and the option
                            // list. Only educLevel is stored here, while educLevelName is read
                            // from the label on submit.
                            if (position >= 0 && position < empImprove.option.educationLevel.size()) {
                                educationView.setText(names[position]);
                                experience.educLevel = empImprove.option.educationLevel.get(position).id;
                            }
                        }
                    });
                }
            }
        });
        bindClick($(view, R.id.experience_start_time_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The current calendar, which may still be null, is passed as the picker's
                // starting value.
                PickerDialogs.showDatePicker(getActivity(), startCalendar, new PickerDialogs.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar, int year, int month, int day) {
                        // The picked calendar replaces the field and the text is reformatted as
                        // yyyy-MM-dd, keeping both in step for the order check on submit.
                        startCalendar = calendar;
                        startTimeView.setText(DateTimeUtils.formatCalendar(startCalendar, "yyyy-MM-dd"));
                    }
                });
            }
        });
        bindClick($(view, R.id.experience_end_time_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Same flow as the start row, applied to endCalendar and the end text.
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
                String schoolTag = schoolTagView.getText().toString().trim();
                String specialty = specialtyView.getText().toString().trim();
                String education = educationView.getText().toString().trim();
                String startTime = startTimeView.getText().toString().trim();
                String endTime = endTimeView.getText().toString().trim();
                // Checks run in form order and stop at the first empty field, so each tap shows at
                // most one toast.
                if (TextUtils.isEmpty(schoolTag)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_schooltag);
                    return;
                }
                if (TextUtils.isEmpty(specialty)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_specialty);
                    return;
                }
                if (TextUtils.isEmpty(education)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_education);
                    return;
                }
                if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_start_time);
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_end_time);
                    return;
                }

                // Reached only when both date texts are non-empty, which means both calendars were
                // set; a start later than the end is rejected, while equal dates pass.
                if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                    ToastUtils.show(getActivity(), R.string.msg_personal_time_check_fail);
                    return;
                }

                // The text fields of the entry are written only after every check passes, so a
                // rejected submit leaves them as they were.
                experience.educCollege = schoolTag;
                experience.educMajor = specialty;
                experience.educLevelName = education;
                experience.educStartTime = startTime;
                experience.educEndTime = endTime;
                Intent intent = new Intent();
                intent.putExtra("experience", experience);
                intent.putExtra("position", position);
                // The result goes to the host activity with the edited entry and the original
                // position, under the keys the list page reads.
                getActivity().setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returns hasUnsavedContent's answer: true when the confirm dialog was shown, false when
        // the form is empty.
        return hasUnsavedContent();
    }

    // Asks for confirmation before leaving when any field has content; returns true if the dialog was shown.
    private boolean hasUnsavedContent() {
        // Any non-blank field counts as content, so an existing entry with any stored value
        // triggers the dialog even with no edits.
        if (!TextUtils.isEmpty(schoolTagView.getText().toString().trim()) ||
                !TextUtils.isEmpty(specialtyView.getText().toString().trim()) ||
                !TextUtils.isEmpty(educationView.getText().toString().trim()) ||
                !TextUtils.isEmpty(startTimeView.getText().toString().trim()) ||
                !TextUtils.isEmpty(endTimeView.getText().toString().trim())) {
            DialogUtils.showTitledConfirmDialog(getActivity(),
                    getString(R.string.tip_not_save_content),
                    getString(R.string.label_abort),
                    getString(R.string.cancel), new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Confirm finishes the page without setting a result; cancel leaves
                            // the form open.
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the fields untouched.
        if (data == null || resultCode != Activity.RESULT_OK) return;

        String input_content = data.getStringExtra("input_content");
        // Blank returned text is ignored, so this path never clears a field; requestCode picks the
        // field, 34 for school and 51 for major.
        if (!TextUtils.isEmpty(input_content)) {
            switch (requestCode) {
                case 34:
                    schoolTagView.setText(input_content);
                    break;
                case 51:
                    specialtyView.setText(input_content);
                    break;
            }
        }
    }

    @Override
    protected String getPageName() {
        return EducationExperienceFragment.class.getSimpleName();
    }
}
