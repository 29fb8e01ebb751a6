package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/** Stand-in for the SimpleCropView library's save callback (not served). */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
