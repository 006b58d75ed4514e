/*
 * Plain field holder for a business-out application: a time span, a reason, a company name and
 * address, coordinates kept as strings, and an HR notice flag.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class ApplyBusinessOut {
    public long startTime;
    public long endTime;
    public String reason;
    public String coName;
    public String coAddress;
    public String longitude;
    public String latitude;
    public boolean notifyHR;
}
