/*
 * Loads one page of makeup-time approval records for an employee, with filters, and shows them in
 * a list view. The loading indicator is set before the request and cleared in both callbacks
 * before the data or the error state is shown.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithAudit;
import com.valrodor.uzenith.data.model.ApprovalRecord;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.Map;

public class MakeupApprovalPresenter {

    private ModelListView<MakeupApprovalPresenter, ApprovalRecord<AppMakeupTimeRecordWithAudit>> view;

    private BusinessRepository repository;

    public MakeupApprovalPresenter(BusinessRepository repository, ModelListView<MakeupApprovalPresenter, ApprovalRecord<AppMakeupTimeRecordWithAudit>> view) {
        // Guava's checkNotNull throws a NullPointerException here for a null view or repository.
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    public void loadMakeupRecord(String employeeId, int page, int pageSize, Map<String, String> filters) {
        view.setLoading(true);
        // The page, page size and filter map go to the repository unchanged.
        repository.listMakeupAudit(employeeId, page, pageSize, filters, new ResultCallback<ApprovalRecord<AppMakeupTimeRecordWithAudit>>() {
            @Override
            public void onSuccess(final ApprovalRecord<AppMakeupTimeRecordWithAudit> data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                // Failure displays the message and then switches the view to its error state.
                view.showError();
            }
        }, view.getTag());
    }

}
