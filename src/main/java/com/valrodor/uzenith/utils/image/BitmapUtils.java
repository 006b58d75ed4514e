package com.valrodor.uzenith.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * 保存Bitmap至文件
     *
     * @param bmp    bitmap
     * @param path   路径，包括文件名
     * @param format 格式，JPEG or PNG
     * @return 保存结果：1 成功，2 失败，3 内存不足
     */
    public static int saveToFile(Bitmap bmp, String path, Bitmap.CompressFormat format) {
        // bmp could be null
        final int SUCCESS = 1;
        // These codes are repeated in getSaveMessage and checked as 1 by BitmapSaveTask; keep them
        // in sync.
        final int FAIL = 2;
        final int FAIL_OOM = 3;

        FileOutputStream fos = null;
        try {
            // A path with no parent directory throws here and yields FAIL. A null bitmap still
            // creates or truncates the file and reports SUCCESS.
            File file = new File(path);
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(path);
            if (bmp != null) {
                // Quality 95 applies to JPEG; PNG ignores it.
                bmp.compress(format, 95, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return FAIL;
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            return FAIL_OOM;
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return SUCCESS;
    }

    /**
     * Returns "" for success and unknown codes, so callers can test for empty text.
     */
    public static String getSaveMessage(Context context, int saveResult) {
        final int FAIL = 2;
        final int FAIL_OOM = 3;

        String text = "";
        switch (saveResult) {
            case FAIL:
                text = context.getResources().getString(R.string.msg_save_failed);
                break;
            case FAIL_OOM:
                text = context.getResources().getString(R.string.msg_save_failed_oom);
                break;
        }
        return text;
    }

    /**
     * check if a bitmap is valid
     *
     * @param bmp bitmap to check
     * @return valid or not
     */
    public static boolean isValid(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    /**
     * try recycle a valid bitmap
     *
     * @param bmp bitmap to recycle
     * @return recycled or not
     */
    public static boolean recycle(Bitmap bmp) {
        boolean result = false;
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            result = true;
        }
        return result;
    }
}
