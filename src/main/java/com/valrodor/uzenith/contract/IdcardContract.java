package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.Idcard;

/**
 * 名片契约
 */
public interface IdcardContract {
    /**
     * 名片视图接口
     */
    interface IdcardView extends BaseView<IdcardActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示名片
         *
         * @param idcard 卡片
         */
        void showIdcard(Idcard idcard);

        /**
         * 设置名片号码
         *
         * @param okNo no
         */
        void showIdcardNumber(String okNo);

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
     * 名片行为接口
     */
    interface IdcardActions {
        /**
         * 保存名片
         *
         * @param id      id
         * @param gender  性别
         * @param name    名称
         * @param birth   生日
         * @param address 地址
         */
        void onIdcardSaved(int id, String gender, String name, String birth, String address);

        /**
         * 确认名片
         *
         * @param okNo      okNo
         * @param accountId 账户ID
         */
        void onIdcardVerified(String okNo, String accountId);
    }
}
