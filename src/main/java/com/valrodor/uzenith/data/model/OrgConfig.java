/*
 * Holds an organization's working days and its work start and end times as "HH:mm" strings, and
 * turns those times into Calendar values for the current day. Both getters parse the stored string
 * only to read its hour and minute, then copy them onto a fresh calendar for now, so the date part
 * always comes from today.
 */
package com.valrodor.uzenith.data.model;

import android.text.TextUtils;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Keep
public class OrgConfig extends BaseData {
    public List<String> workday = new ArrayList<String>();
    public String workStart;
    public String workEnd;

    private static final String TIME_FORMAT = "HH:mm";

    /**
     * Returns null when workStart is null or empty. Otherwise, for example, "09:00" gives today's
     * date at 09:00:00.000. Seconds and milliseconds are zeroed, so the result carries none of the
     * current time's seconds.
     */
    public Calendar getTodayStart() {
        //09:00
        if (TextUtils.isEmpty(workStart)) {
            return null;
        }else {
            Calendar c = DateTimeUtils.getGmt8Calendar();
            // ct only serves to read the hour and minute of the parsed time, and its date is
            // discarded.
            Calendar ct = DateTimeUtils.getGmt8Calendar();
            ct.setTimeInMillis(DateTimeUtils.parseDateWithZone(this.workStart,TIME_FORMAT,DateTimeUtils.timeZoneId));
            c.set(Calendar.HOUR_OF_DAY,ct.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE,ct.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c;
        }
    }

    /**
     * Works like getTodayStart but uses workEnd: it returns null when that is empty, and
     * otherwise, for example, "18:00" becomes today at 18:00:00.000.
     */
    public Calendar getTodayEnd() {
        //18:00
        if (TextUtils.isEmpty(workEnd)) {
            return null;
        }else {
            Calendar c = DateTimeUtils.getGmt8Calendar();
            Calendar ct = DateTimeUtils.getGmt8Calendar();
            ct.setTimeInMillis(DateTimeUtils.parseDateWithZone(this.workEnd,TIME_FORMAT,DateTimeUtils.timeZoneId));
            c.set(Calendar.HOUR_OF_DAY,ct.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE,ct.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c;
        }
    }
}
