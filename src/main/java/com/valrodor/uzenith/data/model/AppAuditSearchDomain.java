/*
 * Query for a paged approval list, filtered by request type, with paging values carried as
 * strings.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.Map;

@Keep
public class AppAuditSearchDomain {
    /**
     * Strings, so each can be assigned to type directly.
     */
    public static final String REMEDY = "1";
    public static final String BUSINESS = "2";
    public static final String LEAVA = "3";
    public String type;//请假：3 外勤：2 补签：1
    public String pageIndex;
    public String pageLength;
    public Map<String,String> timestamp;

}
