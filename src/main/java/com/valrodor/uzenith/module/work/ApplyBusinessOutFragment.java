/*
 * Builds and submits an out-of-office business trip request: a start and end time from date-time
 * pickers, a company, an address from the history page or a map POI picker, a reason and an
 * HR-notify toggle. getContentView wires every view, seeds default times and creates the
 * presenter, which receives the form values on submit and reports back through viewCallback.
 * Results from the history page (request 1) and the POI picker (request 81) fill selectedAddress,
 * which both submit and the success callback read for coordinates. formDirty, set by picker
 * results and typed text, makes leaving the page ask for confirmation.
 */
package com.valrodor.uzenith.module.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.contract.FileUploadContract;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.map.PoiSelectedActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.ExpenseSubmitPresenterImpl;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PickerDialogs;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;

/**
 * 外出申请
 */
public class ApplyBusinessOutFragment extends TitleBarFragment {

    private TextView startTimeView;
    private TextView endTimeView;
    private EditText reasonInput;
    private ToggleButton notifyHrToggle;
    private EditText companyInput;
    private TextView companyAddressView;
    private TextView companyHintView;
    private ToggleButton locationToggle;

    /**
     * Address from the arguments, history or map picker; it supplies coordinates on submit and on
     * success, and is null when none was chosen or the location toggle was switched off.
     */
    private Address selectedAddress;

    /**
     * Loaded through the application context because a fragment has no context of its own while
     * its constructor runs.
     */
    private String timeFormat;
    /**
     * The calendars, not the text views, hold the times that are submitted; the views only show
     * them formatted with timeFormat.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    private FileUploadContract.FileUploadActions presenter;

    /**
     * Set by picker and address results, and by confirmExit when reason or company text is
     * present; only confirming the abort dialog clears it.
     */
    private boolean formDirty;

