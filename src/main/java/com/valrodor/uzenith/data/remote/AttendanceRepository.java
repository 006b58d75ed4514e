package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.Attendance;
import com.valrodor.uzenith.data.model.SignRecord;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;

public class AttendanceRepository {

    /**
     * The integer arguments are forwarded unchecked.
     */
    public void getAttendance(String tag, int id, int type, int action, final ResultCallback<Attendance> callback, String tag2) {
        ServerApi.getCalendar(tag, id, type, action, new ApiCallback<>(callback, new TypeToken<Attendance>() {
        }), tag2);
    }

    public void listSignRecords(String tag, String date, final ResultCallback<List<SignRecord>> callback, String tag2) {
        // The empty braces supply SignRecord as ListCallback's element type. Without them,
        // elements would be typed as Result.
        ServerApi.getCalendarDetail(tag, date, new ListCallback<SignRecord>(callback) {
        }, tag2);
    }
}
