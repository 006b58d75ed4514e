/*
 * Attendance entry for a year and a month, holding one daily detail object.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Attendance extends BaseData {

    public String year;
    public String month;

    public AttendanceDetail daily;
}
