/*
 * Totals for employees and for leave, field-work and check-in/out records, with each count paired
 * with a text string.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppRecordSummary {
    public int emplCount;
    public String leaveInfo;
    public int leaveCount;
    public String workOutInfo;
    public int workOutCount;
    public String checkInOutInfo;
    public int checkInOutCount;
}
