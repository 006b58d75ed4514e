/*
 * Lists leave entries page by page and withdraws a request through BusinessRepository, updating a
 * LeaveListView. Both actions set loading and call the repository asynchronously with the view's
 * tag. Each callback branch clears loading, and on failure ErrorHandler shows the message first.
 * The final fields are set once in the constructor, which also attaches the presenter to the view.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.LeaveListContract;
import com.valrodor.uzenith.data.model.Leave;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.List;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class LeaveListPresenter implements LeaveListContract.LeaveListActions {

    private final BusinessRepository repository;

    private final LeaveListContract.LeaveListView view;

    public LeaveListPresenter(BusinessRepository repository, LeaveListContract.LeaveListView view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * type, orgId and page go to listLeaves unchanged; the returned list replaces the view's
     * content through showLeaves, and a failure empties it.
     */
    @Override
    public void onLeaveCancelled(String type, String orgId, int page) {
        view.setLoading(true);
        repository.listLeaves(type, orgId, page, new ResultCallback<List<Leave>>() {
            @Override
            public void onSuccess(List<Leave> data) {
                view.setLoading(false);
                view.showLeaves(data);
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
     * withdrawRequest receives type and userId as its two identifier arguments; success calls
     * retry on the view, failure calls onLoadMore, and the String result is not used.
     */
    @Override
    public void onLeaveDeleted(String type, String userId) {
        view.setLoading(true);
        repository.withdrawRequest(type, userId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.retry();
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.onLoadMore();
            }
        }, view.getTag());
    }
}
