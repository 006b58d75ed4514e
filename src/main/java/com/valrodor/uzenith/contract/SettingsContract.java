package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;

/**
 * 设置契约
 */
public interface SettingsContract {
    /**
     * 设置视图接口
     */
    interface SettingsView extends BaseView<SettingsActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示空白页
         */
        void showEmpty();

        /**
         * 重试
         */
        void retry();

        /**
         * 提交开始
         */
        void onSubmitStart();

        /**
         * 提交结束
         */
        void onSubmitEnd();
    }

    /**
     * 设置行为接口
     */
    interface SettingsActions {
        /**
         * 保存设置
         *
         * @param username 用户名
         * @param unitId   企业ID
         */
        void onSettingSaved(String username, String unitId);

        /**
         * 设置重置
         *
         * @param oldPwd 旧密码
         * @param newPwd 新密码
         */
        void onSettingReset(String oldPwd, String newPwd);
    }
}
