/*
 * Tracks the installed version code across launches and asks the server whether a newer build
 * exists. checkVersionChange compares the current version code with the one kept in preferences
 * and reports a first run, an upgrade or no change to a listener. checkUpdate sends the session's
 * org to the update endpoint and reports the outcome through UpdateCallback. When an update record
 * comes back, it also shows a download dialog on the given or currently tracked activity. Failures
 * are toasted before the callback is told.
 */
package com.valrodor.uzenith.logic;

import android.app.Activity;
import android.text.TextUtils;

import com.valrodor.uzenith.CurrentActivityTracker;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.data.model.UpdateResult;
import com.valrodor.uzenith.logic.api.ResponseCallback;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.ToastUtils;

public class AppUpdateChecker {

    public interface UpdateCallback {
        void onUpdateAvailable(boolean forceUpdate);
        void onNoUpdate();
        void onUpdateError();
        void onDialogDismissed(boolean isForceUpdate);
    }

    public interface VersionChangeListener {
        void onVersionChange(int status, int oldVersion, int newVersion);
    }

    // status: 0 = no version stored yet, 1 = upgraded since last run, 2 = unchanged
    public static void checkVersionChange(VersionChangeListener listener) {
        // The default -1 means nothing has been saved under "vn" yet.
        int lastVersion = PreferenceUtils.getInt("vn", -1);
        if (lastVersion == -1) {
            if (listener != null) {
                // The listener runs before the new value is written, so it can still read the old
                // stored state; on a first run oldVersion is passed as -1.
                listener.onVersionChange(0, lastVersion, UZenithApplication.sVersionCode);
            }
            PreferenceUtils.putInt("vn", UZenithApplication.sVersionCode);
        } else if (UZenithApplication.sVersionCode > lastVersion) {
            if (listener != null) {
                listener.onVersionChange(1, lastVersion, UZenithApplication.sVersionCode);
            }
            PreferenceUtils.putInt("vn", UZenithApplication.sVersionCode);
        } else {
            if (listener != null) {
                listener.onVersionChange(2, lastVersion, UZenithApplication.sVersionCode);
            }
        }
    }

    public static void checkUpdate(final Activity activity, final UpdateCallback callback, String tag) {
        String org = UserSession.getOrg();
        ServerApi.checkAppUpdate(org, new ResponseCallback<Result>() {
            @Override
            public void onSuccess(Result data) {

                // A missing result or any code other than CODE_SUCCESS is a failure: the server's
                // msg is toasted if present, otherwise a generic error string, then onUpdateError
                // is called.
                if (data == null || data.code != Result.CODE_SUCCESS) {

                    if (data != null && !TextUtils.isEmpty(data.msg)) {
                        ToastUtils.show(UZenithApplication.sGlobalContext, data.msg);
                    } else {
                        ToastUtils.show(UZenithApplication.sGlobalContext,
                                UZenithApplication.sGlobalContext.getString(R.string.msg_generic_error));
                    }

                    if (callback != null) {
                        callback.onUpdateError();
                    }

                    return;
                }

                // The update details arrive as a JSON string in detail; if fromJson yields no
                // UpdateResult, the check ends as no update.
                final UpdateResult updateResult = JsonUtils.fromJson(data.detail, UpdateResult.class);

                if (updateResult == null) {

                    if (callback != null) {
                        callback.onNoUpdate();
                    }
                    return;
                }

                // Reported before the activity check, so the caller learns of an update even when
                // no dialog can be shown.
                if (callback != null) {
                    callback.onUpdateAvailable(updateResult.forceUpdate);
                }

                // Falls back to the activity currently tracked when none was passed; a missing or
                // finishing activity means no dialog.
                Activity currentActivity = activity != null ? activity : CurrentActivityTracker.getInstance().getActivity();
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }

                String memo = updateResult.memo;
                final Activity useActivity = currentActivity;
                // Removes the same heading text that is passed as the dialog title from the memo
                // body, in both its colon-and-newline and newline-only forms.
                memo = memo.replace("应用更新：\n", "");
                memo = memo.replace("应用更新\n", "");
                // A forced update gets an exit label for the cancel button and passes false as the
                // second dialog argument; an optional one passes null for the label and true.
                String cancel = updateResult.forceUpdate ? UZenithApplication.sGlobalContext.getString(R.string.label_exit) : null;
                DialogUtils.showConfigurableConfirmDialog(
                        currentActivity,
                        !updateResult.forceUpdate,
                        "应用更新",
                        memo,
                        UZenithApplication.sGlobalContext.getString(R.string.label_download),
                        cancel,
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Opens the update record's download URL from the activity the
                                // dialog was shown on.
                                DeviceUtils2.openUrl(useActivity, updateResult.downloadUrl);
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    // Passes the force flag so the caller can tell a declined
                                    // forced update from a dismissed optional one.
                                    callback.onDialogDismissed(updateResult.forceUpdate);
                                }
                            }
                        }
                );
            }

            @Override
            public void onError(int statusCode, String errorMessage) {

                // Transport failures toast the supplied message or a generic failure string, then
                // report onUpdateError, as a failed result code does.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(UZenithApplication.sGlobalContext, errorMessage);
                } else {
                    ToastUtils.show(UZenithApplication.sGlobalContext,
                            UZenithApplication.sGlobalContext.getString(R.string.msg_op_fail));
                }

                if (callback != null) {
                    callback.onUpdateError();
                }
            }
        }, tag);
    }
}
