/*
 * Adds a text header and footer to PtrFrameLayout and keeps their wording in step with its
 * onPtrStateChanged callbacks. Pull-to-refresh states set the header title, and load-more states
 * set the footer title. When a refresh completes, the current time is saved in SharedPreferences
 * under the key from setLastUpdateTimeRelateObject. The header's second line reads it back at the
 * next prepare or init state.
 */
package com.valrodor.uzenith.common.view.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A {@link PtrFrameLayout} with a plain text header (state and last update time) and a text
 * footer. The last update time is kept per object class given to
 * {@link #setLastUpdateTimeRelateObject(Object)}, so each screen shows its own.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    /**
     * All instances share this one preferences file, and the keys inside it are class names.
     */
    private static final String PREFS_NAME = "ptr_classic_last_update";

    private TextView headerTitle;
    private TextView headerTime;
    private TextView footerTitle;
    /**
     * The class name of the related object; while it is null, times are neither saved nor shown.
     */
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int padding = dp(12);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        headerTitle = newText(context, 14);
        headerTime = newText(context, 12);
        // Hidden until updateLastTime finds a saved time.
        headerTime.setVisibility(GONE);
        header.addView(headerTitle);
        header.addView(headerTime);
        setHeaderView(header);

        footerTitle = newText(context, 14);
        footerTitle.setPadding(0, padding, 0, padding);
        setFooterView(footerTitle);

        // Runs the init branch once the views exist, giving the header its first text and showing
        // any saved time.
        onPtrStateChanged(STATUS_INIT, false, false);
    }

    /**
     * Keys the "last updated" line of the header by the class of the given object. Null hides it.
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        // Keying by class name means all objects of one class share one saved time.
        lastUpdateKey = object == null ? null : object.getClass().getName();
        updateLastTime();
    }

    @Override
    protected void onPtrStateChanged(int status, boolean loadMore, boolean overThreshold) {
        // Load-more states touch only the footer and never save a time.
        if (loadMore) {
            footerTitle.setText(footerText(status, overThreshold));
            return;
        }
        headerTitle.setText(headerText(status, overThreshold));
        if (status == STATUS_COMPLETE && lastUpdateKey != null) {
            // apply() writes asynchronously; the time stored is the moment of this completed
            // refresh.
            prefs().edit().putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        }
        // Reading at prepare or init shows the time of the previous refresh while the user pulls,
        // not the time of the refresh being started.
        if (status == STATUS_PREPARE || status == STATUS_INIT) {
            updateLastTime();
        }
    }

    private static String headerText(int status, boolean overThreshold) {
        switch (status) {
            case STATUS_LOADING:
                return "正在刷新...";
            case STATUS_COMPLETE:
                return "刷新完成";
            default:
                return overThreshold ? "释放立即刷新" : "下拉刷新";
        }
    }

    private static String footerText(int status, boolean overThreshold) {
        switch (status) {
            case STATUS_LOADING:
                return "正在加载...";
            case STATUS_COMPLETE:
                return "加载完成";
            default:
                return overThreshold ? "释放加载更多" : "上拉加载更多";
        }
    }

    private void updateLastTime() {
        long time = lastUpdateKey == null ? 0 : prefs().getLong(lastUpdateKey, 0);
        // A missing key reads as 0, so a screen that has never completed a refresh shows no time
        // line.
        if (time <= 0) {
            headerTime.setVisibility(GONE);
            return;
        }
        // The pattern gives month-day and hours:minutes, formatted in the device's default locale
        // and time zone.
        String text = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        headerTime.setText("上次更新: " + text);
        headerTime.setVisibility(VISIBLE);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private TextView newText(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private int dp(int value) {
        // The cast truncates: 12 dp at density 2.625 is 31.5 and becomes 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
