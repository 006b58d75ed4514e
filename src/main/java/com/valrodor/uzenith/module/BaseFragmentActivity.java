/*
 * Base activity that gives subclasses shared behaviour: back handling delegated to the most
 * recently attached fragment, tracking tied to resume and pause, cancelling pending requests by
 * page name on stop, a single loading dialog, a main-thread handler and view lookups. Fragments
 * register through onFragmentAttached, and onBackPressed asks that fragment before falling back to
 * the back stack. onActivityResult routes a result to a fragment when the request code carries
 * that fragment's position in its upper 16 bits, and passes it on to all of that fragment's nested
 * child fragments.
 */
package com.valrodor.uzenith.module;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valrodor.uzenith.logic.api.VolleyRequests;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.TrackingUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity implements AccountManager {
    /**
     * Held weakly so that a detached fragment can be garbage collected; only the latest attached
     * fragment is kept.
     */
    private WeakReference<BaseFragment> fragmentRef;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentAttached(BaseFragment fragment) {
        fragmentRef = new WeakReference<BaseFragment>(fragment);
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes back when its onBackPressed returns true; otherwise the fragment
        // back stack is popped, or default handling runs when the stack is empty.
        if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtils.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingUtils.pauseTracking(this);
    }

    @Override
    protected void onStop() {
        // Cancels the requests registered under this page's name, which is the class name unless a
        // subclass overrides getPageName.
        VolleyRequests.cancelRequests(getPageName());
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected String getPageName() {
        return getClass().getName();
    }

    protected void setClickListenerSafe(View view, View.OnClickListener listener) {
        if (view != null) {
            try {
                view.setOnClickListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void runOnUi(Runnable runnable) {
        if (runnable != null) {
            runOnUiThread(runnable);
        }
    }

    protected void postDelayed(Runnable runnable, long delay) {
        // The runnable runs on the main thread through the main-looper handler, whichever thread
        // calls this.
        handler.postDelayed(runnable, delay);
    }

    protected void showLoading() {
        // A second showLoading before hideLoading is ignored, so dialogs do not stack.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog((Context) this);
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The upper 16 bits hold the fragment position plus one. For example, request code 0x20025
        // gives index 2, so the fragment at position 1 receives 0x25 after masking. When the upper
        // part is zero, nothing is dispatched here and subclasses handle the result.
        int index = requestCode >> 16;
        if (index != 0) {
            index--;
            // A position outside the current fragment list, or a missing list, drops the result.
            if (fragmentManager.getFragments() == null || index < 0
                    || index >= fragmentManager.getFragments().size()) {
                return;
            }
            Fragment fragment = fragmentManager.getFragments().get(index);
            if (fragment != null) {
                dispatchActivityResult(fragment, requestCode, resultCode, data);
            }
            return;
        }
    }

    private void dispatchActivityResult(Fragment parentFragment, int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits reach the fragment. The same result is then passed recursively to
        // every non-null child fragment, so nested fragments also see it.
        parentFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> fragments = parentFragment.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    dispatchActivityResult(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        return (T) super.findViewById(viewId);
    }

    protected <T extends View> T findViewIn(View parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }
}
