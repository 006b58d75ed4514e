/*
 * Shows one business-trip sign record and lets the user act on it: reject it as an auditor, cancel
 * it, or sign in with a photo, typed reason and picked location. getContentView binds the layout's
 * views, wires the click listeners and asks a BusinessApprovalPresenter2 for the record named by
 * the business_detail argument. The record comes back through the presenterView callbacks, where
 * showRecord stores it in businessRecord and picks which sections and buttons appear from its
 * handle flags and audit. The photo goes from ImageGetterLauncher through the size check in
 * onErrorMessage and CropActivity (request 5), and the location comes from
 * SignInPoiSelectedActivity (request 81). Both results land in onActivityResult and fill
 * picturePath and selectedAddress, which the shared submit listener sends, and each success
 * callback closes the page with RESULT_OK.
 */
package com.valrodor.uzenith.module.message.approval.business;

import android.app.Activity;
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
import android.widget.ZoomControls;

import com.google.common.base.Preconditions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.contract.BusinessContract;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.data.model.AppAuditDomain;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithHandle;
import com.valrodor.uzenith.data.model.AppBusinessSignResult;
import com.valrodor.uzenith.data.model.AppRecordHandle;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.module.map.PoiSearchDialog;
import com.valrodor.uzenith.module.map.SignInPoiSelectedActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.work.BusinessSignDetailFragment;
import com.valrodor.uzenith.presenter.BusinessApprovalPresenter2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;

import java.io.File;

/**
 * Acts as the ImagePickCallback handed to ImageGetterLauncher, so the camera started from the
 * picture tap reports back through onErrorMessage and onError.
 */
