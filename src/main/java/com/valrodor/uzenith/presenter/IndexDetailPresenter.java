/*
 * Binds an EmptyRepository to a ModelListView of IndexDetail lists and attaches itself to the
 * view. It defines no load operations, so the repository is stored but never called here.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.IndexDetail;
import com.valrodor.uzenith.data.remote.EmptyRepository;

import java.util.List;

public class IndexDetailPresenter {

    private EmptyRepository repository;

    private ModelListView<IndexDetailPresenter, List<IndexDetail>> view;

    public IndexDetailPresenter(EmptyRepository repository, ModelListView<IndexDetailPresenter, List<IndexDetail>> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        // Construction alone links the view to this presenter.
        this.view.attachPresenter(this);
    }

}
