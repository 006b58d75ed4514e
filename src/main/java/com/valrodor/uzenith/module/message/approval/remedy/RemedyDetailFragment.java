/*
 * Shows one make-up punch record and lets the viewer cancel, approve or reject it. getContentView
 * reads the "remedy_detail" argument, binds the views and wires the buttons. It then asks a
 * MakeupTimePresenterImpl to load the record through onMakeupSaved. The presenter reports back
 * through viewCallback, whose showRecord stores the record and uses its handle and audit data to
 * decide which sections and buttons to show. Cancel goes to onMakeupDeleted, while approve and
 * reject go to onMakeupSavedWithNote, and the completion callbacks show a toast and close the page
 * with an OK result. The record field is shared by every click handler and stays null until
 * showRecord has run with a non-null result.
 */
package com.valrodor.uzenith.module.message.approval.remedy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.contract.MakeupRecordContract;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.presenter.MakeupTimePresenterImpl;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.model.AppAuditDomain;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithHandle;
import com.valrodor.uzenith.data.model.AppRecordHandle;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.ToastUtils;

public class RemedyDetailFragment extends TitleBarFragment {
    /**
     * Argument string read from "remedy_detail"; it is passed unchanged to onMakeupSaved to name
     * the record to load.
     */
    private String fromWhere;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(getString(R.string.label_remedy_detail));
        // The reject action in the title bar stays hidden until showRecord finds handle.canAudit
        // set on the loaded record.
        setRightViewVisible(false);
        setRightView(getString(R.string.label_reject), new OnThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // The audit permission and the record uuid are checked again at click time, so the
                // reject dialog only opens for a loaded record that may be audited and has an id.
                if (record.handle != null && record.handle.canAudit) {
                    if (!TextUtils.isEmpty(record.uuid)){
                        DialogUtils.showRejectReasonDialog(getActivity(),
                                3, new DialogUtils.RejectReasonCallback() {
                                    @Override
                                    public void onConfirm(String reason) {
                                        // isRejecting is set before the request so that retry can
                                        // choose the reject message instead of the consent one.
                                        isRejecting = true;
                                        presenter.onMakeupSavedWithNote(UserSession.getOrg(), record.uuid, reason, isRejecting);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                }
            }
        });

        View contentView = null;
        // Without a non-empty "remedy_detail" argument nothing is inflated: the page finishes and
        // null is returned as the content view.
        if (!TextUtils.isEmpty(getArguments().getString("remedy_detail"))) {
            fromWhere = getArguments().getString("remedy_detail");
            // 初始化布局
            contentView = inflater.inflate(R.layout.layout_remedy_detail, null, false);
            headerLayout = (LinearLayout) $(contentView, R.id.item_header);
            avatarView = (SimpleDraweeView) $(contentView, R.id.icon_avatar);
            avatarTextView = (TextView) $(contentView, R.id.avatar_text);
            userNameView = (TextView) $(contentView, R.id.user_name);
            deptView = (TextView) $(contentView, R.id.user_dept);
            typeIconView = (ImageView) $(contentView, R.id.type_icon);
            typeTextView = (TextView) $(contentView, R.id.type_text);
            timeTextView = (TextView) $(contentView, R.id.time_text);

            infoLayout = (LinearLayout) $(contentView, R.id.remedy_info);
            cancelButton= (Button) $(contentView, R.id.remedy_cancel);

            applyTimeView = (TextView) $(contentView, R.id.remedy_apply_time);
            applyReasonView = (TextView) $(contentView, R.id.remedy_apply_reason);

            rejectLayout = (LinearLayout) $(contentView, R.id.reject_info);
            rejectUserView = (TextView) $(contentView, R.id.reject_user);
            rejectTimeView = (TextView) $(contentView, R.id.reject_time);
            rejectReasonView = (TextView) $(contentView, R.id.reject_reason);

            consentButton = (Button) $(contentView, R.id.consent);

            // Cancel asks for confirmation first, and the delete request is only sent when the
            // loaded record has a uuid.
            bindClick(cancelButton, new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_cancel_confirm), new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if (!TextUtils.isEmpty(record.uuid)){
                                presenter.onMakeupDeleted(UserSession.getOrg(), record.uuid);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
            bindClick(consentButton, new OnThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    // Approval makes the same presenter call as the reject dialog, but with an
                    // empty note and isRejecting false.
                    if (record.handle != null && record.handle.canAudit){
                        if (!TextUtils.isEmpty(record.uuid)){
                            isRejecting = false;
                            presenter.onMakeupSavedWithNote(UserSession.getOrg(),record.uuid, "",isRejecting);
                        }
                    }
                }
            });

            // 初始化 presenter
            BusinessRepository repository = new BusinessRepository();
            // viewCallback is a field initializer, so it already exists when it is passed here.
            // The presenter may also hand itself back through attachPresenter, which replaces this
            // field.
            presenter = new MakeupTimePresenterImpl(repository, viewCallback);

            // Starts the load; the record arrives later in viewCallback.showRecord.
            presenter.onMakeupSaved(UserSession.getOrg(), fromWhere);
        } else {
            finish();
        }
        return contentView;
    }