public class BusinessDetailFragment extends TitleBarFragment implements ImageGetterLauncher.ImagePickCallback {
    private LinearLayout leaveBusinessHeader;
    private SimpleDraweeView avatarImage;
    private TextView avatarText;
    private TextView userNameText;
    private TextView userDeptText;
    private ImageView typeIcon;
    private TextView typeText;
    private TextView timeText;
    /**
     * Path of the cropped photo to upload; set from the crop result under request 5 and cleared to
     * an empty string on delete, and checked with TextUtils.isEmpty, so null and empty both mean
     * no photo.
     */
    private String picturePath;
    private LinearLayout businessApplyDetail;
    private LinearLayout signReasonLayout, businessLocLayout;
    private LinearLayout signInfoLayout, businessApplyLocLayout;
    private LinearLayout rejectInfoLayout;
    private TextView companyText;
    private TextView applyLocText;
    private TextView applyTimeText;
    private TextView applyReasonText;
    private TextView signDateText, signReasonText, reasonDetailText;
    private TextView rejectUserText, rejectTimeText, rejectReasonText;
    private Button commitButton, cancelButton;
    private SimpleDraweeView pictureImage;
    /**
     * Record identifier read from the business_detail argument; used both to load the record and
     * to cancel it.
     */
    private String businessUuid;
    private TextView mapLocationText;
    private View locationSignLayout;
    private View mapBackground;
    private View deleteMapIcon;
    private View deletePictureIcon;
    /**
     * Both flags start false and are set true only in showRecord's sign-in branch; they switch the
     * picture and map taps from viewing existing sign data to capturing new data.
     */
    private boolean pictureEnabled = false;
    private boolean locationEnabled = false;
    /**
     * Location picked through SignInPoiSelectedActivity; null means none, which the submit
     * listener counts as missing.
     */
    private Address selectedAddress;
    /**
     * Stays null when the page finishes for lack of a uuid, which is why every lifecycle forward
     * checks it.
     */
    private MapView mapView = null;
    private BusinessContract.BusinessActions presenter;
    /**
     * Callbacks the presenter drives; the ones with empty bodies are callbacks this page ignores.
     */
    private BusinessContract.BusinessView presenterView = new BusinessContract.BusinessView() {
        @Override
        public String getTag() {
            return getFragmentId();
        }

        @Override
        public void setLoading(boolean isLoading) {
            showLoading(isLoading);
        }

        @Override
        public void showEmpty() {

        }

        @Override
        public void showRecord(final AppBusinessRecordWithHandle record) {
            if (record != null) {
                // This is a static field, so the value is shared by every user of PoiSearchDialog
                // in the process and is replaced by each loaded record.
                PoiSearchDialog.searchRadius = record.signValidRange;
                // The only assignment of businessRecord; every click handler and refreshSignStatus
                // read it, so they rely on this callback having run.
                businessRecord = record;
                AppRecordHandle handle = null;
                AppAuditDomain localAudit = null;
                if (businessRecord.handle != null) {
                    handle = businessRecord.handle;
                }
                if (businessRecord.audit != null) {
                    localAudit = businessRecord.audit;
                }
                if (businessRecord.hasBusiGps == true) {
                    businessApplyLocLayout.setVisibility(View.VISIBLE);
                    applyLocText.setText(buildStyledLabel(R.string.label_company_address, TextUtils.isEmpty(businessRecord.address) ? "" : businessRecord.address));
                }
                businessApplyDetail.setVisibility(View.VISIBLE);
                companyText.setText(buildStyledLabel(R.string.label_company, TextUtils.isEmpty(businessRecord.company) ? "" : businessRecord.company));
                // The date and time range are appended without empty checks, and
                // StringBuffer.append writes a null String as the text null.
                applyTimeText.setText(buildStyledLabel(R.string.label_time, new StringBuffer().append(businessRecord.busiDate).append(" ").append(businessRecord.busiTimeRange).toString()));
                applyReasonText.setText(TextUtils.isEmpty(businessRecord.memo) ? "" : businessRecord.memo);
                // The trailing space is added only when actDate is present, so a signTime on its
                // own has no leading blank.
                signDateText.setText(new StringBuffer().append((TextUtils.isEmpty(businessRecord.actDate) ? "" : businessRecord.actDate + " ")).append((TextUtils.isEmpty(businessRecord.signTime) ? "" : businessRecord.signTime)));
                if (handle != null && handle.showTopBanner == true) {
                    leaveBusinessHeader.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(businessRecord.avatar)) {
                        avatarImage.setImageURI(Uri.parse(businessRecord.avatar));
                        avatarText.setText("");
                    } else {
                        // Without an avatar URL, both the placeholder background and the
                        // two-character text come from the employee name; the text helper gets an
                        // empty string instead of null.
                        avatarImage.getHierarchy().setPlaceholderImage(ContactUtils.pickAvatarBackground(businessRecord.emplName));
                        avatarText.setText(ContactUtils.lastTwoChars(TextUtils.isEmpty(businessRecord.emplName) ? "" : businessRecord.emplName));
                    }
                    // Only status 3 gets the first icon; every other status, 4 included, gets the
                    // second.
                    if (businessRecord.status == 3) {
                        typeIcon.setBackgroundResource(R.drawable.ic_holiday_thing_ok);
                    } else {
                        typeIcon.setBackgroundResource(R.drawable.ic_holiday_thing_no_ok);
                    }
                    userNameText.setText(TextUtils.isEmpty(businessRecord.emplName) ? "" : businessRecord.emplName);
                    userDeptText.setText(TextUtils.isEmpty(businessRecord.deptName) ? "" : businessRecord.deptName);
                    typeText.setText(getString(R.string.label_business_sign));
                    timeText.setText(TextUtils.isEmpty(businessRecord.timeInterval) ? "" : businessRecord.timeInterval);
                }
                if (handle != null && handle.canCancel == true) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (handle != null && handle.canAudit == true) {
                    // Reveals the title-bar reject action that getContentView set up hidden.
                    setRightViewVisible(true);
                } else if (localAudit != null) {
                    rejectInfoLayout.setVisibility(View.VISIBLE);
                    rejectUserText.setText(buildStyledLabel(R.string.label_reject_uers, TextUtils.isEmpty(localAudit.emplName) ? "" : localAudit.emplName));
                    rejectTimeText.setText(buildStyledLabel(R.string.label_time, TextUtils.isEmpty(localAudit.auditTime) ? "" : localAudit.auditTime));
                    rejectReasonText.setText(TextUtils.isEmpty(localAudit.memo) ? "" : localAudit.memo);
                } else if (handle != null && handle.canAppendOperation == true) {
                    // Sign-in mode enables capture on the picture and map taps, shows the commit
                    // button labelled for sign-in, and hides the read-only sign-reason row.
                    pictureEnabled = true;
                    locationEnabled = true;
                    reasonDetailText.setVisibility(View.VISIBLE);
                    commitButton.setVisibility(View.VISIBLE);
                    // getString needs the fragment to be attached; when it is not, the label is
                    // left empty.
                    commitButton.setText(isAdded() ? getString(R.string.label_sign_in) : "");
                    signInfoLayout.setVisibility(View.VISIBLE);
                    signReasonLayout.setVisibility(View.GONE);
                }
                // Runs after the mode is chosen, so for status 4 it can undo visibility set above,
                // for example hiding reasonDetailText again.
                refreshSignStatus();
                loadSignDocument();
            }
        }

