/*
 * Builds a dialog anchored to the bottom of the screen from a menu resource. A PopupMenu inflates
 * the menu, then one white row is added per visible item, with an optional smaller grey title row
 * first and 1 px dividers between rows. A wide grey strip and a cancel row come last. Tapping a
 * row dismisses the dialog before the listener gets the item id, and the window is widened to full
 * width with a transparent background. All sizes are in dp and are converted with the display
 * density.
 */
package com.valrodor.uzenith.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Bottom sheets: a dialog at the bottom of the screen listing the items of a menu resource, with a
 * cancel row under them.
 */
public class BottomSheetUtils {
    /**
     * Each row is given this height in pixels through dpToPx; at density 3.0, 50 dp gives 150 px.
     */
    private static final int ROW_HEIGHT_DP = 50;
    private static final int GAP_DP = 8;
    private static final int TEXT_SIZE_SP = 16;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TITLE_COLOR = 0xFF999999;
    private static final int DIVIDER_COLOR = 0xFFE5E5E5;
    /**
     * Also the background of the whole content, so the strip above the cancel row blends with it.
     */
    private static final int GAP_COLOR = 0xFFF2F2F2;

    private BottomSheetUtils() {
    }

    /**
     * 显示底部菜单
     * <br/>One row per visible item of the menu, in menu order. A tap on a row closes the sheet and
     * then calls listener.onClick(dialog, id of the item), so callers switch on the R.id values of
     * the menu. The cancel row, the back key and a tap outside close the sheet without a call.
     * @param activity 所在界面，已结束时不显示并返回null
     * @param title 菜单上方的提示文字，为空时不显示
     * @param menuRes 菜单资源
     * @param listener 点击菜单项的回调，可为null
     * @return 显示的对话框
     */
    public static Dialog showBottomSheet(Activity activity, CharSequence title, int menuRes,
            final DialogInterface.OnClickListener listener) {
        // Returns null here, so callers must check the result before using the dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // PopupMenu is used only to inflate the menu resource into a Menu; it is never shown.
        PopupMenu popupMenu = new PopupMenu(activity, activity.getWindow().getDecorView());
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(GAP_COLOR);

        // Tracks whether a row is already above, so a divider only goes between two rows and never
        // above the first one, whether that first row is the title or an item.
        boolean first = true;
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = createRow(activity, title, TITLE_COLOR);
            // The title is 2 sp smaller than the item rows, so 14 sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP - 2);
            content.addView(titleView);
            first = false;
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (!first) {
                content.addView(createDivider(activity, 1, DIVIDER_COLOR));
            }
            first = false;
            TextView row = createRow(activity, item.getTitle(), TEXT_COLOR);
            // A disabled row delivers no clicks, but it keeps the same plain text colour, so it
            // does not look different.
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the listener runs, so the listener never sees it
                    // still open.
                    dismiss(dialog);
                    if (listener != null) {
                        listener.onClick(dialog, item.getItemId());
                    }
                }
            });
            content.addView(row);
        }

        // This strip's height is converted from dp, while the dividers between rows are a raw 1 px
        // high.
        content.addView(createDivider(activity, dpToPx(activity, GAP_DP), GAP_COLOR));
        TextView cancelRow = createRow(activity, activity.getString(android.R.string.cancel), TEXT_COLOR);
        cancelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(dialog);
            }
        });
        content.addView(cancelRow);

        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background replaces the default dialog frame, so only the rows' own
            // colours show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            WindowManager.LayoutParams params = window.getAttributes();
            // MATCH_PARENT width lets the rows span the screen, and WRAP_CONTENT height keeps the
            // sheet only as tall as its rows.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        // A failure to show is only printed and the dialog is still returned, so a non-null result
        // may not be on screen.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    private static TextView createRow(Activity activity, CharSequence text, int textColor) {
        TextView row = new TextView(activity);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(activity, ROW_HEIGHT_DP)));
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setTextColor(textColor);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        row.setText(text);
        return row;
    }

    private static View createDivider(Activity activity, int height, int color) {
        View divider = new View(activity);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        divider.setBackgroundColor(color);
        return divider;
    }

    /**
     * Exceptions from dismissing are printed and swallowed, so a row tap does not crash the app.
     */
    private static void dismiss(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 50 dp at density 1.33 is 66.5,
     * plus 0.5 is 67.0, which truncates to 67.
     */
    private static int dpToPx(Activity activity, float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
