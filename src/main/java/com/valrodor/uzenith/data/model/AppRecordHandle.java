/*
 * Flags that tell the screens which actions to offer for a record.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppRecordHandle {
    public boolean canAudit;// 是否可以上下左滑审批
    public boolean canAppendOperation;// 是否可以追加下一审批人
    public boolean canCancel;//发起人或者补签人可以撤销
    public boolean showTopBanner;//审批页面顶部显示门店提醒banner
}
