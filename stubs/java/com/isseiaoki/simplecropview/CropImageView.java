package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.OutputStream;

/**
 * Stand-in for the SimpleCropView library's view (not served by any registry). It shows the picture and crops the
 * largest centred square of it; the crop is handed to the CropCallback and, where a save Uri is given, written
 * there as JPEG for the SaveCallback.
 */
public class CropImageView extends ImageView {

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            cropCallback.onError(new IllegalStateException("no picture to crop"));
            return;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        cropCallback.onSuccess(cropped);
        if (saveUri == null || Uri.EMPTY.equals(saveUri) || saveUri.toString().isEmpty()) {
            return;
        }
        try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            saveCallback.onSuccess(saveUri);
        } catch (Exception e) {
            saveCallback.onError(e);
        }
    }
}
