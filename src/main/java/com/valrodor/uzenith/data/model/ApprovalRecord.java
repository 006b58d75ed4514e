/*
 * One approval list response holding a timestamp map, counts per request kind and a page of
 * records of type T.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class ApprovalRecord<T> {
    /**
     * Match the 0, 1 and 2 auditStatus values of the WithAudit records.
     */
    public static final int DEFALUT = 0;
    public static final int AGREE = 1;
    public static final int REFUSE = 2;
    public Map<String, String> timestamp = new HashMap<>();
    public AppSummary summary;
    public AppPageModel<T> pageData;
}
