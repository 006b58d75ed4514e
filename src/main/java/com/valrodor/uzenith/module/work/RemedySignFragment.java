/*
 * Form for a make-up sign request: the user picks one of the two entries in types, a time, a
 * reason and whether to notify, then submits through AttendancePresenter. startCalendar holds the
 * chosen time; picking a type resets it to the org config's start or end of today, moved onto the
 * date from the "remedy_sign_time" argument when given, and the date-time picker replaces it
 * outright. The changed flag, set by either picker and by a non-empty reason when leaving, makes
 * the back key and the title's left button ask before the screen closes. A successful submit
 * closes the screen and shows a toast.
 */
package com.valrodor.uzenith.module.work;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.remote.SettingRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.AttendancePresenter;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PickerDialogs;
import com.valrodor.uzenith.utils.ToastUtils;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;

public class RemedySignFragment extends TitleBarFragment {

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(R.string.label_approval_remedy);
        // confirmAbort returns false when nothing has changed, so the screen closes at once; true
        // means a dialog is open and its confirm button does the closing.
        setLeftViewListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Passes the click to VdsAgent before the fragment's own handling.
                VdsAgent.onClick(this, v);
                if (!confirmAbort()) {
                    finish();
                }
            }
        });
        View rootView = inflater.inflate(R.layout.layout_remedy_sign, null, false);

        typeContainer = $(rootView, R.id.type_container);

        typeView = (TextView) $(rootView, R.id.type);
        notifyToggle = (ToggleButton) $(rootView, R.id.notify_hr);
        // The toggle starts off, so the notify flag is false unless the user turns it on.
        notifyToggle.toggleOff();

        // remedyCalendar is used only for its date, which is copied onto startCalendar when a type
        // is picked.
        startCalendar = DateTimeUtils.getGmt8Calendar();
        remedyCalendar = DateTimeUtils.getGmt8Calendar();

        // -1 marks the argument as absent; when present, remedyCalendar takes that instant.
        if (getArguments().getLong("remedy_sign_time", -1) != -1) {

            remedyCalendar.setTimeInMillis(getArguments().getLong("remedy_sign_time", -1));
        }
        timeView = (TextView) $(rootView, R.id.time_from);
        reasonEdit = (EditText) $(rootView, R.id.reason_detail);
        submitButton = (Button) $(rootView, R.id.submit);

        bindClick(typeContainer, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The picker opens with the current typeIndex preselected.
                PickerDialogs.showStringPicker(getActivity(), types, typeIndex, types.length, new PickerDialogs.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        // Selections outside 0 to types.length - 1 are ignored.
                        if (which >= 0 && which < types.length) {
                            typeIndex = which;

                            //以上班/下班时间为默认时间 并跟随上班/下班时间变化
                            typeView.setText(types[typeIndex]);
                            if (UserSession.getOrgConfig() != null) {
                                // Index 0 takes today's start and index 1 today's end from the org
                                // config; with no config, startCalendar keeps its current value
                                // but the text and changed flag are still updated.
                                if (typeIndex==0)
                                    startCalendar.setTimeInMillis(UserSession.getOrgConfig().getTodayStart().getTimeInMillis());
                                else if (typeIndex==1)
                                    startCalendar.setTimeInMillis(UserSession.getOrgConfig().getTodayEnd().getTimeInMillis());

                                //补签时间用记录所在时间
                                if(getArguments().getLong("remedy_sign_time", -1) != -1){
                                    // Only year, month and day are copied, so the hour and minute
                                    // from the config stay, e.g. if getTodayEnd gives 18:00 today
                                    // and remedy_sign_time falls on the 3rd, the result is the 3rd
                                    // at 18:00.
                                    startCalendar.set(Calendar.YEAR,remedyCalendar.get(Calendar.YEAR));
                                    startCalendar.set(Calendar.MONTH,remedyCalendar.get(Calendar.MONTH));
                                    startCalendar.set(Calendar.DAY_OF_MONTH,remedyCalendar.get(Calendar.DAY_OF_MONTH));
                                }
                            }

                            timeView.setText(DateTimeUtils.formatCalendar(startCalendar, timeFormat));
                            changed = true;
                        }
                    }
                });
            }
        });


        bindClick($(rootView, R.id.time_container), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PickerDialogs.showDateTimePicker(RemedySignFragment.this.getActivity(), getString(R.string.label_set_start_time), startCalendar, new PickerDialogs.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(Calendar calendar, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                        // The picker's Calendar object replaces startCalendar, and a later type
                        // pick writes into this new object.
                        startCalendar = calendar;
                        timeView.setText(DateTimeUtils.formatCalendar(startCalendar, timeFormat));
                        changed = true;
                    }
                });
            }
        });

        bindClick(submitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                String typeStr = typeView.getText().toString().trim();
                String reason = reasonEdit.getText().toString().trim();
                String timeStr = timeView.getText().toString().trim();
                // Checks run in order type, time, reason; the first empty one shows its toast and
                // nothing is submitted.
                if (TextUtils.isEmpty(typeStr)) {
                    ToastUtils.show(getActivity(), R.string.msg_empty_remedy_type);
                } else if (TextUtils.isEmpty(timeStr)) {
                    ToastUtils.show(getActivity(), R.string.msg_empty_remedy_time);
                } else if (TextUtils.isEmpty(reason)) {
                    ToastUtils.show(getActivity(), R.string.msg_empty_remedy_reason);
                } else {
                    // typeIndex + 1 sends 1 or 2 for the two entries in types.
                    presenter.submitTimeRecord(UserSession.getOrg(), typeIndex + 1, startCalendar.getTimeInMillis(), reason.trim(), notifyToggle.isToggleOn());
                }
            }
        });
        // The presenter is created before the content view is returned, so it exists before the
        // submit button can be tapped.
        presenter = new AttendancePresenter(new SettingRepository(), callback);

        return rootView;
    }

    /**
     * setLoading and showError are empty: no loading indicator is shown, and a failure leaves the
     * form as it is.
     */
    private ModelListView<AttendancePresenter, String> callback = new ModelListView<AttendancePresenter, String>() {
        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void showData(String result) {
            finish();
            // The toast uses the application context, so it can still show after finish closes the
            // fragment.
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_apply_remedy_success));
        }

        @Override
        public void showError() {

        }

        @Override
        public void attachPresenter(AttendancePresenter presenter) {
            RemedySignFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    /**
     * Order matters: index 0 and 1 select today's start or end and are sent as type 1 or 2.
     */
    private String[] types = new String[]{"上班补签", "下班补签"};

    private Calendar startCalendar, remedyCalendar;

    private TextView timeView, typeView;

    private View typeContainer;

    private EditText reasonEdit;

    private Button submitButton;

    private AttendancePresenter presenter;

    /**
     * The format string is read through the application context when the field is set, so it does
     * not need the fragment to be attached.
     */
    private String timeFormat = UZenithApplication.sGlobalContext.getResources().getString(R.string.format_leave_time);

    private int typeIndex = 0;

    private ToggleButton notifyToggle;

    /**
     * Set by either picker or by a non-empty reason in confirmAbort, and cleared only when the
     * user confirms leaving.
     */
    private boolean changed = false;

    @Override
    public boolean onBackPressed() {
        // Returns true when a confirm dialog was shown, taking over the back press; false lets it
        // go through.
        return confirmAbort();
    }

    private boolean confirmAbort() {
        // A non-empty reason counts as a change even if neither picker was used.
        if (!TextUtils.isEmpty(reasonEdit.getEditableText().toString().trim())) {
            changed = true;
        }
        if (changed) {
            DialogUtils.showTitledConfirmDialog(getActivity(),
                    getString(R.string.tip_abort_apply),
                    getString(R.string.label_abort),
                    getString(R.string.cancel),
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // changed is cleared before finish, so a later back press does not ask
                            // again.
                            changed = false;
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
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "RemedySignFragment";
    }
}
