/*
 * Drives login. onLoginStarted fetches the user's info, onAccountChecked lists the companies for
 * an org, onLoginRequested performs a quick login and stores the result in UserSession, and
 * onLoginCompleted checks the session before finishing. Each step reports to the LoginView, which
 * decides which call comes next. Every call except onLoginRequested shows a loading indicator
 * while its request runs.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.contract.LoginContract.LoginActions;
import com.valrodor.uzenith.contract.LoginContract.LoginView;
import com.valrodor.uzenith.data.model.Company;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.session.UserSession;

import java.util.List;

public class LoginPresenterImpl implements LoginActions {

    private LoginView view;

    private UserRepository repository;

    public LoginPresenterImpl(UserRepository repository, LoginView view) {
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    @Override
    public void onLoginStarted() {
        view.setLoading(true);
        repository.fetchUserInfo(new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult data) {
                view.setLoading(false);
                view.showLoginResult(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                // A failed fetch leaves the view in its empty state.
                view.showEmpty();
            }
        }, view.getTag());
    }

    @Override
    public void onAccountChecked(String orgId) {
        view.setLoading(true);
        repository.listCompanies(orgId, new ResultCallback<List<Company>>() {
            @Override
            public void onSuccess(final List<Company> data) {
                view.setLoading(false);
                view.showCompanies(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                // A failed company lookup calls onSubmitStart on the view instead of showing an
                // error state.
                view.onSubmitStart();
            }
        }, view.getTag());
    }

    @Override
    public void onLoginRequested(String orgId, String loginUuid) {
        repository.quickLogin(orgId, loginUuid, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult data) {
                // A null result shows an error with a null message and leaves the session
                // unchanged.
                if (data == null){
                    ErrorHandler.showError(null);
                } else {
                    // The result is stored and the employee's tags are reported before the branch,
                    // so both branches see an updated session.
                    UserSession.setLoginResult(data);
                    UserSession.reportEmployeeTags(data.employee);
                    // welcomeShown decides the next screen: when true, the result is stored again
                    // and the submit ends; otherwise the saved login is shown.
                    if (data.welcomeShown) {
                        UserSession.setLoginResult(data);
                        view.onSubmitEnd();
                    } else {
                        view.showSavedLogin(data);
                    }
                }

            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                // Failure asks the view to retry, and no loading state was set for this call.
                view.retry();
            }
        }, view.getTag());
    }

    @Override
    public void onLoginCompleted() {
        view.setLoading(true);
        repository.checkSession(new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                view.setLoading(false);
                view.onSubmitEnd();
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                // A failed session check asks the view to refresh instead of ending the submit.
                view.onRefresh();
            }
        }, view.getTag());
    }

}
