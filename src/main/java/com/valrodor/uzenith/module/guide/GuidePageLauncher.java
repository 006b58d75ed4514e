/*
 * Shows a non-cancelable dialog holding a three-page swipeable guide, with a circle indicator and
 * a done button. GuidePagerAdapter inflates the pages from layout ids, and a page transformer
 * fades each page's first child by its swipe position. A page-change listener shows the done
 * button only on the last page. The done button and the back key both go through one
 * DialogDismisser, which fades the content and then dismisses. Dismissal runs the caller's
 * runnable and requests a garbage collection.
 */
package com.valrodor.uzenith.module.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.pageindicator.CirclePageIndicator;
import com.valrodor.uzenith.module.BaseDialog;
import com.valrodor.uzenith.utils.ViewHelper;

public class GuidePageLauncher {

    /**
     * The runnable may be null. It runs only when the dialog is dismissed.
     */
    public static void show(Activity activity, final Runnable runnable) {

        final BaseDialog dialog = new BaseDialog(activity, R.style.StyleableDialogTheme);
        final View dialogContent = dialog.getLayoutInflater()
                .inflate(R.layout.layout_guide_page, null);

        // One dismisser is shared by the done button and the back-key handler, so both paths fade
        // out the same way.
        final DialogDismisser dismisser = new DialogDismisser(dialog, dialogContent);

        // The array order is the page order. Its length also decides which page shows the done
        // button.
        final int[] layoutIds = new int[]{
                R.layout.layout_guide_page_content1,
                R.layout.layout_guide_page_content2,
                R.layout.layout_guide_page_content3
        };

        ViewPager pager = (ViewPager) ViewHelper.findView(dialogContent, R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) ViewHelper.findView(dialogContent, R.id.page_indicator);

        // Until the first page change, the button's visibility is whatever the layout declares.
        final View doneButton = ViewHelper.findView(dialogContent, R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is passed to the GrowingIO agent before the dialog is dismissed.
                VdsAgent.onClick(this, v);
                dismisser.dismissWithAnimation();
            }
        });
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(layoutIds);
        pager.setAdapter(pagerAdapter);

        // Binding the indicator to the pager makes its dots follow the current page.
        indicator.setViewPager(pager);

        // Fades each page's first child in and out while swiping
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (page != null && (page instanceof ViewGroup)) {
                    ViewGroup viewGroup = (ViewGroup) page;
                    if (viewGroup.getChildCount() > 0) {
                        View child = viewGroup.getChildAt(0);
                        if (child != null) {
                            // Alpha falls linearly with distance from center: position -0.3 gives
                            // 0.7, 0.4 gives 0.6, and anything beyond -1 or 1 is fully
                            // transparent.
                            if (position < -1) {
                                // The nineoldandroids ViewHelper is fully qualified because the
                                // project's own ViewHelper is imported under the same simple name.
                                com.nineoldandroids.view.ViewHelper.setAlpha(child, 0.0F);
                            } else if (position <= 0) {
                                com.nineoldandroids.view.ViewHelper.setAlpha(child, 1.0F + position);
                            } else if (position <= 1) {
                                com.nineoldandroids.view.ViewHelper.setAlpha(child, 1.0F - position);
                            } else {
                                com.nineoldandroids.view.ViewHelper.setAlpha(child, 0.0F);
                            }
                        }
                    }
                }
            }
        });

        // The listener is registered on the indicator, which was bound to the pager above.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three layouts, only position 2 shows the done button. Every other position
                // hides it with GONE.
                if (position == layoutIds.length - 1) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        dialog.setContentView(dialogContent);
        // With cancel disabled, back and outside touches do not close the dialog directly. Back is
        // routed to the fade-out instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismisser.dismissWithAnimation();
                }
                // Returning false leaves the key event unconsumed.
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback runs whichever route caused the dismissal.
                if (runnable != null) {
                    runnable.run();
                }
                System.gc();
            }
        });

        // If show throws, the error is only printed. The dialog is never dismissed, so the
        // runnable is not called.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
