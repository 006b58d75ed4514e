/*
 * Drives a BusinessView through four BusinessRepository operations: fetching a record with its
 * handling, saving a handling reply, deleting a record, and signing with a location. Every
 * operation turns loading on, calls the repository asynchronously with an anonymous ResultCallback
 * and the view's tag, and turns loading off in both callback branches before choosing the next
 * view call. On failure the message goes to ErrorHandler.showError first. The constructor
 * validates both dependencies and attaches the presenter to the view.
 */
package com.valrodor.uzenith.presenter;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.BusinessContract;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithHandle;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.module.session.UserSession;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class BusinessApprovalPresenter2 implements BusinessContract.BusinessActions {

    private BusinessRepository repository;

    private BusinessContract.BusinessView view;

    public BusinessApprovalPresenter2(BusinessRepository repository, BusinessContract.BusinessView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * The record is looked up by busiOutUuid; success replaces what the view shows through
     * showRecord, and failure switches the view to its empty state.
     */
    @Override
    public void onApproved(String orgId, String busiOutUuid) {
        view.setLoading(true);
        repository.getBusinessHandle(orgId, busiOutUuid, new ResultCallback<AppBusinessRecordWithHandle>() {
            @Override
            public void onSuccess(AppBusinessRecordWithHandle data) {
                view.setLoading(false);
                view.showRecord(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.showEmpty();
            }
        }, view.getTag());
    }

    /**
     * replyMemo and isRefuse are forwarded as given; the returned record is appended to the view
     * rather than replacing it, and a failure asks the view to retry.
     */
    @Override
    public void onRecordSaved(String orgId, String busiOutUuid, String replyMemo, boolean isRefuse) {
        view.setLoading(true);
        repository.handleBusiness(orgId, busiOutUuid, replyMemo, isRefuse, new ResultCallback<AppBusinessRecordWithHandle>() {
            @Override
            public void onSuccess(AppBusinessRecordWithHandle data) {
                view.setLoading(false);
                view.appendRecord(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.retry();
            }
        }, view.getTag());
    }

    /**
     * uuid is sent to deleteBusiOutRecord; success calls onSubmitStart and failure onSubmitEnd,
     * and the String result itself is not used.
     */
    @Override
    public void onRejected(String orgId, String uuid) {
        view.setLoading(true);
        repository.deleteBusiOutRecord(orgId, uuid, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.onSubmitStart();
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.onSubmitEnd();
            }
        }, view.getTag());
    }

    @Override
    public void onAddressSaved(String org, String order, String image, String remark, Address address) {
        // The sign request is sent, with loading switched on, only when order is neither null nor
        // empty.
        if (!TextUtils.isEmpty(order)) {
            // Loading is turned on only inside the guard, so an empty order leaves the view
            // untouched and no callback ever fires.
            view.setLoading(true);
            // These defaults are sent when address is null or the coordinate conversion yields no
            // usable pair; for a null address, signBusiness receives latitude 0, longitude 0 and
            // title "".
            double latitude = 0,
                    longitude = 0;
            String title = "";
            if (address != null) {
                // The converted array must be non-null with at least two elements, index 0 being
                // latitude and index 1 longitude; a one-element array leaves both at 0.
                double[] coordinate = MapUtils.offsetCoordinate(address.latitude, address.longitude);
                if (coordinate != null && coordinate.length >= 2) {
                    latitude = coordinate[0];
                    longitude = coordinate[1];
                }
                // The title is copied even when the coordinate conversion failed, so a request can
                // carry a real title with 0, 0 coordinates.
                title = address.title;
            }
            // The organisation comes from UserSession.getOrg(), not from the org parameter, which
            // this method does not use.
            repository.signBusiness(UserSession.getOrg(),
                    latitude, longitude, order, title, image, remark, new ResultCallback<BusinessSign>() {
                        @Override
                        public void onSuccess(BusinessSign data) {
                            view.setLoading(false);
                            view.showSign(data);
                        }

                        @Override
                        public void onError(int code, String message) {
                            ErrorHandler.showError(message);
                            view.setLoading(false);
                            // After a failed sign the view is told to reset its sign state through
                            // onSignReset.
                            view.onSignReset();
                        }
                    }, view.getTag());
        }
    }
}
