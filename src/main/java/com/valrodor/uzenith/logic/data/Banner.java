/*
 * Plain field holder for a banner: title, picture and target links, type, expiry value and
 * priority.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Banner extends BaseData {
    public String title;
    public String picUrl;
    public String url;
    public String type;
    public long expired;
    public int priority;
}
