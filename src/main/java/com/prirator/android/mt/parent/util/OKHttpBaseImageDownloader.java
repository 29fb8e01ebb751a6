/*
 * Makes Universal Image Loader fetch network image URIs through OkHttpUtil.getStream, which throws
 * IOException on a non-2xx status, instead of using its default connection.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class OKHttpBaseImageDownloader extends BaseImageDownloader {

    public OKHttpBaseImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return OkHttpUtil.getStream(imageUri);
    }
}
