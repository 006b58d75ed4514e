/*
 * Submits a correction to an attendance sign-in time and reports the outcome to a list view. A
 * loading indicator is shown for the request and hidden in either callback.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.SettingRepository;

public class AttendancePresenter {

    private ModelListView<AttendancePresenter, String> view;

    private SettingRepository repository;

    public AttendancePresenter(SettingRepository repository, ModelListView<AttendancePresenter, String> view) {
        // Guava's checkNotNull throws NullPointerException with this message, so neither
        // dependency can be null later.
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        // The view receives this presenter so it can start requests.
        this.view.attachPresenter(this);
    }


    public void submitTimeRecord(String orgId, int type, long signTime, String reason, boolean isCopyHR) {
        view.setLoading(true);
        repository.applyMakeupTime(orgId, type, signTime, reason, isCopyHR, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                view.setLoading(false);
                // The error message is shown first, and the view is then switched to its error
                // state.
                ErrorHandler.showError(errorMessage);
                view.showError();
            }
        }, view.getTag());
    }

}
