/*
 * Shows the logged-in employee's profile page and drives the flow for completing personal details,
 * from loading the cached or fetched improvement data, through editing in child pages, to final
 * submission. getContentView binds views, decides between a presenter fetch and the session cache,
 * and wires clicks. Every data path (presenter callback, child-page result) ends by storing
 * improveVo in UserSession and calling refreshViews, which rebuilds the detail records and
 * experience rows and recomputes the completion percentage. buildDetailRecords and
 * applyDetailRecords convert between the edit model and the record list by record type. Avatar
 * changes go through image pick, crop, then upload via the presenter.
 */
package com.valrodor.uzenith.module.profile.info;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.SaundProgressBar;
import com.valrodor.uzenith.contract.EmpImproveContract;
import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.AppEmplInfoResultDetail;
import com.valrodor.uzenith.data.model.EducationExperience;
import com.valrodor.uzenith.data.model.EmergencyContact;
import com.valrodor.uzenith.data.model.Employee;
import com.valrodor.uzenith.data.model.EmployeeDetaiInfolEditVo;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.model.PersonalInfoDetailRecord;
import com.valrodor.uzenith.data.model.TrainingExperience;
import com.valrodor.uzenith.data.model.WorkExperience;
import com.valrodor.uzenith.data.remote.EmployeeRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.profile.info.detail.PersonalInfoDetailFragment;
import com.valrodor.uzenith.module.profile.info.experience.ExperienceCommonFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.EmployeePresenter;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static com.valrodor.uzenith.utils.ViewHelper.findView;

public class PersonalInfoFragment extends TitleBarFragment implements ImageGetterLauncher.ImagePickCallback {
    private static final int CROP_REQUEST = 5;

    /**
     * These three lists are replaced by refreshViews with the lists held in improveVo's detail
     * model, so the bundles built in bindClicks carry those same lists to the experience editor.
     */
    private List<EducationExperience> educationExperiences = new ArrayList<>();
    private List<WorkExperience> workExperiences = new ArrayList<>();
    private List<TrainingExperience> trainingExperiences = new ArrayList<>();

    /**
     * Rebuilt by every refreshViews call; the list index equals each record's type (0..23), which
     * the fixed get(13) and get(22) lookups depend on.
     */
    private List<PersonalInfoDetailRecord> detailRecords = new ArrayList<>();
    /**
     * Created in getContentView and replaced by whatever the presenter passes to attachPresenter;
     * all fetch, upload and submit calls go through it.
     */
    private EmpImproveContract.EmpImproveActions uploadTask;

    /**
     * Cropped image path stored in onActivityResult before upload; onSubmitEnd later reads it to
     * show the new avatar from the local file.
     */
    private String photoPath;

    private View avatarLayout;

    private SimpleDraweeView avatarImage;
    private TextView avatarText;
    private TextView nameText;
    private TextView deptText;
    private TextView phoneText;
    private TextView inDateText;

    /**
     * Configured in bindViews with a 0..100 range; refreshViews sets its value and the commit
     * handler copies it into detailInfoEnterRate.
     */
    private SaundProgressBar progressBar;

    private View detailArrow;

    private View educationArrow;
    private View workArrow;
    private View trainingArrow;
    private TextView trainingArrowText;
    private TextView citizenshipText;
    private TextView placeText;
    private TextView visageText;
    private TextView educationText;

    private View remarkView;
    private Button commitButton;

    private LinearLayout educationContainer;
    private TextView educationEmptyText;
    private LinearLayout workContainer;
    private TextView workEmptyText;
    private LinearLayout trainingContainer;
    private TextView trainingMsgText;

    /**
     * Shared edit model for the whole page; it is mirrored into UserSession after each change so
     * that a later visit can reuse it.
     */
    private AppEmpImproveVo improveVo;

