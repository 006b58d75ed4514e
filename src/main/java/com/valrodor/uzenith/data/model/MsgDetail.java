/*
 * Holds one message entry for display, with READ, UNREAD and UNKNOW as the values for its local
 * status string.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class MsgDetail extends BaseData {
    // 本地status,针对UI展示
    public static String READ = "READ";//已读
    public static String UNREAD = "UNREAD";//未读
    public static String UNKNOW = "UNKNOW";//不确定，标记为已读而已

    public String category;
    public String superCategory;
    public String title;
    public String content;
    public String link;
    public long time;
    public String showDate;

    public String avatar;
    /**
     * Meant to hold one of the READ, UNREAD or UNKNOW strings defined above.
     */
    public String status;
    public String compUuid;
}
