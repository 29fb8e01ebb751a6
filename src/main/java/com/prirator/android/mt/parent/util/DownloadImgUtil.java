/*
 * Finds the image loader's disk-cache file for one URL and works out its format by decoding only
 * the header, then returns the MIME subtype.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 已下载图片的类型（"png"、"jpeg"、"gif"…）：读图片加载器磁盘缓存里该地址的文件头
 */
public class DownloadImgUtil {

    private final Context context;
    private final String imageUrl;

    public DownloadImgUtil(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;
    }

    /**
     * 缓存里没有或认不出时为 null
     */
    public String getImgType() {
        // Reading the disk cache of an ImageLoader that is not initialised throws, so that case
        // returns null first.
        if (imageUrl == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the header for size and type without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String mimeType = options.outMimeType;
        if (mimeType == null || !mimeType.startsWith("image/")) {
            return null;
        }
        // For example, "image/jpeg" becomes "jpeg".
        return mimeType.substring("image/".length());
    }
}
