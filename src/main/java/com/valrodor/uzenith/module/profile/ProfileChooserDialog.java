/*
 * Presents a full-width dialog in which the user picks one entry from the default profile string
 * array. The constructor sizes the window, wires the title bar's back button to close the dialog,
 * and fills a ProfileAdapter with the array. A tap on a row looks the string up through the
 * adapter, passes it to the selection listener if one is set, then closes the dialog. Because the
 * listener is read at tap time, setSelectionListener can be called any time before the user taps.
 */
package com.valrodor.uzenith.module.profile;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.module.BaseDialog;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.Arrays;

/**
 * Profile chooser dialog
 */
public class ProfileChooserDialog extends BaseDialog {

    /**
     * Receives the exact string from the resource array, newlines included, even though the list
     * shows it with newlines removed.
     */
    public interface OnProfileSelectedListener {
        void onProfileSelected(String profile);
    }

    private ProfileAdapter profileAdapter;
    private RecyclerView profileList;

    private OnProfileSelectedListener selectionListener;

    public ProfileChooserDialog(Activity context) {
        super(context, R.style.StyleableDialogTheme);
        setContentView(R.layout.layout_profile_chooser);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Height leaves out the part of the screen above the visible frame, e.g. a 1920-pixel-tall
        // display with a frame top of 72 gives 1848 pixels.
        params.height = outMetrics.heightPixels - outRect.top;
        params.width = outMetrics.widthPixels;

        // init top
        View backButton = findView(R.id.title_bar_left);
        ViewHelper.setPressFeedback(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO analytics agent before handling it.
                VdsAgent.onClick(this, v);
                // Any exception thrown by dismiss is printed and swallowed, so the click never
                // throws.
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView titleText = (TextView) findView(R.id.title_bar_center);
        titleText.setText(R.string.label_choose_profile);

        // init list view
        profileList = (RecyclerView) findView(R.id.profile_list);
        profileList.setLayoutManager(new LinearLayoutManager(getContext()));
        profileList.addItemDecoration(new DividerItemDecoration(getContext().getResources()
                .getDrawable(R.drawable.bg_divider1)));
        profileAdapter = new ProfileAdapter();
        profileList.setAdapter(profileAdapter);
        profileAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                String profile = (String) profileAdapter.getItem(position);
                if (selectionListener != null)
                    selectionListener.onProfileSelected(profile);

                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // set data
        profileAdapter.setItems(Arrays.asList(getContext().getResources().getStringArray(R.array.default_profile)));
    }

    public void setSelectionListener(OnProfileSelectedListener listener) {
        selectionListener = listener;
    }
}
