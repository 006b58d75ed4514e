/*
 * Describes one calendar or schedule entry: an error level, content text, start and end dates,
 * highlight and sign-in icon flags, a type, and a status whose meaning depends on the type. String
 * constants name the leave kinds and business sign results, and int constants name the entry
 * types. toString prints every instance field.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

/**
 * Index Detail
 */
@Keep
public class IndexDetail extends BaseData {

    /**
     * 年休假
     */
    public static final String ANNUAL_LEAVE = "ANNUAL_LEAVE";
    /**
     * 事假
     */
    public static final String CASUAL_LEAVE = "CASUAL_LEAVE";
    /**
     * 病假
     */
    public static final String SICK_LEAVE = "SICK_LEAVE";
    /**
     * 婚假
     */
    public static final String MARRIAGE_LEAVE = "MARRIAGE_LEAVE";
    /**
     * 产假
     */
    public static final String MATERNITY_LEAVE = "MATERNITY_LEAVE";
    /**
     * 丧假
     */
    public static final String FUNERAL = "FUNERAL";
    /**
     * 休息
     */
    public static final String REST = "REST";

    /**
     * 业务出差签到成功
     */
    public static final String BUSINESS_STATUS_OK = "1";

    /**
     * 业务出差签到失败
     */
    public static final String BUSINESS_STATUS_NO = "2";

    /**
     * 业务出差 其他状态
     */
    public static final String BUSINESS_STATUS_ELSE = "0";

    /**
     * Values 1 to 4 match the categories listed on the type field, while 97 and above mark entries
     * outside those attendance categories.
     */
    public static final int TYPE_SIGN_IN = 1;// type定义

    public static final int TYPE_INTERVIEW = 2;// type定义

    public static final int TYPE_SIGN_BUSINESS = 3;// type定义
    public static final int TYPE_LEAVE = 4;// type定义

    /***
     * 有内容但无事件的信息
     */
    public static final int TYPE_REMARK = 97;

    /***
     * 员工试用期
     */
    public static final int TYPE_EMPLOYEE_PROBATION = 99;

    /***
     * 签退日期
     */
    public static final int TYPE_SIGN_OUT = 100;

    /**
     * 日历信息
     */
    public static final int TYPE_CALENDAR_INFO = 101;

    /**
     * 生日或日历信息
     */
    public static final int TYPE_CALENDAR_BIRTHDAY = 102;


    /**
     * 异常等级
     */
    public int level;
    public String content;
    public String startDate;
    public String endDate;
    public boolean highlight;
    /**
     * 当type==2时，代表面试签到 【0：没签到记录 1：签到，2：未签到，status替代highlight使用】
     * 当type==3时，代表出差签到 【1：签到成功 0：签到失败】
     * 当type==4时，假期类型
     */
    public String status;

    public boolean signIn;//是否在日程上显示黄色签到图标（true:显示 false:不显示）

    /**
     * This field holds a string, so the int TYPE_ constants above must be converted before
     * comparing; for example "3" corresponds to TYPE_SIGN_BUSINESS.
     */
    public String type;//考勤类别 (1-签到 2-面试 3-出差 4-请假)

    @Override
    public String toString() {
        // Prints level, content, dates, highlight, type, signIn and status, quoting the string
        // fields; a null string shows as 'null' inside the quotes.
        return "IndexDetail{" +
                "level=" + level +
                ", content='" + content + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", highlight=" + highlight +
                ", type='" + type + '\'' +
                ", signIn=" + signIn +
                ", status='" + status + '\'' +
                '}';
    }
}
