/*
 * Loads a page of business records for a user through BusinessRepository and hands the result to a
 * ModelListView. loadBusinessRecords sets loading and calls the repository with page, pageSize and
 * keyword unchanged. Its callback clears loading before showData or, after reporting the message
 * via ErrorHandler, before showError.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.BusinessRecordsResult;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class BusinessRecordsPresenter {

    private final BusinessRepository repository;

    /**
     * The view is typed with this presenter class, so attachPresenter receives exactly this type.
     */
    private final ModelListView<BusinessRecordsPresenter, BusinessRecordsResult> view;

    public BusinessRecordsPresenter(BusinessRepository repository, ModelListView<BusinessRecordsPresenter, BusinessRecordsResult> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * page and pageSize are not bounds-checked here, so zero or negative values reach the
     * repository as given.
     */
    public void loadBusinessRecords(String userId, int page, int pageSize, String keyword) {
        view.setLoading(true);
        repository.listBusinessRecords(userId, page, pageSize, keyword, new ResultCallback<BusinessRecordsResult>() {
            @Override
            public void onSuccess(BusinessRecordsResult data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.showError();
            }
        }, view.getTag());
    }
}
