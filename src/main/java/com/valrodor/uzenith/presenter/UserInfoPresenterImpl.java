/*
 * Runs an SMS-code flow for a phone number through ApplyRemote. onSearchResult sends a code and
 * shows the reply, and onSearchFiltered verifies the code together with a new password and shows
 * the reply. Each call shows a loading indicator and clears it first in both of its callbacks.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.contract.SearchContract.SearchActions;
import com.valrodor.uzenith.contract.SearchContract.SearchView;
import com.valrodor.uzenith.data.remote.ApplyRemote;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class UserInfoPresenterImpl implements SearchActions {

    private final SearchView view;

    private final ApplyRemote repository;

    public UserInfoPresenterImpl(ApplyRemote repository, SearchView view) {
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    @Override
    public void onSearchFiltered(String phoneNumber, String code, String newPwd) {
        view.setLoading(true);
        // The code and the new password are sent together in one verification request.
        repository.verifySmsCode(phoneNumber, code, newPwd, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.showResults(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                view.setLoading(false);
                ErrorHandler.showError(errorMessage);
                // A failed verification asks the view to retry once the message has been shown.
                view.retry();
            }
        }, view.getTag());
    }

    @Override
    public void onSearchResult(String phoneNumber) {
        view.setLoading(true);
        repository.sendSmsCode(phoneNumber, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.showKeyword(data);
            }

            @Override
            public void onError(int errorCode, String error) {
                view.setLoading(false);
                // On a failed send the view is set to empty before the error message is displayed,
                // the reverse of the order used in onSearchFiltered.
                view.showEmpty();
                ErrorHandler.showError(error);
            }
        }, view.getTag());
    }

}
