/*
 * Adapter that lists PoiInfo items. Each row shows a name line joining the name and the city, an
 * address line, and optionally a marker icon on the first row only. All rows share one throttled
 * click listener, which reads the row position from the item view's tag and forwards it to an
 * outside OnItemClickListener. Subclasses can supply a different row layout by overriding
 * getItemLayoutRes.
 */
package com.valrodor.uzenith.module.map;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.utils.ViewHelper;

public class PoiAdapter extends BaseRecyclerAdapter {
    /**
     * When true, row 0 shows its icon and every other row hides it. When false, bindPoi leaves the
     * icon's visibility untouched.
     */
    private boolean showFirstMarker = false;
    private OnItemClickListener itemListener;

    private final OnThrottledClickListener itemClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View item) {
            // The position comes from the tag set in bindPoi. The bounds check drops clicks whose
            // position lies outside the current item list, and nothing is forwarded while no
            // listener is set.
            Object tag = item.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                if (position >= 0 && position < getItems().size() && itemListener != null) {
                    itemListener.onItemClick(item, position);
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createPoiViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPoi((PoiViewHolder) holder, position);
    }

    public static class PoiViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView infoView;
        View iconView;

        public PoiViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) ViewHelper.findView(itemView, R.id.poi_name);
            infoView = (TextView) ViewHelper.findView(itemView, R.id.poi_info);
            iconView = ViewHelper.findView(itemView, R.id.poi_icon);
        }
    }

    public void setItemListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setShowFirstMarker(boolean show) {
        showFirstMarker = show;
    }

    public PoiViewHolder createPoiViewHolder(ViewGroup parent, int viewType) {
        // A result of -1 from getItemLayoutRes selects the default item_poi layout.
        int layout = getItemLayoutRes() == -1 ? R.layout.item_poi : getItemLayoutRes();
        View item = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new PoiViewHolder(item);
    }

    public void bindPoi(PoiViewHolder holder, int position) {
        // Items must be PoiInfo, because they are cast without a check.
        PoiInfo poi = (PoiInfo) getItems().get(position);

        // Joins the name and the city with "-". For example, name "Tower" and city "Beijing" give
        // "Tower-Beijing", a missing city gives "Tower", and a missing name gives "-Beijing".
        holder.nameView.setText(new StringBuffer(TextUtils.isEmpty(poi.name) ? "" : poi.name).append(TextUtils.isEmpty(poi.city) ? "" : "-" + poi.city));
        holder.infoView.setText(TextUtils.isEmpty(poi.address) ? "" : poi.address);
        if (showFirstMarker) {
            holder.iconView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Override to return another layout id. That layout must contain the three ids that
     * PoiViewHolder looks up.
     */
    protected int getItemLayoutRes() {
        return -1;
    }
}
