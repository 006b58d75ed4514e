/*
 * Shows cloud document entries as square tiles with an icon and a name, and treats an unnamed last
 * item as an add tile. Binding sizes each icon from the screen width, then picks the picture from
 * the name. A name whose ending matches the fileEndingImage array loads its downloadPath into the
 * SimpleDraweeView. Any other name gets a fixed document drawable. Clicks work as in the list
 * adapters: the bound position is the row's tag, and a throttled listener passes it, if still in
 * range, to the listener set by setItemClickListener.
 */
package com.valrodor.uzenith.module.message.cloud;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * 文件详情条目
 */
public class CloudFileDetailAdapter extends BaseRecyclerAdapter {

    /**
     * Null until setItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public CloudFileDetailAdapter() {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CloudFileDetailViewHolder) holder, position);
    }

    protected CloudFileDetailViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file_detail, parent, false);
        CloudFileDetailViewHolder holder = new CloudFileDetailViewHolder(view);
        return holder;
    }

    protected void bindItem(CloudFileDetailViewHolder holder, int position) {
        CloudDocDetail cloudDocDetail = (CloudDocDetail) getItem(position);

        // Splits the screen width into three columns and removes the left padding twice. For
        // example, a 1080px screen with 12px padding gives 1080 / 3 - 24 = 336px. Integer division
        // drops any remainder.
        int iconSize = DeviceUtils2.getScreenWidth(UZenithApplication.sGlobalContext) / 3 - holder.itemView.getPaddingLeft() * 2;
        // Width and height are written into the existing layout params with the same value, so the
        // icon is always square.
        holder.iconView.getLayoutParams().width = iconSize;
        holder.iconView.getLayoutParams().height = iconSize;

        // 添加
        if (TextUtils.isEmpty(cloudDocDetail.name) && position == getItemCount() - 1) {
            // The URI is cleared so a recycled holder does not keep a previous file's picture on
            // top of the add drawable.
            holder.iconView.setImageURI((Uri) null);
            holder.iconView.setBackgroundResource(R.drawable.ic_add_docment);
        }

        // The add tile has an empty name, so it skips this branch and gets a blank label in the
        // else below.
        if (!TextUtils.isEmpty(cloudDocDetail.name)) {
            // The image endings are read from resources on every bind and compared with the name
            // by CloudFileUtils.hasFileEnding.
            if (CloudFileUtils.hasFileEnding(cloudDocDetail.name, holder.itemView.getContext().getResources().getStringArray(R.array.fileEndingImage))) {
                // Background resource 0 removes a drawable left on a recycled holder by an add or
                // document tile.
                holder.iconView.setBackgroundResource(0);
                if (!TextUtils.isEmpty(cloudDocDetail.downloadPath)) {
                    holder.iconView.setImageURI(Uri.parse(cloudDocDetail.downloadPath));
                } else {
                    // An image file with no download path shows no picture rather than a stale
                    // one.
                    holder.iconView.setImageURI((Uri) null);
                }
            } else {
                // 文档
                holder.iconView.setImageURI((Uri) null);
                holder.iconView.setBackgroundResource(R.drawable.ic_type_doc);
            }

            holder.nameText.setText(cloudDocDetail.name);
        } else {
            // The label is set to empty on purpose so a recycled tile does not keep an old name.
            holder.nameText.setText("");
        }

        holder.itemView.setOnClickListener(clickListener);
        // The position is tagged on every bind for the click listener below, as holders are
        // reused.
        holder.itemView.setTag(position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            Object object = v.getTag();
            if (object instanceof Integer) {
                int position = (int) object;
                // A tag from an earlier, longer list is ignored once it falls outside the current
                // item count.
                if (position >= 0 && position < getItemCount()) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            }
        }
    };

    public static class CloudFileDetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        SimpleDraweeView iconView;

        public CloudFileDetailViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) ViewHelper.findView(itemView, R.id.file_name);
            iconView = (SimpleDraweeView) ViewHelper.findView(itemView, R.id.file_ic);
        }
    }
}
