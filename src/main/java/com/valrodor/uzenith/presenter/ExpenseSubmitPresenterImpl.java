/*
 * Submits a business-out application with company, address, time range and route points once an
 * upload has finished. On success the view is shown the company name and address passed in, not
 * the server's reply. On failure the view shows its empty state.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.contract.FileUploadContract.FileUploadActions;
import com.valrodor.uzenith.contract.FileUploadContract.FileUploadView;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class ExpenseSubmitPresenterImpl implements FileUploadActions {

    private final FileUploadView view;

    private final BusinessRepository repository;

    public ExpenseSubmitPresenterImpl(BusinessRepository repository, FileUploadView view) {
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    @Override
    public void onUploadFinished(String orgId, String coName, String coAddress, String reason, long startTime, long endTime, String wPoints, String toWPoint, boolean isCopyHr) {
        view.setLoading(true);
        repository.applyBusinessOut(orgId, coName, coAddress, reason, startTime, endTime, wPoints, toWPoint, isCopyHr, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                // coName and coAddress are the method's own arguments, captured by the callback.
                view.showFileInfo(coName, coAddress);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                view.showEmpty();
            }
        }, view.getTag());
    }

}
