/*
 * Missed-punch correction record with a type code and its label, time strings, employee and
 * department details, a memo and an int approval status.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppMakeupTimeRecordDomain extends BaseData {
    public String type;//类型
    public String typeName;//类型文字显示
    public String timeInterval;//补卡时间
    public String signTime;
    public String emplName;
    public String emplUuid;
    public String avatar;
    public String signShortTime;
    public String compUuid;
    public String deptUuid;
    public String deptName;
    public String memo;
    public int status;//审批状态
}
