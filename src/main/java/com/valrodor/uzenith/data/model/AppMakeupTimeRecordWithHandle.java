/*
 * Missed-punch record joined with its approval decision and its allowed actions.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppMakeupTimeRecordWithHandle extends AppMakeupTimeRecordDomain {
    public AppAuditDomain audit;
    public AppRecordHandle handle;
}
