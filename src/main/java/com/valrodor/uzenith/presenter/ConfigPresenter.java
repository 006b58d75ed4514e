/*
 * Logs the user out through the user repository and reports the result to a view. A loading
 * indicator covers the request and is cleared in both callbacks.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;

public class ConfigPresenter {

    private final ModelView<ConfigPresenter, String> view;

    private final UserRepository repository;

    public ConfigPresenter(UserRepository repository, ModelView<ConfigPresenter, String> view) {
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        // The view receives this presenter so it can trigger logout.
        this.view.attachPresenter(this);
    }

    public void logout() {
        view.setLoading(true);
        repository.logout(new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                view.setLoading(false);
                // The server's reply string is handed to the view as its data.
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
