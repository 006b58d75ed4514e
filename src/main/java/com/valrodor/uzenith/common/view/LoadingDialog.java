/*
 * Builds a dialog in the SpinnerProgressDialog style from the common progress layout and exposes
 * its root view, progress bar and message text to subclasses. The four-int constructor pads the
 * window content by the given amounts; the one-argument constructor pads it by zero.
 */
package com.valrodor.uzenith.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrodor.uzenith.R;

/**
 * 全局Loading Dialog
 *
 */
public class LoadingDialog extends Dialog {

    protected Context context;
    protected ViewGroup container;
    protected View rootView;
    protected ProgressBar progressBar;
    protected TextView messageText;
    public LoadingDialog(Context ctx) {
        this(ctx, 0, 0, 0, 0);
    }

    public LoadingDialog(Context ctx, int left, int top, int right, int bottom) {
        super(ctx, R.style.SpinnerProgressDialog);
        context = ctx;
        // Inflated with no parent, so the layout root's own layout attributes are not applied.
        container = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.layout_common_progress, null);
        setContentView(container);
        // After setContentView, the container's parent is the dialog's content frame, so padding
        // it insets the whole layout.
        rootView = (ViewGroup) container.getParent();
        rootView.setPadding(left, top, right, bottom);
        progressBar = (ProgressBar) container.findViewById(R.id.loadingImage);
        messageText = (TextView) container.findViewById(R.id.text);
    }
}
