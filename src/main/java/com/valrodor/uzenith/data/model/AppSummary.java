/*
 * Record counts for each request kind, as held by ApprovalRecord.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppSummary {
    public int leaveCount;//请假记录总数
    public int workOutCount;//外勤签到退记录总数
    public int checkInOutCount;//补卡记录总数
}
