/*
 * Shows a list of single-line text entries in a RecyclerView and reports which entry was tapped.
 * Binding strips newlines from each string, stores the row's position in the row view's tag, and
 * attaches one shared click listener. When a row is clicked, that listener reads the position back
 * from the tag, checks it against the current list size, and forwards it to the listener given
 * through setItemClickListener. Clicks before a listener is set are ignored.
 */
package com.valrodor.uzenith.module.profile;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.utils.ViewHelper;

public class ProfileAdapter extends BaseRecyclerAdapter {

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        public ProfileViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView) ViewHelper.findView(itemView, R.id.profile_content);
        }
    }

    /**
     * May stay null; the click handler checks for null before each call.
     */
    private OnItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createProfileViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindProfile((ProfileViewHolder) viewHolder, position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public ProfileViewHolder createProfileViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false);
        return new ProfileViewHolder(v);
    }

    public void bindProfile(ProfileViewHolder viewHolder, int position) {
        // Items must be Strings; a null or empty string is shown as "".
        String profile = (String) getItems().get(position);
        // Removing newlines keeps multi-line entries on one line, e.g. "Line A\nLine B" is shown
        // as "Line AB".
        viewHolder.contentText.setText(TextUtils.isEmpty(profile) ? "" : profile.replace("\n", ""));
        // The position is saved at bind time so the single shared listener can tell which row was
        // clicked without keeping a reference to each holder.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(itemClick);
    }

    private final OnThrottledClickListener itemClick = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object object = v.getTag();
            if (object instanceof Integer) {
                int pos = (Integer) object;
                // The list may have shrunk since the row was bound, so a stale tag such as 5 in a
                // 3-item list is dropped and not forwarded.
                if (pos >= 0 && pos < getItems().size() && itemClickListener != null)
                    itemClickListener.onItemClick(v, pos);
            }
        }
    };
}