    /**
     * Presenter callbacks for this page; fetch results arrive in showImprove, and the two
     * submission outcomes arrive in onSubmitEnd and retry.
     */
    private EmpImproveContract.EmpImproveView loadCallback = new EmpImproveContract.EmpImproveView() {
        @Override
        public void attachPresenter(EmpImproveContract.EmpImproveActions presenter) {
            // Fails fast on a null presenter instead of leaving uploadTask null for later clicks.
            uploadTask = Preconditions.checkNotNull(presenter);
        }

        @Override
        public void setLoading(boolean loading) {
            showLoading(loading);
        }

        @Override
        public void showImprove(AppEmpImproveVo vo) {
            if (vo == null) {
                return;
            }
            // The extra domicile options (ids "1" and "2") and injury ranks "1".."10" are appended
            // only when vo is not the object already held. Passing the held object again goes
            // through the else branch and does not append them, so they are not added twice to it.
            if (vo != improveVo) {
                improveVo = vo;

                // Appends ids "1" and "2" with the two name literals; record type 7 in
                // buildDetailRecords offers this domicile list as its choices.
                for (int i = 1; i <= 2; i++) {
                    AppEmplInfoResultDetail detail = new AppEmplInfoResultDetail();
                    detail.id = String.valueOf(i);
                    if (i == 1) {
                        detail.name = "上海";
                    } else if (i == 2) {
                        detail.name = "非上海";
                    }
                    improveVo.option.domicile.add(detail);
                }

                // Rank entries carry only a name, "1" through "10", and no id; record type 23 uses
                // this list.
                for (int i = 1; i <= 10; i++) {
                    AppEmplInfoResultDetail detail = new AppEmplInfoResultDetail();
                    detail.name = String.valueOf(i);
                    improveVo.option.injuRank.add(detail);
                }

                // Cached before refreshing so getContentView can skip the network next time,
                // provided the cached employee update time is not older than the session
                // employee's.
                UserSession.setEmpImproveVo(improveVo);

                refreshViews();
            } else {
                improveVo = vo;

                UserSession.setEmpImproveVo(improveVo);

                refreshViews();
            }
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }

        @Override
        public void onSubmitStart() {

        }

        // Reached after an avatar upload; it shows the image from the local cropped file rather
        // than a server URL.
        @Override
        public void onSubmitEnd() {// 上传头像完成
            avatarImage.setImageURI(Uri.parse("file://" + photoPath));
            ToastUtils.show (getActivity(), getString(R.string.msg_uploading_success));
        }

        // Treated as the end of a successful submission: it locks the page, caches the model and
        // clears the login flag so later visits open read-only.
        @Override
        public void retry() {
            setEditable(false);

            UserSession.setEmpImproveVo(improveVo);
            // 显示提交成功
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_commit_success));
            LoginResult loginResult = UserSession.getLoginResult ();
            loginResult.imporvePersonalInfo = false;
            UserSession.setLoginResult (loginResult);
        }

        @Override
        public void onRefresh() {

        }
    };

    /**
     * Gate for every click handler in bindClicks; when false, taps on sections, avatar and commit
     * do nothing.
     */
    private boolean editable = false;

    /**
     * Toggles the edit affordances together. Enabling does not show trainingArrowText, because
     * refreshViews decides that label's visibility on its own.
     */
    private void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            detailArrow.setVisibility(View.GONE);

            educationArrow.setVisibility(View.GONE);
            workArrow.setVisibility(View.GONE);
            trainingArrow.setVisibility(View.GONE);
            trainingArrowText.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
        } else {
            detailArrow.setVisibility(View.VISIBLE);

            educationArrow.setVisibility(View.VISIBLE);
            workArrow.setVisibility(View.VISIBLE);
            trainingArrow.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.VISIBLE);
            remarkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    /**
     * Returns null after finish() when there is neither a login nor a session employee; otherwise
     * it builds the page and starts loading.
     */
    @Override
    protected View getContentView(LayoutInflater inflater) {
        View container = null;
        if (!UserSession.isLoggedIn() && UserSession.getEmployee()  == null) {
            finish();
        } else {
            setTitle(R.string.label_personal);
            container = inflater.inflate(R.layout.layout_personal_info, null);
            bindViews(container);

            LoginResult loginResult = UserSession.getLoginResult ();
            // The login result's improvement flag decides whether the page opens editable; retry
            // sets it false after submission.
            setEditable(loginResult.imporvePersonalInfo);

            Employee employee = loginResult.employee;
            StringBuilder dept = new StringBuilder();
            // Empty or null department and title become "", so a missing value still leaves the
            // two-space separator, e.g. "Sales  " when there is no title.
            dept.append(TextUtils.isEmpty (employee.dept) ? "" : employee.dept).append("  ").append(TextUtils.isEmpty (employee.title) ? "" : employee.title);
            nameText.setText (TextUtils.isEmpty (employee.name) ? "" : employee.name);
            // Only a sex value equal to the compared literal gets the female icon; null or any
            // other value falls back to the male icon.
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, StringUtils.equalsNullSafe(employee.sex, "女") ? R.drawable.ic_female_pressed : R.drawable.ic_male_pressed, 0);
            deptText.setText (dept.toString());

            phoneText.setText(TextUtils.isEmpty (employee.mobile) ? "" : employee.mobile);
            inDateText.setText(TextUtils.isEmpty (employee.inDate) ? "" : employee.inDate);

            // Without a small avatar URL, the placeholder background is picked from the name and
            // the name's last two characters are drawn over it.
            if (!TextUtils.isEmpty (employee.smallAvatar)) {
                avatarImage.setImageURI(Uri.parse(employee.smallAvatar));
            } else {
                avatarImage.getHierarchy().setPlaceholderImage(ContactUtils.pickAvatarBackground(employee.name));
                avatarText.setText(ContactUtils.lastTwoChars(employee.name));
            }

            // The presenter is given loadCallback, so its results come back through showImprove
            // and the other callbacks above.
            uploadTask = new EmployeePresenter(new EmployeeRepository(), loadCallback);
            improveVo = UserSession.getEmpImproveVo ();
            // Fetches when nothing is cached or when the cached employee data is older than the
            // session employee's updateTime; otherwise it renders straight from the cache.
            if (improveVo == null || improveVo.employeeVo.updateTime < UserSession.getEmployee().updateTime) {
                uploadTask.onImproveSaved(UserSession.getOrg(), UserSession.getEmployeeUuid());

            } else {
                refreshViews();
            }

            bindClicks(container);
        }

        return container;
    }

    private void bindViews(View container) {
        avatarLayout = findView(container, R.id.personal_avatar_layout);
        avatarImage = (SimpleDraweeView) findView(container, R.id.personal_avatar);
        avatarText = (TextView) findView(container, R.id.personal_avatar_text);

        nameText = (TextView) findView(container, R.id.personal_name);
        deptText = (TextView) findView(container, R.id.personal_dept);
        phoneText = (TextView) findView(container, R.id.personal_phone);
        inDateText = (TextView) findView(container, R.id.personal_in_date);

        progressBar = (SaundProgressBar) findView(container, R.id.personal_progressbar);

        detailArrow = findView(container, R.id.detail_right_view);

        educationArrow = findView(container, R.id.education_experience_right_view);
        workArrow = findView(container, R.id.work_experience_right_view);
        trainingArrow = findView(container, R.id.training_experience_right_view);
        trainingArrowText = (TextView) findView(container, R.id.training_experience_right_text);

        citizenshipText = (TextView) findView(container, R.id.personal_citizenship);
        placeText = (TextView) findView(container, R.id.personal_place);
        visageText = (TextView) findView(container, R.id.personal_visage);
        educationText = (TextView) findView(container, R.id.personal_education);

        educationContainer = (LinearLayout) findView(container, R.id.personal_education_experience);
        educationEmptyText = (TextView) findView(container, R.id.personal_msg_education_experience);
        workContainer = (LinearLayout) findView(container, R.id.personal_work_experience);
        workEmptyText = (TextView) findView(container, R.id.personal_msg_work_experience);
        trainingContainer = (LinearLayout) findView(container, R.id.personal_training_experience);
        trainingMsgText = (TextView) findView(container, R.id.personal_msg_training_experience);

        commitButton = (Button) findView(container, R.id.personal_commit);

        remarkView = findView(container, R.id.personal_remark);

        // A 0..100 range lets refreshViews pass its percentage straight through; the indicator
        // drawable is enlarged by 20dp wide and 14dp tall beyond its intrinsic size.
        progressBar.setMax(100);
        progressBar.setSpeed (15);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_progress_indicator);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth() + DensityUtils.dpToPx(20.0F), drawable.getIntrinsicHeight() + DensityUtils.dpToPx(14.0F)));
        progressBar.setProgressIndicator(drawable);
    }

    private void bindClicks(View container) {
        // The title bar's left button ends the page through finishWithResult so the host activity
        // receives RESULT_OK.
        setLeftViewListener (new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!finishWithResult()) {
                    finish ();
                }
            }
        });

        // Request code 18 opens the detail editor with the current records; onActivityResult case
        // 18 reads the "detail" list back.
        bindClick(findView(container, R.id.personal_detail_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (editable) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("detail", (ArrayList<? extends Parcelable>) detailRecords);
                    bundle.putParcelableArrayList("detail", (ArrayList<? extends Parcelable>) detailRecords);
                    PageNavigator.startSinglePageForResult(PersonalInfoFragment.this, PersonalInfoDetailFragment.class, bundle, 18);
                }
            }
        });
        // The section pages share one editor told apart by "type" 1, 2 or 3, with request codes
        // 35, 52 and 69 matching the cases in onActivityResult.
        bindClick(findView(container, R.id.personal_education_experience_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (editable) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putParcelableArrayList("experience", (ArrayList<? extends Parcelable>) educationExperiences);
                    PageNavigator.startSinglePageForResult(PersonalInfoFragment.this, ExperienceCommonFragment.class, bundle, 35);
                }
            }
        });

        bindClick(findView(container, R.id.personal_work_experience_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (editable) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putParcelableArrayList("experience", (ArrayList<? extends Parcelable>) workExperiences);
                    PageNavigator.startSinglePageForResult(PersonalInfoFragment.this, ExperienceCommonFragment.class, bundle, 52);
                }
            }
        });

        bindClick(findView(container, R.id.personal_training_experience_layout), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (editable) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    bundle.putParcelableArrayList("experience", (ArrayList<? extends Parcelable>) trainingExperiences);
                    PageNavigator.startSinglePageForResult(PersonalInfoFragment.this, ExperienceCommonFragment.class, bundle, 69);
                }
            }
        });

        // The avatar path is bottom sheet, then camera or gallery, then onErrorMessage with the
        // picked path, then CropActivity, then onActivityResult with CROP_REQUEST, then upload.
        bindClick(avatarLayout, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {// 头像按钮
                if (editable) {
                    BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.add_picture_list, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports the click to the GrowingIO agent before the menu item id is
                            // handled.
                            VdsAgent.onClick(this, dialog, which);
                            switch (which) {
                                case R.id.camera:
                                    ImageGetterLauncher.startCamera(getActivity(), PersonalInfoFragment.this);
                                    break;
                                case R.id.photo:
                                    ImageGetterLauncher.startGallery(getActivity(), PersonalInfoFragment.this);
                                    break;
                            }
                        }
                    });
                }
            }
        });

        // Submission checks fields in a fixed order and shows a toast only for the first missing
        // one; the server call waits until the user confirms the dialog.
        bindClick(commitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (editable) {
                    if (improveVo == null) {
                        return;
                    }

                    EmployeeDetaiInfolEditVo detailVo = improveVo.employeeVo.detailVo;

                    // The completion rate is written into the model before validation, so it is
                    // updated even when a check then fails.
                    detailVo.detailInfoEnterRate = String.valueOf(progressBar.getProgress());

                    if (TextUtils.isEmpty(detailVo.citizenShip)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_citizenShip));
                    } else if (TextUtils.isEmpty(detailVo.natiPlace)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_natiPlace));
                    } else if (TextUtils.isEmpty(detailVo.nationality)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_nationality));
                    } else if (TextUtils.isEmpty(detailVo.poliStatus)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_poliStatus));
                    } else if (TextUtils.isEmpty(detailVo.mariStatus)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_mariStatus));
                    } else if (TextUtils.isEmpty(detailVo.fertStatus)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_fertStatus));
                    } else if (TextUtils.isEmpty(detailVo.regiProperty)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_regiProperty));
                    } else if (TextUtils.isEmpty(detailVo.regiAddress)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_regiAddress));
                    } else if (TextUtils.isEmpty(detailVo.exigPerson) || TextUtils.isEmpty(detailVo.exigTel)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_emergency_contact));
                    } else if (TextUtils.isEmpty(detailVo.idNumberBackUrl) && TextUtils.isEmpty(detailVo.idNumberForwardUrl)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_idcard));
                    } else if (TextUtils.isEmpty(detailVo.eduLevel)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_eduLevel));
                    } else if (TextUtils.isEmpty(detailVo.gradAcademy)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_gradAcademy));
                    } else if (TextUtils.isEmpty(detailVo.specialty)) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_specialty_info));
                    } else if (detailVo.educExperiences.size() <= 0) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_educExperiences));
                    } else if (detailVo.workExperiences.size() <= 0) {
                        ToastUtils.show(getActivity(), getString(R.string.tip_input_workExperiences));
                    } else {
                        // Only the confirm button sends employeeVo through the presenter; cancel
                        // leaves everything unchanged and still editable.
                        DialogUtils.showTwoButtonConfirmDialog (getActivity(), "确认提交 ?", "提交后, 信息不可更改", getString(R.string.ok), getString(R.string.cancel), new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                uploadTask.onEmployeeSelected (UserSession.getOrg(), improveVo.employeeVo);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Adds one row per experience to container: name from the organisation field, date range only
     * when both ends are set. A null container or object adds nothing; an unknown type still adds
     * a row with empty text.
     */
    private void addExperienceItem(LinearLayout container, Object object, boolean needDivider) {
        if (container != null && object != null) {
            String name = "";
            String date = "";

            if (object instanceof EducationExperience) {
                EducationExperience educationExperience = (EducationExperience) object;
                name = educationExperience.educCollege;
                if (!TextUtils.isEmpty (educationExperience.educStartTime) && !TextUtils.isEmpty (educationExperience.educEndTime)) {
                    // Dates are read as yyyy-MM-dd in the utility's zone and shown as yyyy/MM,
                    // e.g. "2015-09-01" to "2019-06-30" becomes "2015/09 - 2019/06".
                    String startTime = DateTimeUtils.formatTime(DateTimeUtils.parseDateWithZone(educationExperience.educStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId), "yyyy/MM");
                    String endTime = DateTimeUtils.formatTime(DateTimeUtils.parseDateWithZone(educationExperience.educEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId), "yyyy/MM");
                    date = new StringBuffer().append(startTime).append(" - ").append(endTime).toString();
                }
            } else if (object instanceof WorkExperience) {
                WorkExperience workExperience = (WorkExperience) object;
                name = workExperience.company;
                if (!TextUtils.isEmpty (workExperience.titleStartTime) && !TextUtils.isEmpty (workExperience.titleEndTime)) {
                    String startTime = DateTimeUtils.formatTime(DateTimeUtils.parseDateWithZone(workExperience.titleStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId), "yyyy/MM");
                    String endTime = DateTimeUtils.formatTime(DateTimeUtils.parseDateWithZone(workExperience.titleEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId), "yyyy/MM");
                    date = new StringBuffer().append(startTime).append(" - ").append(endTime).toString();
                }
            } else if (object instanceof TrainingExperience) {
                TrainingExperience trainingExperience = (TrainingExperience) object;
                name = trainingExperience.traiOrganization;
                if (!TextUtils.isEmpty (trainingExperience.traiStartTime) && !TextUtils.isEmpty (trainingExperience.trialEndTime)) {
                    String startTime = DateTimeUtils.formatTime(DateTimeUtils.parseDateWithZone(trainingExperience.traiStartTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId), "yyyy/MM");
                    String endTime = DateTimeUtils.formatTime(DateTimeUtils.parseDateWithZone(trainingExperience.trialEndTime, "yyyy-MM-dd", DateTimeUtils.timeZoneId), "yyyy/MM");

                    date = new StringBuffer().append(startTime).append(" - ").append(endTime).toString();
                }
            }

            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_personal_info_common, null);
            LinearLayout layout = (LinearLayout) findView(view, R.id.experience_info_layout);
            TextView nameText = (TextView) findView(view, R.id.experience_info_name);
            TextView dateText = (TextView) findView(view, R.id.experience_info_date);
            View dividerView = findView(view, R.id.divider1_1px);

            // Each row is given a 50dp height and a 34dp left indent; these params replace
            // whatever the item layout declared for the inner layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(50.0F));
            layoutParams.leftMargin = DensityUtils.dpToPx(34.0F);
            layout.setLayoutParams(layoutParams);

            // Callers pass false only for the last item, so no divider follows the final row.
            if (!needDivider) {
                dividerView.setVisibility(View.GONE);
            }

            nameText.setText(name);
            dateText.setText(date);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(view, params);
        }
    }

    /**
     * Builds 24 records whose type equals their position (0..23), copying each field's display
     * name, its id and, for choice fields, the option list; isPerfect marks a filled field and
     * isMust marks a required one.
     */
    private List<PersonalInfoDetailRecord> buildDetailRecords(AppEmpImproveVo vo) {
        List<PersonalInfoDetailRecord> records = new ArrayList<>();
        EmployeeDetaiInfolEditVo detailInfo = vo.employeeVo.detailVo;
        PersonalInfoDetailRecord r1 = new PersonalInfoDetailRecord();
        r1.name = "国籍";
        r1.content = detailInfo.citizenShipName;
        r1.id = detailInfo.citizenShip;
        r1.isPerfect = !TextUtils.isEmpty(r1.content);
        r1.type = 0;
        r1.isMust = true;
        r1.data = vo.option.citizenShip;
        records.add(r1);

        PersonalInfoDetailRecord r2 = new PersonalInfoDetailRecord();
        r2.name = "籍贯";
        r2.content = detailInfo.natiPlace;
        r2.isPerfect = !TextUtils.isEmpty(r2.content);
        r2.type = 1;
        r2.isMust = true;
        records.add(r2);

        PersonalInfoDetailRecord r3 = new PersonalInfoDetailRecord();
        r3.name = "民族";
        r3.content = detailInfo.nationalityName;
        r3.id = detailInfo.nationality;
        r3.isPerfect = !TextUtils.isEmpty(r3.content);
        r3.type = 2;
        r3.isMust = true;
        r3.data = vo.option.nationality;
        records.add(r3);

        PersonalInfoDetailRecord r4 = new PersonalInfoDetailRecord();
        r4.name = "政治面貌";
        r4.content = detailInfo.poliStatusName;
        r4.id = detailInfo.poliStatus;
        r4.isPerfect = !TextUtils.isEmpty(r4.content);
        r4.type = 3;
        r4.isMust = true;
        r4.data = vo.option.politics;
        records.add(r4);

        PersonalInfoDetailRecord r5 = new PersonalInfoDetailRecord();
        r5.name = "婚姻状况";
        r5.content = detailInfo.mariStatusName;
        r5.id = detailInfo.mariStatus;
        r5.isPerfect = !TextUtils.isEmpty(r5.content);
        r5.type = 4;
        r5.isMust = true;
        r5.data = vo.option.mariStatus;
        records.add(r5);

        PersonalInfoDetailRecord r6 = new PersonalInfoDetailRecord();
        r6.name = "生育状况";
        r6.content = detailInfo.fertStatusName;
        r6.id = detailInfo.fertStatus;
        r6.isPerfect = !TextUtils.isEmpty(r6.content);
        r6.type = 5;
        r6.isMust = true;
        r6.data = vo.option.fertStatus;
        records.add(r6);

        PersonalInfoDetailRecord r7 = new PersonalInfoDetailRecord();
        r7.name = "户口性质";
        r7.content = detailInfo.regiPropertyName;
        r7.id = detailInfo.regiProperty;
        r7.isPerfect = !TextUtils.isEmpty(r7.content);
        r7.type = 6;
        r7.isMust = true;
        r7.data = vo.option.regiProperty;
        records.add(r7);

        PersonalInfoDetailRecord r8 = new PersonalInfoDetailRecord();//上海，非上海
        r8.name = "户籍地";
        r8.content = detailInfo.regiTypeName;
        r8.id = detailInfo.regiType;
        r8.isPerfect = !TextUtils.isEmpty(r8.content);
        r8.type = 7;
        r8.isMust = true;
        r8.data = vo.option.domicile;
        records.add(r8);

        PersonalInfoDetailRecord r9 = new PersonalInfoDetailRecord();
        r9.name = "户籍地址";
        r9.content = detailInfo.regiAddress;
        r9.isPerfect = !TextUtils.isEmpty(r9.content);
        r9.type = 8;
        r9.isMust = true;
        records.add(r9);

        PersonalInfoDetailRecord r10 = new PersonalInfoDetailRecord();
        r10.name = "现居住地址";
        r10.content = detailInfo.liveAddress;
        r10.isPerfect = !TextUtils.isEmpty(r10.content);
        r10.type = 9;
        records.add(r10);

        PersonalInfoDetailRecord r11 = new PersonalInfoDetailRecord();
        r11.name = "工资卡开户行";
        r11.content = detailInfo.wagesBank;
        r11.type = 10;
        records.add(r11);

        PersonalInfoDetailRecord r12 = new PersonalInfoDetailRecord();
        r12.name = "工资卡号";
        r12.content = detailInfo.wagesCardNumber;
        r12.type = 11;
        records.add(r12);

        // Stores the wage-card path and key under the id-card forward keys, and applyDetailRecords
        // case 12 reads them back from those same keys.
        PersonalInfoDetailRecord r13 = new PersonalInfoDetailRecord();
        r13.name = "工资卡照片上传";
        Map<String, String> maps13 = new HashMap<>();
        maps13.put("idcard_forward", detailInfo.wagesCardPath);
        maps13.put("idcard_forward_id", detailInfo.wagesCardKey);
        if (!TextUtils.isEmpty(maps13.get("idcard_forward"))) {
            r13.isPerfect = true;
        }
        r13.idcardMap = maps13;
        r13.type = 12;
        records.add(r13);

        // A contact is created only when both name and phone are set, so a half-filled contact
        // counts as missing here and in refreshViews.
        PersonalInfoDetailRecord r14 = new PersonalInfoDetailRecord();
        r14.name = "紧急联系人";
        if (!TextUtils.isEmpty(detailInfo.exigPerson) && !TextUtils.isEmpty(detailInfo.exigTel)) {
            r14.contact = new EmergencyContact();
            r14.contact.name = detailInfo.exigPerson;
            r14.contact.phone = detailInfo.exigTel;
            r14.contact.address = detailInfo.exigAddress;
        }
        r14.type = 13;
        r14.isMust = true;
        records.add(r14);

        // Complete when either the front or the back photo URL exists; the map keeps both URLs and
        // both paths for applyDetailRecords case 14.
        PersonalInfoDetailRecord r15 = new PersonalInfoDetailRecord();// 证件照上传
        r15.name = "证件照上传";
        Map<String, String> maps15 = new HashMap<>();
        maps15.put("idcard_forward", detailInfo.idNumberForwardUrl);
        maps15.put("idcard_forward_id", detailInfo.idNumberForwardPath);
        maps15.put("idcard_back", detailInfo.idNumberBackUrl);
        maps15.put("idcard_back_id", detailInfo.idNumberBackPath);
        if (!TextUtils.isEmpty(maps15.get("idcard_forward")) ||
                !TextUtils.isEmpty(maps15.get("idcard_back"))) {
            r15.isPerfect = true;
        }
        r15.idcardMap = maps15;
        r15.type = 14;
        r15.isMust = true;
        records.add(r15);

        PersonalInfoDetailRecord r16 = new PersonalInfoDetailRecord();
        r16.name = "最高学历";
        r16.content = detailInfo.eduLevelName;
        r16.id = detailInfo.eduLevel;
        r16.isPerfect = !TextUtils.isEmpty(r16.content);
        r16.type = 15;
        r16.isMust = true;
        r16.data = vo.option.educationLevel;
        records.add(r16);

        PersonalInfoDetailRecord r17 = new PersonalInfoDetailRecord();
        r17.name = "毕业院校";
        r17.content = detailInfo.gradAcademy;
        r17.isPerfect = !TextUtils.isEmpty(r17.content);
        r17.type = 16;
        r17.isMust = true;
        records.add(r17);

        PersonalInfoDetailRecord r18 = new PersonalInfoDetailRecord();
        r18.name = "专业";
        r18.content = detailInfo.specialty;
        r18.isPerfect = !TextUtils.isEmpty(r18.content);
        r18.type = 17;
        r18.isMust = true;
        records.add(r18);

        PersonalInfoDetailRecord r19 = new PersonalInfoDetailRecord();
        r19.name = "资格证书";
        r19.content = detailInfo.qualification;
        r19.isPerfect = !TextUtils.isEmpty(r19.content);
        r19.type = 18;
        records.add(r19);

        PersonalInfoDetailRecord r20 = new PersonalInfoDetailRecord();
        r20.name = "职称证书";
        r20.content = detailInfo.techTitle;
        r20.isPerfect = !TextUtils.isEmpty(r20.content);
        r20.type = 19;
        records.add(r20);

        PersonalInfoDetailRecord r21 = new PersonalInfoDetailRecord();
        r21.name = "是否存在重大疾病";
        r21.content = detailInfo.critDiseasesName;
        r21.id = detailInfo.critDiseases;
        r21.isPerfect = !TextUtils.isEmpty (r21.content);
        r21.type = 20;
        r21.data = vo.option.critDiseases;
        records.add(r21);

        PersonalInfoDetailRecord r22 = new PersonalInfoDetailRecord();
        r22.name = "是否患有残疾/缺陷";
        r22.content = detailInfo.disabilityName;
        r22.id = detailInfo.disability;
        r22.isPerfect = !TextUtils.isEmpty(r22.content);
        r22.type = 21;
        r22.data = vo.option.disability;
        records.add(r22);

        PersonalInfoDetailRecord r23 = new PersonalInfoDetailRecord();
        r23.name = "是否有工伤经历";
        r23.content = detailInfo.injuDecideName;
        r23.id = detailInfo.injuDecide;
        r23.isPerfect = !TextUtils.isEmpty(r23.content);
        r23.type = 22;
        r23.data = vo.option.injuDecide;
        records.add(r23);

        // Always counted as complete. It keeps its appraisal text only when record 22, the injury
        // answer, is non-empty and differs from "否" (no); otherwise the row is not clickable and
        // its content stays unset.
        PersonalInfoDetailRecord r24 = new PersonalInfoDetailRecord();
        r24.name = "工伤鉴定等级";
        r24.isPerfect = true;
        if (!StringUtils.equalsNullSafe (records.get(22).content, "否") && !TextUtils.isEmpty(records.get(22).content)) {
            r24.content = detailInfo.injuAppraisal;
        } else {
            r24.canClick = false;
        }

        r24.type = 23;
        r24.data = vo.option.injuRank;
        records.add(r24);

        return records;
    }

    /**
     * Inverse of buildDetailRecords: writes each record back into the edit model by type. Records
     * of type 12 and 14 must carry a non-null idcardMap, and unknown types are ignored.
     */
    private void applyDetailRecords(List<PersonalInfoDetailRecord> detailRecords, EmployeeDetaiInfolEditVo detailInfo) {
        for (PersonalInfoDetailRecord r : detailRecords) {
            switch (r.type) {
                case 0:
                    detailInfo.citizenShip = r.id;
                    detailInfo.citizenShipName = r.content;
                    break;
                case 1:
                    detailInfo.natiPlace = r.content;
                    break;
                case 2:
                    detailInfo.nationality = r.id;
                    detailInfo.nationalityName = r.content;
                    break;
                case 3:
                    detailInfo.poliStatus = r.id;
                    detailInfo.poliStatusName = r.content;
                    break;
                case 4:
                    detailInfo.mariStatus = r.id;
                    detailInfo.mariStatusName = r.content;
                    break;
                case 5:
                    detailInfo.fertStatus = r.id;
                    detailInfo.fertStatusName = r.content;
                    break;
                case 6:
                    detailInfo.regiProperty = r.id;
                    detailInfo.regiPropertyName = r.content;
                    break;
                case 7:
                    detailInfo.regiTypeName = r.content;
                    detailInfo.regiType = r.id;
                    break;
                case 8:
                    detailInfo.regiAddress = r.content;
                    break;
                case 9:
                    detailInfo.liveAddress = r.content;
                    break;
                case 10:
                    detailInfo.wagesBank = r.content;
                    break;
                case 11:
                    detailInfo.wagesCardNumber = r.content;
                    break;
                case 12:
                    detailInfo.wagesCardKey = r.idcardMap.get("idcard_forward_id");
                    detailInfo.wagesCardPath = r.idcardMap.get("idcard_forward");
                    break;
                // Only a non-null contact overwrites the fields, so a record without a contact
                // leaves the previous person, phone and address in place.
                case 13:
                    if (r.contact != null) {
                        detailInfo.exigPerson = r.contact.name;
                        detailInfo.exigTel = r.contact.phone;
                        detailInfo.exigAddress = r.contact.address;
                    }
                    break;
                case 14:
                    detailInfo.idNumberForwardPath = r.idcardMap.get("idcard_forward_id");
                    detailInfo.idNumberForwardUrl = r.idcardMap.get("idcard_forward");
                    detailInfo.idNumberBackPath= r.idcardMap.get("idcard_back_id");
                    detailInfo.idNumberBackUrl = r.idcardMap.get("idcard_back");
                    break;
                case 15:
                    detailInfo.eduLevel = r.id;
                    detailInfo.eduLevelName = r.content;
                    break;
                case 16:
                    detailInfo.gradAcademy = r.content;
                    break;
                case 17:
                    detailInfo.specialty = r.content;
                    break;
                case 18:
                    detailInfo.qualification = r.content;
                    break;
                case 19:
                    detailInfo.techTitle = r.content;
                    break;
                case 20:
                    detailInfo.critDiseases = r.id;
                    detailInfo.critDiseasesName = r.content;
                    break;
                case 21:
                    detailInfo.disability = r.id;
                    detailInfo.disabilityName = r.content;
                    break;
                case 22:
                    detailInfo.injuDecide = r.id;
                    detailInfo.injuDecideName = r.content;
                    break;
                case 23:
                    detailInfo.injuAppraisal = r.content;
                    break;
            }
        }
    }

    /**
     * Requires improveVo and the bound views. It rebuilds the summary, experience rows and
     * progress from the model, and is safe to call repeatedly because the containers are cleared
     * first.
     */
    private void refreshViews() {
        educationContainer.removeAllViews();
        workContainer.removeAllViews();
        trainingContainer.removeAllViews();

        double rate = 0.0;

        // Empty values fall back to the label strings, so each summary cell always shows some
        // text.
        EmployeeDetaiInfolEditVo detailInfo = improveVo.employeeVo.detailVo;
        citizenshipText.setText(!TextUtils.isEmpty(detailInfo.citizenShipName) ? detailInfo.citizenShipName : getString(R.string.label_personal_nationality));
        placeText.setText(!TextUtils.isEmpty(detailInfo.natiPlace) ? detailInfo.natiPlace : getString(R.string.label_personal_place));
        visageText.setText(!TextUtils.isEmpty(detailInfo.poliStatusName) ? detailInfo.poliStatusName : getString(R.string.label_personal_visage));
        educationText.setText(!TextUtils.isEmpty(detailInfo.eduLevelName) ? detailInfo.eduLevelName : getString(R.string.label_personal_education));

        detailRecords = buildDetailRecords(improveVo);
        educationExperiences = detailInfo.educExperiences;
        workExperiences = detailInfo.workExperiences;
        trainingExperiences = detailInfo.trialExperiences;

        // The optional training hint shows when the list is null, or when it is empty and
        // submission is allowed; otherwise it is hidden.
        if (trainingExperiences == null || (trainingExperiences.size() <= 0 && improveVo.employeeVo.canSubmit)) {
            trainingArrowText.setVisibility(View.VISIBLE);
        } else {// 无提交权限或已有培训经历时, 去掉"非必填"显示
            trainingArrowText.setVisibility(View.GONE);
        }

        // Up to 60 points come from detail records: with 24 records the divisor is 24 - 4 = 20, so
        // each complete record other than type 12 adds 60 / 20 = 3.0.
        if (detailRecords.size() > 0) {
            // 不包括工资卡照片
            for (int i = 0; i < detailRecords.size(); i++) {
                if (detailRecords.get(i).isPerfect && detailRecords.get(i).type != 12) {
                    rate += (double)60 / (double) (detailRecords.size() - 4);
                }
            }

        }

        // Index 13 is the emergency-contact record; a contact adds 10, and each non-empty
        // experience section adds another 10.
        if (detailRecords.get(13).contact != null) {
            rate += 10;
        }
        if (educationExperiences.size() > 0) {
            rate += 10;
            educationEmptyText.setVisibility(View.GONE);
            // Example: three education items give dividers after the first two only, because index
            // 2 is not less than size - 1 = 2.
            for (int i = 0; i < educationExperiences.size(); i++) {
                EducationExperience experience = educationExperiences.get(i);
                if (i >= educationExperiences.size() - 1) {
                    addExperienceItem(educationContainer, experience, false);
                } else {
                    addExperienceItem(educationContainer, experience, true);
                }
            }
        } else {
            educationEmptyText.setVisibility(View.VISIBLE);
        }

        if (workExperiences.size() > 0) {
            rate += 10;
            workEmptyText.setVisibility(View.GONE);
            for (int i = 0; i < workExperiences.size(); i++) {
                WorkExperience experience = workExperiences.get(i);
                if (i >= workExperiences.size() - 1) {
                    addExperienceItem(workContainer, experience, false);
                } else {
                    addExperienceItem(workContainer, experience, true);
                }
            }
        } else {
            workEmptyText.setVisibility(View.VISIBLE);
        }

        if (trainingExperiences != null && trainingExperiences.size() > 0) {
            rate += 10;
            trainingMsgText.setVisibility(View.GONE);
            for (int i = 0; i < trainingExperiences.size(); i++) {
                TrainingExperience experience = trainingExperiences.get(i);
                if (i >= trainingExperiences.size() - 1) {
                    addExperienceItem(trainingContainer, experience, false);
                } else {
                    addExperienceItem(trainingContainer, experience, true);
                }
            }
        } else {
            trainingMsgText.setVisibility(View.VISIBLE);
        }

        // The double is truncated when cast, e.g. 7 complete records (21.0) plus contact and
        // education (20) gives 41; the same value is stored in preferences under the session's
        // progress key.
        progressBar.setProgressAnimated((int) rate);
        PreferenceUtils.putInt(UserSession.getEmpImprovePrefs(), UserSession.getProgressKey(), (int) rate);
    }

    /**
     * The image picker reports the picked file path in message. Files of 5242880 bytes (5 × 1024 ×
     * 1024) or more are rejected with a toast before the error code is examined.
     */
    @Override
    public void onErrorMessage(int errorCode, String message) {
        File file = new File(message);
        if (file.length() >= 5242880L) {
            ToastUtils.show(getActivity(), getString(R.string.msg_file_size_overload));
        } else {
            // Only codes 9998 and 9999 forward the path to CropActivity as "src_path"; any other
            // code is ignored.
            switch (errorCode) {
                case 9998:
                case 9999:
                    Bundle bundle = new Bundle();
                    bundle.putString("src_path", message);
                    PageNavigator.startActivityForResultFromFragment(PersonalInfoFragment.this, CropActivity.class, bundle, CROP_REQUEST);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without data are ignored, so no model change or refresh
        // happens.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == CROP_REQUEST) {// 裁剪返回
                photoPath = data.getStringExtra("output");
                // Upload starts right away with the cropped path; onSubmitEnd later shows this
                // same file as the avatar.
                uploadTask.onImproveDeleted(UserSession.getOrg(), photoPath);
            }

            // The crop request code also reaches this block; it hits the default case, but the
            // model is still cached and the page refreshed.
            if (improveVo != null) {
                // Read on every result but used only by cases 35, 52 and 69, which replace the
                // matching experience list in the model.
                ArrayList<? extends Parcelable> list = data.getParcelableArrayListExtra("experience");
                switch (requestCode) {
                    case 18:
                        applyDetailRecords(data.<PersonalInfoDetailRecord>getParcelableArrayListExtra("detail"), improveVo.employeeVo.detailVo);
                        break;
                    case 35:
                        improveVo.employeeVo.detailVo.educExperiences = (List<EducationExperience>) list;
                        break;
                    case 52:
                        improveVo.employeeVo.detailVo.workExperiences = (List<WorkExperience>) list;
                        break;
                    case 69:
                        improveVo.employeeVo.detailVo.trialExperiences = (List<TrainingExperience>) list;
                        break;
                    default:
                        break;
                }

                // Caches the edited model before refreshing so the edits survive leaving the page
                // before submission.
                UserSession.setEmpImproveVo(improveVo);

                refreshViews();
            }
        }
    }

    /**
     * 管理虚拟机返回按键
     *
     * @return true activity把返回事件消耗掉
     */
    @Override
    public boolean onBackPressed() {
        return finishWithResult();
    }

    /**
     * Sets RESULT_OK with an empty intent on the host activity and finishes. Its false return is
     * what onBackPressed reports as not consuming the back event.
     */
    private boolean finishWithResult() {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
        return false;
    }

    @Override
    protected String getPageName() {
        return "PersonalInfoFragment";
    }
}
