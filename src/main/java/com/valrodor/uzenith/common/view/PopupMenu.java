/*
 * Shows a drop-down list of strings below an anchor view, with a triangle pointer lined up on the
 * anchor's horizontal centre. The constructor inflates the popup layout once, makes a tap on the
 * shadow area dismiss it, and gives a vertical RecyclerView a MenuAdapter. Each show call replaces
 * the adapter's listener, selected index and items before showing. A row tap goes from the
 * adapter's throttled handler to the listener set in show, which marks the row selected, dismisses
 * the popup and then calls the caller's listener.
 */
package com.valrodor.uzenith.common.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.List;

public class PopupMenu {

    /**
     * Created once in the constructor and reused by every show call.
     */
    private PopupWindow popupWindow;

    private MenuAdapter adapter;

    private View triangle;

    private RecyclerView menuList;

    /**
     * Read once from dimension resources: the width centres the triangle and the height sets the
     * upward drop-down offset.
     */
    private int triangleWidth;

    private int triangleHeight;

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public PopupMenu(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_popup_menu, null);
        // Full width, height wrapping the list, and focusable, so it takes focus while shown.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        //set background drawable, or outsideTouchable don't work.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        triangleWidth = (int) context.getResources().getDimension(R.dimen.drop_down_triangle_width);
        triangleHeight = (int) context.getResources().getDimension(R.dimen.drop_down_triangle_height);

        menuList = (RecyclerView) ViewHelper.findView(rootView, R.id.popup_menu_list);
        triangle = ViewHelper.findView(rootView, R.id.popup_menu_triangle);

        //设置监听事件
        ViewHelper.findView(rootView, R.id.popup_menu_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping the shadow area around the list closes the menu; errors from dismiss are
                // printed and swallowed.
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A wrap-content manager, so the list measures to the height of its rows when they fit.
        menuList.setLayoutManager(new WrapContentLinearLayoutManager(context, WrapContentLinearLayoutManager.VERTICAL, false));
        adapter = new MenuAdapter();
        menuList.setAdapter(adapter);
    }

    /**
     * selectedIndex marks the highlighted row. listener may be null, in which case a tap only
     * selects the row and dismisses the menu.
     */
    public void show(View anchor, List<String> menus, final int selectedIndex, final OnItemClickListener listener) {
        try {
            // A menu that is already showing is closed first, so the same window can be shown
            // again against the new anchor.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the previous show call's listener, so only the latest caller hears about taps.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setSelectedIndex(position);
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
        adapter.setSelectedIndex(selectedIndex);
        adapter.setItems(menus);
        //计算popupwindow显示的位置
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        RelativeLayout.LayoutParams triangleParams = (RelativeLayout.LayoutParams) triangle.getLayoutParams();
        // Centres the triangle on the anchor using its screen x: an anchor at x 200 that is 100 px
        // wide, with a 20 px triangle, gives leftMargin 200 + 50 - 10 = 240.
        triangleParams.leftMargin = location[0] + anchor.getWidth() / 2 - triangleWidth / 2;

        // A y offset of minus the triangle height shifts the popup up by that height relative to a
        // plain drop-down below the anchor.
        VdsAgent.showAsDropDown(popupWindow, anchor, 0, -triangleHeight);
    }

    /**
     * Binds each string to a row, highlights the row at selectedIndex through the view's selected
     * state, and sends row taps to a single listener.
     */
    public static class MenuAdapter extends BaseRecyclerAdapter<String, MenuAdapter.MenuViewHolder> {

        private int selectedIndex = 0;

        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener l) {
            this.listener = l;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public MenuAdapter() {
        }

        public MenuViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drop_down_menu, parent, false);
            MenuViewHolder viewHolder = new MenuViewHolder(view);
            return viewHolder;
        }

        /**
         * Null or empty strings show as empty text. The position stored as the row's tag is what
         * the click handler reads back.
         */
        public void bindItem(final MenuViewHolder viewHolder, final int position) {
            final String item = getItems().get(position);
            String text = TextUtils.isEmpty(item) ? "" : item;
            viewHolder.nameText.setText(text);
            viewHolder.nameText.setSelected(position == selectedIndex);
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(itemClickHandler);
        }

        /**
         * One throttled handler is shared by all rows, so a second tap on any row within 500 ms is
         * dropped.
         */
        private final OnThrottledClickListener itemClickHandler = new OnThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int position = (int) tag;
                    // Ignores a tag outside the current item range, so a stale position never
                    // reaches the listener.
                    if (position >= 0 && position < getItems().size()) {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                }
            }
        };

        @Override
        public MenuViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindItemViewHolder(MenuViewHolder holder, int position) {
            bindItem(holder, position);
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;

            public MenuViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) ViewHelper.findView(itemView, R.id.menu_name);
            }
        }
    }
}
