/*
 * Builds the app menu page under a visible title bar with no left view, and wires three entries in
 * the menu layout to open the leave-record, business-record and calendar pages.
 */
package com.valrodor.uzenith.module.app;

import android.view.LayoutInflater;
import android.view.View;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.calendar.CalendarFragment;
import com.valrodor.uzenith.module.work.BusinessRecordFragment;
import com.valrodor.uzenith.module.work.LeaveRecordFragment;
import com.valrodor.uzenith.utils.PageNavigator;

public class AppFragment extends TitleBarFragment {
    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The layout is inflated without a parent and returned at the end as this page's content.
        View content = inflater.inflate(R.layout.layout_app, null, false);

        setTitle(getString(R.string.label_app));
        setLeftViewVisible(false);

        // The attendance entry opens the calendar page.
        View appAttendance = $(content, R.id.app_attendance);

        View appLeave = $(content, R.id.app_leave);
        View appBusinessSign = $(content, R.id.app_business_sign);

        // Each entry passes this fragment as the origin and null as the argument bundle to
        // PageNavigator.startSinglePage, so the opened page starts with no extras.
        bindClick(appLeave, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PageNavigator.startSinglePage(AppFragment.this, LeaveRecordFragment.class, null);
            }
        });
        bindClick(appBusinessSign, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PageNavigator.startSinglePage(AppFragment.this, BusinessRecordFragment.class, null);
            }
        });
        bindClick(appAttendance, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PageNavigator.startSinglePage(AppFragment.this, CalendarFragment.class, null);
            }
        });

        return content;
    }

    @Override
    protected String getPageName() {
        // A fixed literal is returned, so renaming the class does not change the page name.
        return "AppFragment";
    }
}
