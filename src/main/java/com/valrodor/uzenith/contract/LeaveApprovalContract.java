package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;

/**
 * 请假审批契约
 */
public interface LeaveApprovalContract {
    /**
     * Leave approval view, bound to LeaveApprovalActions through attachPresenter. It has both
     * showRecord and appendRecord for a record, and onRefresh and onLoadMore as list triggers.
     */
    interface LeaveApprovalView extends BaseView<LeaveApprovalActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示记录
         *
         * @param leaveApproval 请假审批
         */
        void showRecord(AppLeaveRecordWithHandle leaveApproval);

        /**
         * 显示空白页
         */
        void showEmpty();

        /**
         * 拼接记录
         *
         * @param leaveApproval 请假审批
         */
        void appendRecord(AppLeaveRecordWithHandle leaveApproval);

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

        /**
         * 加载更多
         */
        void onLoadMore();
    }

    /**
     * Approve and reject both take processId and mobile, and only rejection adds a remark.
     * onLeaveApprovedWithNote takes attrId in place of processId, and a saveOrSubmit flag.
     */
    interface LeaveApprovalActions {
        /**
         * 处理通过
         *
         * @param processId 处理ID
         * @param mobile 手机
         */
        void onLeaveApproved(String processId, String mobile);

        /**
         * 处理拒绝
         *
         * @param processId 处理ID
         * @param remark 备注
         * @param mobile 手机
         */
        void onLeaveRejected(String processId, String remark, String mobile);

        /**
         * 保存记录
         *
         * @param attrId       属性ID
         * @param remark       备注
         * @param mobile       手机
         * @param saveOrSubmit 保存或者提交
         */
        void onLeaveApprovedWithNote(String attrId, String remark, String mobile, boolean saveOrSubmit);

        /**
         * 转签处理
         *
         * @param filePath 路径
         * @param remark   备注
         */
        void onLeaveTransferred(String filePath, String remark);
    }
}