    public ApplyBusinessOutFragment() {
        timeFormat = UZenithApplication.sGlobalContext.getResources().getString(R.string.format_leave_time);
        formDirty = false;
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(R.string.label_out_for_business);
        View contentView = inflater.inflate(R.layout.layout_apply_business_out, null);
        // The title bar back button finishes directly only when confirmExit shows no dialog;
        // otherwise the dialog's confirm button finishes the page.
        setLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmExit()) {
                    finish();
                }
            }
        });

        startTimeView = (TextView) $(contentView, R.id.time_from);
        endTimeView = (TextView) $(contentView, R.id.time_to);
        View submit = $(contentView, R.id.submit);
        reasonInput = (EditText) $(contentView, R.id.reason_detail);
        companyInput = (EditText) $(contentView, R.id.business_company);
        companyAddressView = (TextView) $(contentView, R.id.business_company_address);
        companyHintView = (TextView) $(contentView, R.id.business_company_hint);
        View selectHistory = $(contentView, R.id.business_select_history);
        locationToggle = (ToggleButton) $(contentView, R.id.business_select_loc);
        notifyHrToggle = (ToggleButton) $(contentView, R.id.notify_hr);

        startCalendar = DateTimeUtils.getGmt8Calendar();
        endCalendar = DateTimeUtils.getGmt8Calendar();

        // With an org config the defaults span that config's today start and end; without one the
        // start stays as obtained and the end is the same clock time on the next day, e.g. 09:30
        // Monday to 09:30 Tuesday.
        if (null != UserSession.getOrgConfig()) {
            startCalendar.setTimeInMillis(UserSession.getOrgConfig().getTodayStart().getTimeInMillis());
            endCalendar.setTimeInMillis(UserSession.getOrgConfig().getTodayEnd().getTimeInMillis());
        } else { // 无组织配置时，结束时间为开始时间加一天
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        startTimeView.setText(DateTimeUtils.formatCalendar(startCalendar, timeFormat));
        endTimeView.setText(DateTimeUtils.formatCalendar(endCalendar, timeFormat));
        bindClick($(contentView, R.id.time_from_container), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PickerDialogs.showDateTimePicker(getActivity(), getString(R.string.label_set_start_off_time), startCalendar, new PickerDialogs.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(Calendar dt, int year, int month, int day, int hour, int minute) {
                        // Picking a start moves the end onto the picked date while keeping the
                        // end's hour and minute, e.g. start 12 March 08:00 with end 10 March 18:00
                        // gives end 12 March 18:00; an end time of day earlier than the start
                        // still ends up before it, which validateForm rejects.
                        startCalendar = dt;
                        endCalendar.set(Calendar.YEAR, dt.get(Calendar.YEAR));
                        endCalendar.set(Calendar.MONTH, dt.get(Calendar.MONTH));
                        endCalendar.set(Calendar.DAY_OF_MONTH, dt.get(Calendar.DAY_OF_MONTH));
                        endTimeView.setText(DateTimeUtils.formatCalendar(endCalendar, timeFormat));
                        startTimeView.setText(DateTimeUtils.formatCalendar(startCalendar, timeFormat));
                        formDirty = true;
                    }
                });
            }
        });

        bindClick($(contentView, R.id.time_to_container), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                PickerDialogs.showDateTimePicker(getActivity(), getString(R.string.label_set_back_time), endCalendar, new PickerDialogs.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(Calendar dt, int year, int month, int day, int hour, int minute) {
                        // Picking an end leaves the start untouched; their order is only checked
                        // on submit.
                        endCalendar = dt;
                        endTimeView.setText(DateTimeUtils.formatCalendar(endCalendar, timeFormat));
                        formDirty = true;
                    }
                });
            }
        });

        bindClick(submit, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // These strings are only checked for emptiness; the request carries the calendars'
                // millis, not the displayed time text.
                String reason = reasonInput.getEditableText().toString().trim();
                String company = companyInput.getEditableText().toString().trim();
                String address = companyAddressView.getText().toString().trim();
                String startTime = startTimeView.getText().toString().trim();
                String endTime = endTimeView.getText().toString().trim();
                // Coordinates are sent as the string "0" when no address has been selected.
                String latitude = "0";
                String longitude = "0";

                if (validateForm(company, address, reason, startTime, endTime)) {
                    // Coordinates come from selectedAddress whether it arrived from history,
                    // arguments or the map picker.
                    if (null != selectedAddress) {
                        latitude = String.valueOf(selectedAddress.latitude);
                        longitude = String.valueOf(selectedAddress.longitude);
                    }

                    // Sends the form through the presenter; success comes back through
                    // viewCallback.showFileInfo, which finishes the page.
                    presenter.onUploadFinished(UserSession.getOrg(), company, address,
                            reason, startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(),
                            latitude, longitude, notifyHrToggle.isToggleOn());
                }
            }
        });

        bindClick(selectHistory, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Request code 1 matches the history branch in onActivityResult.
                PageNavigator.startSinglePageForResult(ApplyBusinessOutFragment.this,
                        BusinessHistoryFragment.class, null, 1);
            }
        });

        bindClick(locationToggle, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The toggle is flipped here by hand, so isToggleOn below reads the new state.
                locationToggle.toggle(true);
                if (locationToggle.isToggleOn()) {
                    Bundle bundle = new Bundle();
                    // The current address is offered as the picker's starting point only when both
                    // coordinates are non-zero.
                    if (null != selectedAddress && selectedAddress.latitude != 0 && selectedAddress.longitude != 0) {
                        bundle.putParcelable("init_poi", selectedAddress);
                    }
                    PageNavigator.startActivityForResultFromFragment(ApplyBusinessOutFragment.this,
                            PoiSelectedActivity.class, bundle, 81);
                } else {
                    // Switching off clears the shown address and selectedAddress, so a later
                    // submit sends 0 coordinates; the company text is kept.
                    companyAddressView.setText("");
                    companyHintView.setVisibility(View.VISIBLE);
                    if (null != selectedAddress) {
                        selectedAddress = null;
                    }
                }
            }
        });

        bindClick(companyAddressView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Tapping the address opens the picker only while the toggle is on, and unlike the
                // toggle handler it passes the current address even with zero coordinates.
                if (locationToggle.isToggleOn()) {
                    Bundle bundle = new Bundle();
                    if (null != selectedAddress) {
                        bundle.putParcelable("init_poi", selectedAddress);
                    }
                    PageNavigator.startActivityForResultFromFragment(ApplyBusinessOutFragment.this,
                            PoiSelectedActivity.class, bundle, 81);
                }
            }
        });

        // Prefilling from arguments does not set formDirty, but confirmExit still counts a
        // non-empty prefilled company as a change.
        if (null != getArguments()) {
            selectedAddress = getArguments().getParcelable("business_address");
            bindAddressInfo();
        }

        // The presenter can also replace this reference through viewCallback.attachPresenter.
        presenter = new ExpenseSubmitPresenterImpl(new BusinessRepository(), viewCallback);

        return contentView;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true, consuming the back press, whenever the abort dialog is shown.
        return confirmExit();
    }

    /**
     * Fields are checked in this order and only the first empty one, or an end before the start,
     * is reported; the address is not required.
     */
    private boolean validateForm(String company, String address, String reason, String startTime, String endTime) {
        boolean ok = false;
        if (TextUtils.isEmpty(company)) {
            ToastUtils.show(getActivity(), R.string.msg_empty_business_out_company);
        } else if (TextUtils.isEmpty(startTime)) {
            ToastUtils.show(getActivity(), R.string.tip_input_start_time);
        } else if (TextUtils.isEmpty(endTime)) {
            ToastUtils.show(getActivity(), R.string.tip_input_end_time);
        } else if (endCalendar.before(startCalendar)) {
            ToastUtils.show(getActivity(), R.string.msg_personal_time_check_fail);
        } else if (TextUtils.isEmpty(reason)) {
            ToastUtils.show(getActivity(), R.string.msg_empty_business_out_reason);
        } else {
            ok = true;
        }

        return ok;
    }

    @Override
    protected String getPageName() {
        return "OutForBusinessFragment";
    }

    /**
     * Presenter-facing view: showFileInfo is the success path, setLoading drives the page's
     * loading indicator and showEmpty does nothing.
     */
    private FileUploadContract.FileUploadView viewCallback = new FileUploadContract.FileUploadView() {
        @Override
        public void setLoading(boolean loading) {
            showLoading(loading);
        }

        @Override
        public void showFileInfo(String org, String folder) {
            // On success the company and address title received from the presenter are saved to
            // the session, with selectedAddress's coordinates when one exists and otherwise the
            // Address defaults.
            Address address = new Address();
            address.company = org;
            address.title = folder;

            if (selectedAddress != null) {
                address.latitude = selectedAddress.latitude;
                address.longitude = selectedAddress.longitude;
            }

            UserSession.saveAddress(address);
            // The toast uses the application context because the fragment finishes on the next
            // line.
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_apply_business_out_success));
            finish();
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public void attachPresenter(FileUploadContract.FileUploadActions presenter) {
            // Replaces the field, throwing NullPointerException for a null presenter.
            ApplyBusinessOutFragment.this.presenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not OK or carry no data are dropped, as are unknown request codes.
        switch (requestCode) {
            case 1:
                if (null != data && resultCode == Activity.RESULT_OK) {
                    // A history result replaces both the company and the address text through
                    // bindAddressInfo.
                    selectedAddress = data.getParcelableExtra("business_address");
                    bindAddressInfo();
                    formDirty = true;
                }
                break;
            case 81:
                if (null != data && resultCode == Activity.RESULT_OK) {
                    // A map result changes only the address text; if the returned address is null
                    // or has no title, the old text stays shown although selectedAddress has been
                    // replaced.
                    selectedAddress = data.getParcelableExtra("selected_poi");

                    if (null != selectedAddress && !TextUtils.isEmpty(selectedAddress.title)) {
                        companyAddressView.setText(selectedAddress.title);
                    }
                    formDirty = true;
                }
                break;
            default:
                break;
        }
    }

    private void bindAddressInfo() {
        if (null != selectedAddress) {
            // nullToEmpty makes a missing company or title clear the field instead of passing null
            // to setText.
            companyInput.setText(StringUtils.nullToEmpty(selectedAddress.company));
            companyAddressView.setText(StringUtils.nullToEmpty(selectedAddress.title));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first display and after returning from either picker, keeping the hint and
        // toggle in step with whether an address is shown; a cancelled map pick leaves the text
        // empty, so the toggle the tap switched on goes off again.
        if (TextUtils.isEmpty(companyAddressView.getText().toString())) {
            companyHintView.setVisibility(View.VISIBLE);
            locationToggle.setToggleOff();
        } else {
            companyHintView.setVisibility(View.GONE);
            locationToggle.setToggleOn();
        }
    }

    private boolean confirmExit() {
        // Non-blank reason or company text counts as a change even if no picker was used;
        // whitespace alone does not.
        if (!TextUtils.isEmpty(reasonInput.getEditableText().toString().trim())
                || !TextUtils.isEmpty(companyInput.getEditableText().toString().trim())) {
            formDirty = true;
        }

        // Returns true while the dialog is up so callers don't finish; only onConfirm finishes,
        // clearing formDirty first, and cancelling keeps the page and formDirty as they were.
        if (formDirty) {
            DialogUtils.showTitledConfirmDialog(getActivity(),
                    getString(R.string.tip_abort_apply), getString(R.string.label_abort),
                    getString(R.string.cancel), new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            formDirty = false;
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            return true;
        } else {
            return false;
        }
    }
}
