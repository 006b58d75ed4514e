/*
 * Connects the employee improvement screen to EmployeeRepository. Each action shows loading,
 * issues one request tagged with view.getTag(), then hides loading and calls a view method chosen
 * by the outcome. On failure the error message is toasted first. Loading passes the parsed
 * AppEmpImproveVo to showImprove, while saving reports only success or failure, since saveEmployee
 * ignores the detail.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.EmpImproveContract;
import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.AppEmployeeVo;
import com.valrodor.uzenith.data.remote.EmployeeRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class EmployeePresenter implements EmpImproveContract.EmpImproveActions {
    private EmpImproveContract.EmpImproveView view;
    private EmployeeRepository repository;

    /**
     * Guava checks both arguments before the presenter attaches itself, so a null view or
     * repository fails here rather than on first use.
     */
    public EmployeePresenter(EmployeeRepository repository, EmpImproveContract.EmpImproveView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    @Override
    public void onImproveSaved(String orgId, String userUuid) {
        view.setLoading(true);

        repository.getEmployeeImprove(orgId, userUuid, new ResultCallback<AppEmpImproveVo>() {
            @Override
            public void onSuccess(AppEmpImproveVo data) {
                view.setLoading(false);
                view.showImprove(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                // On failure showEmpty is called instead of showImprove, so the view is never
                // handed a null AppEmpImproveVo; ApiCallback calls onSuccess only with non-null
                // data.
                view.showEmpty();
            }
        }, view.getTag());
    }

    @Override
    public void onEmployeeSelected(String orgId, AppEmployeeVo vo) {
        view.setLoading(true);

        // vo is forwarded unchanged, and onSuccess receives "" because saveEmployee's override
        // never parses the detail.
        repository.saveEmployee(orgId, vo, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.retry();
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.onSubmitStart();
            }
        }, view.getTag());
    }

    @Override
    public void onImproveDeleted(String orgId, String avatarPath) {
        view.setLoading(true);

        repository.uploadAvatar(orgId, avatarPath, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.onSubmitEnd();
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.onRefresh();
            }
        }, view.getTag());
    }
}
