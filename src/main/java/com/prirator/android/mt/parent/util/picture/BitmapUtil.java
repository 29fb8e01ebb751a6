/*
 * Loads, shrinks and encodes pictures. openScaleImage first reads only the bounds and the EXIF
 * rotation. It picks a power-of-two sample size that still leaves the image at least as large as
 * the limits, decodes, rotates upright, then scales exactly into the limits. compress scales the
 * same way and lowers JPEG quality in steps of 10 until the data fits 300KB, optionally writing it
 * to a file. compressScaleBitmap fits a bitmap to the screen width minus a margin.
 */
package com.prirator.android.mt.parent.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、缩放与压缩
 */
public class BitmapUtil {

    /**
     * 压缩后 JPEG 数据的目标上限（字节）
     */
    private static final int MAX_COMPRESSED_BYTES = 300 * 1024;

    /**
     * JPEG 起始质量与最低质量
     */
    private static final int START_QUALITY = 90;
    private static final int MIN_QUALITY = 30;

    /**
     * 页面上的左右留白（dp），显示宽图时扣除
     */
    private static final int DISPLAY_MARGIN_DP = 30;

    private BitmapUtil() {
    }

    /**
     * 按参数读取图片：先按 2 的幂采样读入，再按比例缩小到宽高上限之内，并按 EXIF 方向转正。
     *
     * @return 图片，文件不存在或无法解码时为 null
     */
    public static Bitmap openScaleImage(PicturePropertiesBean properties) {
        if (properties == null || properties.getPath() == null) {
            return null;
        }
        String path = properties.getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A missing or undecodable file leaves the bounds at 0 or -1, and the method returns null
        // without decoding.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int degree = readDegree(path);
        // A picture turned by 90 or 270 degrees is compared with the limits the other way round.
        boolean turned = degree == 90 || degree == 270;
        int srcW = turned ? bounds.outHeight : bounds.outWidth;
        int srcH = turned ? bounds.outWidth : bounds.outHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: a 4000x3000 source with limits 1000x1000 gets sample 2 and decodes at
        // 2000x1500. scaleToFit then brings it to 1000x750.
        options.inSampleSize = sampleSize(srcW, srcH, properties.getMaxWidth(), properties.getMaxHeight());
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        if (degree != 0) {
            bitmap = rotate(bitmap, degree);
        }
        return scaleToFit(bitmap, properties.getMaxWidth(), properties.getMaxHeight());
    }

    /**
     * 把图片缩小到参数的宽高上限之内后压成 JPEG，质量从 90 逐级降低，直到不超过 300KB 或到达最低质量 30。
     * 参数中有保存路径时同时写入该文件。
     *
     * @return JPEG 数据，图片为空或写入保存路径失败时为 null
     */
    public static byte[] compress(Bitmap bitmap, PicturePropertiesBean properties) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The scaled copy may be a new bitmap; the caller's bitmap is neither changed nor
        // recycled.
        Bitmap scaled = properties == null ? bitmap
                : scaleToFit(bitmap, properties.getMaxWidth(), properties.getMaxHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = START_QUALITY;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 90, 80, 70 … 30, so there are at most 7 encodings. At quality 30 the data
        // is returned even if it is still over 300KB.
        while (out.size() > MAX_COMPRESSED_BYTES && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        // A null or empty save path keeps the result in memory only. If writing the file fails,
        // null is returned even though the data was encoded.
        if (properties != null && properties.getSavePath() != null && properties.getSavePath().length() > 0) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(properties.getSavePath());
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return data;
    }

    /**
     * 宽图在页面上显示：按比例缩小到屏幕宽度减去左右留白；本来就不超过时原样返回。
     */
    public static Bitmap compressScaleBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null || context == null) {
            return bitmap;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Example: density 2 and a screen 1080 px wide gives a margin of 60 and a maxWidth of
        // 1020. A 2040x1000 bitmap becomes 1020x500.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels
                - (int) (DISPLAY_MARGIN_DP * density + 0.5f);
        if (maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        float ratio = (float) maxWidth / bitmap.getWidth();
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /**
     * 采样率：不小于实际所需的 2 的幂的一半，保证读入后仍不小于上限，再精确缩放
     */
    private static int sampleSize(int width, int height, float maxWidth, float maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        // Doubling stops as soon as the next step would make either side smaller than its limit,
        // so the decoded image is never below the limits.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scaleToFit(Bitmap bitmap, float maxWidth, float maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxWidth && h <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio. Example: 3000x1000 with limits 1000x1000 gives
        // ratio 1/3 and a result of 1000x333. Each side is at least 1 px.
        float ratio = Math.min(maxWidth / w, maxHeight / h);
        int newW = Math.max(1, Math.round(w * ratio));
        int newH = Math.max(1, Math.round(h * ratio));
        return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
    }

    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are recognised; mirrored or transposed EXIF
            // orientations count as 0. A file without EXIF data also gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // If memory runs out while rotating, the unrotated bitmap is returned instead of
            // failing.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }
}
