/*
 * Leave request body with start and end as long timestamps, plus leave type, reason and HR flag.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class ApplyLeave {
    public long startTime;// 开始时间(时间戳，长整型)
    public long endTime;// 结束时间（时间戳，长整型）
    public String type;// 假别
    public String reason;// 原因
    public boolean notifyHR;//是否通知HR
}
