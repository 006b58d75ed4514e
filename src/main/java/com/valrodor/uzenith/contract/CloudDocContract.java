package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;
import com.valrodor.uzenith.data.model.CloudDocDetail;

import java.util.List;

/**
 * 云文档契约
 */
public interface CloudDocContract {
    /**
     * 云文档视图接口
     */
    interface CloudDocView extends BaseView<CloudDocActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示文档
         *
         * @param docs 文档
         */
        void showDocs(List<CloudDocDetail> docs);

        /**
         * 拼接文档
         *
         * @param docs 文档
         */
        void appendDocs(List<CloudDocDetail> docs);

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
     * 云文档行为接口
     */
    interface CloudDocActions {
        /**
         * 加载文档列表
         *
         * @param orgId    组织
         * @param typeCode 类型
         */
        void onDocsRequested(String orgId, String typeCode);

        /**
         * 保存文档并备注
         *
         * @param path   路径
         * @param name   名称
         * @param remark 备注
         */
        void onDocSavedWithRemark(String path, String name, String remark);
    }
}
