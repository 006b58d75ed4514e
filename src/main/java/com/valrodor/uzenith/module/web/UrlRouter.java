package com.valrodor.uzenith.module.web;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrodor.uzenith.logic.api.VolleyRequests;
import com.valrodor.uzenith.utils.DeviceUtils2;

/**
 * 协议处理器
 */
public class UrlRouter {

    /**
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url, Bundle bundle) {
        // Defaults to sending the common HTTP headers.
        openUrl(context, url, bundle, true);
    }

    /**
     * @param context
     * @param url
     * @param addCommonHeaders 是否使用http公共头
     */
    public static void openUrl(Context context, String url, Bundle bundle, boolean addCommonHeaders) {
        if (TextUtils.isEmpty(url)) return;
        url = url.trim();

        if (url.startsWith("http://"))
            DeviceUtils2.openUrl(context, new String(url.substring(url.indexOf("http://") + "http://".length())));
        else if (url.startsWith("browser://")) {
            String targetUrl = new String(url.substring(url.indexOf("browser://") + "browser://".length()));
            if (addCommonHeaders) {
                BaseWebActivity.launchWithHeaders(context, targetUrl, bundle, VolleyRequests.buildCommonHeaders());
            } else {
                BaseWebActivity.launch(context, targetUrl, bundle);
            }
        } else if (url.startsWith("inapp://")) {
        }
    }
}
