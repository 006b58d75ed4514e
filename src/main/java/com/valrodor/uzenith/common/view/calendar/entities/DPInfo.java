package com.valrodor.uzenith.common.view.calendar.entities;

/**
 * 日历格信息：一天的公历日、农历文字和状态。A cell outside the month has an empty strG.
 */
public class DPInfo {

    /**
     * 公历日，如 "1"；月外的空格为空串
     */
    public String strG = "";

    /**
     * 农历文字，如 "初五"，农历初一为月名
     */
    public String strF = "";

    /**
     * 是否为今天
     */
    public boolean isToday;

    /**
     * 是否为周末
     */
    public boolean isWeekend;
}
