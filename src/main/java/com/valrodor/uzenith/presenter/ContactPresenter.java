/*
 * Fetches the contact list for an organisation from ContactRepository and shows it in a
 * ModelListView. loadContacts turns loading on, and the asynchronous callback turns it off before
 * showData with the ContactResult. On failure the callback clears loading and calls showError,
 * after ErrorHandler has reported the message. The constructor rejects a null repository or view
 * and attaches the presenter.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.ContactResult;
import com.valrodor.uzenith.data.remote.ContactRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class ContactPresenter {

    private final ContactRepository repository;

    private final ModelListView<ContactPresenter, ContactResult> view;

    public ContactPresenter(ContactRepository repository, ModelListView<ContactPresenter, ContactResult> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * orgId is forwarded as given, so a null or empty id reaches the repository unchanged.
     */
    public void loadContacts(String orgId) {
        view.setLoading(true);
        repository.listContacts(orgId, new ResultCallback<ContactResult>() {
            @Override
            public void onSuccess(ContactResult data) {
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
