package com.valrodor.uzenith.module.message.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 用其他应用打开已下载的文件
 */
public class FileOpener {
    private static final String TAG = "FileOpener";

    /**
     * Authority of the app's FileProvider, when the manifest declares one. Without it, file://
     * uris are used.
     */
    private static final String PROVIDER_SUFFIX = ".fileprovider";

    /** Used when the platform's MimeTypeMap does not know an extension. */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
    }

    private FileOpener() {
    }

    /**
     * Opens the file at filePath with an app that can view its type (ACTION_VIEW with the MIME
     * type of its extension, "*&#47;*" when the type is unknown). A toast tells when no app can
     * open it. Does nothing without a context or a path.
     */
    public static void open(String filePath, Context context) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException when no app handles the type; on Android 7+ also
            // FileUriExposedException for a file:// uri when no FileProvider is declared.
            Log.e(TAG, "cannot open " + filePath, e);
            ToastUtils.show(context, R.string.msg_op_fail);
        }
    }

    /**
     * MIME type from the file name's extension, "*&#47;*" when there is none or it is unknown.
     */
    private static String getMimeType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "*/*";
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MIME_TYPES.get(extension);
        }
        return TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
    }

    /**
     * A content:// uri from the app's FileProvider on Android 7+ when the manifest declares one
     * (authority: package name + ".fileprovider"), else a file:// uri.
     */
    private static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + PROVIDER_SUFFIX;
            if (context.getPackageManager().resolveContentProvider(authority, 0) != null) {
                try {
                    return FileProvider.getUriForFile(context, authority, file);
                } catch (IllegalArgumentException e) {
                    // The file is outside the provider's configured paths.
                    Log.w(TAG, "not shared by " + authority + ": " + file, e);
                }
            }
        }
        return Uri.fromFile(file);
    }
}
