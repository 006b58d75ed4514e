package com.valrodor.uzenith.common.view.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content child can be pulled down at its top to refresh and, when the
 * {@link Mode} allows, pulled up at its end to load more. The header sits above the content and
 * the footer below it; both slide in with the content. Once the pull is released past
 * header (footer) height times {@link #setRatioOfHeaderHeightToRefresh(float)}, the handler's
 * onRefreshBegin (onLoadMoreBegin) is called and the layout stays busy until
 * {@link #refreshComplete()}.
 */
public class PtrFrameLayout extends FrameLayout {

    /**
     * Which pulls are offered.
     */
    public enum Mode {
        /** Neither pull. */
        NONE,
        /** Pull down to refresh only. */
        REFRESH,
        /** Pull up to load more only. */
        LOAD_MORE,
        /** Both pulls. */
        BOTH
    }

    /** Nothing happens; a new pull may start. */
    protected static final int STATUS_INIT = 0;
    /** A pull is being dragged. */
    protected static final int STATUS_PREPARE = 1;
    /** onRefreshBegin/onLoadMoreBegin was called; waiting for refreshComplete. */
    protected static final int STATUS_LOADING = 2;
    /** refreshComplete was called; the header or footer is closing. */
    protected static final int STATUS_COMPLETE = 3;

    private Mode mode = Mode.REFRESH;
    private PtrRefreshHandler ptrHandler;
    private View headerView;
    private View footerView;
    private View contentView;

    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh = false;
    private boolean keepHeaderWhenRefresh = true;
    private boolean disableWhenHorizontalMove = false;

    private final int touchSlop;
    private int status = STATUS_INIT;
    /** True while the current pull (or busy state) is a load-more, false for a refresh. */
    private boolean loadingMore;
    /** Vertical offset of the content: positive shows the header, negative the footer. */
    private int currentOffset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float dragStartY;
    private int dragStartOffset;
    /** Set when the current gesture was judged horizontal with disableWhenHorizontalMove on. */
    private boolean ignoreGesture;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrRefreshHandler handler) {
        ptrHandler = handler;
    }

    /**
     * Changes the offered pulls. A pull already in progress is not affected.
     */
    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.NONE : mode;
    }

    /** Drag distance divided by this gives the offset; larger values make the pull stiffer. */
    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    /** The release threshold as a multiple of the header (footer) height. */
    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    /** Duration in ms of the slide after release, to the kept header or back to the top. */
    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    /** Duration in ms of closing the header after refreshComplete. */
    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    /**
     * True starts the refresh as soon as the pull passes the threshold; false waits for the
     * release.
     */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** True keeps the header (footer) visible while loading; false slides it away at once. */
    public void setKeepHeaderWhenRefresh(boolean keepHeaderWhenRefresh) {
        this.keepHeaderWhenRefresh = keepHeaderWhenRefresh;
    }

    /**
     * True ignores a gesture whose first move is mostly horizontal, so a pager inside the content
     * keeps it.
     */
    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    /**
     * Ends the current refresh or load-more and closes the header (footer). Does nothing when
     * nothing is loading, so it may be called from both the data and the error path.
     */
    public void refreshComplete() {
        if (status != STATUS_LOADING) {
            return;
        }
        setStatus(STATUS_COMPLETE);
        animateOffsetTo(0, durationToCloseHeader);
    }

    /**
     * Installs the header, replacing an earlier one.
     */
    protected void setHeaderView(View header) {
        if (headerView != null && headerView != header) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null && header.getParent() != this) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Installs the footer, replacing an earlier one.
     */
    protected void setFooterView(View footer) {
        if (footerView != null && footerView != footer) {
            removeView(footerView);
        }
        footerView = footer;
        if (footer != null && footer.getParent() != this) {
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The first child that is neither header nor footer.
     */
    protected View getContentView() {
        if (contentView == null || contentView.getParent() != this) {
            contentView = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    /**
     * Called whenever the status, the pull direction or the threshold state changes, so a
     * subclass can update its header and footer.
     */
    protected void onPtrStateChanged(int status, boolean loadMore, boolean overThreshold) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        View content = getContentView();
        int contentBottom = paddingTop + currentOffset;
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int l = paddingLeft + lp.leftMargin;
            int t = paddingTop + lp.topMargin + currentOffset;
            content.layout(l, t, l + content.getMeasuredWidth(), t + content.getMeasuredHeight());
            contentBottom = t + content.getMeasuredHeight() + lp.bottomMargin;
        }
        if (headerView != null) {
            int t = paddingTop + currentOffset - headerView.getMeasuredHeight();
            headerView.layout(paddingLeft, t, paddingLeft + headerView.getMeasuredWidth(),
                    t + headerView.getMeasuredHeight());
        }
        if (footerView != null) {
            footerView.layout(paddingLeft, contentBottom, paddingLeft + footerView.getMeasuredWidth(),
                    contentBottom + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getContentView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return status == STATUS_PREPARE || tryStartDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getContentView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture so it can be a pull.
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (status != STATUS_PREPARE && !tryStartDrag(ev)) {
                    return true;
                }
                onDrag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (status == STATUS_PREPARE) {
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        ignoreGesture = false;
    }

    /**
     * Decides on a move whether the gesture becomes a pull: it must pass the touch slop mostly
     * vertically, in a direction the mode and the handler allow, while nothing is loading.
     */
    private boolean tryStartDrag(MotionEvent ev) {
        if (ignoreGesture || status != STATUS_INIT || ptrHandler == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            return false;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            ignoreGesture = disableWhenHorizontalMove;
            return false;
        }
        if (dy > 0 && (mode == Mode.REFRESH || mode == Mode.BOTH)
                && ptrHandler.checkCanDoRefresh(this, getContentView(), headerView)) {
            loadingMore = false;
        } else if (dy < 0 && (mode == Mode.LOAD_MORE || mode == Mode.BOTH)
                && ptrHandler instanceof PtrHandler
                && ((PtrHandler) ptrHandler).checkCanDoLoadMore(this, getContentView(), footerView)) {
            loadingMore = true;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        dragStartY = ev.getY();
        dragStartOffset = loadingMore ? Math.min(0, currentOffset) : Math.max(0, currentOffset);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setStatus(STATUS_PREPARE);
        return true;
    }

    private void onDrag(float y) {
        int offset = dragStartOffset + (int) ((y - dragStartY) / resistance);
        offset = loadingMore ? Math.min(0, offset) : Math.max(0, offset);
        boolean wasOver = isOverThreshold();
        setOffset(offset);
        if (pullToRefresh && isOverThreshold()) {
            startLoading();
        } else if (wasOver != isOverThreshold()) {
            onPtrStateChanged(status, loadingMore, isOverThreshold());
        }
    }

    private void onRelease() {
        if (isOverThreshold()) {
            startLoading();
        } else {
            setStatus(STATUS_INIT);
            animateOffsetTo(0, durationToClose);
        }
    }

    private void startLoading() {
        setStatus(STATUS_LOADING);
        int keep = 0;
        if (keepHeaderWhenRefresh) {
            keep = loadingMore ? -heightOf(footerView) : heightOf(headerView);
        }
        animateOffsetTo(keep, durationToClose);
        if (loadingMore) {
            ((PtrHandler) ptrHandler).onLoadMoreBegin(this);
        } else {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private boolean isOverThreshold() {
        int height = loadingMore ? heightOf(footerView) : heightOf(headerView);
        return Math.abs(currentOffset) >= height * ratioOfHeaderHeightToRefresh;
    }

    private static int heightOf(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    private void setStatus(int newStatus) {
        status = newStatus;
        onPtrStateChanged(status, loadingMore, isOverThreshold());
    }

    /**
     * Moves header, content and footer to the given content offset without a new layout pass.
     */
    private void setOffset(int offset) {
        int delta = offset - currentOffset;
        if (delta == 0) {
            return;
        }
        currentOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateOffsetTo(final int target, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        if (currentOffset == target) {
            onOffsetAnimationEnd();
            return;
        }
        animator = ValueAnimator.ofInt(currentOffset, target);
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onOffsetAnimationEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * A closed header after refreshComplete frees the layout for the next pull.
     */
    private void onOffsetAnimationEnd() {
        if (status == STATUS_COMPLETE && currentOffset == 0) {
            setStatus(STATUS_INIT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // A detached layout cannot animate; unless still loading, settle at rest so a later attach
        // starts clean instead of staying half open.
        if (status != STATUS_LOADING) {
            setOffset(0);
            setStatus(STATUS_INIT);
        }
    }
}
