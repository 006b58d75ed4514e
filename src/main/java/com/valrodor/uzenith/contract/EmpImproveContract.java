package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.AppEmployeeVo;

/**
 * 员工改进契约
 */
public interface EmpImproveContract {
    /**
     * Employee improvement view, bound to EmpImproveActions through attachPresenter. Submission is
     * marked by onSubmitStart and onSubmitEnd.
     */
    interface EmpImproveView extends BaseView<EmpImproveActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示改进
         *
         * @param empImprove 员工改进
         */
        void showImprove(AppEmpImproveVo empImprove);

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
     * Deleting an entry takes both id and timeId. Selecting an employee passes the chosen
     * AppEmployeeVo with the id it applies to.
     */
    interface EmpImproveActions {
        /**
         * 保存改进
         *
         * @param id      id
         * @param content 内容
         */
        void onImproveSaved(String id, String content);

        /**
         * 删除改进
         *
         * @param id     id
         * @param timeId 时间ID
         */
        void onImproveDeleted(String id, String timeId);

        /**
         * 员工选择
         *
         * @param id       id
         * @param employee 员工
         */
        void onEmployeeSelected(String id, AppEmployeeVo employee);
    }
}
