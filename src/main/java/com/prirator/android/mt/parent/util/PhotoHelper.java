/*
 * Makes a saved file visible to gallery apps by broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with
 * the file's Uri, which asks the system media scanner to index it.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 相册相关：新拍或新存的图片告知媒体库，相册里马上能看到
 */
public class PhotoHelper {

    private PhotoHelper() {
    }

    public static void insertNewPic(Context context, File file) {
        // A null context, a null file or a file that is not on disk is ignored silently, and no
        // broadcast is sent.
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
