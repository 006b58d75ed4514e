package com.valrodor.uzenith.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the state of the sign reminder notification: the reminder code records it when the
 * notification is shown, and the sign-in screen clears it when the user comes back to sign.
 */
public class DeviceUtils {

    /**
     * The notification id that ReminderScheduler and RemindReceiver give the sign reminder.
     */
    private static final int SIGN_REMIND_NOTIFY_ID = 22;

    private static final String KEY_ALERT_STATE = "sign_alert";

    /**
     * A shown reminder is saved as "1"; checkState sets it back to this.
     */
    private static final String STATE_NONE = "0";

    /**
     * Saves state as the current reminder state in the default preference file, e.g. "1" right
     * after a sign reminder notification has been shown.
     */
    public static void alert(Context context, String state) {
        PreferenceUtils.putString(getPreferences(context), KEY_ALERT_STATE, state);
    }

    /**
     * Called when the sign-in screen is shown. If a reminder is still pending, the user has now
     * reached the screen it points to, so its notification is removed from the status bar and the
     * state goes back to "0". Nothing happens when no reminder is pending.
     */
    public static void checkState(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String state = PreferenceUtils.getString(prefs, KEY_ALERT_STATE, STATE_NONE);

        if (STATE_NONE.equals(state)) {
            return;
        }

        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (nm != null) {
                nm.cancel(SIGN_REMIND_NOTIFY_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PreferenceUtils.putString(prefs, KEY_ALERT_STATE, STATE_NONE);
    }

    /**
     * The same file PreferenceUtils.init opens, taken from context so it also works before init.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
