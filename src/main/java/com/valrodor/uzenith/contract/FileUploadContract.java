package com.valrodor.uzenith.contract;

import com.valrodor.uzenith.base.BaseView;

/**
 * 文件上传契约
 */
public interface FileUploadContract {
    /**
     * 文件上传视图接口
     */
    interface FileUploadView extends BaseView<FileUploadActions> {
        /**
         * 设置加载状态
         *
         * @param active 是否加载
         */
        void setLoading(boolean active);

        /**
         * 显示文件信息
         *
         * @param filePath 路径
         * @param fileSize 大小
         */
        void showFileInfo(String filePath, String fileSize);

        /**
         * 显示空白页
         */
        void showEmpty();
    }

    /**
     * 文件上传行为接口
     */
    interface FileUploadActions {
        /**
         * 完成上传
         *
         * @param tid      临时ID
         * @param filePath 路径
         * @param fileName 文件名称
         * @param fileExt  扩展名称
         * @param fileSize 大小
         * @param audioSec 音频时间
         * @param type     类型
         * @param extra    附加信息
         * @param result   结果
         */
        void onUploadFinished(String tid, String filePath, String fileName, String fileExt, long fileSize, long audioSec, String type, String extra, boolean result);
    }
}
