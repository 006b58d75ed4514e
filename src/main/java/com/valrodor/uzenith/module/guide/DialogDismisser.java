/*
 * Fades a dialog's content view out and then dismisses the dialog. The work is posted to the main
 * looper, so dismissWithAnimation can be called from any thread while the animation still runs on
 * the UI thread. Dismissal happens only in the animation's end callback, which also empties the
 * dialog and drops the reference. Once a fade has finished, later calls find dialog null and
 * return without effect.
 */
package com.valrodor.uzenith.module.guide;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.module.BaseDialog;

public class DialogDismisser {
    /**
     * Set to null after the first completed dismissal. Later calls test this field.
     */
    private BaseDialog dialog;
    private View contentView;

    public DialogDismisser(BaseDialog dialog, View contentView) {
        this.dialog = dialog;
        this.contentView = contentView;
    }

    public void dismissWithAnimation() {
        if (dialog != null) {
            try {
                // Posting puts the animation on the main thread, whatever thread the caller is on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(
                                UZenithApplication.sGlobalContext,
                                R.anim.fade_out);
                        // A 200 ms duration is set here over the fade_out resource. The accelerate
                        // interpolator makes the fade speed up toward the end.
                        animation.setDuration(200);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(
                                    Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The finished animation is cleared from the view before the
                                // dialog goes away.
                                contentView.clearAnimation();
                                try {
                                    dialog.dismiss();
                                    // After dismissal the dialog's content is swapped for an empty
                                    // view made from the dialog's own context.
                                    dialog.setContentView(new View(dialog.getContext()));
                                    // Any failure in these steps is only printed and does not
                                    // reach the animation framework.
                                    dialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        // Only the content view fades. The dialog stays shown until the end
                        // callback above runs.
                        contentView.startAnimation(animation);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
