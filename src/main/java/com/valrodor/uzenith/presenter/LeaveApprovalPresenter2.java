package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.LeaveApprovalContract;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class LeaveApprovalPresenter2 implements LeaveApprovalContract.LeaveApprovalActions {

    private BusinessRepository repository;

    private LeaveApprovalContract.LeaveApprovalView view;

    /**
     * Fields are set before the view is attached, so callbacks from the view find the repository
     * ready.
     */
    public LeaveApprovalPresenter2(BusinessRepository repository, LeaveApprovalContract.LeaveApprovalView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    @Override
    public void onLeaveApproved(String id, String orgId) {
        view.setLoading(true);
        repository.getLeaveHandle(id, orgId, new ResultCallback<AppLeaveRecordWithHandle>() {
            @Override
            public void onSuccess(AppLeaveRecordWithHandle data) {
                view.showRecord(data);
                view.setLoading(false);
            }

            @Override
            public void onError(int code, String message) {
                view.showEmpty();
                view.setLoading(false);
                ErrorHandler.showError(message);
            }
        }, view.getTag());
    }

    @Override
    public void onLeaveRejected(String type, String orgId, String userId) {
        view.setLoading(true);
        repository.getLeaveDetail(type, orgId, userId, new ResultCallback<AppLeaveRecordWithHandle>() {
            @Override
            public void onSuccess(AppLeaveRecordWithHandle data) {
                view.setLoading(false);
                view.appendRecord(data);
            }

            @Override
            public void onError(int code, String message) {
                view.setLoading(false);
                view.onSubmitEnd();
                ErrorHandler.showError(message);
            }
        }, view.getTag());
    }

    @Override
    public void onLeaveApprovedWithNote(String type, String orgId, String userId, boolean isApplicant) {
        view.setLoading(true);
        repository.handleLeave(type, orgId, userId, isApplicant, new ResultCallback<AppLeaveRecordWithHandle>() {
            @Override
            public void onSuccess(AppLeaveRecordWithHandle data) {
                view.setLoading(false);
                view.retry();
            }

            @Override
            public void onError(int code, String message) {
                view.setLoading(false);
                view.onSubmitStart();
                ErrorHandler.showError(message);
            }
        }, view.getTag());
    }

    @Override
    public void onLeaveTransferred(String type, String userId) {
        view.setLoading(true);
        repository.withdrawRequest(type, userId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.onRefresh();
            }

            @Override
            public void onError(int code, String message) {
                view.setLoading(false);
                view.onLoadMore();
                ErrorHandler.showError(message);
            }
        }, view.getTag());
    }
}
