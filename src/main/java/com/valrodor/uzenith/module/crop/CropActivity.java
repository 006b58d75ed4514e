/*
 * Lets the user crop an image. parseIntent reads the source path and sizes from the launching
 * intent, loadSourceImage decodes the image through ImageLoader, and setupCropView stacks a
 * PortraitImageView under a RegionView. Confirm runs cropAndSave, which passes RegionView's bitmap
 * to a BitmapSaveTask that writes a JPEG into the app "caches" folder and returns its path as
 * "output" with RESULT_OK. Cancel, back, a bad intent and a failed load all end in cancelCrop,
 * which frees the bitmap and image reference and returns RESULT_CANCELED. One non-cancelable
 * loading dialog is reused for both loading and saving.
 */
package com.valrodor.uzenith.module.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.LoadingDialog;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.module.BaseFragmentActivity;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.StorageUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.BitmapSaveTask;
import com.valrodor.uzenith.utils.image.BitmapUtils;
import com.valrodor.uzenith.utils.image.ImageLoader;

/**
 * 头像裁剪页面
 */
public class CropActivity extends BaseFragmentActivity {

    private static final String TAG = CropActivity.class.getSimpleName();

    private String fileTitle;

    private String srcPath;

    private ViewGroup container;

    private PortraitImageView imageView;

    private RegionView regionView;

    /**
     * This Fresco reference keeps the decoded image alive. It is stored only after a valid load
     * and closed on a successful save or on cancel.
     */
    private CloseableReference<CloseableImage> imageRef;

    private LoadingDialog loadingDialog2;

    /**
     * Set at the start of a save and cleared on each outcome, so a second confirm tap cannot start
     * a parallel save.
     */
    boolean cropping = false;

    /**
     * 初始化的裁剪宽度
     */
    private int clipWidth = 600;

    /**
     * 初始化的裁剪高度
     */
    private int clipHeight = 600;

    /**
     * 裁剪完成的宽度
     */
    private int targetWidth = 600;

    /**
     * 裁剪完成的高度
     */
    private int targetHeight = 600;

    private OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            switch (v.getId()) {

                case R.id.crop_confirm:
                    cropAndSave();
                    break;
                case R.id.crop_cancel:
                    cancelCrop();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);

        container = (ViewGroup) findViewById(R.id.crop_container);

        findViewById(R.id.crop_confirm).setOnClickListener(clickListener);
        findViewById(R.id.crop_cancel).setOnClickListener(clickListener);

