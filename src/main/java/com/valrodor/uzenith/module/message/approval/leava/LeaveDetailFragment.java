/*
 * Shows one leave request and lets the viewer act on it. getContentView reads the record id from
 * the arguments, binds the views and click handlers, and asks the presenter to load the record.
 * presenterCallback's showRecord fills the views and uses the record's handle flags to reveal the
 * cancel button, a reject-style commit button, an append-proof commit button, or else the audit
 * block. In append mode, tapping the picture runs the camera or gallery; onErrorMessage checks the
 * file size and opens CropActivity, and onActivityResult stores the cropped file in picturePath
 * for the commit. Each success callback shows a toast and ends the page with RESULT_OK and
 * result=true.
 */
package com.valrodor.uzenith.module.message.approval.leava;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.contract.LeaveApprovalContract;
import com.valrodor.uzenith.data.model.AppAuditDomain;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;
import com.valrodor.uzenith.data.model.AppRecordHandle;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.LeaveApprovalPresenter2;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;

import java.io.File;

/**
 * Implements ImageGetterLauncher.ImagePickCallback so the camera and gallery launches started from
 * the picture tap report their paths back to this fragment.
 */
public class LeaveDetailFragment extends TitleBarFragment implements ImageGetterLauncher.ImagePickCallback {

    private TextView typeView, startTimeView, endTimeView, reasonView;
    private SimpleDraweeView pictureView, avatarView;
    private View deleteIconView;
    private Button cancelButton, commitButton;
    private LinearLayout headerLayout, leaveInfoLayout, rejectInfoLayout;
    private TextView avatarTextView, userNameView, deptView, typeTextView, timeIntervalView; // item 通用信息
    private ImageView typeIconView;
    private TextView rejectUserView, rejectTimeView, rejectReasonView; // 驳回信息

    /**
     * Null until getContentView runs with a non-empty id, so no click handler exists before it is
     * set.
     */
    private LeaveApprovalContract.LeaveApprovalActions presenter;

