/*
 * Carries a document directory entry's uuid, group uuid and download path.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 文件目录详细信息
 */
@Keep
public class DocInfo extends BaseData {

    public String uuid;
    public String groupUuid;
    public String downloadPath;
}
