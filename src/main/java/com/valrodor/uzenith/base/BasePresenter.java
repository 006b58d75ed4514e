/*
 * Connects one view to one model repository. The constructor rejects a null repository or view
 * with Guava's checkNotNull and then hands itself to the view. loadData marks the view as loading,
 * asks the repository for the model at a URL, and on success clears loading before showing the
 * result.
 */
package com.valrodor.uzenith.base;

/**
 * 控制器
 */
public class BasePresenter<Model> {
    /**
     * 模型仓库
     */
    private final MvpContract.ModelRepository<Model> repository;

    /**
     * 视图接口
     */
    private final MvpContract.ModelContract<Model> view;

    public BasePresenter(MvpContract.ModelRepository<Model> repository, MvpContract.ModelContract<Model> view) {
        this.repository = com.google.common.base.Preconditions.checkNotNull(repository, "Repository cannot be null!");
        this.view = com.google.common.base.Preconditions.checkNotNull(view, "View cannot be null!");
        this.view.attachPresenter(this);
    }

    /**
     * 加载数据
     */
    public void loadData(final String url) {
        view.setLoading(true);
        repository.fetchModel(url, new MvpContract.ModelCallback<Model>() {
            @Override
            public void onSuccess(Model model) {
                view.setLoading(false);
                view.showData(model);
            }
        });
    }
}
