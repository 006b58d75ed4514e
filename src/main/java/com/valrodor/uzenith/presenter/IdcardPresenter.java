/*
 * Uploads an identity card image and issues a card deletion through EmployeeRepository, updating
 * an IdcardView with the results. Each action sets loading, issues one asynchronous call with the
 * view's tag, and clears loading in both callback outcomes. Errors go to ErrorHandler before the
 * view reacts. The constructor validates both dependencies before attaching the presenter.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.IdcardContract;
import com.valrodor.uzenith.data.model.Idcard;
import com.valrodor.uzenith.data.remote.EmployeeRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

/**
 * Listens to user actions from the UI
 *          and retrieves the data and updates the UI as required.
 */
public class IdcardPresenter implements IdcardContract.IdcardActions {

    private IdcardContract.IdcardView view;

    private EmployeeRepository repository;

    public IdcardPresenter(EmployeeRepository repository, IdcardContract.IdcardView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * All five arguments are forwarded to uploadCardImage in the same order; the returned Idcard
     * is shown, and a failure empties the view.
     */
    @Override
    public void onIdcardSaved(int type, String orgId, String imagePath, String uuid, String fileType) {
        view.setLoading(true);
        repository.uploadCardImage(type, orgId, imagePath, uuid, fileType, new ResultCallback<Idcard>() {
            @Override
            public void onSuccess(Idcard data) {
                view.setLoading(false);
                view.showIdcard(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.showEmpty();
            }
        }, view.getTag());
    }

    /**
     * deleteIdCard receives orgId and uuid, and the String it returns is handed to
     * showIdcardNumber; a failure asks the view to retry.
     */
    @Override
    public void onIdcardVerified(String orgId, String uuid) {
        view.setLoading(true);
        repository.deleteIdCard(orgId, uuid, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.showIdcardNumber(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.retry();
            }
        }, view.getTag());
    }
}
