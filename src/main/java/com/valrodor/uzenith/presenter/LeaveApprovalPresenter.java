/*
 * Loads one page of leave approval records for an employee, applying the given filters, and shows
 * them in a list view. A loading indicator surrounds the request.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithAudit;
import com.valrodor.uzenith.data.model.ApprovalRecord;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.Map;

public class LeaveApprovalPresenter {

    private ModelListView<LeaveApprovalPresenter, ApprovalRecord<AppLeaveRecordWithAudit>> view;

    private BusinessRepository repository;

    public LeaveApprovalPresenter(BusinessRepository repository, ModelListView<LeaveApprovalPresenter, ApprovalRecord<AppLeaveRecordWithAudit>> view) {
        // Guava's checkNotNull rejects a null view or repository at construction with a
        // NullPointerException.
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    public void loadLeaveRecord(String employeeId, int page, int pageSize, Map<String, String> filters) {
        view.setLoading(true);
        repository.listLeaveAudit(employeeId, page, pageSize, filters, new ResultCallback<ApprovalRecord<AppLeaveRecordWithAudit>>() {
            @Override
            public void onSuccess(final ApprovalRecord<AppLeaveRecordWithAudit> data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                view.showError();
            }
        }, view.getTag());
    }

}