    private String leaveId;
    /**
     * Set only in onActivityResult for request 5, and reset to an empty string by the delete
     * confirmation. It starts as null, and the append commit refuses to run while it is null or
     * empty.
     */
    private String picturePath; // 图片临时存放地址
    /**
     * Turned on by showRecord only when the handle allows append but not audit, and never turned
     * off. It decides whether a picture tap picks a new image or previews the existing one.
     */
    private boolean appendMode = false;
    /**
     * Holds the last record passed to showRecord. The click handlers dereference it, so they
     * depend on a record having arrived before the user taps.
     */
    private AppLeaveRecordWithHandle leaveRecord;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View contentView = null;
        setTitle(getString(R.string.label_leave_detail));
        // The record id comes from the "leave_detail" string argument, so an arguments bundle is
        // required. With an empty id the host is finished and null is returned, and no views,
        // listeners or presenter are created.
        if (!TextUtils.isEmpty(getArguments().getString("leave_detail"))) {
            leaveId = getArguments().getString("leave_detail");
            contentView = inflater.inflate(R.layout.layout_leave_detail, null, false);
            typeView = (TextView) $(contentView, R.id.leave_apply_type);
            startTimeView = (TextView) $(contentView, R.id.leave_apply_start_time);
            endTimeView = (TextView) $(contentView, R.id.leave_apply_end_time);
            reasonView = (TextView) $(contentView, R.id.leave_apply_reason);
            pictureView = (SimpleDraweeView) $(contentView, R.id.icon_picture);
            deleteIconView = $(contentView, R.id.delete_testify_ic);
            cancelButton = (Button) $(contentView, R.id.leave_cancel);
            headerLayout = (LinearLayout) $(contentView, R.id.item_header);
            avatarView = (SimpleDraweeView) $(contentView, R.id.icon_avatar);
            avatarTextView = (TextView) $(contentView, R.id.avatar_text);
            userNameView = (TextView) $(contentView, R.id.user_name);
            deptView = (TextView) $(contentView, R.id.user_dept);
            typeIconView = (ImageView) $(contentView, R.id.type_icon);
            typeTextView = (TextView) $(contentView, R.id.type_text);
            timeIntervalView = (TextView) $(contentView, R.id.time_text);
            rejectInfoLayout = (LinearLayout) $(contentView, R.id.reject_info);
            rejectUserView = (TextView) $(contentView, R.id.reject_user);
            rejectTimeView = (TextView) $(contentView, R.id.reject_time);
            rejectReasonView = (TextView) $(contentView, R.id.reject_reason);

            leaveInfoLayout = (LinearLayout) $(contentView, R.id.leave_info);
            commitButton = (Button) $(contentView, R.id.commit);
            // Listeners are bound before the load request, but their bodies read leaveRecord,
            // which stays null until showRecord receives a record.
            bindClickListeners();
            // 加载数据
            presenter = new LeaveApprovalPresenter2(new BusinessRepository(), presenterCallback);
            // The load is requested with the current organization and the id from the arguments.
            // presenterCallback, handed to the presenter on the line above, is where the results
            // are delivered.
            presenter.onLeaveApproved(UserSession.getOrg(), leaveId);
            return contentView;
        } else {
            finish();
        }
        return null;
    }

    /**
     * 接口回调这里
     */
    private LeaveApprovalContract.LeaveApprovalView presenterCallback = new LeaveApprovalContract.LeaveApprovalView() {
        @Override
        public void setLoading(boolean loading) {
            showLoading(loading);
        }

        // Submit start and end need no UI change here; the busy state is driven only through
        // setLoading.
        @Override
        public void onSubmitStart() {

        }

        @Override
        public void onSubmitEnd() {

        }

        @Override
        public void attachPresenter(LeaveApprovalContract.LeaveApprovalActions actions) {
            // From here on, every click handler uses the presenter object delivered here, passed
            // through Preconditions.checkNotNull, not the one built in getContentView.
            presenter = Preconditions.checkNotNull(actions);
        }

        @Override
        public void showRecord(AppLeaveRecordWithHandle recordHandle) {
            AppRecordHandle handle = null;
            AppAuditDomain audit = null;
            // A null record leaves the layout exactly as inflated. A missing handle or audit stays
            // a local null, so each flag check below also guards against null.
            if (recordHandle != null) {
                leaveRecord = recordHandle;
                if (leaveRecord.handle != null) {
                    handle = leaveRecord.handle;
                }
                if (leaveRecord.audit != null) {
                    audit = leaveRecord.audit;
                }
                leaveInfoLayout.setVisibility(View.VISIBLE);
                typeView.setText(buildLabelText(R.string.label_type, TextUtils.isEmpty(leaveRecord.type) ? "" : leaveRecord.type));
                startTimeView.setText(buildLabelText(R.string.label_time, TextUtils.isEmpty(leaveRecord.beginTime) ? "" : leaveRecord.beginTime));
                // The end time is set as plain text, unlike the type and start time, which get a
                // coloured label through buildLabelText.
                endTimeView.setText(TextUtils.isEmpty(leaveRecord.endTime) ? "" : leaveRecord.endTime);
                reasonView.setText(leaveRecord.memo);
                // Only the first attached document is shown, and only when its download path is
                // non-empty.
                if (leaveRecord.listDocInfo != null && leaveRecord.listDocInfo.size() > 0) {
                    if (!TextUtils.isEmpty(leaveRecord.listDocInfo.get(0).downloadPath))
                        pictureView.setImageURI(Uri.parse(leaveRecord.listDocInfo.get(0).downloadPath));
                }
                // The cancel button is only ever made visible, never hidden again anywhere in this
                // fragment.
                if (handle != null && handle.canCancel) {// 撤销标志
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (handle != null && handle.showTopBanner) {// 请假信息的顶部banner
                    headerLayout.setVisibility(View.VISIBLE);
                    // With an avatar URL the overlay text is cleared. Otherwise a placeholder
                    // chosen from the employee name sits behind text that
                    // ContactUtils.lastTwoChars builds from that name, with a null name treated as
                    // empty.
                    if (!TextUtils.isEmpty(leaveRecord.avatar)) {
                        avatarView.setImageURI(Uri.parse(leaveRecord.avatar));
                        avatarTextView.setText("");
                    } else {
                        ((GenericDraweeHierarchy) avatarView.getHierarchy()).setPlaceholderImage(ContactUtils.pickAvatarBackground(leaveRecord.emplName));

                        avatarTextView.setText(ContactUtils.lastTwoChars(TextUtils.isEmpty(leaveRecord.emplName) ? "" : leaveRecord.emplName));
                    }
                    userNameView.setText(TextUtils.isEmpty(leaveRecord.emplName) ? "" : leaveRecord.emplName);
                    deptView.setText(TextUtils.isEmpty(leaveRecord.deptName) ? "" : leaveRecord.deptName);

                    // The match is on typeValue "2" to "8". Any other value leaves the icon unset.
                    // A null typeValue is matched as empty. For every type, status
                    // 3 picks the "_ok" drawable and any other status picks "_no_ok".
                    switch (TextUtils.isEmpty(leaveRecord.typeValue) ? "" : leaveRecord.typeValue) {
                        case "2":
                            if (leaveRecord.status == 3)
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_rest_ok);
                            else
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_rest_no_ok);
                            break;
                        case "3":
                            if (leaveRecord.status == 3)
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_thing_ok);
                            else typeIconView.setBackgroundResource(R.drawable.ic_holiday_thing_no_ok);
                            break;
                        case "4":
                            if (leaveRecord.status == 3)
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_illness_ok);
                            else
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_illness_no_ok);
                            break;
                        case "5":
                            if (leaveRecord.status == 3)
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_year_ok);
                            else
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_year_no_ok);
                            break;
                        case "6":
                            if (leaveRecord.status == 3)
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_marry_ok);
                            else
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_marry_no_ok);
                            break;
                        case "7":
                            if (leaveRecord.status == 3)
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_produce_ok);
                            else
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_produce_no_ok);
                            break;
                        case "8":
                            if (leaveRecord.status == 3)
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_funeral_ok);
                            else
                                typeIconView.setBackgroundResource(R.drawable.ic_holiday_funeral_no_ok);
                            break;
                    }
                    // The raw type is used here, without the empty-string fallback applied to the
                    // neighbouring fields.
                    typeTextView.setText(leaveRecord.type);
                    timeIntervalView.setText(TextUtils.isEmpty(leaveRecord.timeInterval) ? "" : leaveRecord.timeInterval);
                }
                // canAudit wins over canAppendOperation, so a record with both flags gets the
                // reject button and appendMode stays false. The audit block appears only when
                // neither flag applies, and that includes a missing handle.
                if (handle != null && handle.canAudit) {// 审核按钮显示
                    commitButton.setVisibility(View.VISIBLE);
                    commitButton.setText(getString(R.string.label_reject));
                } else if (handle != null && handle.canAppendOperation) {// 修改按钮显示
                    appendMode = true;
                    commitButton.setVisibility(View.VISIBLE);
                    commitButton.setText(getString(R.string.label_commit_certify));
                } else {// 审核通过 or 驳回
                    // -> 审核信息
                    if (audit != null) {
                        rejectInfoLayout.setVisibility(View.VISIBLE);
                        rejectUserView.setText(buildLabelText(R.string.label_reject_uers, TextUtils.isEmpty(audit.emplName) ? "" : audit.emplName));
                        rejectTimeView.setText(buildLabelText(R.string.label_time, TextUtils.isEmpty(audit.auditTime) ? "" : audit.auditTime));
                        rejectReasonView.setText(TextUtils.isEmpty(audit.memo) ? "" : audit.memo);
                    }
                }
            }
        }

        // Nothing is shown for an empty result; leaveInfoLayout stays hidden because only
        // showRecord makes it visible.
        @Override
        public void showEmpty() {
        }

        // retry, appendRecord and onRefresh all close the page through finishWithResult. retry and
        // appendRecord show the commit-success message, while onRefresh shows the cancel-success
        // message.
        @Override
        public void retry() {
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_commit_success));
            finishWithResult();
        }

        @Override
        public void appendRecord(AppLeaveRecordWithHandle appendRecordDomain) {// 继续申请成功
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_commit_success));
            finishWithResult();
        }

        @Override
        public void onRefresh() {// 撤销成功
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_cancel_success));
            finishWithResult();
        }

        @Override
        public void onLoadMore() {

        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    /**
     * Sets RESULT_OK on the host activity with a boolean extra "result" set to true, then
     * finishes. The fragment must still be attached, because the activity is dereferenced
     * directly.
     */
    private void finishWithResult() {// 操作后返回结果
        Intent intent = new Intent();
        intent.putExtra("result", true);
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void bindClickListeners() {
        bindClick(pictureView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // In append mode the picture acts as an upload slot: the camera and photo menu
                // items start ImageGetterLauncher with this fragment as the callback. Otherwise
                // the tap previews the first attached document, if it has a download path.
                if (appendMode) {
                    BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.add_picture_list, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports the click to VdsAgent before the menu choice is handled.
                            VdsAgent.onClick(this, dialog, which);
                            // which is matched against the item ids of R.menu.add_picture_list;
                            // any other value does nothing.
                            switch (which) {
                                case R.id.camera:
                                    ImageGetterLauncher.startCamera(getActivity(), LeaveDetailFragment.this);
                                    break;
                                case R.id.photo:
                                    ImageGetterLauncher.startGallery(getActivity(), LeaveDetailFragment.this);
                                    break;
                            }
                        }
                    });
                } else {
                    if (leaveRecord.listDocInfo != null && leaveRecord.listDocInfo.size() > 0 && !TextUtils.isEmpty(leaveRecord.listDocInfo.get(0).downloadPath))
                        DialogUtils.showPicDialog(getActivity(), leaveRecord.listDocInfo.get(0).downloadPath);
                }
            }
        });

        bindClick(deleteIconView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_delete_picture), new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Clearing picturePath to an empty string makes the append commit show the
                        // missing-proof toast until a new image is cropped. The preview and the
                        // delete icon are reset to match.
                        picturePath = "";
                        pictureView.setImageURI((Uri) null);
                        deleteIconView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        bindClick(cancelButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) { // 撤销
                DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_cancel_confirm), new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {// 撤销
                        // The cancel request is skipped silently when the record has no uuid.
                        if (!TextUtils.isEmpty(leaveRecord.uuid))
                            presenter.onLeaveTransferred(UserSession.getOrg(), leaveRecord.uuid);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });
        bindClick(commitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Mirrors the precedence in showRecord: with audit rights, the tap always opens
                // the reject-reason dialog. Both branches also require a uuid; without one, or
                // with neither flag, the tap does nothing.
                if (leaveRecord.handle != null && leaveRecord.handle.canAudit && !TextUtils.isEmpty(leaveRecord.uuid)) {
                    DialogUtils.showRejectReasonDialog(getActivity(), 1, new DialogUtils.RejectReasonCallback() {
                        @Override
                        public void onConfirm(String note) {
                            // The note typed in the dialog is sent with the organization, the
                            // record uuid and a fixed true flag.
                            presenter.onLeaveApprovedWithNote(UserSession.getOrg(), leaveRecord.uuid, note, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if (leaveRecord.handle != null && leaveRecord.handle.canAppendOperation && !TextUtils.isEmpty(leaveRecord.uuid)) { // 继续申请
                    // An image must have been cropped first, so an empty picturePath shows a toast
                    // instead of sending anything.
                    if (TextUtils.isEmpty(picturePath)) {
                        ToastUtils.show(getActivity(), R.string.label_commit_leave_testify);
                    } else {
                        presenter.onLeaveRejected(UserSession.getOrg(), leaveRecord.uuid, picturePath);
                    }
                }
            }
        });
    }

    /**
     * Builds "label :  param" with the label and colon in colour text3 and the rest in text1. For
     * example, label "Type" and param "Sick" give "Type :  Sick" (12 chars): span 0–6 covers "Type
     * :" and span 6–12 covers "  Sick". An empty param leaves just the two spaces in the second
     * span.
     */
    private SpannableStringBuilder buildLabelText(int resId, String param) {
        String label = getResources().getString(resId);
        String baseText = label + " :  " + param;
        SpannableStringBuilder spannable = new SpannableStringBuilder(baseText);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text3)), 0, label.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text1)), label.length() + 2, baseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * A fixed string is returned, so the page name does not change if the class is renamed.
     */
    @Override
    protected String getPageName() {
        return "LeaveDetailFragment";
    }

    @Override
    public void onErrorMessage(int reqCode, String path) {
        File file = new File(path);
        // 5242880 is 5 × 1024 × 1024, so files of 5 MiB or more are refused with a toast and never
        // cropped. A path with no file has length 0 and passes this check.
        if (file.length() >= 5242880L) {
            ToastUtils.show(getActivity(), getString(R.string.msg_file_size_overload));
        } else {
            // Only request codes 9998 and 9999 go on to cropping, and any other code is ignored.
            // The crop activity is started with request code 5, which onActivityResult must match.
            switch (reqCode) {
                case 9998:
                case 9999:
                    Bundle bundle = new Bundle();
                    bundle.putString("src_path", path);
                    PageNavigator.startActivityForResultFromFragment(this, CropActivity.class, bundle, 5);
                    break;
            }
        }
    }

    /**
     * Picker failures are ignored; no message is shown and picturePath is left unchanged.
     */
    @Override
    public void onError(int reqCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:// 裁剪图片回调
                if (data != null) {
                    picturePath = data.getStringExtra("output");
                    pictureView.setImageURI(Uri.parse("file://" + picturePath));
                    deleteIconView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

}
