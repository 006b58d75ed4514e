/*
 * Carries an audit decision for an employee record, namely a reject flag and a reply memo, plus
 * int codes for record kinds.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class RecordAuditDto extends BaseData {
    public static final int LEAVE = 1;//请假

    public static final int BUSINESS = 2;//签到  到店 外出
    public static final int REMEDY = 3;//补签

    public String emplUuid;
    public boolean isRefuse;//是否驳回
    public String replyMemo;
}
