/*
 * Compresses a bitmap on a background thread using the properties given to the constructor, then
 * passes the resulting bytes to an optional listener on the main thread.
 */
package com.prirator.android.mt.parent.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.prirator.android.mt.parent.util.picture.BitmapUtil;
import com.prirator.android.mt.parent.util.picture.PicturePropertiesBean;

public class CompressImgAsyTask extends AsyncTask<Bitmap,PicturePropertiesBean,byte[]> {
    private Bitmap imageBitmap;
    private PicturePropertiesBean configuration;

    public CompressImgAsyTask(Bitmap bitmap,PicturePropertiesBean properties ){
        imageBitmap=bitmap;
        configuration=properties;
    }

    public interface CompressImgCallBack{
        void onCompressFinished(byte[] data);
    }
    private CompressImgCallBack compressImgCallBack;

    public void setCompressListener(CompressImgCallBack callBack){
        compressImgCallBack=callBack;
    }

    @Override
    protected byte[] doInBackground(Bitmap... params) {
       // Uses the bitmap and properties held from construction, so the arguments passed to execute
       // do not affect the result.
       return BitmapUtil.compress(imageBitmap,configuration);
    }

    @Override
    protected void onPostExecute(byte[] compData) {
        // With no listener set, the compressed bytes are discarded.
        if (compressImgCallBack != null) {
            compressImgCallBack.onCompressFinished(compData);
        }
    }
}
