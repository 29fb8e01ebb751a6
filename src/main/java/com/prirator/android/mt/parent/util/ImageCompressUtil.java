/*
 * Static steps for shrinking photos: compute a power-of-two sample size from the header bounds,
 * enlarge a result that is too small, rotate by the EXIF angle and encode to PNG bytes. Callers
 * must decode the bounds first so that options already holds outWidth and outHeight.
 */
package com.prirator.android.mt.parent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按目标尺寸算采样率、过小时的拉伸倍数、按拍摄方向旋转、转成字节
 */
public class ImageCompressUtil {

    private ImageCompressUtil() {
    }

    /**
     * 不小于目标宽高的最大的 2 的幂次采样率（options 里须已有原图宽高）
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A target that is not positive means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halving first keeps both sampled sides at or above the target. For example,
            // 4000x3000 for a 1000x750 target has halves of 2000x1500; the loop passes at 1 and 2
            // and stops at 4, which gives 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 采样后的图片宽高都不到目标的 minRatio 倍时，返回放大到目标以内的倍数；否则返回 1
     */
    public static float calculateStretchSize(int width, int height, int reqWidth, int reqHeight, float minRatio) {
        if (width <= 0 || height <= 0) {
            return 1.0f;
        }
        float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
        // The image is enlarged only when both sides are under minRatio of the target, and scale
        // is the smaller ratio so no side exceeds the target. For example, 200x100 for 800x800
        // with minRatio 0.5 gives scale min(4, 8) = 4, so 800x400.
        if (width < reqWidth * minRatio && height < reqHeight * minRatio && scale > 1.0f) {
            return scale;
        }
        return 1.0f;
    }

    public static Bitmap stretchBitmap(Bitmap bitmap, float stretchSize) {
        int width = Math.round(bitmap.getWidth() * stretchSize);
        int height = Math.round(bitmap.getHeight() * stretchSize);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 照片的 EXIF 方向（0、90、180、270 度）
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and transposed orientations fall to the default and give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
            // A file that cannot be read also gives 0, meaning no rotation.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * PNG 编码的字节
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
