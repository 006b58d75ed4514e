/*
 * Starts the push SDK only when DeviceUtils2 reports the app as running, passing the application
 * context, and reads the client id it assigned.
 */
package com.valrodor.uzenith.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.valrodor.uzenith.UZenithApplication;

public class PushUtils {
	public static void init(Context context) {		
		if (DeviceUtils2.isAppRunning())
		{
			PushManager.getInstance().initialize(context.getApplicationContext());
		}
	}
	
	public static String getClientId() {
		return PushManager.getInstance().getClientid(UZenithApplication.sGlobalContext);
	}
}
