package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;

/**
 * 搜索契约
 */
public interface SearchContract {
    /**
     * 搜索视图接口
     */
    interface SearchView extends BaseView<SearchActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示关键词
         *
         * @param keyword 关键词
         */
        void showKeyword(String keyword);

        /**
         * 显示空白页
         */
        void showEmpty();

        /**
         * 显示结果
         *
         * @param contacts 通讯录
         */
        void showResults(String contacts);

        /**
         * 重试
         */
        void retry();
    }

    /**
     * 搜索行为接口
     */
    interface SearchActions {
        /**
         * 设置结果
         *
         * @param bName 名称
         */
        void onSearchResult(String bName);

        /**
         * 设置筛选
         *
         * @param result          结果
         * @param includeContacts 是否包含联系人
         * @param includeGroups   是否包含群组
         */
        void onSearchFiltered(String result, String includeContacts, String includeGroups);
    }
}
