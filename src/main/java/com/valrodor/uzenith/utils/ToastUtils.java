/*
 * Shows short messages through one shared Toast, built lazily from the application context and
 * reused for every call. Each public overload fills in defaults and converts string resource ids
 * to text. Every call then reaches one of two checking methods. These skip empty messages and
 * hidden Activities, then run showToast on the main thread, posting there when called from another
 * thread.
 */
package com.valrodor.uzenith.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtils {
	
	/**
	 * Only the first context that reaches get is used to build the Toast; every later show
	 * rewrites the text, duration and gravity of this same instance.
	 */
	private final static ParamSingleton<Toast, Context> toastHolder = new ParamSingleton<Toast, Context>() {
		@Override
		protected Toast create(Context context) {
			Toast t = null;
			// Returns null on failure; the holder keeps nothing then, so the next show tries
			// again. The text starts empty: the host's Toast.makeText fails on a null text.
			if (context != null && context.getApplicationContext() != null) {
				try {
					t = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
				} catch (Throwable e) {
				}
			}
			return t;
		}
	};

	public static void show(final Context context, int message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(final Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(final Context context, int message, int duration) {
		show(context, message, duration, Gravity.CENTER | Gravity.BOTTOM);
	}

	public static void show(final Context context, CharSequence message, int duration) {
		show(context, message, duration, Gravity.CENTER | Gravity.BOTTOM);
	}

	public static void show(final Context context, int message, int duration, int gravity) {
		// A resource id of 0 is treated as no message and becomes null, which the next overload
		// rejects without showing anything.
		show(context, message == 0 ? null : getMessage(context, message), duration, gravity);
	}

	public static void show(final Context context, final CharSequence message, final int duration, final int gravity) {
		// A null or empty message, or a context that is a hidden or finishing Activity, produces
		// no toast.
		if (message == null || message.length() == 0 || !isShowable(context)) {
			return;
		}

		// The Runnable captures only the application context, not the Activity passed in.
		final Context appCtx = context.getApplicationContext();
		if (ThreadUtils.isMainThread()) {
			showToast(appCtx, message, duration, gravity);
		} else {
			// On this branch the caller is off the main thread, so runOnUiThread always posts the
			// task to the main handler.
			ThreadUtils.runOnUiThread(new Runnable() {

				public void run() {
					showToast(appCtx, message, duration, gravity);
				}
			});
		}
	}
	
	public static void show(Activity context, int message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Activity context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Activity context, int message, int duration) {
		show(context, message == 0 ? null : getMessage(context, message), duration, Gravity.CENTER | Gravity.BOTTOM);
	}

	public static void show(Activity context, CharSequence message, int duration) {
		show(context, message, duration, Gravity.CENTER | Gravity.BOTTOM);
	}

	public static void show(final Activity context, final CharSequence message, final int duration,
			final int gravity) {
		// Unlike the Context overload, a null Activity fails isVisible here and the call returns
		// without showing.
		if (message == null || message.length() == 0 || !isVisible(context)) {
			return;
		}

		final Context appCtx = context.getApplicationContext();
		if (ThreadUtils.isMainThread()) {
			showToast(appCtx, message, duration, gravity);
		} else {
			ThreadUtils.runOnUiThread(new Runnable() {

				public void run() {
					showToast(appCtx, message, duration, gravity);
				}
			});
		}
	}

	private static void showToast(final Context context, CharSequence message, int duration, int gravity) {
		// Null when the Toast could not be created, in which case nothing is shown.
		final Toast toast = toastHolder.get(context);
		try {
			if (toast != null) {
				toast.setText(message);
				toast.setDuration(duration);
				// Only the gravity changes; the Toast's current x and y offsets are passed back
				// unchanged.
				toast.setGravity(gravity, toast.getXOffset(), toast.getYOffset());
				VdsAgent.showToast(toast);
			}
		} catch (Throwable e) {
		}
	}

	private static boolean isShowable(Context context) {
		// Only an Activity that is not its own application context needs a visibility check; any
		// other context, including null, passes.
		if (context != null && context != context.getApplicationContext() && context instanceof Activity) {
			return isVisible((Activity) context);
		}
		return true;
	}

	/**
	 * Visible means not finishing, with a window whose decor view has VISIBLE visibility; any
	 * missing piece gives false.
	 */
	private static boolean isVisible(Activity activity) {
		if (activity != null) {
			if (!activity.isFinishing()) {
				final Window wnd = activity.getWindow();
				if (wnd != null) {
					final View view = wnd.getDecorView();
					if (view != null) {
						return view.getVisibility() == View.VISIBLE;
					}
				}
			}
		}
		return false;
	}

	private static String getMessage(Context context, int message) {
		return context.getString(message);
	}
}
