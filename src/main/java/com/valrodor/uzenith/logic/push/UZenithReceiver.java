/*
 * Handles push broadcasts whose action extra is 10001. It reads the payload bytes as message text,
 * sets the hasM preference flag and posts a notification that opens MainActivity. Other action
 * values are ignored, and any exception, such as one from missing extras, is printed and
 * swallowed.
 */
package com.valrodor.uzenith.logic.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.module.MainActivity;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.PreferenceUtils;

/**
 * 接收推送透传消息并显示通知
 */
public class UZenithReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		if (paramIntent != null) {
			try {
				Bundle bundle = paramIntent.getExtras();

				int action = bundle.getInt("action");
				switch (action) {
					case 10001: // 接收透传数据
						byte[] content = bundle.getByteArray("payload");
						if (content != null) {
							PreferenceUtils.putBoolean("hasM",true);
							// Decodes the bytes with the platform default charset.
							String msg = new String(content);
							Intent intent = new Intent();
							intent.setClass(paramContext, MainActivity.class);
							// NEW_TASK is needed because a receiver's context is not an Activity.
							intent.setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

							DeviceUtils2.showNotification(paramContext,
									paramContext.getString(R.string.label_msg), msg, 21, intent, false);
						}
						break;
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}
}
