/*
 * Field-work record plus the approver's current choice and a flag marking it as new.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppBusinessRecordWithAudit extends AppBusinessSignResult {
    public int auditStatus;// 0：未选中 1：同意 2：拒绝
    public boolean isNew;
}
