/*
 * Keeps the nearest header row pinned at the top of a RecyclerView and lets the next header push
 * it up as that header scrolls in. onDraw finds the last item at or above the first visible
 * position whose view type the adapter marks as sticky through StickyAdapter, and builds and
 * measures a detached copy of that row. It then works out the vertical shift and clips the canvas
 * so list rows are not drawn under the pinned header. onDrawOver widens the clip again and draws
 * the copy at that shift, so it needs onDraw to have run earlier in the same frame. The cached
 * header, its position and the per-type answers stay until the adapter changes or reset is called.
 */
package com.valrodor.uzenith.common.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerView 分组悬浮条目
 *
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = StickyHeaderDecoration.class.getSimpleName();

    /**
     * Clip rectangle set in onDraw and reused by onDrawOver.
     */
    private Rect headerBounds;

    /**
     * Vertical shift of the pinned header: 0 while it rests, negative while the next header pushes
     * it up.
     */
    private int stickyTop;

    RecyclerView.Adapter adapter = null;

    View headerView = null;

    /**
     * Adapter position of the row currently copied into headerView; -1 when there is none.
     */
    int headerPosition = -1;

    /**
     * Caches isStickyItem per view type, so each type is asked once until reset.
     */
    Map<Integer, Boolean> stickyTypeCache = new HashMap<Integer, Boolean>();

    public interface StickyAdapter {
        boolean isStickyItem(int viewType);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        updateHeader(parent);
        if (headerView != null) {
            // The header is laid out at top 0, so this equals its height; the probe point is one
            // pixel below it, in the middle of the canvas.
            int maxU = headerView.getTop() + headerView.getHeight();
            int middleX = c.getWidth() / 2;
            View child = parent.findChildViewUnder(middleX, maxU + 1);
            if (child != null && isStickyView(parent, child)) {
                // Example: a header 40 px tall with the next sticky row's top at 30 gives
                // stickyTop -10, so the header is drawn 10 px higher.
                stickyTop = child.getTop() - headerView.getHeight();
            } else {
                stickyTop = 0;
            }
            headerBounds = c.getClipBounds();
            // Rows are drawn clipped below the header's bottom edge; with stickyTop 0 and a height
            // of 40 the clip starts at y 40.
            headerBounds.top = stickyTop + headerView.getHeight();
            c.clipRect(headerBounds);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (headerView != null) {
            c.save();
            // Extends the clip back up to y 0 so the header itself can paint there.
            headerBounds.top = 0;
            c.clipRect(headerBounds, Region.Op.UNION);
            c.translate(0, stickyTop);
            headerView.draw(c);
            c.restore();
        }
    }

    private void updateHeader(RecyclerView parent) {
        checkAdapter(parent);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int firstPosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (!(layoutManager instanceof LinearLayoutManager)) return;
        int headerPosition = findHeaderPosition(firstPosition);
        // The copy is rebuilt only when the header position changes; changed content at the same
        // position appears only after reset.
        if (headerPosition < 0 || this.headerPosition == headerPosition) {
            return;
        }
        this.headerPosition = headerPosition;
        int viewType = adapter.getItemViewType(headerPosition);
        // Uses a fresh view holder from the adapter rather than one of the list's own, so the
        // RecyclerView never recycles or lays out the copy.
        RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(parent, viewType);
        adapter.bindViewHolder(viewHolder, headerPosition);
        headerView = viewHolder.itemView;
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(layoutParams);
        }
        int heightMode = View.MeasureSpec.getMode(layoutParams.height);
        int heightSize = View.MeasureSpec.getSize(layoutParams.height);

        // A fixed height in the layout params, such as 120 px, decodes as mode UNSPECIFIED with
        // size 120 and becomes EXACTLY 120. heightSize is then capped at the padded height of the
        // list.
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightMode = View.MeasureSpec.EXACTLY;
        }

        int maxHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        if (heightSize > maxHeight) {
            heightSize = maxHeight;
        }

        int ws = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        int hs = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        headerView.measure(ws, hs);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    private int findHeaderPosition(int fromPosition) {
        // With no visible item fromPosition is -1, so the loop does not run and -1 comes back,
        // leaving the current header unchanged.
        if (adapter == null || fromPosition > adapter.getItemCount()) return -1;
        for (int position = fromPosition; position >= 0; position--) {
            int itemViewType = adapter.getItemViewType(position);
            if (isStickyViewType(itemViewType)) {
                return position;
            }
        }
        return -1;
    }

    private boolean isStickyViewType(int viewType) {
        if (!stickyTypeCache.containsKey(viewType)) {
            // The cast holds because checkAdapter keeps only adapters that implement
            // StickyAdapter.
            stickyTypeCache.put(viewType, ((StickyAdapter) adapter).isStickyItem(viewType));
        }
        return stickyTypeCache.get(viewType);
    }

    private boolean isStickyView(RecyclerView parent, View view) {
        int position = parent.getChildPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        return isStickyViewType(viewType);
    }

    private void checkAdapter(RecyclerView parent) {
        RecyclerView.Adapter currentAdapter = parent.getAdapter();
        // A new or removed adapter clears the cached header and per-type answers; an adapter that
        // does not implement StickyAdapter turns the decoration off.
        if (adapter != currentAdapter) {
            reset();
            if (currentAdapter instanceof StickyAdapter) {
                adapter = currentAdapter;
            } else {
                adapter = null;
            }
        }
    }

    /**
     * 重置悬浮头部及类型缓存
     */
    public void reset() {
        headerView = null;
        headerPosition = -1;
        stickyTypeCache.clear();
    }

}
