/*
 * Fetches the salary records for an org and shows the list in a list view. A loading indicator is
 * shown while the request runs and is cleared before the list or the error state is shown.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.SalaryRecord;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.SalaryRemote;

import java.util.List;

public class SalaryPresenter {

    private final ModelListView<SalaryPresenter, List<SalaryRecord>> view;

    private final SalaryRemote repository;

    public SalaryPresenter(SalaryRemote repository, ModelListView<SalaryPresenter, List<SalaryRecord>> view) {
        this.view = checkNotNull(view, "View cannot be null!");
        // The field is typed as SalaryRemote even though it is named repository.
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    public void loadSalaryRecords(String orgId) {
        view.setLoading(true);
        repository.fetchSalaries(orgId, new ResultCallback<List<SalaryRecord>>() {
            @Override
            public void onSuccess(final List<SalaryRecord> data) {
                view.setLoading(false);
                // The list is passed to the view as received, with no check here for null or
                // empty.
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
