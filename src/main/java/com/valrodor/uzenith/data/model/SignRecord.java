/*
 * Holds one attendance record with its date range, type, status and display flags. The int
 * constants name record kinds, with 99 and 100 set apart from 1 to 4.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignRecord extends BaseData {

    public String startDate;
    public String endDate;
    /**
     * Held as a String while the TYPE_ constants below are ints, so a comparison has to convert
     * one side.
     */
    public String type;
    public String status;
    public String content;
    public boolean signIn;//是否为签到记录
    public boolean supplement;//是否可补签
    public int level;//驳回等级
    public boolean highlight;//是否高亮显示
    public static final int TYPE_SIGN_IN = 1;//签到
    public static final int TYPE_INTERVIEW = 2;//面试
    public static final int TYPE_SIGN_BUSINESS = 3;//公差
    public static final int TYPE_LEAVE=4;//请假
    public static final int TYPE_EMPLOYEE_PROBATION=99;//入职

    public static final int TYPE_SIGN_OUT = 100;//签退
}
