package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 拍照返回
 */
@Keep
public class Idcard {

    /**
     * key
     */
    public String docInfoUuid;
    /**
     * url
     */
    public String idNumberImgUrl;
}
