/*
 * Shows an error toast through the application's global context. It uses the generic string
 * resource when message is null or empty and the message text otherwise.
 */
package com.valrodor.uzenith.presenter;

import android.text.TextUtils;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.utils.ToastUtils;

public class ErrorHandler {

    public static void showError(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_generic_error);
        } else {
            ToastUtils.show(UZenithApplication.sGlobalContext, message);
        }
    }
}
