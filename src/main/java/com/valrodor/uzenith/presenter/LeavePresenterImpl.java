/*
 * Handles leave requests in two calls. onLeaveSavedWithTime submits the leave and gives the
 * server's reply to the view. onLeaveSaved uploads an image attachment for a leave identified by
 * its uuid and shows the returned record. Only the first call shows a loading indicator.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.contract.LeaveRecordContract.LeaveRecordActions;
import com.valrodor.uzenith.contract.LeaveRecordContract.LeaveRecordView;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class LeavePresenterImpl implements LeaveRecordActions {

    private final LeaveRecordView view;

    private final BusinessRepository repository;

    public LeavePresenterImpl(BusinessRepository repository, LeaveRecordView view) {
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    @Override
    public void onLeaveSavedWithTime(String orgId, String leaveType, String reason, long startTime, long endTime, boolean isCopyHr) {
        view.setLoading(true);
        // The leave type, reason, time range and HR-copy flag go to the repository unchanged.
        repository.applyLeave(orgId, leaveType, reason, startTime, endTime, isCopyHr, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.showStatus(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                // On failure the view is asked to retry instead of showing an error state.
                view.retry();
            }
        }, view.getTag());
    }

    @Override
    public void onLeaveSaved(String orgId, String leaveUuid, String imagePath) {
        // No loading state is toggled here, so the view stays as it is while the upload runs.
        repository.uploadLeaveAttachment(orgId, leaveUuid, imagePath, new ResultCallback<AppLeaveRecordWithHandle>() {
            @Override
            public void onSuccess(AppLeaveRecordWithHandle data) {
                view.showRecord(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

                ErrorHandler.showError(errorMessage);
                // A failed upload leaves the view empty after the message is shown.
                view.showEmpty();
            }
        }, view.getTag());
    }


}
