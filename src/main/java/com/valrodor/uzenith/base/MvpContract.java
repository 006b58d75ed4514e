/*
 * Groups the types BasePresenter needs: a repository that fetches a model by URL and answers
 * through a success callback, and a view typed to BasePresenter.
 */
package com.valrodor.uzenith.base;

public interface MvpContract {
    /**
     * 视图回调接口
     */
    interface ModelCallback<Model> {
        void onSuccess(Model model);
    }

    /**
     * 仓库调用接口
     */
    interface ModelRepository<Model> {
        void fetchModel(final String url, final ModelCallback<Model> callback);
    }

    /**
     * 视图接口
     */
    interface ModelContract<Model> extends ModelListView<BasePresenter<Model>, Model> {}
}
