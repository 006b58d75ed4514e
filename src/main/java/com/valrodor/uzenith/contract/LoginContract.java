package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.Company;
import com.valrodor.uzenith.data.model.LoginResult;

import java.util.List;

/**
 * 登录接口
 */
public interface LoginContract {
    /**
     * 登录视图接口
     */
    interface LoginView extends BaseView<LoginActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示公司
         *
         * @param companies 公司
         */
        void showCompanies(List<Company> companies);

        /**
         * 显示登录结果
         *
         * @param loginResult 登录结果
         */
        void showLoginResult(LoginResult loginResult);

        /**
         * 显示登录
         *
         * @param loginResult 登录结果
         */
        void showSavedLogin(LoginResult loginResult);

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

        /**
         * 刷新
         */
        void onRefresh();
    }

    /**
     * 登录行为接口
     */
    interface LoginActions {
        /**
         * 登录开始
         */
        void onLoginStarted();

        /**
         * 账户完成
         * @param mobile 手机
         */
        void onAccountChecked(String mobile);

        /**
         * 登录请求
         *
         * @param loginName 登录名称
         * @param password  密码
         */
        void onLoginRequested(String loginName, String password);

        /**
         * 完成登录
         */
        void onLoginCompleted();
    }
}
