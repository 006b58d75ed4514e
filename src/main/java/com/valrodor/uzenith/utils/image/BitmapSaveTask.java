/*
 * Saves one Bitmap to a file in the background and reports the outcome through a callback from the
 * config. onStart runs before the work. doInBackground then picks a path, from fileUri or else
 * from fileName and an optional folder, and writes the file through BitmapUtils. It may recycle
 * the bitmap afterwards. onSuccess receives the path, or null on failure, together with the save
 * code and any URIs. The config object is mutated: fileName is filled or overwritten during the
 * save.
 */
package com.valrodor.uzenith.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.valrodor.uzenith.common.AsyncLoadTask;
import com.valrodor.uzenith.utils.StorageUtils;

public class BitmapSaveTask extends AsyncLoadTask<Bitmap, Void, String> {

    private static final String logTag = BitmapSaveTask.class.getSimpleName();

    private Context context;
    private SaveConfig config;
    /**
     * Holds BitmapUtils.saveToFile's code: 1 success, 2 failure, 3 out of memory; stays 0 when no
     * bitmap was given.
     */
    private int saveResult;
    private Uri sourceUri;
    private Uri resultUri;

    public static class SaveConfig {
        public boolean recycleAfterSave = true;
        public String folder;
        public SaveCallback callback;
        public String fileName;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public Uri fileUri;
        public Uri resultUri;
    }

    public interface SaveCallback {
        void onStart();
        void onSuccess(String fileName, Uri resultUri, Uri sorceUri, int saveResult);
    }

    public BitmapSaveTask(Context context, SaveConfig config) {
        super();
        this.context = context;
        if (config == null) {
            throw new RuntimeException("BitmapSaveTask need config!");
        }
        this.config = config;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (config.callback != null) {
            config.callback.onStart();
        }
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        // Only the first bitmap is saved; any further arguments are ignored.
        Bitmap bmp = params[0];

        if (bmp == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(config.fileName)) {
            // A missing name is generated from the start time; ImageNameGenerator adds a suffix
            // for repeats within one second.
            config.fileName = ImageNameGenerator.generateName(startTime);
        }

        String path;
        // An explicit fileUri overrides fileName and folder. Its last segment minus the extension
        // becomes fileName: "photo.jpg" gives "photo". A leading-dot name such as ".jpg" has
        // lastDotPos 0 and is kept whole.
        if (config.fileUri != null) {
            path = config.fileUri.getPath();

            String lastFileName = config.fileUri.getLastPathSegment();
            int lastDotPos = lastFileName.lastIndexOf(".");
            if (lastDotPos > 0) {
                config.fileName = lastFileName.substring(0, lastDotPos);
            } else {
                config.fileName = lastFileName;
            }
        } else {
            // to app root dir or a specified folder
            path = StorageUtils.getImagePath(config.fileName);
            // When a folder is given, its path replaces the default one computed just above.
            if (!TextUtils.isEmpty(config.folder)) {
                path = StorageUtils.getImagePathInDir(config.folder, config.fileName);
            }
        }

        saveResult = BitmapUtils.saveToFile(bmp, path, config.format);

        // Recycling happens whether or not the save succeeded. With the default true, the caller
        // must not use the bitmap after executing this task.
        if (config.recycleAfterSave) {
            BitmapUtils.recycle(bmp);
        }

        // A failed save returns null, and the URIs are not copied, so the callback sees null for
        // all three.
        if (saveResult != 1) {
            path = null;
        } else {
            if (sourceUri == null && config.fileUri != null) {
                sourceUri = config.fileUri;
            }
            if (resultUri == null && config.resultUri != null) {
                resultUri = config.resultUri;
            }
        }

        return path;
    }

    @Override
    protected void onPostExecute(String fileName) {
        super.onPostExecute(fileName);
        if (config.callback != null) {
            config.callback.onSuccess(fileName, resultUri, sourceUri, saveResult);
        }
    }
}
