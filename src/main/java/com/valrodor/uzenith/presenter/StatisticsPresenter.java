/*
 * Loads attendance statistics for a work number between a start and an end date and shows them in
 * a list view. The dates are passed as strings, unchanged. A loading indicator covers the request.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.AppRecordStatisicsDto;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class StatisticsPresenter {

    private ModelListView<StatisticsPresenter, AppRecordStatisicsDto> view;

    private BusinessRepository repository;

    public StatisticsPresenter(BusinessRepository repository, ModelListView<StatisticsPresenter, AppRecordStatisicsDto> statisticsView) {
        // The view argument is named statisticsView, but it is stored in the shared view field.
        this.view = checkNotNull(statisticsView, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    public void loadStatistics(String workNo, String startDate, String endDate) {
        view.setLoading(true);
        repository.getRecordStatistics(workNo, startDate, endDate, new ResultCallback<AppRecordStatisicsDto>() {
            @Override
            public void onSuccess(final AppRecordStatisicsDto data) {
                // Here the data is shown before loading is cleared, the reverse of the error path.
                view.showData(data);
                view.setLoading(false);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                // Failure shows its message, clears loading, and then switches the view to its
                // error state.
                view.showError();
            }
        }, view.getTag());
    }

}
