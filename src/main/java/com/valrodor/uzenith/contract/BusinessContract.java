package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithHandle;
import com.valrodor.uzenith.data.model.BusinessSign;

/**
 * 出差契约
 */
public interface BusinessContract {
    /**
     * 出差视图接口
     */
    interface BusinessView extends BaseView<BusinessActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示记录
         *
         * @param businessRecord 记录
         */
        void showRecord(AppBusinessRecordWithHandle businessRecord);

        /**
         * 显示签名
         *
         * @param businessSign 签名
         */
        void showSign(BusinessSign businessSign);

        /**
         * 显示空白页
         */
        void showEmpty();

        /**
         * 拼接记录
         *
         * @param businessRecord 记录
         */
        void appendRecord(AppBusinessRecordWithHandle businessRecord);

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
         * 签名重置
         */
        void onSignReset();
    }

    /**
     * 出差行为接口
     */
    interface BusinessActions {
        /**
         * 处理通过
         *
         * @param processId 处理ID
         * @param mobile    手机
         */
        void onApproved(String processId, String mobile);

        /**
         * 处理拒绝
         *
         * @param processId 处理ID
         * @param mobile    手机
         */
        void onRejected(String processId, String mobile);

        /**
         * 保存地址
         *
         * @param attrId     属性ID
         * @param address    地址
         * @param name       名称
         * @param address1   地址
         * @param addressObj 地址
         */
        void onAddressSaved(String attrId, String address, String name, String address1, Address addressObj);

        /**
         * 保存记录
         *
         * @param attrId       属性ID
         * @param remark       备注
         * @param mobile       手机
         * @param saveOrSubmit 保存或者提交
         */
        void onRecordSaved(String attrId, String remark, String mobile, boolean saveOrSubmit);
    }
}
