/*
 * Launches ImageGetterActivity to take a photo or pick one from the gallery. Each launch first
 * registers the callback in CallbackRegistry. The returned id and a type code go in the launch
 * Bundle, so the result can later be matched to the callback. Camera requests use 9999 and gallery
 * requests use 9998.
 */
package com.valrodor.uzenith.utils.image;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrodor.uzenith.module.ImageGetterActivity;
import com.valrodor.uzenith.utils.CallbackRegistry;
import com.valrodor.uzenith.utils.PageNavigator;

public class ImageGetterLauncher {

    public interface ImagePickCallback extends CallbackRegistry.PendingCallback {
        void onErrorMessage(int cameraId, String message);
        void onError(int cameraId);
    }

    /**
     * Bundle keys under which the launch passes the callback id and the type code.
     */
    public static String callbackIdKey = "callbackId";
    public static String takePhotoTypeKey = "takePhotoType";

    /**
     * 从相机获取图片
     */
    public static boolean startCamera(Activity activity, ImagePickCallback callback) {
        boolean result = false;
        try {
            // Registration happens before launching; if it yields an empty id, nothing is launched
            // and false is returned.
            String callbackId = CallbackRegistry.getInstance().register(callback);
            if (!TextUtils.isEmpty(callbackId)) {
                Bundle bundle = new Bundle();
                bundle.putInt(takePhotoTypeKey, 9999);
                bundle.putString(callbackIdKey, callbackId);
                PageNavigator.startActivity(activity, ImageGetterActivity.class, bundle);
                // True only when an id was obtained and startActivity returned without throwing;
                // any exception leaves the result false.
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 从相册获取图片
     */
    public static boolean startGallery(Activity activity, ImagePickCallback callback) {
        boolean result = false;
        try {
            String callbackId = CallbackRegistry.getInstance().register(callback);
            if (!TextUtils.isEmpty(callbackId)) {
                Bundle bundle = new Bundle();
                bundle.putInt(takePhotoTypeKey, 9998);
                bundle.putString(callbackIdKey, callbackId);
                PageNavigator.startActivity(activity, ImageGetterActivity.class, bundle);
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
