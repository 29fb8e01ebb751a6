/*
 * Fits a downloaded bitmap to a square image view for the image loader. A view that isn't square,
 * or whose size reads as zero, gets the source unchanged. Otherwise, sources that fit within the
 * view pass through, and strips longer than the view on one side are center-cropped to it. Larger
 * squares are shrunk with ThumbnailUtils, and other larger images are scaled so their short side
 * matches the view, then center-cropped. The view size is read once, at construction, so each
 * processor serves one view size.
 */
package com.prirator.android.mt.parent.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 方形图片自适应控件
 */
@Deprecated
public class SquareBitmapProcessor implements BitmapProcessor {

    private int targetWidth;
    private int targetHeight;

    /**
     * ImageViewAware reports the view's current size. A view not yet laid out may give zero, which
     * makes process return every bitmap as is.
     */
    public SquareBitmapProcessor(ImageView imageView) {
        ImageViewAware imageViewAware = new ImageViewAware(imageView);
        this.targetWidth = imageViewAware.getWidth();
        this.targetHeight = imageViewAware.getHeight();
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The branches are checked in order, and each one assumes the earlier ones failed. A
        // source that matches none returns null, for example one taller than the view with exactly
        // its width.
        Bitmap result = null;
        int resWidth = bitmap.getWidth(); // 原始宽
        int resHeight = bitmap.getHeight(); //原始高
        //空图、高不等于宽
        if ((targetWidth == 0) || (targetHeight == 0) || (targetWidth != targetHeight)) {
            result = bitmap;
        //正方形:宽=高=图形正方形
        } else if (resWidth == resHeight && resHeight == targetWidth) {
            result = bitmap;
        //矮胖形横宽图
        } else if (resWidth == targetWidth && resHeight < targetHeight) {
            result = bitmap;
        //瘦长形竖长图
        } else if (resHeight == targetHeight && resWidth < targetWidth) {
            result = bitmap;
        //小于等于图形
        } else if (smallerThanImageView(resWidth, resHeight)) {
            result = bitmap;
        //超长形竖长图
        } else if (verticalLongStrip(resWidth, resHeight)) {
            result = verticalCropImage(bitmap);
        //超长形横长图
        } else if (horizontalLongStrip(resWidth, resHeight)) {
            result = horizontalCropImage(bitmap);
        //正方形:大于图形
        } else if (biggerSquare(resWidth, resHeight)) {
            // In a 200x200 view, a 210x210 source gives 200/210 ≈ 0.95 and is kept at full size. A
            // 300x300 source gives 0.67 and is shrunk to 200x200.
            if (((float)targetWidth / (float)resWidth) > 0.9f) {
                result = bitmap;
            } else {
                result = zoomImage(bitmap, targetWidth, targetHeight);
            }
        //大于图形
        } else if (biggerThanImageView(resWidth, resHeight)) {
            // A square source never arrives here, because biggerSquare matched it first. With a
            // square view, one of these two branches therefore runs.
            if (resWidth < resHeight) {
                // For a 300x500 source in a 200x200 view, 200/300*500 = 333.3 truncates to 333.
                // The image becomes 200x333, and verticalCropImage keeps rows 66 to 265.
                int newHeight = (int) getScaledHeight(resWidth,resHeight);
                bitmap = zoomImage(bitmap,targetWidth,newHeight);
                result = verticalCropImage(bitmap);
            } else if (resHeight < resWidth) {
                int newWidth = (int) getScaledWidth(resWidth,resHeight);
                bitmap = zoomImage(bitmap,newWidth,targetHeight);
                result = horizontalCropImage(bitmap);
            }
        }
        return result;
    }

    /**
     * Gives the height the source reaches when its width is scaled to the view width, as a float.
     * Callers truncate it with an int cast, and getScaledWidth mirrors this for the width.
     */
    private float getScaledHeight(int resWidth, int resHeight) {
        return ((float)targetWidth/(float)resWidth)*resHeight;
    }
    private float getScaledWidth(int resWidth, int resHeight) {
        return ((float)targetHeight/(float)resHeight)*resWidth;
    }

    /**
     * 小于视图
     * @param resWidth
     * @param resHeight
     * @return
     */
    private boolean smallerThanImageView(int resWidth, int resHeight) {
        return resWidth <= targetWidth && resHeight <= targetHeight;
    }

    /**
     * 大于视图
     * @param resWidth
     * @param resHeight
     * @return
     */
    private boolean biggerThanImageView(int resWidth, int resHeight) {
        return resWidth > targetWidth && resHeight > targetHeight;
    }

    /**
     * 较大的方形(宽=高>视图)
     *
     * @param resWidth
     * @param resHeight
     * @return
     */
    private boolean biggerSquare(int resWidth, int resHeight) {
        return resWidth == resHeight && resWidth > targetWidth && resWidth > targetHeight;
    }

    private boolean horizontalLongStrip(int resWidth, int resHeight) {
        return resWidth > targetWidth && resHeight <= targetHeight;
    }

    private boolean verticalLongStrip(int resWidth, int resHeight) {
        return resWidth < targetWidth && resHeight > targetHeight;
    }

    /**
     * 缩放图片（specified）
     *
     * @param bgimage
     * @param newWidth
     * @param newHeight
     * @return
     */
    private Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
        // extractThumbnail scales and center-crops to exactly the requested size. A recycled
        // bitmap yields null instead.
        if (!bgimage.isRecycled()) {
            return ThumbnailUtils.extractThumbnail(bgimage, newWidth, newHeight);
        } else {
            return null;
        }
    }

    /**
     * 裁剪横主要图片
     *
     * @param bgimage
     * @return
     */
    private Bitmap horizontalCropImage(Bitmap bgimage) {
        int w = bgimage.getWidth(); // 原始宽
        int h = bgimage.getHeight(); //原始高
        // When the source is wider than tall, x centers the crop horizontally and y is 0. The crop
        // always keeps the full source height and the view width.
        int x = (w > h) ? (w - targetWidth) / 2 : 0;//起点X坐标(w > h,x=(w-视图宽)/2 裁左右两边,否则=0)
        int y = (w > h) ? 0 : (h - targetHeight) / 2;//起点Y坐标(w > h,y=0否则=(h-视图高)/2 裁上下两边)
        return Bitmap.createBitmap(bgimage, x, y, targetWidth, h, null, false);
    }

    /**
     * 裁剪竖主要图片
     *
     * @param bgimage
     * @return
     */
    private Bitmap verticalCropImage(Bitmap bgimage) {
        int w = bgimage.getWidth(); // 原始宽
        int h = bgimage.getHeight(); //原始高
        // When the source is taller than wide, x is 0 and y centers the crop vertically. The crop
        // always keeps the full source width and the view height.
        int x = (w > h) ? (w - targetWidth) / 2 : 0;//起点X坐标(w > h,x=(w-视图宽)/2 裁左右两边,否则=0)
        int y = (w > h) ? 0 : (h - targetHeight) / 2;//起点Y坐标(w > h,y=0否则=(h-视图高)/2 裁上下两边)
        return Bitmap.createBitmap(bgimage, x, y, w, targetHeight, null, false);
    }

}
