package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;

/**
 * 请假契约
 */
public interface LeaveRecordContract {
    /**
     * 请假视图接口
     */
    interface LeaveRecordView extends BaseView<LeaveRecordActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示记录
         *
         * @param leaveRecord 记录
         */
        void showRecord(AppLeaveRecordWithHandle leaveRecord);

        /**
         * 显示状态
         *
         * @param handleResult 处理结果
         */
        void showStatus(String handleResult);

        /**
         * 显示空白页
         */
        void showEmpty();

        /**
         * 重试
         */
        void retry();
    }

    /**
     * 请假行为接口
     */
    interface LeaveRecordActions {
        /**
         * 保存请假
         *
         * @param leaveType         请假类型
         * @param fragmentLeaveJson 碎片请假
         * @param reason            事由
         */
        void onLeaveSaved(String leaveType, String fragmentLeaveJson, String reason);

        /**
         * 保存请假和时间
         *
         * @param leaveType         请假类型
         * @param fragmentLeaveJson 碎片请假
         * @param reason            事由
         * @param start             开始时间
         * @param end               结束时间
         * @param submit            是否提交
         */
        void onLeaveSavedWithTime(String leaveType, String fragmentLeaveJson, String reason, long start, long end, boolean submit);
    }
}
