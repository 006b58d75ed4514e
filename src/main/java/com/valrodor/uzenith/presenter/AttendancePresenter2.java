/*
 * Fetches attendance for one organisation and day, and sign records for a date, from an
 * AttendanceRepository and pushes the outcome into an AttendanceView. Each load method switches
 * the view's loading state on and starts an asynchronous repository call with an anonymous
 * ResultCallback and the view's tag. The callback switches loading off before showing the data or,
 * on failure, before reporting the message through ErrorHandler. The constructor must run first:
 * it rejects null arguments and registers the presenter with the view.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.contract.AttendanceContract;
import com.valrodor.uzenith.data.model.Attendance;
import com.valrodor.uzenith.data.model.SignRecord;
import com.valrodor.uzenith.data.remote.AttendanceRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.List;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class AttendancePresenter2 implements AttendanceContract.AttendanceActions {

    private final AttendanceRepository repository;

    private final AttendanceContract.AttendanceView view;

    public AttendancePresenter2(AttendanceRepository repository, AttendanceContract.AttendanceView view) {
        // The view is checked before the repository, so when both are null the
        // NullPointerException from Preconditions carries the view's message.
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        // Attaching happens only after both fields are set, so the view never receives a presenter
        // whose repository or view is still null.
        this.view.attachPresenter(this);
    }

    /**
     * The date arrives as separate year, month and day ints and is passed on unchanged; no range
     * check happens here.
     */
    public void loadAttendance(String orgId, int year, int month, int day) {
        view.setLoading(true);
        repository.getAttendance(orgId, year, month, day, new ResultCallback<Attendance>() {
            @Override
            public void onSuccess(Attendance data) {
                view.setLoading(false);
                view.showAttendance(data);
            }

            @Override
            public void onError(int code, String message) {
                // The error message is shown before loading is cleared, and the view then shows
                // its empty state rather than earlier attendance.
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.showEmpty();
            }
        }, view.getTag());
    }

    public void loadSignRecords(String orgId, String date) {
        view.setLoading(true);
        repository.listSignRecords(orgId, date, new ResultCallback<List<SignRecord>>() {
            @Override
            public void onSuccess(List<SignRecord> data) {
                view.setLoading(false);
                view.showSignRecords(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                // A failed sign-record load asks the view to retry instead of showing an empty
                // state, unlike loadAttendance.
                view.retry();
            }
        }, view.getTag());
    }
}
