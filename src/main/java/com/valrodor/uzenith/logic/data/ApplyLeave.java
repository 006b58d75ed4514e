/*
 * Plain field holder for a leave application: type, time span, reason and an HR notice flag.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class ApplyLeave {
    public String type;
    public long startTime;
    public long endTime;
    public String reason;
    public boolean notifyHR;
}
