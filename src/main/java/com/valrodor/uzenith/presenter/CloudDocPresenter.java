/*
 * Uploads a document image and lists the documents of a type code for an organisation, relaying
 * results from CloudDocRepository to a CloudDocView. Both actions follow the same cycle: loading
 * on, an asynchronous repository call carrying the view's tag, then loading off in either callback
 * branch. The list returned by an upload is appended to the view, while a listing replaces it
 * through showDocs. Failures are first reported through ErrorHandler.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.CloudDocContract;
import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.data.remote.CloudDocRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.List;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class CloudDocPresenter implements CloudDocContract.CloudDocActions {

    private CloudDocRepository repository;

    private CloudDocContract.CloudDocView view;

    public CloudDocPresenter(CloudDocRepository repository, CloudDocContract.CloudDocView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * imagePath is passed straight to uploadDoc, and nothing here checks that it exists; a failure
     * asks the view to retry rather than emptying it.
     */
    @Override
    public void onDocSavedWithRemark(String orgId, String typeCode, String imagePath) {
        view.setLoading(true);
        repository.uploadDoc(orgId, typeCode, imagePath, new ResultCallback<List<CloudDocDetail>>() {
            @Override
            public void onSuccess(List<CloudDocDetail> data) {
                view.setLoading(false);
                view.appendDocs(data);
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
     * A failed listing switches the view to its empty state instead of keeping earlier documents.
     */
    @Override
    public void onDocsRequested(String orgId, String typeCode) {
        view.setLoading(true);
        repository.listCloudDocs(orgId, typeCode, new ResultCallback<List<CloudDocDetail>>() {
            @Override
            public void onSuccess(List<CloudDocDetail> data) {
                view.setLoading(false);
                view.showDocs(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.showEmpty();
            }
        }, view.getTag());
    }
}
