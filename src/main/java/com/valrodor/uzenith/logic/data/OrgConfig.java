/*
 * Holds work start and end times as HH:mm strings plus a list of workday strings, and turns each
 * time into a Calendar. Both getters return null when their string is empty.
 */
package com.valrodor.uzenith.logic.data;

import android.text.TextUtils;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.b.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Keep
public class OrgConfig extends BaseData{
    private static final String TIME_FORMAT = "HH:mm";

    public String workStart;
    public String workEnd;
    public List<String> workday = new ArrayList<>();

    /**
     * Parses workStart with the HH:mm pattern, copies only its hour and minute onto a Calendar
     * from DateUtils.now(), and clears seconds and milliseconds. With "09:30" the result keeps the
     * date from now() and has hour 9, minute 30, second 0 and millisecond 0.
     */
    public Calendar getTodayStart(){
        Calendar ret = null;
        if(!TextUtils.isEmpty(workStart)){
            ret = DateUtils.now();
            Calendar now = DateUtils.now();
            now.setTimeInMillis(DateUtils.parse(workStart, TIME_FORMAT, DateUtils.DEFAULT_LOCALE));
            ret.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            ret.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            ret.set(Calendar.SECOND, 0);
            ret.set(Calendar.MILLISECOND, 0);
        }

        return ret;
    }

    /**
     * Same steps as getTodayStart, applied to workEnd.
     */
    public Calendar getTodayEnd(){
        Calendar ret = null;
        if(!TextUtils.isEmpty(workEnd)){
            ret = DateUtils.now();
            Calendar now = DateUtils.now();
            now.setTimeInMillis(DateUtils.parse(workEnd, TIME_FORMAT, DateUtils.DEFAULT_LOCALE));
            ret.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            ret.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            ret.set(Calendar.SECOND, 0);
            ret.set(Calendar.MILLISECOND, 0);
        }

        return ret;
    }
}