        // Without a usable src_path the activity cancels at once, before any crop view is built.
        if (!parseIntent()) {

            cancelCrop();

        } else {

            loadSourceImage(srcPath);
        }
    }

    private boolean parseIntent() {

        boolean result = false;

        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {

            srcPath = intent.getStringExtra("src_path");

            if (!TextUtils.isEmpty(srcPath)) {

                // Only src_path is required. file_title, target_width and target_height are
                // optional, and both sizes default to 600.
                fileTitle = intent.getStringExtra("file_title");

                // 截取的宽高
                targetWidth = intent.getIntExtra("target_width", 600);
                targetHeight = intent.getIntExtra("target_height", 600);

                // 如果调用方提供了截取宽高，则使用；否则设定默认宽高
                if (intent.getExtras().containsKey("clip_width")
                        && intent.getExtras().containsKey("clip_height")) {

                    clipWidth = intent.getIntExtra("clip_width", 600);

                    clipHeight = intent.getIntExtra("clip_height", 600);
                } else {

                    int screenWidth = DeviceUtils2.getScreenWidth(getApplicationContext());
                    int screenHeight = DeviceUtils2.getScreenHeight(getApplicationContext());

                    if (screenWidth < screenHeight) {

                        clipHeight = clipWidth = screenWidth - 10;

                    } else {

                        clipWidth = clipHeight = screenHeight - 10;
                    }
                }

                result = true;
            }

        }

        return result;
    }

    private void setupCropView(Bitmap bitmap, int clipWidth, int clipHeight,
                               int finishWidth, int finishHeight) {

        imageView = new PortraitImageView(this);

        // The clip rect is built from the fields, while RegionView receives the parameters; the
        // single call here passes the fields, so the two agree.
        imageView.setClipRect(new Rect(0, 0, this.clipWidth, this.clipHeight));

        if (bitmap != null) {

            imageView.setImageBitmap(bitmap);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

            // Portrait gets 5 px side margins and landscape gets 5 px top and bottom margins,
            // matching the default clip size of the shorter side minus 10.
            if (DeviceUtils2.getScreenWidth(getApplicationContext()) <
                    DeviceUtils2.getScreenHeight(getApplicationContext())) {

                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
            } else {

                layoutParams.topMargin = 5;
                layoutParams.bottomMargin = 5;
            }

            regionView = new RegionView(this, imageView, clipWidth, clipHeight, finishWidth,
                    finishHeight);

            container.addView(imageView, layoutParams);
            // RegionView is added after the image view so it draws on top of it.
            container.addView(regionView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {

            // A null bitmap cannot be cropped, so the user sees an error and the activity cancels.
            ToastUtils.show(getApplicationContext(), R.string.msg_photo_crop_error,
                    Toast.LENGTH_SHORT);

            cancelCrop();
        }
    }

    @Override
    public void onBackPressed() {

        // cancelCrop frees resources, sets RESULT_CANCELED and finishes before the default back
        // handling runs.
        cancelCrop();

        super.onBackPressed();
    }

    private void cropAndSave() {

        if (cropping) {
            return;
        }

        cropping = true;

        showLoading2();

        // Files go under the app's "caches" directory. Without a file_title, each crop is saved as
        // "crop_temp".
        String saveFolder = StorageUtils
                .getAppDir(UZenithApplication.sGlobalContext, "caches")
                .getAbsolutePath();

        // 创建保存任务
        BitmapSaveTask.SaveConfig config = new BitmapSaveTask.SaveConfig();
        config.callback = new BitmapSaveTask.SaveCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String filePath, Uri resultUri, Uri srcUri, int mode) {

                hideLoading2();

                // Mode 1 is taken as success. Any other mode shows the message from
                // BitmapUtils.getSaveMessage and keeps the activity open, so cropping is reset to
                // allow another try.
                if (mode != 1) {
                    cropping = false;
                    ToastUtils.show(getApplicationContext(),
                            BitmapUtils.getSaveMessage(getApplicationContext(), mode));
                } else {

                    // The source bitmap and Fresco reference are released before finishing; the
                    // result carries only the saved file path.
                    Bitmap bitmap = imageView.getImageBitmap();
                    imageView.setImageBitmap(null);
                    BitmapUtils.recycle(bitmap);

                    if (imageRef != null) {
                        imageRef.close();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("output", filePath);
                    setResult(Activity.RESULT_OK, intent);

                    cropping = false;

                    // 结束此页面
                    finish();
                }
            }
        };


        if (TextUtils.isEmpty(fileTitle)) {
            fileTitle = "crop_temp";
        }

        config.fileName = fileTitle;
        config.folder = saveFolder;
        config.format = Bitmap.CompressFormat.JPEG;

        BitmapSaveTask saveTask = new BitmapSaveTask(getApplicationContext(), config);

        // 保存裁剪后的图片
        try {
            // Building the cropped bitmap can run out of memory. The catch resets the guard and
            // the dialog so the user can try again.
            saveTask.execute(regionView.getBitmap());

        } catch (OutOfMemoryError e) {

            cropping = false;

            hideLoading2();

            e.printStackTrace();

            ToastUtils.show(getApplicationContext(), R.string.msg_save_failed_oom);
        }
    }

    private void cancelCrop() {

        // imageView is still null when cancelling before the image loaded; then only the Fresco
        // caches are cleared.
        if (imageView != null) {

            Bitmap bitmap = imageView.getImageBitmap();
            imageView.setImageBitmap(null);
            BitmapUtils.recycle(bitmap);

            if (imageRef != null) {
                imageRef.close();
            }
        }

        // The image pipeline's memory caches are cleared on every cancel, whether or not an image
        // had loaded.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void loadSourceImage(String bitmapUrl) {

        showLoading2();

        ImageLoader.loadBitmap(bitmapUrl, new ImageLoader.LoadCallback() {
            @Override
            public void onFailure(Throwable t) {

                hideLoading2();

                if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                    ToastUtils.show(UZenithApplication.sGlobalContext, t.getMessage());
                }

                cancelCrop();
            }

            @Override
            public void onBitmapReady(final CloseableReference<CloseableImage> ref, final Bitmap bitmap) {

                hideLoading2();

                // An invalid bitmap is not kept, so its reference is closed here before
                // cancelling.
                if (ref != null && BitmapUtils.isValid(bitmap)) {

                    CropActivity.this.imageRef = ref;

                    // The crop views are created inside runOnUi rather than directly in the load
                    // callback.
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {

                            setupCropView(
                                    bitmap, clipWidth, clipHeight, targetWidth, targetHeight);
                        }
                    });
                } else {
                    if (ref != null) {
                        ref.close();
                    }
                    cancelCrop();
                }
            }
        });

    }

    private void showLoading2() {

        // Created once on first use and reused. Making it non-cancelable stops back from
        // dismissing it during a load or save.
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog(this);
            loadingDialog2.setCancelable(false);
        }

        try {

            // A failure to show or dismiss the dialog is only logged, so it never stops the load
            // or save flow.
            loadingDialog2.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading2() {

        try {
            if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
