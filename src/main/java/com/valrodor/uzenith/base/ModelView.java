package com.valrodor.uzenith.base;

/**
 * 数据视图接口
 */
public interface ModelView<Presenter, Model> extends BaseView<Presenter> {
    /**
     * 设置加载状态
     *
     * @param active 是否加载
     */
    void setLoading(boolean active);

    /**
     * 显示数据
     *
     * @param model 数据
     */
    void showData(Model model);

    /**
     * 显示错误
     */
    void showError();
}
