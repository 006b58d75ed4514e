/*
 * Fetches attendance data for one organisation: the calendar for a given day, parsed as a single
 * Attendance, and the sign records for a date, parsed element by element into a List of
 * SignRecord. Both forward the tag and report through the caller's ResultCallback.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.Attendance;
import com.valrodor.uzenith.data.model.SignRecord;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;

public class AttendanceRepository {

    public void getAttendance(String orgId, int year, int month, int day, final ResultCallback<Attendance> callback, String tag) {
        ServerApi.getCalendar(orgId, year, month, day, new ApiCallback<>(callback, new TypeToken<Attendance>() {
        }), tag);
    }

    public void listSignRecords(String orgId, String date, final ResultCallback<List<SignRecord>> callback, String tag) {
        ServerApi.getCalendarDetail(orgId, date, new ListCallback<SignRecord>(callback) {
        }, tag);
    }
}
