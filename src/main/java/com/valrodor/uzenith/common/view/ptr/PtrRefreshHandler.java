package com.valrodor.uzenith.common.view.ptr;

import android.view.View;

/**
 * Callbacks of a refresh-only pull: the layout asks whether a pull-down may start and reports
 * when a refresh begins. The caller ends the refresh with {@link PtrFrameLayout#refreshComplete()}.
 */
public interface PtrRefreshHandler {

    /**
     * Called once the header was released past the refresh threshold (or pulled past it, with
     * pull-to-refresh on). The header stays in its refreshing state until refreshComplete().
     */
    void onRefreshBegin(PtrFrameLayout frame);

    /**
     * Asked when a downward drag starts. Return true only if the content is at its top, so the
     * pull does not steal an ordinary scroll. See {@link PtrHelper#checkContentCanBePulledDown}.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
