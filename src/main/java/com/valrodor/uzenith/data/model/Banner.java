/*
 * Describes one carousel entry: title, content type, picture and target URLs, a priority and an
 * expiry value.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 轮播Bean
 */
@Keep
public class Banner extends BaseData {

    public String title;
    /**
     * 轮播图类型 text.文本 html.网页 image.图片
     */
    public String type;
    public String picUrl;
    public String url;
    public int priority;
    public long expired;
}
