/*
 * Full-screen dialog that checks a drawn gesture against the one saved during setup and reports
 * the result to an UnlockListener. A drawing is hashed the same way as in setup and compared with
 * GesturePasswordUtils.getSavedPattern; a match closes the dialog and calls onUnlocked after 300
 * ms. The right title button falls back to the password dialog from DialogUtils. The back button
 * or a dialog cancel reports onUnlockCancelled.
 */
package com.valrodor.uzenith.module.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.gesturelock.GesturePasswordUtils;
import com.valrodor.uzenith.common.gesturelock.LockPatternView;
import com.valrodor.uzenith.module.BaseDialog;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.ThreadUtils;
import com.valrodor.uzenith.utils.ToastUtils;

import java.util.List;

/**
 * 手势解锁
 * <br/>手势不判断次数，忘记时跳转输入密码界面
 * */
public class GestureUnlockDialog extends BaseDialog {

    /**
     * onUnlocked follows a matching gesture or a correct password; onUnlockCancelled follows the
     * back button, a dialog cancel, or a cancel of the password dialog.
     */
    public interface UnlockListener {
        void onUnlocked();
        void onUnlockCancelled();
    }
    private LockPatternView patternView;
    private TextView tipsView;
    private UnlockListener listener;


    public GestureUnlockDialog(Activity context) {
        super(context, R.style.StyleableDialogTheme);
        setContentView(R.layout.layout_gesturelock);
        // 设置大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The height is the screen height minus the visible frame's top offset, e.g. 2340 - 80 =
        // 2260 px, and the width is the full screen.
        lp.height = dm.heightPixels - rect.top;
        lp.width = dm.widthPixels;

        // 设置标题栏
        TextView titleCenter = (TextView) findView(R.id.title_bar_center);
        View titleLeft = findView(R.id.title_bar_left);
        TextView titleRight = (TextView) findView(R.id.title_bar_right);
        titleCenter.setText(R.string.label_gesture_lock);
        // The right slot of the shared title bar is reused as the forgot-gesture entry.
        titleRight.setText(R.string.label_gesture_lock_forget);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    // The dialog is dismissed before notifying, and the catch keeps a failure in
                    // the dismiss or the listener from crashing the click.
                    dismiss();
                    if (listener != null) {
                        listener.onUnlockCancelled();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 手势解锁，点击忘记跳转输入密码界面
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The password dialog opens on top. Success closes this dialog as unlocked.
                // Failure leaves it open. Cancel closes this dialog and reports
                // cancellation.
                DialogUtils.showPwdInputDialog(getContext(), new DialogUtils.PwdInputCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            dismiss();
                            if (listener != null) {
                                listener.onUnlocked();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                        if (listener != null) {
                            listener.onUnlockCancelled();
                        }
                    }
                });
            }
        });

        // Only a cancel reaches this; the dismiss calls in the handlers above report through the
        // listener directly, so each way out reports once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onUnlockCancelled();
                }
            }
        });

        tipsView = (TextView) findView(R.id.gesturelock_tips);
        patternView = (LockPatternView) findView(R.id.gesturelock_pattern);
        patternView.setFillInGapCell(false);
        patternView.setTactileFeedbackEnabled(false);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> cells) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> cells) {
                // A null list is ignored and leaves the board as it is.
                if (cells == null) {
                    return;
                }

                // The saved value is read on every drawing, so a pattern saved after this dialog
                // was built is still the one checked.
                String savedPattern = GesturePasswordUtils.getSavedPattern(UZenithApplication.sGlobalContext);
                String cellKey = GesturePasswordUtils.hashPattern(GesturePasswordUtils.encodePattern(cells));
                // An empty saved pattern or an empty hash fails the check, so when nothing is
                // saved every drawing is rejected.
                if (!TextUtils.isEmpty(savedPattern) && !TextUtils.isEmpty(cellKey) && cellKey.equals(savedPattern)) {
                    // The 300 ms delay keeps the correct drawing on screen before the dialog
                    // closes and onUnlocked runs.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            if (listener != null) {
                                listener.onUnlocked();
                            }
                        }
                    }, 300);
                } else {
                    // A wrong drawing is marked and a toast is shown; the board is not cleared
                    // here and the dialog stays open for another try.
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    ToastUtils.show(UZenithApplication.sGlobalContext, R.string.tip_gesture_unlock_check_fail);
                }
            }
        });

        DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
        // At density 1 or less the board is set to 240 dp square, e.g. density 1.0 gives 240 px;
        // higher densities keep the layout size.
        if (dm2.density <= 1) {
            ViewGroup.LayoutParams layoutParams = patternView.getLayoutParams();
            layoutParams.height = (int) ( 240 * dm2.density);
            layoutParams.width = (int) ( 240 * dm2.density);
            patternView.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null listener drops the callbacks, but the dialog still closes on success or cancel.
     */
    public void setUnlockListener(UnlockListener l) {
        this.listener = l;
    }

}
