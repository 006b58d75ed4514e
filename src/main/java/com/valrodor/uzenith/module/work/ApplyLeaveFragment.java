/*
 * Builds the leave application screen: the user picks a leave type from asynchronously loaded
 * configs, a start and end time, a reason, an optional proof image and an HR notify toggle, then
 * submits through the presenter. leaveConfigs and leaveTypeNames share one index order, so
 * selectedTypeIndex addresses both. After submit, viewCallback.showStatus either passes the picked
 * photo path to presenter.onLeaveSaved or finishes, and showRecord finishes on a non-null record.
 * A picked image arrives in onErrorMessage, goes to CropActivity, and the cropped path comes back
 * in onActivityResult. hasChanges, or a non-empty reason, makes back and the title's left button
 * ask before discarding.
 */
package com.valrodor.uzenith.module.work;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.contract.LeaveRecordContract;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;
import com.valrodor.uzenith.data.model.LeaveConfig;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.LeavePresenterImpl;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PickerDialogs;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

// 休假申请
public class ApplyLeaveFragment extends TitleBarFragment
		implements ImageGetterLauncher.ImagePickCallback{

    /**
     * startTime and endTime hold the real range: validateForm compares them and submit sends their
     * millis, while the time text views only mirror them for display and the empty checks.
     */
    private Calendar startTime;
    private Calendar endTime;
    private TextView leaveTypeView;
    private TextView leaveInfoView;  // 请假信息
    private TextView timeFromView;
    private TextView timeToView;
    private EditText reasonEdit;
    private SimpleDraweeView testifyImage;
    private View deleteTestifyIcon;
    private ToggleButton notifyHrToggle;
    private LeaveRecordContract.LeaveRecordActions presenter;
    /**
     * Same length and order as leaveConfigs; stays null until a load succeeds, which keeps the
     * type picker inert.
     */
    private String[] leaveTypeNames;
    /**
     * Indexes both leaveConfigs and leaveTypeNames; it starts at 0 so the picker opens on the
     * first entry, but leaveTypeView stays empty until a pick, which validateForm rejects.
     */
    private int selectedTypeIndex;
    /**
     * Path of the cropped proof image; null or empty means no image, so showStatus finishes
     * without passing a picture.
     */
    private String photoPath;
    /**
     * Resolved through the global application context when the fragment object is built, not
     * through the fragment's own resources.
     */
    private String timeFormat = UZenithApplication.sGlobalContext.getResources().getString(R.string.format_leave_time);
    /**
     * Cleared and refilled in place on each load, so the reference held here never changes.
     */
    private List<LeaveConfig> leaveConfigs = Collections.synchronizedList(new ArrayList<LeaveConfig>());
    /**
     * Set by any type or time pick and by confirmDiscard when the reason has text; only confirming
     * the abort dialog resets it.
     */
    private boolean hasChanges = false;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Keeps the soft keyboard hidden when the screen opens, even though the reason field is
        // editable.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(R.string.label_apply_leave);
        setLeftViewListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // confirmDiscard returns true after showing the abort dialog, which finishes on
                // confirm; false means nothing to lose, so finish at once.
                if(!confirmDiscard()) finish();
            }
        });
        View view = inflater.inflate(R.layout.layout_apply_leave, null);
        leaveTypeView = (TextView)$(view, R.id.leave_type);
        leaveInfoView = (TextView)$(view, R.id.leave_time_info);
        timeFromView = (TextView)$(view, R.id.time_from);
        timeToView = (TextView)$(view, R.id.time_to);
        View submit = $(view, R.id.submit);
        reasonEdit = (EditText)$(view, R.id.reason_detail);
        notifyHrToggle = (ToggleButton)$(view, R.id.notify_hr);
        testifyImage = (SimpleDraweeView)$(view ,R.id.add_testify);
        deleteTestifyIcon = $(view, R.id.delete_testify_ic);
        startTime = DateTimeUtils.getGmt8Calendar();
        endTime = DateTimeUtils.getGmt8Calendar();
        // With an org config the default range is its today start to today end; without one both
        // begin at getGmt8Calendar() and end moves one day ahead, e.g. 09:30 today to 09:30
        // tomorrow.
        if(UserSession.getOrgConfig() != null) {
            startTime.setTimeInMillis(UserSession.getOrgConfig().getTodayStart().getTimeInMillis());
            endTime.setTimeInMillis(UserSession.getOrgConfig().getTodayEnd().getTimeInMillis());
        } else {
            endTime.add(Calendar.DAY_OF_MONTH, 1);
        }
		timeFromView.setText(DateTimeUtils.formatCalendar(startTime,  timeFormat));
		timeToView.setText(DateTimeUtils.formatCalendar(endTime,  timeFormat));
        bindClick(deleteTestifyIcon, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                DialogUtils.showSimpleConfirmDialog(getActivity() , getString(R.string.tip_delete_picture), new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Emptying photoPath makes showStatus skip the picture step on submit.
                        photoPath = "";
                        testifyImage.setImageURI((Uri) null);
                        deleteTestifyIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
		    }
        });
        bindClick(testifyImage, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.add_picture_list, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // which carries the chosen menu item id; both launchers report back to
                        // this fragment as its ImagePickCallback.
                        switch (which) {
                            case R.id.camera:
                                ImageGetterLauncher.startCamera(getActivity(), ApplyLeaveFragment.this);
                                break;
                            case R.id.photo:
                                ImageGetterLauncher.startGallery(getActivity(), ApplyLeaveFragment.this);
                                break;
                            default:
                                break;
                        }
                    }
                });
		    }
        });
        bindClick($(view, R.id.leave_type_container), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Taps before configs load, or after a failed first load, do nothing because the
                // names are still null.
                if(leaveTypeNames != null) {
                     PickerDialogs.showStringPicker(getActivity(), leaveTypeNames, selectedTypeIndex, leaveTypeNames.length, new PickerDialogs.OnItemSelectedListener() {
                         @Override
                         public void onItemSelected(int selectedIndex) {
                            // With 3 configs only indexes 0 to 2 are accepted; anything else
                            // leaves the current choice as it was.
                            if(selectedIndex >= 0 && selectedIndex < leaveConfigs.size()) {
                                selectedTypeIndex = selectedIndex;
                                leaveTypeView.setText(leaveTypeNames[selectedTypeIndex]);
                                // Shows the config's info or blanks the view, so the previous
                                // type's info does not linger.
                                leaveInfoView.setText(TextUtils.isEmpty(leaveConfigs.get(selectedTypeIndex).info)? "" : leaveConfigs.get(selectedTypeIndex).info);
                                hasChanges = true;
                            }
                         }
                     });
                }
		    }
        });
        bindClick($(view, R.id.time_from_container), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PickerDialogs.showDateTimePicker(getActivity(), getString(R.string.label_set_start_time), startTime, new PickerDialogs.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(Calendar selectedCalendar, int year, int month, int day, int hour, int minute) {
						// The picked calendar replaces startTime; endTime keeps its hour and
						// minute but moves to the same date, e.g. start on day 5 at 14:00 with end
						// at 18:00 on day 1 gives end at 18:00 on day 5.
						startTime = selectedCalendar;
                        endTime.set(Calendar.YEAR, selectedCalendar.get(Calendar.YEAR));
                        endTime.set(Calendar.MONTH, selectedCalendar.get(Calendar.MONTH));
                        endTime.set(Calendar.DAY_OF_MONTH, selectedCalendar.get(Calendar.DAY_OF_MONTH));
						timeFromView.setText(DateTimeUtils.formatCalendar(startTime, timeFormat));
						timeToView.setText(DateTimeUtils.formatCalendar(endTime, timeFormat));
                        hasChanges = true;
                    }
                });
            }
        });
        bindClick($(view, R.id.time_to_container), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PickerDialogs.showDateTimePicker(getActivity(), getString(R.string.label_set_end_time), endTime, new PickerDialogs.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(Calendar selectedCalendar, int year, int month, int day, int hour, int minute) {
                        // Only the end changes here; an end before the start is not adjusted but
                        // rejected by validateForm on submit.
                        endTime = selectedCalendar;
                        timeToView.setText(DateTimeUtils.formatCalendar(endTime, timeFormat));
                        hasChanges = true;
                    }
                });
            }
        });
        bindClick(submit, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // These trimmed texts are only checked for emptiness; the values sent come from
                // startTime, endTime and the selected config.
                String leaveType = leaveTypeView.getText().toString().trim();
                String reason = reasonEdit.getEditableText().toString().trim();
                String start = timeFromView.getText().toString().trim();
                String end = timeToView.getText().toString().trim();
                if(validateForm(leaveType, reason, start, end)) {
                    // Sends the selected config's key, not its display name; validateForm has
                    // already checked that selectedTypeIndex is inside leaveConfigs.
                    presenter.onLeaveSavedWithTime(UserSession.getOrg(), leaveConfigs.get(selectedTypeIndex).key, reason, startTime.getTimeInMillis(), endTime.getTimeInMillis(), notifyHrToggle.isToggleOn());
                }
            }
        });
        loadLeaveConfigs();
		// viewCallback lets the presenter report loading, status and record back here; its
		// attachPresenter replaces this field with whatever non-null actions it receives.
		presenter = new LeavePresenterImpl(new BusinessRepository(), viewCallback);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // True while the abort dialog is shown, so the back press is consumed; false leaves it
        // unconsumed here.
        return confirmDiscard();
    }

    private void loadLeaveConfigs() {
        showLoading(true);
        // Loading stays shown until either callback runs; on failure the previous names and
        // configs are kept unchanged.
        BusinessSignUtils.loadLeaveConfigs(getFragmentId(), new BusinessSignUtils.LeaveConfigCallback() {
            @Override
            public void onLoaded(List<LeaveConfig> leaveConfigList, List<String> leaveTypeNames) {
                // The second list passed in is not used; names are rebuilt from the configs so
                // both share index order, with a missing name shown as an empty string.
                leaveConfigs.clear();
                leaveConfigs.addAll(leaveConfigList);
                ApplyLeaveFragment.this.leaveTypeNames = new String[leaveConfigs.size()];
                String defaultValue = "";
                for (int i = 0; i < ApplyLeaveFragment.this.leaveTypeNames.length; i++) {
                    LeaveConfig config = leaveConfigs.get(i);
                    ApplyLeaveFragment.this.leaveTypeNames[i] = TextUtils.isEmpty(config.name)? defaultValue : config.name;
                }
                showLoading(false);
            }

            @Override
            public void onLoadFailed() {
                showLoading(false);
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted; an end equal to the start
     * passes, since only before() fails.
     */
    private boolean validateForm(String leaveType, String reason, String start, String end) {
        if(TextUtils.isEmpty(leaveType)) {
            ToastUtils.show(getActivity(), R.string.msg_empty_leave_type);
            return false;
        }else if(TextUtils.isEmpty(reason)) {
            ToastUtils.show(getActivity(), R.string.msg_empty_leave_reason);
            return false;
        }else if(TextUtils.isEmpty(start)) {
            ToastUtils.show(getActivity(), R.string.tip_input_start_time);
            return false;
        }else if(TextUtils.isEmpty(end)) {
            ToastUtils.show(getActivity(), R.string.tip_input_end_time);
            return false;
        }else if(endTime.before(startTime)) {
            ToastUtils.show(getActivity(), R.string.msg_personal_time_check_fail);
            return false;
        }else if(leaveConfigs == null || leaveConfigs.isEmpty() || (selectedTypeIndex < 0 || selectedTypeIndex > leaveConfigs.size() -1)) {
            ToastUtils.show(getActivity(), R.string.msg_error_leave_config);
            return false;
        }
        return true;
    }

    private boolean confirmDiscard() {
        // A non-empty reason counts as a change even when no dialog pick was made.
        if(!TextUtils.isEmpty(reasonEdit.getEditableText().toString().trim())) hasChanges = true;
        if(hasChanges) {
            DialogUtils.showTitledConfirmDialog(getActivity(),
                    getString(R.string.tip_abort_apply),
                    getString(R.string.label_abort),
                    getString(R.string.cancel),
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Cleared so any later confirmDiscard call returns false instead of
                            // reopening the dialog.
                            hasChanges = false;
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

	/**
	 * Presenter-facing view: it reads photoPath, can replace presenter, and finishes the fragment
	 * once the application succeeds.
	 */
	private LeaveRecordContract.LeaveRecordView viewCallback = new LeaveRecordContract.LeaveRecordView() {
		@Override
		public void setLoading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void attachPresenter(LeaveRecordContract.LeaveRecordActions actions) {
			presenter = Preconditions.checkNotNull(actions);
		}

		@Override
		public void showEmpty() {
		}

		@Override
		public void showStatus(String pictureUrl) {
            // Both a picture URL from the presenter and a local photo are needed to hand the image
            // to onLeaveSaved; otherwise loading is hidden and the application is treated as done.
            if(!TextUtils.isEmpty(pictureUrl) && !TextUtils.isEmpty(photoPath)) {
                presenter.onLeaveSaved(UserSession.getOrg(), pictureUrl, photoPath);
            }else {
                viewCallback.setLoading(false);
                // The toast uses the application context, which stays valid after finish() closes
                // the screen.
                ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_apply_leave_success));
                finish();
            }
		}

		@Override
		public void showRecord(AppLeaveRecordWithHandle record) {
            // A null record leaves loading shown and the screen open.
            if(record != null) {
                viewCallback.setLoading(false);
                ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_apply_leave_success));
                finish();
            }
		}

		@Override
		public String getTag() {
			return getFragmentId();
		}

		@Override
		public void retry() {
		}
	};

    @Override
    protected String getPageName() {
        return "LeaveFragment";
    }

    /**
     * message is treated as a file path here; files of 5 × 1024 × 1024 = 5,242,880 bytes or more
     * are refused before cropping, and a missing file has length 0 so it passes.
     */
    @Override
    public void onErrorMessage(int optCommand, String message) {
        File f = new File(message);
        if(f.length() >= 5 * 1024 * 1024) {
            ToastUtils.show(getActivity(), getString(R.string.msg_file_size_overload));
            return;
        }
        // picked image from camera or gallery goes to cropping first
        switch (optCommand) {
            // Only these two commands lead to cropping; request code 5 is the one onActivityResult
            // matches.
            case 9998:
            case 9999:
                Bundle bundle = new Bundle();
                bundle.putString("src_path", message);
                PageNavigator.startActivityForResultFromFragment(this,
                        CropActivity.class, bundle, 5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int optCommand) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is the crop started in onErrorMessage; its "output" extra becomes photoPath
        // and is shown as a file URI, while a null intent leaves the previous image in place.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (data != null) {
                    photoPath = data
                            .getStringExtra("output");
                    testifyImage.setImageURI(Uri.parse("file://" + photoPath));
                    deleteTestifyIcon.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
