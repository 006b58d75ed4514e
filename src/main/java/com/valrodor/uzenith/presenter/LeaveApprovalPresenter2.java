/*
 * Handles a leave record through BusinessRepository and tells a LeaveApprovalView what happened:
 * fetching the record with its handling, uploading an attachment, submitting a reply with a refuse
 * flag, and withdrawing it. Each method starts loading and issues one asynchronous call tagged
 * with the view's tag. Several callbacks here update the view before clearing loading, and every
 * failure branch reports through ErrorHandler last.
 */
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

    public LeaveApprovalPresenter2(BusinessRepository repository, LeaveApprovalContract.LeaveApprovalView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * On success the record is shown before loading is cleared; on failure the order is empty
     * state, loading off, then the message.
     */
    @Override
    public void onLeaveApproved(String orgId, String leaveUuid) {
        view.setLoading(true);
        repository.getLeaveHandle(orgId, leaveUuid, new ResultCallback<AppLeaveRecordWithHandle>() {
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

    /**
     * imagePath is uploaded as an attachment for leaveUuid; success appends the returned record,
     * and failure calls onSubmitEnd.
     */
    @Override
    public void onLeaveRejected(String orgId, String leaveUuid, String imagePath) {
        view.setLoading(true);
        repository.uploadLeaveAttachment(orgId, leaveUuid, imagePath, new ResultCallback<AppLeaveRecordWithHandle>() {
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

    /**
     * replyMemo and isRefuse go to handleLeave unchanged, and the returned record is not used:
     * success calls retry on the view, failure calls onSubmitStart.
     */
    @Override
    public void onLeaveApprovedWithNote(String orgId, String leaveUuid, String replyMemo, boolean isRefuse) {
        view.setLoading(true);
        repository.handleLeave(orgId, leaveUuid, replyMemo, isRefuse, new ResultCallback<AppLeaveRecordWithHandle>() {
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

    /**
     * withdrawRequest receives orgId and leaveUuid; success triggers onRefresh and failure
     * onLoadMore, and the String result is ignored.
     */
    @Override
    public void onLeaveTransferred(String orgId, String leaveUuid) {
        view.setLoading(true);
        repository.withdrawRequest(orgId, leaveUuid, new ResultCallback<String>() {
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
