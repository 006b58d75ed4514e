/*
 * Relay activity that launches the camera or gallery and sends the resulting image path to a
 * callback looked up by key in CallbackRegistry. onCreate reads the key and request type from the
 * launch extras, then starts capture (9999) or picking (9998). onActivityResult turns the returned
 * or saved Uri into a file path. The callback is unregistered before it is called, and the
 * activity then finishes without animation. The key and capture Uri are saved across recreation so
 * the result can still be matched.
 */
package com.valrodor.uzenith.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrodor.uzenith.utils.CallbackRegistry;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;

import java.io.File;

/**
 * 相机跳转等中转界面，目的是保留调用方信息，回调通过CallbackRegistry注册
 */
public class ImageGetterActivity extends Activity {
    private Uri imageUri;
    private String tempFileName = String.valueOf(System.currentTimeMillis());
    private String requestKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // On recreation the picker is already open, so only the saved key and Uri are restored
            // and nothing is launched again.
            if (savedInstanceState != null) {
                requestKey = savedInstanceState.getString("requestKey");
                imageUri = savedInstanceState.getParcelable("imageUri");
                return;
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                requestKey = extras.getString(ImageGetterLauncher.callbackIdKey);
                // 9999: 拍照, 9998: 从相册选取
                int type = extras.getInt(ImageGetterLauncher.takePhotoTypeKey, 2);
                if (type == 9999) {
                    tempFileName = String.valueOf(System.currentTimeMillis());
                    try {
                        // The capture Uri is kept because onActivityResult falls back to it when
                        // the result intent has no data.
                        imageUri = DeviceUtils2.captureImage(ImageGetterActivity.this,
                                9999, tempFileName, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportLaunchError(9999);
                        finish();
                    }
                } else if (type == 9998) {
                    try {
                        DeviceUtils2.pickImage(ImageGetterActivity.this, 9998);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportLaunchError(9998);
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("requestKey", requestKey);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Acts only when the registered object is an ImagePickCallback; otherwise it stays registered.
     */
    private void reportLaunchError(int requestCode) {
        Object callback = CallbackRegistry.getInstance().getCallback(requestKey);
        if (callback instanceof ImageGetterLauncher.ImagePickCallback) {
            CallbackRegistry.getInstance().unregister(requestKey);
            ((ImageGetterLauncher.ImagePickCallback) callback).onError(requestCode);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit animation when the relay closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImageGetterLauncher.ImagePickCallback callback = null;
        try {
            callback = (ImageGetterLauncher.ImagePickCallback) CallbackRegistry.getInstance().getCallback(requestKey);
            if (requestCode == 9999 || requestCode == 9998) {
                // A Uri in the result data overrides the saved capture Uri; if neither exists, an
                // error is reported.
                if (data != null && data.getData() != null) {
                    imageUri = Uri.parse(data.getData().toString());
                }

                if (imageUri == null) {
                    if (callback != null) {
                        CallbackRegistry.getInstance().unregister(requestKey);
                        callback.onError(requestCode);
                    }
                    finish();

                } else {
                    String imagePath = "";
                    // content Uris are resolved to a file path and fail when none is found; file
                    // Uris use their path; other schemes leave the path empty.
                    if (imageUri.toString().startsWith("content")) {
                        imagePath = DeviceUtils2.getRealPathFromUri(ImageGetterActivity.this, imageUri);
                        if (TextUtils.isEmpty(imagePath)) {
                            if (callback != null) {
                                CallbackRegistry.getInstance().unregister(requestKey);
                                callback.onError(requestCode);
                            }
                            finish();
                            return;
                        }

                    } else if (imageUri.toString().startsWith("file")) {
                        imagePath = imageUri.getPath();
                    }

                    // A zero-length capture counts as empty, so its entry is deleted and an error
                    // is reported; a missing file or an empty path also gives length 0.
                    if (requestCode == 9999 && new File(imagePath).length() == 0) {
                        getContentResolver().delete(imageUri, null, null);
                        if (callback != null) {
                            CallbackRegistry.getInstance().unregister(requestKey);
                            callback.onError(requestCode);
                        }
                        finish();
                    } else {
                        if (callback != null) {
                            CallbackRegistry.getInstance().unregister(requestKey);
                            // Success is reported through onErrorMessage with the resolved path.
                            callback.onErrorMessage(requestCode, imagePath);
                        }
                        finish();
                    }
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // A failed cast leaves callback null, so such an error only finishes the activity.
            if (callback != null) {
                CallbackRegistry.getInstance().unregister(requestKey);
                callback.onError(requestCode);
            }
            finish();
        }
    }
}
