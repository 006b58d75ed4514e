/*
 * Leave record joined with its approval decision and its allowed actions, plus the string codes
 * for leave types.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppLeaveRecordWithHandle extends AppLeaveRecordDomain {

    /**
     * String values for the inherited type field, which is also a string.
     */
    public static final String CASUAL_LEAVE = "3";// 3为事假
    public static final String  REST = "2";// 2为调休
    public static final String SICK_LEAVE = "4";//4为病假
    public static final String ANNUAL_LEAVE = "5";//5为年假
    public static final String MARRIAGE_LEAVE = "6";//6为婚假
    public static final String MATERNITY_LEAVE = "7";//7为产假
    public static final String FUNERAL = "8";//8为丧假
    public AppAuditDomain audit;
    public AppRecordHandle handle;//单左划菜单控制
}
