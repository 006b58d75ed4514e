package com.valrodor.uzenith.base;

/**
 * 数据列表视图接口
 */
public interface ModelListView<Presenter, Model> extends BaseView<Presenter> {
    /**
     * 设置加载状态
     *
     * @param active 是否加载
     */
    void setLoading(boolean active);

    /**
     * 显示数据
     *
     * @param models 数据
     */
    void showData(Model models);

    /**
     * 显示错误
     */
    void showError();
}
