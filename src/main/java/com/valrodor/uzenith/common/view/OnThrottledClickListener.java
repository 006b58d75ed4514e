/*
 * Drops clicks that arrive within 500 ms of the last accepted click on the same listener instance
 * and forwards the rest to onThrottledClick. The VdsAgent report call runs for every click,
 * throttled or not.
 */
package com.valrodor.uzenith.common.view;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.utils.DateTimeUtils;

public abstract class OnThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    protected abstract void onThrottledClick(View v);

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        long now = DateTimeUtils.getGmt8Calendar().getTimeInMillis();
        // Measured from the last accepted click: of clicks at 1000 and 1400 ms only the first
        // passes, and one at 1501 passes again.
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }
}
