package com.valrodor.uzenith.common.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of the app's lists. It keeps the items in its own list and leaves the rows to the
 * subclasses through onCreateItemViewHolder and onBindItemViewHolder. Once setShowEmpty(true) is
 * called, an empty list shows a single row with the getEmptyTip text (and an optional icon) in
 * place of the items.
 *
 * @param <T>  type of the items
 * @param <VH> view holder of the item rows
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the empty row. Item rows use type 0.
     */
    private static final int TYPE_EMPTY = -1;

    private static final String DEFAULT_EMPTY_TIP = "暂无数据";

    /**
     * Never null; setItems copies into it, so the caller's list can change without the adapter
     * seeing it.
     */
    private final List<T> items = new ArrayList<>();

    /**
     * Defaults to true: setItems and setShowEmpty call notifyDataSetChanged themselves.
     */
    private boolean notifyOnChange = true;

    private boolean showEmpty = false;

    /**
     * When true the empty row takes the whole height of the RecyclerView, otherwise it wraps its
     * content.
     */
    private boolean emptyFillParent = false;

    /**
     * Drawable shown above the empty tip; 0 shows the text only.
     */
    private int emptyIconRes = 0;

    /**
     * The adapter's own list. Changes made to it show after notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Returns null for a position outside the items.
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Replaces the items with the contents of data; null empties the list.
     */
    public void setItems(List<? extends T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * Shows the empty row, wrapping its content, while the list is empty.
     */
    public void setShowEmpty(boolean showEmpty) {
        setShowEmpty(showEmpty, false, 0);
    }

    public void setShowEmpty(boolean showEmpty, boolean fillParent) {
        setShowEmpty(showEmpty, fillParent, 0);
    }

    /**
     * @param showEmpty  whether an empty list shows the empty row; callers turn it on once the
     *                   first load has finished, so nothing shows while loading
     * @param fillParent whether the empty row fills the RecyclerView's height
     * @param iconRes    drawable above the tip, or 0 for none
     */
    public void setShowEmpty(boolean showEmpty, boolean fillParent, int iconRes) {
        this.showEmpty = showEmpty;
        this.emptyFillParent = fillParent;
        this.emptyIconRes = iconRes;
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Text of the empty row, read each time the row is bound. Subclasses override it.
     */
    protected String getEmptyTip() {
        return DEFAULT_EMPTY_TIP;
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    private boolean isEmptyShowing() {
        return showEmpty && items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return isEmptyShowing() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyShowing() ? TYPE_EMPTY : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(parent.getContext());
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).bind(emptyFillParent, emptyIconRes, getEmptyTip());
            return;
        }
        onBindItemViewHolder((VH) holder, position);
    }

    /**
     * The empty row, built in code: an optional icon above a grey tip, centred.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView tipView;

        EmptyViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = dp(context, 40);
            layout.setPadding(padding, padding, padding, padding);

            iconView = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.bottomMargin = dp(context, 12);
            layout.addView(iconView, iconParams);

            tipView = new TextView(context);
            tipView.setGravity(Gravity.CENTER);
            tipView.setTextColor(Color.parseColor("#999999"));
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layout.addView(tipView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(boolean fillParent, int iconRes, String tip) {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fillParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            if (iconRes != 0) {
                iconView.setImageResource(iconRes);
                iconView.setVisibility(android.view.View.VISIBLE);
            } else {
                iconView.setImageDrawable(null);
                iconView.setVisibility(android.view.View.GONE);
            }
            tipView.setText(tip == null ? "" : tip);
        }

        private static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
