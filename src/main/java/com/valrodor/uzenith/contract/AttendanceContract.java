package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.Attendance;
import com.valrodor.uzenith.data.model.SignRecord;

import java.util.List;

/**
 * 考勤契约
 */
public interface AttendanceContract {
    /**
     * 出勤视图接口
     */
    interface AttendanceView extends BaseView<AttendanceActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示出勤
         *
         * @param kaoQin 考勤
         */
        void showAttendance(Attendance kaoQin);

        /**
         * 显示签到记录
         *
         * @param signRecords 签到记录
         */
        void showSignRecords(List<SignRecord> signRecords);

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
     * 考勤行为接口
     */
    interface AttendanceActions {
    }
}
