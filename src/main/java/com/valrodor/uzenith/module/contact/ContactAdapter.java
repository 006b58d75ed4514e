/*
 * Binds Contact items into inflated item_contact rows for a RecyclerView: each row shows the name,
 * a department and title line, a sex icon, and a circular avatar. The avatar comes from the small
 * avatar URI, or else shows the last two characters of the name, over a background picked by
 * ContactUtils. Clicks on the whole row and on the tel view both go through one throttled
 * listener. That listener reads the position stored in the view's tag and forwards it to the
 * registered OnItemClickListener. The base adapter's create and bind hooks delegate to protected
 * methods that subclasses can override.
 */
package com.valrodor.uzenith.module.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.Contact;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * Adapter for Contact list
 */
public class ContactAdapter extends BaseRecyclerAdapter<Contact, RecyclerView.ViewHolder> {

    /**
     * One instance is shared by every row and tel view. The position comes from the view's tag set
     * in bindContact, so the listener needs no reference to the holder.
     */
    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {

            Object tag = v.getTag();
            if (tag instanceof Integer) {

                final int position = (Integer) tag;
                // The tag holds the position at bind time. The range check drops clicks whose
                // stored position no longer fits the current list, e.g. tag 5 after the list
                // shrank to 3 items.
                if (position >= 0 && position < getItems().size()) {

                    // Clicks that arrive before setOnItemClickListener is called are dropped
                    // silently.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            }
        }
    };

    boolean refreshing = false;

    private OnItemClickListener itemClickListener;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        return createContactViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds only while createContactViewHolder returns a ContactViewHolder; a
        // subclass overriding one must keep the two in step.
        bindContact((ContactViewHolder) viewHolder, position);
    }

    protected ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact,
                parent,
                false);

        return new ContactViewHolder(view);
    }

    protected void bindContact(ContactViewHolder viewHolder, int position) {

        Contact notice = (Contact) getItem(position);

        StringBuilder sb = new StringBuilder();
        // A missing dept or title becomes "" but the two-space separator stays, e.g. dept "Sales"
        // with no title gives "Sales  ".
        sb.append(TextUtils.isEmpty(notice.dept) ? "" : notice.dept)
                .append("  ").
                append(TextUtils.isEmpty(notice.title) ? "" : notice.title);

        // name
        viewHolder.name.setText(TextUtils.isEmpty(notice.name) ? "" : notice.name);

        // info
        viewHolder.info.setText(sb.toString());

        // sex
        viewHolder.sexIcon.setBackgroundResource(
                notice.sex == 2 ? R.drawable.ic_female_pressed : R.drawable.ic_male_pressed);

        // The row and the tel view carry the same position tag, so the listener's receiver tells
        // them apart only by the view passed to onItemClick.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clickListener);

        viewHolder.tel.setTag(position);
        viewHolder.tel.setOnClickListener(clickListener);

        final Context context = viewHolder.itemView.getContext();

        // With an avatar URI the text overlay is cleared so it does not sit over the image.
        // Without one, the image is cleared and the name's last two characters show on the
        // background.
        if (!TextUtils.isEmpty(notice.smallAvatar)) {

            viewHolder.avatar.setImageURI(Uri.parse(notice.smallAvatar));

            // The background depends only on the name, so the same contact gets the same
            // background on every bind.
            viewHolder.avatar.setHierarchy(createHierarchy(context,
                    context.getResources()
                            .getDrawable(ContactUtils.pickAvatarBackground(
                                    notice.name))));

            viewHolder.avatarText.setText("");

        } else {
            // Holders are recycled, so the URI must be reset to null or a previous row's image
            // could stay visible.
            viewHolder.avatar.setImageURI((Uri) null);

            viewHolder.avatar.setHierarchy(createHierarchy(context,
                    context.getResources()
                            .getDrawable(ContactUtils.pickAvatarBackground(notice.name))));

            viewHolder.avatarText.setText(ContactUtils.lastTwoChars(notice.name));
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;
    }

    /**
     * A new hierarchy is built on each bind: the given drawable sits behind the image, and
     * RoundingParams.asCircle clips the result to a circle.
     */
    private com.facebook.drawee.generic.GenericDraweeHierarchy createHierarchy(Context context, Drawable anonymousDrawable) {

        return new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setBackground(anonymousDrawable)
                .setRoundingParams(RoundingParams.asCircle())
                .build();
    }

    /**
     * Holds the views of one item_contact row, looked up once when the holder is created.
     */
    static public class ContactViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;

        TextView avatarText;

        TextView name;

        TextView info;

        View sexIcon;

        TextView isNew;

        View tel;

        public ContactViewHolder(View view) {

            super(view);

            avatar = (SimpleDraweeView) ViewHelper.findView(view, R.id.contact_avatar);
            avatarText = (TextView) ViewHelper.findView(view, R.id.contact_avatar_text);

            name = (TextView) ViewHelper.findView(view, R.id.contact_name);

            info = (TextView) ViewHelper.findView(view, R.id.contact_info);

            sexIcon = ViewHelper.findView(view, R.id.contact_sex);

            isNew = (TextView) ViewHelper.findView(view, R.id.contact_isnew);

            tel = ViewHelper.findView(view, R.id.contact_tel);
        }
    }

}
