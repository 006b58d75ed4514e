package com.valrodor.uzenith.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrodor.uzenith.module.SinglePageActivity;

/**
 * Opens the app's pages. Activities are started by explicit intents; a fragment page is shown by
 * SinglePageActivity, which reads the fragment class name from the "fragment" extra and passes
 * every extra on as the fragment's arguments.
 */
public class PageNavigator {

    /**
     * The extra SinglePageActivity reads the fragment class name from.
     */
    public static final String EXTRA_FRAGMENT = "fragment";

    private PageNavigator() {
    }

    /**
     * 打开Activity
     * @param activity 调用方
     * @param activityClass 要打开的Activity
     * @param extras 附带参数，可为null
     */
    public static void startActivity(Activity activity, Class<? extends Activity> activityClass, Bundle extras) {
        if (activity == null) {
            return;
        }
        activity.startActivity(createActivityIntent(activity, activityClass, extras));
    }

    /**
     * 打开Activity，clearTop为true时先关闭任务栈中位于它之上的界面
     * <br/>The existing instance is kept (single top) and receives the intent in onNewIntent.
     * For example, after a logout MainActivity comes back to the front and checks the login again.
     */
    public static void startActivityMaybeClearTop(Activity activity, Class<? extends Activity> activityClass,
            Bundle extras, boolean clearTop) {
        if (activity == null) {
            return;
        }
        Intent intent = createActivityIntent(activity, activityClass, extras);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * 从Fragment打开Activity并等待结果，结果回到该Fragment的onActivityResult
     */
    public static void startActivityForResultFromFragment(Fragment fragment, Class<? extends Activity> activityClass,
            Bundle extras, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startActivityForResult(createActivityIntent(fragment.getActivity(), activityClass, extras), requestCode);
    }

    /**
     * 在SinglePageActivity中打开Fragment
     * @param fragment 调用方
     * @param fragmentClass 要显示的Fragment
     * @param args Fragment的参数，可为null
     */
    public static void startSinglePage(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle args) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startActivity(createSinglePageIntent(fragment.getActivity(), fragmentClass, args));
    }

    /**
     * 在SinglePageActivity中打开Fragment并等待结果，结果回到调用方Fragment的onActivityResult
     */
    public static void startSinglePageForResult(Fragment fragment, Class<? extends Fragment> fragmentClass,
            Bundle args, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startActivityForResult(createSinglePageIntent(fragment.getActivity(), fragmentClass, args), requestCode);
    }

    /**
     * 从Activity在SinglePageActivity中打开Fragment并等待结果，结果回到该Activity的onActivityResult
     */
    public static void startSinglePageForResultFromActivity(Activity activity, Class<? extends Fragment> fragmentClass,
            Bundle args, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(createSinglePageIntent(activity, fragmentClass, args), requestCode);
    }

    /**
     * 从最外层的Fragment打开页面并等待结果
     * <br/>For a fragment nested in another (a pager page, say), fromRoot starts the request from
     * the outermost parent fragment. BaseFragmentActivity hands such a result to that fragment and
     * to all of its child fragments, so the nested caller receives it too. Without fromRoot, or
     * for a fragment without a parent, it is the same as startSinglePageForResult.
     */
    public static void startSinglePageForResultFromRoot(Fragment fragment, Class<? extends Fragment> fragmentClass,
            Bundle args, int requestCode, boolean fromRoot) {
        if (fragment == null) {
            return;
        }
        Fragment starter = fragment;
        if (fromRoot) {
            while (starter.getParentFragment() != null) {
                starter = starter.getParentFragment();
            }
        }
        startSinglePageForResult(starter, fragmentClass, args, requestCode);
    }

    private static Intent createActivityIntent(Context context, Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private static Intent createSinglePageIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, SinglePageActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // Put after the arguments, so an argument of the same name cannot replace the class name.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        return intent;
    }
}
