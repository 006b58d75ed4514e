/*
 * A presence code and a record count for one summary item.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppSummaryDetail {
    public int info;//1.有 2 无数据字段
    public int count;//记录条数
}
