/*
 * Checks, when asked, whether a logged-in user's data can be fetched and hands the result to a
 * ModelListView. It calls fetchUserInfo only when UserSession reports a login; otherwise nothing
 * is sent and the view is left untouched.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.session.UserSession;

public class LoginPresenter2 {
    private final ModelListView<LoginPresenter2, LoginResult> view;
    private final UserRepository repository;

    public LoginPresenter2(UserRepository repository, ModelListView<LoginPresenter2, LoginResult> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    public void checkLogin() {
        if (UserSession.isLoggedIn()) {
            repository.fetchUserInfo(new ResultCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult data) {
                    view.showData(data);
                }

                @Override
                public void onError(int code, String message) {
                    // The code and message are dropped here: no toast is shown and the view only
                    // gets showError(), unlike the other presenters.
                    view.showError();
                }
            }, view.getTag());
        }
    }
}
