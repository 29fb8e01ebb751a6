package com.prirator.android.mt.parent.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 矩形图片自适应控件
 */
public class RectBitmapProcessor implements BitmapProcessor {

    private final int targetWidth;//视图宽
    private final int targetHeight;//视图高

    /**
     * The target size is read once, here, from ImageViewAware. If it reports 0 for either side,
     * process returns every bitmap unchanged.
     */
    public RectBitmapProcessor(ImageView imageView) {
        ImageViewAware imageViewAware = new ImageViewAware(imageView);
        this.targetWidth = imageViewAware.getWidth();
        this.targetHeight = imageViewAware.getHeight();
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The branches are checked in order, and each one assumes the earlier ones failed. Inputs
        // that match no branch return null.
        Bitmap result = null;
        int resWidth = bitmap.getWidth(); // 原始宽
        int resHeight = bitmap.getHeight(); //原始高
        //空图、宽小于高
        if ((targetWidth == 0) || (targetHeight == 0) || targetWidth < targetHeight) {
            result = bitmap;
            //正方形:宽=高=图形
        } else if (resWidth == resHeight && resHeight == targetHeight) {
            result = bitmap;
            //矮胖形横宽图
        } else if (resWidth == targetWidth && resHeight < targetHeight) {
            result = bitmap;
            //瘦长形竖长图
        } else if (resHeight == targetHeight && resWidth < targetWidth) {
            result = bitmap;
            //小于等于图形
        } else if (smallerThanImageView(resWidth,resHeight)) {
            result = bitmap;
            //超长形横长图(原始宽>视图宽&&原始高<视图高) - 横向裁剪
        } else if (horizontalLongStrip(resWidth, resHeight)) {
            result = horizontalCropImage(bitmap);
            //超长形竖长图(原始宽<视图宽&&原始高>视图高) - 纵向裁剪
        } else if (verticalLongStrip(resWidth, resHeight)) {
            result = verticalCropImage(bitmap);
            //大于图形 - 正方形
        } else if (biggerSquare(resWidth, resHeight)) {
            // Scaling happens only when the view is at most 90% of the source side. With a view of
            // 300, a 320 source gives 0.9375 and is kept; a 400 source gives 0.75 and is scaled to
            // 300x300.
            if (((float)targetWidth / (float)resWidth) > 0.9f) {
                result = bitmap;
            } else {
                result = zoomImage(bitmap, targetWidth, targetHeight);
            }
            //大于图形
        } else if (biggerThanImageView(resWidth, resHeight)) {
            // The aspect ratios are compared by cross-multiplying, with no division. With a
            // 400x200 view and a 600x500 source, 200000 > 120000, so the image is scaled to width
            // 400 and then cropped in height. When the ratios are equal, the second branch runs.
            if (targetWidth*resHeight > targetHeight*resWidth) {
                int newHeight = getScaledHeight(resWidth,resHeight);
                bitmap = zoomImage(bitmap,targetWidth,newHeight);
                result = verticalCropImage(bitmap);
            } else {
                int newWidth = getScaledWidth(resWidth,resHeight);
                bitmap = zoomImage(bitmap,newWidth,targetHeight);
                result = horizontalCropImage(bitmap);
            }
        }
        return result;
    }

    /**
     * 根据目标宽，获取纵向缩放后的高
     * @param resWidth
     * @param resHeight
     * @return
     */
    private int getScaledHeight(float resWidth, float resHeight) {
        // targetWidth / resWidth is float division. The +1 after floor keeps the scaled side at or
        // above the target: 400/600*500 = 333.3 gives 334.
        return (int) Math.floor((targetWidth/resWidth)*resHeight) + 1;
    }

    /**
     * 根据目标高，获取横向缩放后的宽
     * @param resWidth
     * @param resHeight
     * @return
     */
    private int getScaledWidth(float resWidth, float resHeight) {
        return (int) Math.floor((targetHeight/resHeight)*resWidth) + 1;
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
        // x centres the crop only when w > h, and is clamped to 0. The crop is always targetWidth
        // wide at full height h, so the bitmap must be at least targetWidth wide.
        int x = (w > h) ? (w - targetWidth) / 2 : 0;//起点X坐标(w > h,x=(w-视图宽)/2 裁左右两边,否则=0)
        int y = (w > h) ? 0 : (h - targetHeight) / 2;//起点Y坐标(w > h,y=0否则=(h-视图高)/2 裁上下两边)
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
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
        // y centres the crop vertically: 400x334 keeps rows 67 to 266.
        int x = (w > h) ? (w - targetWidth) / 2 : 0;//起点X坐标(w > h,x=(w-视图宽)/2 裁左右两边,否则=0)
        int y = (h - targetHeight) / 2;//起点Y坐标(y=(h-视图高)/2 裁上下两边)
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
        return Bitmap.createBitmap(bgimage, x, y, w, targetHeight, null, false);
    }

}
