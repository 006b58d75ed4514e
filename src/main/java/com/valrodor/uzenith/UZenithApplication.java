/*
 * Runs app-wide startup. On base-context attach it installs MultiDex and then Tinker, and onCreate
 * caches the context and device details in static fields before starting preferences, images,
 * location, networking, push, tracking, downloading and crash reporting. A static Handler keeps
 * trying to register the push client id with the server until a success sets the stored "updev"
 * flag, and it pauses for an hour after five tries. Activity resume events feed
 * CurrentActivityTracker.
 */
package com.valrodor.uzenith;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import c.b.a.g_2;
import c.b.a.i;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.valrodor.uzenith.dictionary.AppUrls;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ResponseCallback;
import com.valrodor.uzenith.logic.api.VolleyRequests;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.PushUtils;
import com.valrodor.uzenith.utils.StorageUtils;
import com.valrodor.uzenith.utils.TrackingUtils;

public class UZenithApplication extends DefaultApplicationLike {

    /**
     * These stay null or zero until onCreate runs.
     */
    public static Context sGlobalContext;
    public static int sVersionCode;
    public static String sVersionName;
    public static String sImei;

    public UZenithApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because the device and init calls below read it.
        sGlobalContext = getApplication();
        registerActivityLifecycleCallback();
        sVersionCode = DeviceUtils2.getVersionCode(sGlobalContext);
        sVersionName = DeviceUtils2.getVersionName(sGlobalContext);
        sImei = DeviceUtils2.getDeviceId2(sGlobalContext);

        // Initialised before the "ul" lookup and before sendDevId, because both read preferences.
        PreferenceUtils.init(sGlobalContext);
        Fresco.initialize(sGlobalContext);
        LocationHelper.init(sGlobalContext);

        // Outside release builds, a non-empty stored "ul" value replaces AppUrls.apiUrl before
        // VolleyRequests.init and device registration run.
        if (!AppUrls.isRelease() && !TextUtils.isEmpty(PreferenceUtils.getString("ul", ""))) {
            AppUrls.apiUrl = PreferenceUtils.getString("ul", "");
        }

        VolleyRequests.init(sGlobalContext);
        PushUtils.init(sGlobalContext);
        TrackingUtils.configureTracking();
        initFileDownloader();
        // Starts the device-registration chain unless an earlier success has already set "updev".
        sendDevId();

        GrowingIO.startWithConfiguration(getApplication(), new Configuration().useID().trackAllFragments().setChannel("Default"));

        Bugly.setIsDevelopmentDevice(sGlobalContext, true);
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LocationHelper.destroyGeoCoder();
        releaseFileDownloader();
    }

    /**
     * Counts handler runs since the last long pause, shared by every message on mHandler.
     */
    private static int mRetryTimes = 0;
    private static final int MAX_RETRY_TIMES = 5;
    private static final long INTERVAL1 = 1000;
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), the pause after too many tries.
     */
    private static final long INTERVAL2 = 60 * 60 * 1000;

    /**
     * Each empty message is one registration attempt; failures post message 0 again, so only these
     * reschedules keep the chain going.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: runs 1 to 5 try to register; run 6 exceeds MAX_RETRY_TIMES, queues the next
            // run an hour later and resets the count to 0, so the cycle repeats.
            mRetryTimes++;
            if (mRetryTimes > MAX_RETRY_TIMES) {
                sendEmptyMessageDelayed(0, INTERVAL2);
                mRetryTimes = 0;
            } else {
                // Once "updev" is true the message does nothing and the chain ends.
                if (!PreferenceUtils.getBoolean("updev", false)) {
                    // Without a push client id or a network connection, it retries after one
                    // second.
                    if(!TextUtils.isEmpty(PushUtils.getClientId()) && DeviceUtils2.isNetworkConnected()) {
                        // When logged out nothing is rescheduled, so registration waits for the
                        // next sendDevId call.
                        if(UserSession.isLoggedIn()) {
                            ServerApi.registerDevice(UserSession.getOrg(), PushUtils.getClientId(), new ResponseCallback<Result>() {
                                @Override
                                public void onSuccess(Result result) {
                                    // A null result or a non-success code counts as failure and
                                    // retries in one second; success persists "updev" so later
                                    // launches skip registration.
                                    if(result == null || result.code != Result.CODE_SUCCESS) {
                                        sendEmptyMessageDelayed(0, INTERVAL1);
                                    } else {
                                        PreferenceUtils.putBoolean("updev", true);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    sendEmptyMessageDelayed(0, INTERVAL1);
                                }
                            }, PushUtils.getClientId());
                        }
                    } else {
                        sendEmptyMessageDelayed(0, INTERVAL1);
                    }
                }
            }
        }
    };

    /**
     * Posts an immediate attempt only while "updev" is unset; each call posts its own message.
     */
    public static void sendDevId() {
        if (!PreferenceUtils.getBoolean("updev", false)) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds a downloader configuration rooted at the app's "docment" directory and passes it to
     * i.a; onTerminate later calls releaseFileDownloader.
     */
    private void initFileDownloader() {
        g_2.a_2 builder = new g_2.a_2(sGlobalContext);
        builder.a(StorageUtils.getAppDir(sGlobalContext, "docment").getAbsolutePath());
        builder.a(3);
        builder.b(5);
        builder.a(true);
        builder.e(25000);

        g_2 configuration = builder.a();
        i.a(configuration);
    }

    private void releaseFileDownloader() {
        i.b();
    }

    /**
     * MultiDex.install runs first so that classes outside the primary dex can be loaded when
     * Beta.installTinker runs.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        // 安装tinker
        Beta.installTinker(this);
    }

    /**
     * Only the resume event is used: each resumed Activity becomes the tracker's current one, and
     * pausing or destroying it does not clear the entry.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback() {
        getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                CurrentActivityTracker.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
