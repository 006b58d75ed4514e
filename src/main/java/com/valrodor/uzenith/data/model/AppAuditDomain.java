/*
 * One approver's decision on a request: who decided, a state code held as a string, a note and the
 * time.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppAuditDomain {
    public String emplUuid;
    public String emplName;
    public String isRefuse;//审批状态值，0否，1是，2审批中
    public String memo;//备注
    public String auditTime;//审批时间
}
