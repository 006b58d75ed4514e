/*
 * Drives the settings screen. Each action turns on the view's loading state and sends a
 * UserRepository request tagged with the view's tag. On either outcome it turns loading off and
 * calls a follow-up view method, and on failure ErrorHandler first shows the message as a toast.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.SettingsContract;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;

public class AccountPresenter implements SettingsContract.SettingsActions {
    private SettingsContract.SettingsView view;
    private UserRepository repository;

    /**
     * checkNotNull throws NullPointerException with the given message before any field is used.
     * attachPresenter runs last, so the view receives a fully built presenter.
     */
    public AccountPresenter(UserRepository repository, SettingsContract.SettingsView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    @Override
    public void onSettingSaved(String orgId, String profile) {
        view.setLoading(true);

        repository.updateProfile(orgId, profile, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.showEmpty();
            }

            @Override
            public void onError(int code, String message) {
                // message may be the empty DEFAULT_MESSAGE sent for unknown or parse errors, in
                // which case ErrorHandler shows its generic string.
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.retry();
            }
        }, view.getTag());
    }

    @Override
    public void onSettingReset(String orgId, String avatarPath) {
        view.setLoading(true);

        repository.uploadAvatar(orgId, avatarPath, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.onSubmitStart();
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.onSubmitEnd();
            }
        }, view.getTag());
    }
}
