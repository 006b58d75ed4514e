package com.valrodor.uzenith.utils.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * One thread, so data-source callbacks for all loads run one at a time and never on the main
     * thread.
     */
    private static Executor callbackExecutor = Executors.newSingleThreadExecutor();

    public interface LoadCallback {
        void onBitmapReady(com.facebook.common.i.a_2<com.facebook.imagepipeline.h.c_2> imageRef, Bitmap bitmap);
        void onFailure(Throwable e);
    }

    public static void loadBitmap(String filePath, final LoadCallback callback) {
        com.facebook.drawee.a.a.a_2.b().a();
        final com.facebook.imagepipeline.l.a_2 loadImageRequest = com.facebook.imagepipeline.l.b_2.a(Uri.parse("file://" + filePath)).a(true).b(false).a(com.facebook.imagepipeline.l.a_2.b_2.FULL_FETCH).l();
        com.facebook.c.c_2<com.facebook.common.i.a_2<com.facebook.imagepipeline.h.c_2>> fetchImageDataSource = com.facebook.drawee.a.a.a_2.b().b(loadImageRequest, filePath);
        fetchImageDataSource.a(new com.facebook.c.b_2<com.facebook.common.i.a_2<com.facebook.imagepipeline.h.c_2>>() {
            @Override
            public void e(com.facebook.c.c_2<com.facebook.common.i.a_2<com.facebook.imagepipeline.h.c_2>> dataSource) {
                if (! dataSource.b()) {
                }
                // A null result reports nothing to the callback.
                com.facebook.common.i.a_2<com.facebook.imagepipeline.h.c_2> result = dataSource.d();
                if (result != null) {
                    try {
                        com.facebook.imagepipeline.h.c_2 closeableImage = result.a();
                        if (closeableImage != null && closeableImage instanceof com.facebook.imagepipeline.h.b_2) {
                            if (callback != null) {
                                com.facebook.imagepipeline.h.b_2 closeableBitmap = (com.facebook.imagepipeline.h.b_2) closeableImage;
                                // The result reference is handed over unclosed; the receiver is
                                // left to close it when done with the bitmap.
                                callback.onBitmapReady(result, closeableBitmap.d());
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(new Exception(UZenithApplication.sGlobalContext.getString(R.string.msg_invalid_pic)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Closed only on the exception path, and the same exception is passed to
                        // onFailure.
                        if (result != null) {
                            result.close();
                        }
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
            }

            @Override
            public void f(com.facebook.c.c_2 dataSource) {
                if (callback != null)
                    callback.onFailure(dataSource.f());
            }
        }, callbackExecutor);
    }

}
