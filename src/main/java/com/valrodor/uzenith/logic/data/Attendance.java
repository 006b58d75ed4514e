/*
 * Groups one month's per-day attendance entries under a year and month; daily starts as an empty
 * list.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Attendance extends BaseData {
    public int year;
    public int month;

    public List<AttendanceDetail> daily = new ArrayList<>();
}
