/*
 * Wraps a location SDK client in static state so the whole app shares one locator and one reverse
 * geocoder, and republishes each fix as a LOCATION_CHANGED local broadcast carrying a
 * LocationInfo. init builds the client and geocoder and registers both listeners, so
 * startLocation, stopLocation and destroyGeoCoder must come after it. Each fix gets its address
 * from the SDK's address parts, then its address string, then its first POI. If none is found and
 * the coordinate is valid, a reverse geocode runs and its answer is broadcast again on the cached
 * fix. getLastLocation hands out that cached fix only while it is under five minutes old.
 */
package com.valrodor.uzenith.logic.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.growingio.android.sdk.agent.VdsAgent;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.utils.DialogUtils;

public class LocationHelper {
	/**
	 * Action used both when sending fix broadcasts and in the filter built by registerReceiver2.
	 */
	public static final String LOCATION_CHANGED = "com.valrodor.uzenith.location_changed";

	/**
	 * Extra key under which the Parcelable LocationInfo travels in each LOCATION_CHANGED intent.
	 */
	public static final String KEY_LOCATION_INFO = "key_location_info";

	/**
	 * Both are assigned only in init, and the other static methods dereference them without null
	 * checks.
	 */
	private static LocationClient locationClient;
	private static GeoCoder geoCoder;

	private static int locateCount = 0;//定位次数

	/**
	 * Shared by both listeners: the location listener replaces it with each fix, and the geocoder
	 * listener fills in its address.
	 */
	private static LocationInfo lastLocation;// 上次定位

