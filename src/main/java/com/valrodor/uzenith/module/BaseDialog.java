/*
 * Dialog base class that adjusts its own window's size, position, gravity and animation, and can
 * put a loading dialog over itself while it is showing. Each window setter reads the current
 * layout attributes, changes one field and writes them back, so values set by the other setters
 * are kept. setLoading keeps at most one loading dialog per instance through the loadingDialog
 * field.
 */
package com.valrodor.uzenith.module;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrodor.uzenith.utils.DialogUtils;

public class BaseDialog extends Dialog {
    /**
     * Loading overlay created by setLoading(true); it is null whenever no overlay is shown.
     */
    private Dialog loadingDialog;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setWidth(int width) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        window.setAttributes(layoutParams);
    }

    public void setHeight(int height) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = height;
        window.setAttributes(layoutParams);
    }

    public void setPosition(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = x;
        layoutParams.y = y;
        window.setAttributes(layoutParams);
    }

    public void setGravity(int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = gravity;
        window.setAttributes(layoutParams);
    }

    public void setWindowAnimation(int resid) {
        Window window = getWindow();
        window.setWindowAnimations(resid);
    }

    protected void setLoading(boolean isLoading) {
        if (isLoading) {
            // An overlay is created only when none exists and this dialog is on screen, so
            // repeated true calls, or calls before show(), do nothing.
            if (loadingDialog == null && isShowing()) {
                loadingDialog = DialogUtils.showLoadingDialog(getContext());
            }
        } else {
            // Clearing the field after dismissing lets a later setLoading(true) create a fresh
            // overlay.
            if (loadingDialog != null) {
                DialogUtils.dismissDialog(loadingDialog);
                loadingDialog = null;
            }
        }
    }

    protected String getPageName() {
        return getClass().getName();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        return (T) super.findViewById(viewId);
    }
}