        @Override
        public void appendRecord(AppBusinessRecordWithHandle record) {
            // appendRecord, onSubmitStart and showSign each end the page through finishWithResult
            // after their toast, so the caller sees RESULT_OK with result set to true.
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_reject_success));
            finishWithResult();
        }


        @Override
        public void onSubmitStart() {
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_cancel_success));
            finishWithResult();
        }

        @Override
        public void onSubmitEnd() {

        }

        @Override
        public void showSign(BusinessSign sign) {
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_business_sign_success));
            finishWithResult();
        }

        @Override
        public void onSignReset() {

        }

        @Override
        public void retry() {

        }

        @Override
        public void attachPresenter(BusinessContract.BusinessActions presenter2) {
            // Preconditions.checkNotNull throws NullPointerException on null, so this callback
            // never stores a null presenter.
            presenter = Preconditions.checkNotNull(presenter2);
        }
    };
    /**
     * Sets the hosting activity's result, not a fragment result; the extra result=true travels
     * with RESULT_OK before finish closes the page.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        getActivity().setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    public void refreshSignStatus() {
        // Only status 4 shows sign details; for any other status nothing here changes. It reads
        // businessRecord, so it is called from showRecord after that field is set.
        if (businessRecord.status == 4) {
            signInfoLayout.setVisibility(View.VISIBLE);
            signReasonText.setText(TextUtils.isEmpty(businessRecord.signedValidReason) ? "" : businessRecord.signedValidReason);
            reasonDetailText.setVisibility(View.GONE);
            // The map is centred only when the act GPS flag is set and both coordinate strings are
            // present; they must parse as doubles or Double.valueOf throws NumberFormatException.
            if (businessRecord.hasActGps == true && !TextUtils.isEmpty(businessRecord.actLat) && !TextUtils.isEmpty(businessRecord.actLng)) {
                mapBackground.setBackgroundResource(R.color.transparent);
                businessLocLayout.setVisibility(View.VISIBLE);
                LatLng signPoint = new LatLng(Double.valueOf(businessRecord.actLat), Double.valueOf(businessRecord.actLng));
                // The sign point goes through MapUtils.convertToBaidu before it is drawn, and this
                // converted point is also the one the distance below is measured to.
                LatLng businessPoint = MapUtils.convertToBaidu(signPoint);
                mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
                MyLocationData locData = new MyLocationData.Builder().latitude(businessPoint.latitude).longitude(businessPoint.longitude).build();
                mapView.getMap().setMyLocationData(locData);
                // Zoom 16 centres close on the sign point; the picked-location path in
                // onActivityResult uses 14.
                MapStatus mapStatus = new MapStatus.Builder().zoom(16.0f).target(businessPoint).build();
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                locationSignLayout.setVisibility(View.VISIBLE);
                mapBackground.setBackgroundResource(R.color.transparent);
                // With a business location, the label shows the straight-line distance in meters
                // from the converted business point to the sign point, cast to int so 152.9 reads
                // as 152; otherwise it falls back to the signed address.
                if (businessRecord.hasBusiGps == true && !TextUtils.isEmpty(businessRecord.busiLat) && !TextUtils.isEmpty(businessRecord.busiLng)) {
                    LatLng basePoint = new LatLng(Double.valueOf(businessRecord.busiLat), Double.valueOf(businessRecord.busiLng));
                    mapLocationText.setText(new StringBuffer().append("距离终点: ").append((int) DistanceUtil.getDistance(MapUtils.convertToBaidu(basePoint), businessPoint)).append("米"));
                } else {
                    mapLocationText.setText(TextUtils.isEmpty(businessRecord.signedAddress) ? "" : businessRecord.signedAddress);
                }

            }
        }
    }

    /**
     * Only for status 4, shows the first document's download path as the picture; a null or empty
     * list, or an empty path, leaves the picture unset.
     */
    private void loadSignDocument() {
        if (businessRecord.status == 4) {
            if (businessRecord.listDocInfo != null && businessRecord.listDocInfo.size() > 0 && !TextUtils.isEmpty(businessRecord.listDocInfo.get(0).downloadPath)) {
                pictureImage.setImageURI(Uri.parse(businessRecord.listDocInfo.get(0).downloadPath));
            }
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View contentParent = null;
        setTitle(getString(R.string.label_business_detail));
        setRightViewVisible(false);
        // The title-bar reject action and the commit button share submitClickListener; the
        // record's handle flags decide what a tap does.
        setRightView(getString(R.string.label_reject), submitClickListener);

        if (!TextUtils.isEmpty(getArguments().getString("business_detail"))) {
            businessUuid = getArguments().getString("business_detail");
            contentParent = inflater.inflate(R.layout.layout_business_sign_info, null, false);
            leaveBusinessHeader = (LinearLayout) $(contentParent, R.id.leave_business_header);
            avatarImage = (SimpleDraweeView) $(contentParent, R.id.icon_avatar);
            avatarText = (TextView) $(contentParent, R.id.avatar_text);
            userNameText = (TextView) $(contentParent, R.id.user_name);
            userDeptText = (TextView) $(contentParent, R.id.user_dept);
            typeIcon = (ImageView) $(contentParent, R.id.type_icon);
            typeText = (TextView) $(contentParent, R.id.type_text);
            timeText = (TextView) $(contentParent, R.id.time_text);
            businessApplyDetail = (LinearLayout) $(contentParent, R.id.business_apply_detail);
            signReasonLayout = (LinearLayout) $(contentParent, R.id.sign_reason_layout);
            signInfoLayout = (LinearLayout) $(contentParent, R.id.sign_Info);
            rejectInfoLayout = (LinearLayout) $(contentParent, R.id.reject_info);
            businessLocLayout = (LinearLayout) $(contentParent, R.id.business_loc_ll);
            businessApplyLocLayout = (LinearLayout) $(contentParent, R.id.business_apply_loc_info);
            companyText = (TextView) $(contentParent, R.id.business_company);
            applyLocText = (TextView) $(contentParent, R.id.business_apply_loc);
            applyTimeText = (TextView) $(contentParent, R.id.business_apply_time);
            applyReasonText = (TextView) $(contentParent, R.id.business_apply_reason);
            signDateText = (TextView) $(contentParent, R.id.business_sign_date);
            signReasonText = (TextView) $(contentParent, R.id.sign_reason);
            reasonDetailText = (TextView) $(contentParent, R.id.business_reason_detail);
            rejectUserText = (TextView) $(contentParent, R.id.reject_user);
            rejectTimeText = (TextView) $(contentParent, R.id.business_reject_time);
            rejectReasonText = (TextView) $(contentParent, R.id.reject_reason);
            commitButton = (Button) $(contentParent, R.id.business_commite);
            pictureImage = (SimpleDraweeView) $(contentParent, R.id.icon_picture);
            pictureImage = (SimpleDraweeView) $(contentParent, R.id.icon_picture);
            mapView = (MapView) $(contentParent, R.id.map_view);
            locationSignLayout = $(contentParent, R.id.loc_sign);
            mapLocationText = (TextView) $(contentParent, R.id.map_loction);
            mapBackground = $(contentParent, R.id.map_bg);
            deleteMapIcon = $(contentParent, R.id.delect_map_ic);
            deletePictureIcon = $(contentParent, R.id.delect_picture_ic);
            cancelButton = (Button) $(contentParent, R.id.business_cancel);
            // Map type 3 is also what confirming the location delete restores, so the map starts
            // and resets in the same state.
            mapView.getMap().setMapType(3);
            // Hide the map's logo or zoom control child view
            View child = mapView.getChildAt(1);
            if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
                child.setVisibility(View.INVISIBLE);
            }
            mapView.showScaleControl(false);
            mapView.showZoomControls(false);
            bindClick(commitButton, submitClickListener);
            bindClick(deleteMapIcon, new OnThrottledClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    // Confirming resets all the location UI and sets selectedAddress to null, so
                    // the submit check again counts the location as missing.
                    DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_delete_loc), new DialogUtils.ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            mapBackground.setBackgroundResource(R.drawable.bg_business_loction);
                            deleteMapIcon.setVisibility(View.GONE);
                            locationSignLayout.setVisibility(View.GONE);
                            mapView.getMap().setMapType(3);
                            businessLocLayout.setVisibility(View.GONE);
                            selectedAddress = null;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
            });
            bindClick(deletePictureIcon, new OnThrottledClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_delete_picture), new DialogUtils.ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            // An empty string makes TextUtils.isEmpty treat the photo as absent at
                            // submit.
                            picturePath = "";
                            pictureImage.setImageURI((Uri) null);
                            deletePictureIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            bindClick(cancelButton, new OnThrottledClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_cancel_confirm), new DialogUtils.ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            // cancelBusiness then calls the presenter only when businessUuid is
                            // set.
                            cancelBusiness();

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            bindClick(pictureImage, new OnThrottledClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    // In sign-in mode a tap opens the camera, whose result returns through the
                    // ImagePickCallback; otherwise it previews the first document's download path
                    // if there is one.
                    if (pictureEnabled == true) {
                        ImageGetterLauncher.startCamera(getActivity(), BusinessDetailFragment.this);
                    } else {
                        if (businessRecord.listDocInfo != null && businessRecord.listDocInfo.size() > 0) {
                            if (!TextUtils.isEmpty(businessRecord.listDocInfo.get(0).downloadPath)) {
                                DialogUtils.showPicDialog(getActivity(), businessRecord.listDocInfo.get(0).downloadPath);
                            }
                        }
                    }
                }
            });
            bindClick(mapBackground, new OnThrottledClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    // In sign-in mode a tap picks a location under request code 81; otherwise,
                    // when act GPS data is present, it opens BusinessSignDetailFragment with
                    // business_map_type 2 and the copied location fields.
                    if (locationEnabled == true) {
                        PageNavigator.startActivityForResultFromFragment(BusinessDetailFragment.this, SignInPoiSelectedActivity.class, null, 81);
                    } else {
                        if (businessRecord.hasActGps == true && !TextUtils.isEmpty(businessRecord.actLat) && !TextUtils.isEmpty(businessRecord.actLng)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("business_map_type", 2);
                            bundle.putParcelable("business_detail", buildSignResult());
                            PageNavigator.startSinglePage(BusinessDetailFragment.this, BusinessSignDetailFragment.class, bundle);
                        }
                    }
                }
            });
            bindClick(businessApplyLocLayout, new OnThrottledClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    // Opens the same detail page with business_map_type 1, guarded by the business
                    // location being present.
                    if (businessRecord.hasBusiGps == true && !TextUtils.isEmpty(businessRecord.busiLat) && !TextUtils.isEmpty(businessRecord.busiLng)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("business_map_type", 1);
                        bundle.putParcelable("business_detail", buildSignResult());
                        PageNavigator.startSinglePage(BusinessDetailFragment.this, BusinessSignDetailFragment.class, bundle);
                    }
                }
            });
            // businessRecord is set only in showRecord, so the record has to arrive through
            // presenterView before any click handler can read it.
            presenter = new BusinessApprovalPresenter2(new BusinessRepository(), presenterView);
            presenter.onApproved(UserSession.getOrg(), businessUuid);
        } else {
            finish();
        }
        return contentParent;
    }

    /**
     * Copies only the location-related fields into a new AppBusinessSignResult, passed as a
     * parcelable under business_detail to BusinessSignDetailFragment.
     */
    private AppBusinessSignResult buildSignResult() {
        AppBusinessSignResult bean = new AppBusinessSignResult();
        bean.hasActGps = businessRecord.hasActGps;
        bean.actLat = businessRecord.actLat;
        bean.actLng = businessRecord.actLng;
        bean.signedAddress = businessRecord.signedAddress;
        bean.hasBusiGps = businessRecord.hasBusiGps;
        bean.busiLat = businessRecord.busiLat;
        bean.busiLng = businessRecord.busiLng;
        bean.address = businessRecord.address;
        return bean;
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Audit comes first: with canAudit the tap asks for a reject reason and sends it with
            // the uuid and true; otherwise, with canAppendOperation, it submits the sign-in. A
            // blank uuid or neither flag makes the tap do nothing.
            if (businessRecord.handle != null && businessRecord.handle.canAudit == true && !TextUtils.isEmpty(businessRecord.uuid)) {
                DialogUtils.showRejectReasonDialog(getActivity(), 2, new DialogUtils.RejectReasonCallback() {

                    @Override
                    public void onConfirm(String reason) {
                        presenter.onRecordSaved(UserSession.getOrg(), businessRecord.uuid, reason, true);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (businessRecord.handle != null && businessRecord.handle.canAppendOperation == true && !TextUtils.isEmpty(businessRecord.uuid)) {
                // A sign-in needs at least one of a photo, non-blank reason text or a picked
                // location; the text is trimmed, so spaces alone do not count.
                if (TextUtils.isEmpty(picturePath) && TextUtils.isEmpty(reasonDetailText.getText().toString().trim()) && selectedAddress == null) {
                    ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.label_business_sign_in_hint));
                } else {
                    // picturePath may be empty or null and selectedAddress may be null here, since
                    // only one of the three has to be set.
                    presenter.onAddressSaved(UserSession.getOrg(), businessRecord.uuid,
                            reasonDetailText.getText().toString().trim(), picturePath, selectedAddress);
                }
            }
        }
    };

    private void cancelBusiness() {
        // businessUuid is set only when the argument was present, so without it a cancel sends
        // nothing.
        if (businessUuid != null) {
            presenter.onRejected(UserSession.getOrg(), businessUuid);
        }
    }

    @Override
    protected String getPageName() {
        return "BusinessDetailFragment";
    }

    @Override
    public void onErrorMessage(int reqWidth, String path) {
        File file = new File(path);
        if (file.length() >= 5 * 1024 * 1024) {
            ToastUtils.show(getActivity(), getString(R.string.msg_file_size_overload));
        } else {
            switch (reqWidth) {
                case 9998:
                case 9999:
                    Bundle bundle = new Bundle();
                    bundle.putString("src_path", path);
                    PageNavigator.startActivityForResultFromFragment(this,
                            CropActivity.class, bundle, 5);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(int reqWidth) {

    }

    /**
     * Declared here but set only in showRecord; null until the presenter delivers a record.
     */
    private AppBusinessRecordWithHandle businessRecord;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }
    /**
     * Builds label + " :  " + value and colours two ranges: text3 from 0 to the label length plus
     * 2, text1 from there to the end. For a 4-character label the split is at 6, just after the
     * colon, so the two spaces fall in the value's range.
     */
    private SpannableStringBuilder buildStyledLabel(int stringResId, String contentValue){
        String firstTitle = getResources().getString(stringResId);
        String contentTotalValue = firstTitle + " :  " + contentValue;
        int temp = firstTitle.length()+2;
        SpannableStringBuilder nameStyled = new SpannableStringBuilder(contentTotalValue);
        ForegroundColorSpan normal = new ForegroundColorSpan(getResources().getColor(R.color.text3));
        ForegroundColorSpan title = new ForegroundColorSpan(getResources().getColor(R.color.text1));
        nameStyled.setSpan(normal,0,temp,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameStyled.setSpan(title,temp,contentTotalValue.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return nameStyled;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 comes from CropActivity, started in onErrorMessage; request 81 comes from
        // SignInPoiSelectedActivity, started by the map tap.
        switch (requestCode) {
            case 5:
                if (data != null) {
                    picturePath = data.getStringExtra("output");
                    pictureImage.setImageURI(Uri.parse("file://" + picturePath));
                    deletePictureIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 81:
                // Only an OK result with data is used; the picked point is drawn as given, while
                // the business point is converted with convertToBaidu before the distance is
                // measured.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    selectedAddress = data.getParcelableExtra("selected_poi");
                    LatLng latLng = new LatLng(selectedAddress.latitude, selectedAddress.longitude);
                    if (latLng != null) {
                        locationSignLayout.setVisibility(View.VISIBLE);
                    }
                    mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
                    MyLocationData locData = new MyLocationData.Builder().latitude(latLng.latitude).longitude(latLng.longitude).build();
                    mapView.getMap().setMyLocationData(locData);
                    // Zoom 14 gives a wider view than the 16 used for an existing sign.
                    MapStatus mapStatus = new MapStatus.Builder().zoom(14f).target(latLng).build();
                    mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                    businessLocLayout.setVisibility(View.VISIBLE);
                    if (businessRecord.hasBusiGps == true && !TextUtils.isEmpty(businessRecord.busiLat) && !TextUtils.isEmpty(businessRecord.busiLng)) {
                        // busiLat and busiLng must parse as numbers when present, or
                        // Double.valueOf throws.
                        LatLng basePoint = new LatLng(Double.valueOf(businessRecord.busiLat), Double.valueOf(businessRecord.busiLng));
                        LatLng businessPoint = MapUtils.convertToBaidu(basePoint);
                        mapLocationText.setText(new StringBuffer().append("距离终点: ").append((int) DistanceUtil.getDistance(businessPoint, latLng)).append("米"));
                    } else {
                        // Without a business location the label falls back to the picked POI's
                        // title.
                        mapLocationText.setText(TextUtils.isEmpty(selectedAddress.title) ? "" : selectedAddress.title);
                    }
                    mapBackground.setBackgroundResource(R.color.transparent);
                    // Shows the delete icon so the pick can be undone through its confirm dialog.
                    deleteMapIcon.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
