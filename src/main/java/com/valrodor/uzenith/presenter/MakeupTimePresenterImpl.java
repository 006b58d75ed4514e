/*
 * Handles makeup-time records for an employee and a runtime value. onMakeupSaved fetches the
 * record with its handle, onMakeupSavedWithNote submits a state and half-day flag, and
 * onMakeupDeleted revokes a record by handle. Each call shows a loading indicator and clears it in
 * both callbacks. Success and failure call different view methods in each case.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.contract.MakeupRecordContract.MakeupRecordActions;
import com.valrodor.uzenith.contract.MakeupRecordContract.MakeupRecordView;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithHandle;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class MakeupTimePresenterImpl implements MakeupRecordActions {

    private MakeupRecordView view;

    private BusinessRepository repository;

    public MakeupTimePresenterImpl(BusinessRepository repository, MakeupRecordView view) {
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    @Override
    public void onMakeupSaved(String employeeId, String runtime) {
        view.setLoading(true);
        repository.getMakeupHandle(employeeId, runtime, new ResultCallback<AppMakeupTimeRecordWithHandle>() {
            @Override
            public void onSuccess(final AppMakeupTimeRecordWithHandle data) {
                view.setLoading(false);
                view.showRecord(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                view.showEmpty();
            }
        }, view.getTag());
    }

    @Override
    public void onMakeupSavedWithNote(String employeeId, String runtime, String state, boolean isHalfDay) {
        view.setLoading(true);
        // On success the returned record is not shown; the view is asked to retry. On failure
        // onSubmitStart is called.
        repository.handleMakeup(employeeId, runtime, state, isHalfDay, new ResultCallback<AppMakeupTimeRecordWithHandle>() {
            @Override
            public void onSuccess(final AppMakeupTimeRecordWithHandle data) {
                view.setLoading(false);
                view.retry();
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                view.onSubmitStart();
            }
        }, view.getTag());
    }

    @Override
    public void onMakeupDeleted(String handle, String employeeId) {
        view.setLoading(true);
        repository.revokeRecord(handle, employeeId, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                view.setLoading(false);
                view.onSubmitEnd();
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                // A failed revoke asks the view to refresh, while success ends the submit.
                view.onRefresh();
            }
        }, view.getTag());
    }

}
