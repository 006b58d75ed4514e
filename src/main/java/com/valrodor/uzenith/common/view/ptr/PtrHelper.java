package com.valrodor.uzenith.common.view.ptr;

import android.view.View;

/**
 * Static scroll checks for {@link PtrRefreshHandler#checkCanDoRefresh} and
 * {@link PtrHandler#checkCanDoLoadMore}.
 */
public final class PtrHelper {

    private PtrHelper() {
    }

    /**
     * True when the content cannot scroll further up, i.e. it shows its top, so a downward drag
     * may become a refresh pull. A null content never allows the pull.
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    /**
     * True when the content cannot scroll further down, i.e. it shows its end, so an upward drag
     * may become a load-more pull. A null content never allows the pull.
     */
    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }
}
