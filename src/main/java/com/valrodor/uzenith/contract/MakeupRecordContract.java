package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithHandle;

/**
 * 时间清单契约
 */
public interface MakeupRecordContract {
    /**
     * Makeup record view, bound to MakeupRecordActions through attachPresenter.
     */
    interface MakeupRecordView extends BaseView<MakeupRecordActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示记录
         *
         * @param makeupRecord 记录
         */
        void showRecord(AppMakeupTimeRecordWithHandle makeupRecord);

        /**
         * 显示空白页
         */
        void showEmpty();

        /**
         * 重试
         */
        void retry();

        /**
         * Marks the start of a submission. It pairs with onSubmitEnd.
         */
        void onSubmitStart();

        /**
         * Marks the end of a submission started with onSubmitStart.
         */
        void onSubmitEnd();

        /**
         * Refresh the shown record.
         */
        void onRefresh();
    }

    /**
     * In onMakeupSavedWithNote, okNo is a boolean that chooses whether to submit, not a number.
     */
    interface MakeupRecordActions {
        /**
         * 保存记录
         *
         * @param id     id
         * @param reason 事由
         */
        void onMakeupSaved(String id, String reason);

        /**
         * 保存记录
         *
         * @param id         id
         * @param reason     事由
         * @param makeupTime 补打时间
         * @param okNo       是否提交
         */
        void onMakeupSavedWithNote(String id, String reason, String makeupTime, boolean okNo);

        /**
         * 删除记录
         *
         * @param id     id
         * @param mobile 手机
         */
        void onMakeupDeleted(String id, String mobile);
    }
}
