/*
 * Loads one page of business-trip approval records for an employee and shows them in a list view.
 * The page, page size and filter map go to the repository unchanged. The loading indicator is set
 * before the request and cleared in both the success and error callbacks.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithAudit;
import com.valrodor.uzenith.data.model.ApprovalRecord;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.Map;

public class BusinessApprovalPresenter {

    private ModelListView<BusinessApprovalPresenter, ApprovalRecord<AppBusinessRecordWithAudit>> view;

    private BusinessRepository repository;

    public BusinessApprovalPresenter(BusinessRepository repository, ModelListView<BusinessApprovalPresenter, ApprovalRecord<AppBusinessRecordWithAudit>> view) {
        // checkNotNull fails at construction with a NullPointerException instead of at first use.
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    public void loadBusinessRecord(String employeeId, int page, int pageSize, Map<String, String> filters) {
        view.setLoading(true);
        // The view's tag is passed as the last argument along with the request.
        repository.listBusinessAudit(employeeId, page, pageSize, filters, new ResultCallback<ApprovalRecord<AppBusinessRecordWithAudit>>() {
            @Override
            public void onSuccess(final ApprovalRecord<AppBusinessRecordWithAudit> data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                // On failure the message is displayed, the loading indicator is hidden, and the
                // view shows its error state, in that order.
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                view.showError();
            }
        }, view.getTag());
    }

}
