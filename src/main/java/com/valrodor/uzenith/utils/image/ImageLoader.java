/*
 * Decodes an image file through the Fresco pipeline and hands the decoded Bitmap to a callback on
 * a single background thread. A successful load passes ownership of the CloseableReference to
 * onBitmapReady. The receiver must close it when done, because the Bitmap stays valid only while
 * the reference is open. On every failure path, the reference is closed here before onFailure is
 * called.
 */
package com.valrodor.uzenith.utils.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Shared by all loads, so every callback runs off the main thread, one at a time, in arrival
     * order.
     */
    private static Executor callbackExecutor = Executors.newSingleThreadExecutor();

    public interface LoadCallback {
        void onBitmapReady(com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageRef, Bitmap bitmap);
        void onFailure(Throwable e);
    }

    public static void loadBitmap(String filePath, final LoadCallback callback) {
        // Evicts Fresco's memory caches before each load, so the request is not served from an
        // already decoded in-memory copy.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
        final com.facebook.imagepipeline.request.ImageRequest loadImageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + filePath)).setAutoRotateEnabled(true).setProgressiveRenderingEnabled(false).setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH).build();
        com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> fetchImageDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(loadImageRequest, filePath);
        fetchImageDataSource.subscribe(new com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>() {
            @Override
            protected void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                if (! dataSource.isFinished()) {
                }
                // If the finished result is null, neither callback method is called.
                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> result = dataSource.getResult();
                if (result != null) {
                    try {
                        com.facebook.imagepipeline.image.CloseableImage closeableImage = result.get();
                        // Non-bitmap images, such as animated ones, are closed and reported with
                        // the invalid-picture message.
                        if (closeableImage != null && closeableImage instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                            if (callback != null) {
                                com.facebook.imagepipeline.image.CloseableBitmap closeableBitmap = (com.facebook.imagepipeline.image.CloseableBitmap) closeableImage;
                                callback.onBitmapReady(result, closeableBitmap.getUnderlyingBitmap());
                            } else {
                                // With no callback, nobody would own the reference, so it is
                                // closed at once.
                                result.close();
                            }
                        } else {
                            result.close();
                            if (callback != null) {
                                callback.onFailure(new Exception(UZenithApplication.sGlobalContext.getString(R.string.msg_invalid_pic)));
                            }
                        }
                    } catch (Exception e) {
                        // An exception thrown by onBitmapReady also lands here, so the reference
                        // it received is closed, and onFailure follows.
                        e.printStackTrace();
                        // Also closed on the exception path, and the same exception is passed to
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
            protected void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                if (callback != null)
                    callback.onFailure(dataSource.getFailureCause());
            }
        }, callbackExecutor);
    }

}
