/*
 * Holds one attendance detail: the shift's displayed duty date, its sign records and its error
 * entries.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤详细Bean
 */
@Keep
public class AttendanceDetail extends BaseData {

    public String today;//班次内显示的当班日期

    /**
     * Both lists are initialized empty, so a freshly built instance has no null list here.
     */
    public List<SignRecord> records = new ArrayList<>();

    public List<AttendanceErrorInfo> errorInfo = new ArrayList<>();

}
