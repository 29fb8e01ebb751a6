package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Stand-in for the SimpleCropView library's crop callback (not served). */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
