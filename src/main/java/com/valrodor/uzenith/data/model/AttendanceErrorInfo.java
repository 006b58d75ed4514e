/*
 * Marks one day's attendance error with a level bit mask and a festival flag. The four isX checks
 * each ask FlagUtils.hasFlag whether level carries one colour constant.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.utils.FlagUtils;

/**
 * 考勤异常Bean
 */
@Keep
public class AttendanceErrorInfo extends BaseData {

    /***
     * 标识为某天考勤异常，红色表示需要有处理结果
     */
    public static final int LEVEL_RED = 0X01;

    /**
     * 橙色表示系统忽略
     */
    public static final int LEVEL_ORANGE = 0X02;
    /**
     * 蓝色表示考勤状态已变更成其它状态
     */
    public static final int LEVEL_BLUE=0X08;
    /**
     * 青色表示已请假
     */
    public static final int LEVEL_CYAN = 0X04;

    public String day;
    /**
     * The colour constants are distinct powers of two (1, 2, 8, 4), so they can be OR-ed together;
     * for example 5 is LEVEL_RED | LEVEL_CYAN.
     */
    public int level;
    public boolean festival;

    public boolean isRed() {
        return FlagUtils.hasFlag(level, LEVEL_RED);
    }

    public boolean isOrange() {
        return FlagUtils.hasFlag(level, LEVEL_ORANGE);
    }

    public boolean isBlue() {
        return FlagUtils.hasFlag(level, LEVEL_BLUE);
    }

    public boolean isCyan() {
        return FlagUtils.hasFlag(level, LEVEL_CYAN);
    }

}
