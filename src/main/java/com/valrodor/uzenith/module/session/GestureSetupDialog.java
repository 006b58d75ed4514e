/*
 * Full-screen dialog that records a new gesture lock in two rounds: the user draws a pattern, then
 * draws it again to confirm. The pattern listener tracks the round in step and keeps the hash of
 * the first drawing in firstPattern. A matching second drawing is saved through
 * GesturePasswordUtils and the listener is told that setup finished. The back button or a dialog
 * cancel reports onSetupCancelled instead. A wrong drawing is flagged and cleared after a short
 * delay so the user can retry in the same round.
 */
package com.valrodor.uzenith.module.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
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
import com.valrodor.uzenith.utils.ThreadUtils;
import com.valrodor.uzenith.utils.ToastUtils;

import java.util.List;

/**
 * 手势设置
 * */
public class GestureSetupDialog extends BaseDialog {
    /**
     * Both callbacks run after the dialog is closed: complete follows a matching confirmation, and
     * cancelled follows the back button or a cancel of the dialog.
     */
    public interface SetupListener {
        void onSetupComplete();
        void onSetupCancelled();
    }
    private LockPatternView patternView;
    private TextView tipsView;
    /**
     * Tip text taken from the layout and kept so that each show can restore it after the confirm
     * tip has replaced it.
     */
    private CharSequence initialTips;
    private int step = 0; // 绘制阶段：0 第一次绘制，1 确认绘制
    /**
     * Hash of the first drawing, compared with the hash of the second; it is stored only after a
     * drawing of at least 3 cells.
     */
    private String firstPattern = "";
    private SetupListener listener;

    public GestureSetupDialog(Activity context) {
        super(context, R.style.StyleableDialogTheme);
        setContentView(R.layout.layout_gesturelock);
        // 设置大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The height is the screen height minus the top of the visible frame, e.g. 1920 - 72 =
        // 1848 px, so the dialog fills the screen below that offset.
        lp.height = dm.heightPixels - rect.top;
        lp.width = dm.widthPixels;
        // 设置标题栏
        TextView titleCenter = (TextView) findView(R.id.title_bar_center);
        View titleLeft = findView(R.id.title_bar_left);
        titleCenter.setText(R.string.label_gesture_lock);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    // The dialog is dismissed before the callback, and the catch keeps a failure
                    // in either call from crashing the click.
                    dismiss();
                    if (listener != null) {
                        listener.onSetupCancelled();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Reopening always starts from the first round, whatever round the last showing
                // ended in.
                step = 0;
                tipsView.setText(initialTips);
            }
        });

        // Only a cancel reaches this, such as the back key on a cancelable dialog; the dismiss
        // calls in the handlers do not trigger it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onSetupCancelled();
                }
            }
        });

        tipsView = (TextView) findView(R.id.gesturelock_tips);
        initialTips = tipsView.getText();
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
                if (null == cells) {
                    return;
                }
                // step is 0 for the first drawing and 1 for the confirmation; any other value is
                // ignored.
                switch (step) {
                    case 0: // 第一次绘制，至少3个点
                        // A drawing of 1 or 2 cells is rejected: it is marked wrong, a toast
                        // explains why, the board clears after 500 ms, and step stays 0.
                        if (null == cells || cells.size() < 3) {
                            // 绘制长度过短
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.tip_gesture_unlock_too_short);
                            ThreadUtils.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    patternView.clearPattern();
                                }
                            }, 500);
                            break;
                        }
                        // Only the hash of the encoded cells is kept, not the cells themselves.
                        firstPattern = GesturePasswordUtils.hashPattern(GesturePasswordUtils.encodePattern(cells));
                        tipsView.setText(R.string.tip_gesture_unlock_confirm);
                        // The 500 ms delay leaves the first drawing on screen briefly before the
                        // board clears for the confirmation.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternView.clearPattern();
                            }
                        }, 500);
                        step = 1;
                        break;
                    case 1: // 第二次输入
                        final String cellKey = GesturePasswordUtils.hashPattern(GesturePasswordUtils.encodePattern(cells));
                        // The two hashes are compared as strings, and a null hash on either side
                        // counts as a mismatch.
                        if (firstPattern != null && cellKey != null && firstPattern.equals(cellKey)) {
                            GesturePasswordUtils.savePattern(getContext(), firstPattern);
                            // The first hash is saved and the gesture state set to 2 before the
                            // success toast.
                            GesturePasswordUtils.setGestureState(getContext(), 2);
                            // 设置成功
                            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.tip_gesture_unlock_success);
                            // The dismiss and onSetupComplete run 300 ms later, after the success
                            // toast has been shown.
                            ThreadUtils.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onSetupComplete();
                                    }
                                }
                            }, 300);
                        } else {
                            // 第二次输入不同
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            ThreadUtils.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    patternView.clearPattern();
                                }
                            }, 500);
                            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.tip_gesture_unlock_confirm_fail);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
        // At density 1 or less the board is set to 240 dp square, e.g. density 0.75 gives 180 px;
        // denser screens keep the size from the layout.
        if (dm2.density <= 1) {
            ViewGroup.LayoutParams layoutParams = patternView.getLayoutParams();
            layoutParams.height = (int) ( 240 * dm2.density);
            layoutParams.width = (int) ( 240 * dm2.density);
            patternView.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null listener drops both callbacks, but the dialog still closes as usual.
     */
    public void setSetupListener(SetupListener l) {
        this.listener = l;
    }

}