    /**
     * Sets the hosting activity's result to RESULT_OK with a "result" extra of true before
     * closing, so the opener can tell that the record changed.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("result", true);
        getActivity().setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected String getPageName() {
        return "RemedyDetailFragment";
    }

    // 补打卡详情接口回调
    private MakeupRecordContract.MakeupRecordView viewCallback = new MakeupRecordContract.MakeupRecordView() {
        @Override
        public void setLoading(boolean isLoading) {
            showLoading(isLoading);
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public void showRecord(AppMakeupTimeRecordWithHandle serverResult) {
            // A null result leaves every section in the state set by the layout.
            if (serverResult != null) {
                record = serverResult;
                AppRecordHandle handle = record.handle != null ? record.handle : null;
                AppAuditDomain audit = record.audit != null ? record.audit : null;
                // 记录信息
                infoLayout.setVisibility(View.VISIBLE);
                applyTimeView.setText(buildLabelSpan(R.string.label_time, TextUtils.isEmpty(record.signTime) ? "" : record.signTime));
                applyReasonView.setText(TextUtils.isEmpty(record.memo) ? "" : record.memo);

                // Sections and buttons are only made visible here and are never hidden again, so
                // the layout's defaults decide what shows when a flag is false.
                if (handle != null && handle.canCancel){
                    cancelButton.setVisibility(View.VISIBLE);
                }
                // 审批信息
                if (handle != null && handle.showTopBanner){
                    headerLayout.setVisibility(View.VISIBLE);
                    // With no avatar URL, a placeholder picked from the employee name is shown,
                    // with the last two characters of the name drawn over it.
                    if (!TextUtils.isEmpty(record.avatar)) {
                        avatarView.setImageURI(Uri.parse(record.avatar));
                        avatarTextView.setText("");
                    } else {
                        avatarView.getHierarchy().setPlaceholderImage(ContactUtils.pickAvatarBackground(record.emplName));
                        avatarTextView.setText(ContactUtils.lastTwoChars(record.emplName));
                    }
                    // Status 3 picks the ic_remedy_ok icon; every other status gets
                    // ic_remedy_on_ok.
                    if (record.status == 3){
                        typeIconView.setBackgroundResource(R.drawable.ic_remedy_ok);
                    } else {
                        typeIconView.setBackgroundResource(R.drawable.ic_remedy_on_ok);
                    }
                    userNameView.setText(TextUtils.isEmpty(record.emplName) ? "" : record.emplName);
                    deptView.setText(TextUtils.isEmpty(record.deptName) ? "" : record.deptName);
                    typeTextView.setText(TextUtils.isEmpty(record.typeName) ? "" : record.typeName);
                    timeTextView.setText(TextUtils.isEmpty(record.signShortTime) ? "" : record.signShortTime);
                }

                // An auditable record shows the reject and consent actions. Otherwise, if audit
                // data exists, the earlier decision's user, time and note are shown instead, so
                // the actions and the decision never appear together.
                if (handle != null && handle.canAudit){
                    setRightViewVisible(true);
                    consentButton.setVisibility(View.VISIBLE);
                } else if (audit != null) {
                    rejectLayout.setVisibility(View.VISIBLE);
                    rejectUserView.setText(buildLabelSpan(R.string.label_attendance_uers, TextUtils.isEmpty(audit.emplName) ? "" : audit.emplName));
                    rejectTimeView.setText(buildLabelSpan(R.string.label_time, TextUtils.isEmpty(audit.auditTime) ? "" : audit.auditTime));
                    rejectReasonView.setText(audit.memo);
                }
            }


        }

        @Override
        public void onSubmitStart() {

        }

        @Override
        public void onSubmitEnd() {
            // The application context is used for the toast because the page closes right after
            // it.
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_cancel_success));
            finishWithResult();
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void attachPresenter(MakeupRecordContract.MakeupRecordActions presenter) {
            // checkNotNull throws on a null presenter, so this path can never leave the presenter
            // field empty.
            RemedyDetailFragment.this.presenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public void retry() {
            // retry serves here as the completion of an approve or reject. isRejecting, set by
            // whichever button sent the request, picks the message before the page closes with an
            // OK result.
            if (isRejecting){
                ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_reject_success));
            } else {
                ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_consent_success));
            }
            finishWithResult();
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    // Presenter
    private MakeupRecordContract.MakeupRecordActions presenter;

    // Data
    private AppMakeupTimeRecordWithHandle record;
    private boolean isRejecting;

    private LinearLayout headerLayout;
    private SimpleDraweeView avatarView;
    private TextView avatarTextView;
    private TextView userNameView;
    private TextView deptView;
    private ImageView typeIconView;
    private TextView typeTextView;
    private TextView timeTextView;

    private LinearLayout infoLayout;
    private Button cancelButton;

    private TextView applyTimeView;
    private TextView applyReasonView;

    private LinearLayout rejectLayout;
    private TextView rejectUserView;
    private TextView rejectTimeView;
    private TextView rejectReasonView;

    private Button consentButton;

    /**
     * Builds "prefix :  value" with the label in text3 colour and the rest in text1. The split
     * point is the prefix length plus 2, which covers the prefix, the space and the colon. For
     * prefix "Time" and value "09:00" the text is "Time :  09:00": the first 6 characters, "Time
     * :", get text3 and "  09:00" gets text1.
     */
    private SpannableStringBuilder buildLabelSpan(int resId, String value) {
        String prefix = getResources().getString(resId);
        String label = prefix + " :  " + value;
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        int nameLabelLenght = prefix.length() + 2;
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text3)), 0, nameLabelLenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text1)), nameLabelLenght, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
