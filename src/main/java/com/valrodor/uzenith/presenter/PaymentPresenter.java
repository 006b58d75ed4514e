/*
 * Loads two kinds of payment record list for an organisation from PaymentRepository into one
 * ModelListView: loadPayments reads listSociInsuRecords and searchPayments reads
 * listHouseFundRecords. Each method sets loading and calls the repository asynchronously with the
 * view's tag, and the callback clears loading in both outcomes. Both methods show their list
 * through the same showData call.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.PaymentRecord;
import com.valrodor.uzenith.data.remote.PaymentRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.List;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class PaymentPresenter {

    private final ModelListView<PaymentPresenter, List<PaymentRecord>> view;

    private final PaymentRepository repository;

    public PaymentPresenter(PaymentRepository repository, ModelListView<PaymentPresenter, List<PaymentRecord>> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    public void loadPayments(String orgId) {
        view.setLoading(true);
        repository.listSociInsuRecords(orgId, new ResultCallback<List<PaymentRecord>>() {
            @Override
            public void onSuccess(List<PaymentRecord> data) {
                view.setLoading(false);
                view.showData(data);
            }

            // On failure only the message is reported and loading cleared; showError is not
            // called, so the view keeps whatever it showed before.
            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
            }
        }, view.getTag());
    }

    public void searchPayments(String orgId) {
        view.setLoading(true);
        repository.listHouseFundRecords(orgId, new ResultCallback<List<PaymentRecord>>() {
            @Override
            public void onSuccess(List<PaymentRecord> data) {
                view.setLoading(false);
                view.showData(data);
            }

            // Unlike loadPayments, a failure here also calls showError after loading is cleared.
            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.showError();
            }
        }, view.getTag());
    }

}
