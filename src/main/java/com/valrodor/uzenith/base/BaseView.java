package com.valrodor.uzenith.base;

/**
 * 视图接口
 */
public interface BaseView<Presenter> {
    /**
     * 获取标签
     *
     * @return String 标签
     */
    String getTag();

    /**
     * 关联控制器
     *
     * @param presenter presenter
     */
    void attachPresenter(final Presenter presenter);
}
