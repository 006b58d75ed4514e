package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.Leave;

import java.util.List;

/**
 * 请假列表契约
 */
public interface LeaveListContract {
    /**
     * 请假列表视图接口
     */
    interface LeaveListView extends BaseView<LeaveListActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示请假
         *
         * @param leaves 请假
         */
        void showLeaves(List<Leave> leaves);

        /**
         * 显示空白页
         */
        void showEmpty();

        /**
         * 重试
         */
        void retry();

        /**
         * 加载更多
         */
        void onLoadMore();
    }

    /**
     * 请假列表行为接口
     */
    interface LeaveListActions {
        /**
         * 删除请假
         *
         * @param tid    临时ID
         * @param mobile 手机
         */
        void onLeaveDeleted(String tid, String mobile);

        /**
         * 未销假请假取消
         * @param tid      临时ID
         * @param mobile   手机
         * @param tabIndex 页签索引
         */
        void onLeaveCancelled(String tid, String mobile, int tabIndex);
    }
}
