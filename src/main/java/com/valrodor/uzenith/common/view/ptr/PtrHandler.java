package com.valrodor.uzenith.common.view.ptr;

import android.view.View;

/**
 * Callbacks of a pull that can both refresh (pull down at the top) and load more (pull up at the
 * end). Load-more is only offered while the layout is in {@link PtrFrameLayout.Mode#LOAD_MORE} or
 * {@link PtrFrameLayout.Mode#BOTH}. Both checks default to the scroll position of the view passed
 * in, so subclasses may call super with another view, such as the list inside the content.
 */
public abstract class PtrHandler implements PtrRefreshHandler {

    /**
     * Called once the footer was released past the load-more threshold. The footer stays in its
     * loading state until refreshComplete().
     */
    public abstract void onLoadMoreBegin(PtrFrameLayout frame);

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrHelper.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Asked when an upward drag starts. By default true only if the content is scrolled to its end.
     */
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return PtrHelper.checkContentCanBePulledUp(frame, content, footer);
    }
}