	private static final OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			// Writes the geocoded address into the shared cached object and broadcasts it a second
			// time, so receivers get one broadcast without an address and a later one with it.
			if (lastLocation != null) {
				lastLocation.address = arg0.getAddress();
				Intent intent = new Intent(LOCATION_CHANGED);
				intent.putExtra(LocationHelper.KEY_LOCATION_INFO, lastLocation);
				LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext)
						.sendBroadcast(intent);
			}
		}

	};

	private static final BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs before the null check, so the hook sees every callback, including empty ones.
			VdsAgent.onReceiveLocation(this, location);
			if (location != null) {
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.latitude = location.getLatitude();
				locationInfo.longitude = location.getLongitude();
				locationInfo.time = System.currentTimeMillis();
				locationInfo.direction = location.getDirection();
				locationInfo.radius = location.getRadius();
				locationInfo.city = location.getCity();
				// A composed address is built only when all five parts are non-empty; if any is
				// missing, the SDK's single address field is used instead.
				if (location.getAddress() != null) {
					if (TextUtils.isEmpty(location.getAddress().province)
							|| TextUtils.isEmpty(location.getAddress().city)
							|| TextUtils.isEmpty(location.getAddress().district)
							|| TextUtils.isEmpty(location.getAddress().street)
							|| TextUtils.isEmpty(location.getAddress().streetNumber)) {
						if (!TextUtils.isEmpty(location.getAddress().address)) {
							locationInfo.address = location.getAddress().address;
						}
					} else {
						StringBuilder address = new StringBuilder();
						address.append(location.getAddress().province);
						// When province and city are equal, e.g. both "X", the result is "X"
						// followed by district, street and number, not "XX".
						if (!location.getAddress().province.equals(location.getAddress().city)) {// 非直辖市
							address.append(location.getAddress().city);
						}
						address.append(location.getAddress().district)
								.append(location.getAddress().street)
								.append(location.getAddress().streetNumber);
						locationInfo.address = address.toString();
					}
				}
				// Fallbacks in order: the SDK's address string, then the first POI name; if both
				// are absent, address stays empty or null.
				if (TextUtils.isEmpty(locationInfo.address)) {
					if (!TextUtils.isEmpty(location.getAddrStr())) {
						locationInfo.address = location.getAddrStr();
					} else if (location.getPoiList() != null && location.getPoiList().size() > 0) {
						locationInfo.address = location.getPoiList().get(0).getName();
					}
				}
				// The time stamp set above is what getLastLocation's five-minute freshness check
				// measures.
				lastLocation = locationInfo;
				Intent intent = new Intent(LOCATION_CHANGED);
				intent.putExtra(LocationHelper.KEY_LOCATION_INFO, locationInfo);
				LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext)
						.sendBroadcast(intent);

				if (TextUtils.isEmpty(locationInfo.address)
						&& MapUtils.isValidCoordinate(locationInfo.latitude, locationInfo.longitude)) {
					// The client reports gcj02 coordinates (set in init), and they are passed
					// through MapUtils.convertToBaidu before the query.
					LatLng baiduLatLng = MapUtils.convertToBaidu(new LatLng(locationInfo.latitude,
							locationInfo.longitude));
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(baiduLatLng));
				}

				// Counts from 0: fixes one to four raise it to 4, and the fifth sees 4, resets it
				// to 0 and stops the client, so each start yields five fixes.
				if (locateCount <= 3) {
					locateCount++;
				} else {
					locateCount = 0;
					stopLocation();
				}

			}
		}
	};

	/**
	 * Only the locationClient null check guards this, so later calls do nothing; the application
	 * context keeps the static client from holding an Activity.
	 */
	public static void init(Context context) {
		if (locationClient == null) {
			SDKInitializer.initialize(context.getApplicationContext());
			locationClient = new LocationClient(context.getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			// A fix every 1000 ms, which with locateCount makes each start deliver a short burst
			// rather than a single fix.
			option.setScanSpan(1000);
			// Address, location description and POI list are requested because the listener's
			// address fallbacks read them.
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setLocationNotify(false);
			option.setIgnoreKillProcess(true);
			option.setEnableSimulateGps(false);
			option.setIsNeedLocationDescribe(true);
			option.setIsNeedLocationPoiList(true);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(locationListener);
			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
		}
	}

	public static void startLocation() {
		// The guard keeps repeated calls from restarting a running client; locateCount is reset
		// only by the listener.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}

	public static void stopLocation() {
		locationClient.stop();
	}

	public static void destroyGeoCoder() {
		geoCoder.destroy();
	}

	/**
	 * 当前用户位置信息是否是最新的(5分钟内有效)
	 */
	private static boolean isLocationFresh(LocationInfo locationInfo) {
		if (locationInfo == null) {
			return false;
		}
		// Age in milliseconds; 5*60*1000 is 300000, so a fix stamped 299 s ago is fresh and one
		// 301 s ago is not.
		long t = System.currentTimeMillis() - locationInfo.time;
		return t <= 5 * 60 * 1000;
	}

	/**
	 * 判断GPS是否开启，未开启时提示用户去设置中开启
	 * 
	 * @return true 表示开启
	 */
	public static boolean isGpsEnabled(final Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location counts as disabled.
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps ) {
			DialogUtils.showTitledConfirmDialog(context, "\u6253\u5f00\"\u5b9a\u4f4d\u670d\u52a1\"\u6765\u5141\u8bb8\"\u73ed\u6b65\"\u786e\u5b9a\u60a8\u7684\u4f4d\u7f6e", "\u53bb\u5f00\u542f", context.getString(R.string.cancel), new DialogUtils.ConfirmCallback() {

                @Override
                public void onConfirm() {
                    // The settings result is not awaited; callers must check again later to see a
                    // change.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
            // Returns at once, without waiting for the user to choose in the dialog.
            return false;
        }
        return true;
    }

	/**
	 * 注册广播
	 */
	public static void registerReceiver2(BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationHelper.LOCATION_CHANGED);
		// Registers through the local broadcast manager, so only in-process LOCATION_CHANGED
		// broadcasts reach the receiver; pair each call with unregisterReceiver2.
		LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext).registerReceiver(
				receiver, filter);
	}

	/**
	 * 取消注册广播
	 */
	public static void unregisterReceiver2(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext).unregisterReceiver(
				receiver);
	}

	/**
	 * 获取用户当前位置信息，如果不是最新返回null
	 */
	public static LocationInfo getLastLocation() {
		// Null when no fix exists yet or the cached one is older than five minutes.
		return isLocationFresh(lastLocation) ? lastLocation : null;
	}
}
