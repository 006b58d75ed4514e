/*
 * Static helpers read device and app state (package version, device id, whether this process is
 * running, Wi-Fi and connectivity details) and fire intents for calls, email, browsing, image
 * picking and camera capture, plus a notification and a clipboard helper. Several methods ignore
 * any passed context and use UZenithApplication.sGlobalContext, so that must be initialized before
 * they are called. Most query methods catch their exceptions, log them and return a fallback such
 * as -1, "Unknown", an empty string or false. getWifiSsid depends on isNetworkConnected, and
 * isAppRunning depends on getRunningProcesses.
 */
package com.valrodor.uzenith.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;

import java.util.List;

public class DeviceUtils2 {
	/**
	 * Get current application's version code
	 * 
	 * @param ctx
	 * @return version code
	 */
	public static int getVersionCode(Context ctx) {
		// Stays -1 if the package lookup throws.
		int ret = -1;

		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			ret = pi.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	public static String getVersionName(Context ctx) {
		// Stays "Unknown" if the package lookup throws.
		String ret = "Unknown";

		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			ret = pi.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Get IMEI(Device ID) of android phone
	 * 
	 * @param ctx
	 * @return IMEI
	 */
	public static String getDeviceId2(Context ctx) {
		// Throwable is caught, so a failure such as a missing phone-state permission yields an
		// empty string, the same as a null or empty id.
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String did = tm.getDeviceId();

			if (!TextUtils.isEmpty(did)) {
				return did;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return "";
	}

	/**
	 * call a phonenumber
	 * 
	 * @param ctx
	 * @param phoneNum
	 */
	public static void callPhone(Context ctx, String phoneNum) {
		// The number is appended unencoded, and nothing here catches a failure to start the
		// activity.
		Uri phoneNumURI = Uri.parse("tel:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_CALL, phoneNumURI);
		ctx.startActivity(intent);
	}

	/**
	 * send email
	 * 
	 * @param ctx
	 * @param recvEmail
	 * @param emailSubject
	 * @param emailContent
	 *            void
	 */
	public static void sendEmail(Activity ctx, String recvEmail, String emailSubject, String emailContent) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// EXTRA_EMAIL expects an array, so the single recipient is wrapped; the message/rfc822
		// type limits the chooser to mail-capable apps.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recvEmail });
		intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, emailContent);
		intent.setType("message/rfc822");
		ctx.startActivity(intent);
	}

	/**
	 * measure running state of one application
	 */
	public static boolean isAppRunning() {
		List<RunningAppProcessInfo> appProcesses = getRunningProcesses();

		if (appProcesses != null) {
			String curProName = UZenithApplication.sGlobalContext.getPackageName();
			int curPid = android.os.Process.myPid();

			for (RunningAppProcessInfo appProcess : appProcesses) {

				// Both the pid and the process name must match, so a secondary process whose name
				// differs from the package name reports false.
				if ((appProcess.pid == curPid) && appProcess.processName.equals(curProName)) {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * A null list from the ActivityManager is passed on, and isAppRunning treats it as not
	 * running.
	 */
	private static List<RunningAppProcessInfo> getRunningProcesses() {
		ActivityManager am = (ActivityManager) UZenithApplication.sGlobalContext.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();

		if (processList == null) {
			return null;
		} else {
			return processList;
		}
	}

	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, String title, String content, int notifyId, Intent notifyIntent, boolean silentWhenSuccess) {
		try {
			// FLAG_AUTO_CANCEL dismisses the notification when tapped. silentWhenSuccess drops the
			// default sound but keeps lights and vibration.
			Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			if (silentWhenSuccess) {
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
			} else {
				notification.defaults = Notification.DEFAULT_ALL; // Default
			}

			// notifyId is both the notification id and the PendingIntent request code, so reusing
			// an id replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
			// extras of the existing pending intent.
			notification.setLatestEventInfo(context, title, content, PendingIntent.getActivity(context, notifyId, notifyIntent,
			    PendingIntent.FLAG_UPDATE_CURRENT));

			final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(notifyId, notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static int getScreenWidth(Context context) {
		// Pixel values of the current display metrics, so width and height swap when the
		// orientation changes.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Start local image browser
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// The chosen image comes back through the activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Start camera activity to capture a photo
	 * 
	 * 
	 * @param activity
	 * @param requestCode
	 * @param title
	 * @param description
	 * @return output file's Uri to save captured photo
	 */
	public static Uri captureImage(Activity activity, int requestCode, String title, String description) {
		final ContentValues values = new ContentValues();
		values.put(Media.TITLE, title);
		values.put(Media.DESCRIPTION, description);

		// An empty MediaStore row is inserted first so the camera app writes the photo into it;
		// the caller must keep the returned Uri to find that photo when the result arrives.
		final Uri outputUri = activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

		activity.startActivityForResult(intent, requestCode);

		return outputUri;
	}

	/**
	 * Get file's real path by uri
	 * 
	 * @param activity
	 * @param uri
	 * @return the file path, or an empty string
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getRealPathFromUri(Activity activity, Uri uri) {
		// Two lookups run in order. First the DATA column is read from the uri itself. If that is
		// empty and document ids are supported, the part after ':' in the document id (for example
		// "42" from "image:42") is used as _id in the images table. An id with no ':' throws
		// inside the inner try, and the result stays empty.
		String ret = "";
		Cursor cursor = null;

		if (null == uri) {
			return ret;
		}

		try {
			// The cursor is closed here as soon as the first row is read.
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

			if ((null != cursor) && !cursor.isClosed()) {
				int n = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				// A provider without a DATA column returns index -1, so ret stays empty and the
				// document-id lookup runs.
				if (n >= 0) {
					ret = cursor.getString(n);
				}
				// Closed before the variable is reused for the second query, so the first cursor
				// is not left open.
				cursor.close();

				try {
					if (TextUtils.isEmpty(ret) && CompatUtils.supportsDocumentId()) {
						// document uri(eg. from gallery)
						final String imageId = DocumentsContract.getDocumentId(uri).split(":")[1];
						final String[] column = { MediaStore.Images.Media.DATA };
						cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						    column, "_id=?", new String[] { imageId }, null);

						if (null != cursor) {
							try {
								int n2 = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

								if (cursor.moveToFirst()) {
									ret = cursor.getString(n2);
								}
							} catch (Throwable t) {
								t.printStackTrace();
							} finally {
								cursor.close();
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes only a cursor that an exception left open.
			if ((null != cursor) && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return ret;
	}

	public static String getWifiSsid() {
		String ret = "";

		try {
			WifiManager wm = (WifiManager) UZenithApplication.sGlobalContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();

			if ((null != wi) && !TextUtils.isEmpty(wi.getSSID())) {
				// The SSID is reported only while some network is connected or connecting.
				if (isNetworkConnected()) {
					String source = wi.getSSID();

					// Strips the surrounding quotes the platform adds to readable SSIDs, so
					// "\"Home\"" becomes "Home".
					if (source.startsWith("\"") && source.endsWith("\"")) {
						ret = new String(source.substring(1, source.length() - 1));
					} else {
						ret = source;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String getWifiMacAddress() {
		String ret = "";

		try {
			WifiManager wm = (WifiManager) UZenithApplication.sGlobalContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();

			// Returns an empty string when there is no connection info or no MAC address.
			if (wi != null && (!TextUtils.isEmpty(wi.getMacAddress()))) {
				ret = wi.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String getWifiBssid() {
		String ret = "";

		try {
			WifiManager wm = (WifiManager) UZenithApplication.sGlobalContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();

			// Returns an empty string when there is no connection info or no BSSID.
			if (wi != null && (!TextUtils.isEmpty(wi.getBSSID()))) {
				ret = wi.getBSSID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) UZenithApplication.sGlobalContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == cm) {
			return false;
		}

		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Returns true while a network is still connecting, not only once it is connected.
		if ((null != ni) && ni.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * View a URL in real browser
	 * 
	 * @param context
	 * @param url
	 */
	public static void openUrl(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			// A malformed URL or a missing handler activity is caught and logged here, not passed
			// on to the caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isWifiConnected() {
		boolean ret = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) UZenithApplication.sGlobalContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A null NetworkInfo throws here and is caught, so the method returns false.
			ret = wifiInfo.isConnected();
		} catch (Exception e) {
		}

		return ret;
	}

	public static void disableWifi() {
		try {
			WifiManager wm = (WifiManager) UZenithApplication.sGlobalContext.getSystemService(Context.WIFI_SERVICE);
			// Any failure, including a missing permission, is only logged.
			wm.setWifiEnabled(false);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void copyToClipboard(Context context, CharSequence text) {
		try {
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
			// The toasts always use the global context, whichever context was passed in; any
			// exception from setText shows the failure toast instead.
			ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_copy_success);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_copy_fail);
		}
	}
}
