/*
 * Sends a phone number and passcode to UserRepository.login and displays the LoginResult through a
 * ModelListView. login turns loading on, and the asynchronous callback clears it before showData
 * on success. On failure the callback clears loading and calls showError, after ErrorHandler has
 * reported the message.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class LoginPresenter {

    private UserRepository repository;

    private ModelListView<LoginPresenter, LoginResult> view;

    public LoginPresenter(UserRepository repository, ModelListView<LoginPresenter, LoginResult> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * The credentials are forwarded without trimming or validation, so empty values still trigger
     * a request.
     */
    public void login(String phone, String passcode) {
        view.setLoading(true);
        repository.login(phone, passcode, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult data) {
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
