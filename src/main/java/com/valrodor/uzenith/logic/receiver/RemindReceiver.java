/*
 * Handles a broadcast by posting a sign-in reminder notification and an alert. It does this only
 * when a user is logged in, an org config exists and today is one of that config's workdays.
 * Exceptions are caught and printed so they do not propagate out of onReceive.
 */
package com.valrodor.uzenith.logic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.module.MainActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DeviceUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;

import java.util.Calendar;
import java.util.List;

public class RemindReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (intent == null) {
				return;
			}
			// The null check on getOrgConfig must come before reading workday. The negated
			// isNotWorkday means the reminder fires only on a listed workday.
			if(UserSession.isLoggedIn() && UserSession.getOrgConfig() != null && !isNotWorkday(UserSession.getOrgConfig().workday))
			{
				String remindStr = context.getString(R.string.msg_sign_remind);
				Intent showActivity = new Intent();
				showActivity.setClass(context, MainActivity.class);
				showActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Tapping the notification opens MainActivity in a new task and clears any
				// activities above it.
				DeviceUtils2.showNotification(context,context.getString(R.string.msg_sign_remind_title), remindStr, 22, showActivity, false);
				DeviceUtils.alert(UZenithApplication.sGlobalContext, "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isNotWorkday(List<String> workday)
	{
		// The weekday comes from a GMT+8 calendar and is converted to the digit-string form used
		// in the workday list. A null list would throw here, and onReceive catches that.
		return !workday.contains(DateTimeUtils.toWeekdayDigit(DateTimeUtils.getGmt8Calendar().get(Calendar.DAY_OF_WEEK)));
	}
}
