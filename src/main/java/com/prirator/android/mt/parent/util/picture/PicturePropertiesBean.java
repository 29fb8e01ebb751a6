/*
 * Immutable input for BitmapUtil: a source path, an optional save path and width and height limits
 * in pixels. The constructor stores the values as given. BitmapUtil does no scaling when either
 * limit is 0 or less, and writes no file when the save path is null or empty.
 */
package com.prirator.android.mt.parent.util.picture;

/**
 * 图片压缩的参数：源文件路径与宽高上限（px）。图片按比例缩小到不超过这个范围。
 */
public class PicturePropertiesBean {

    /**
     * 源图片路径
     */
    private String path;

    /**
     * 压缩后的保存路径，空串表示只在内存中压缩
     */
    private String savePath;

    /**
     * 宽度上限
     */
    private float maxWidth;

    /**
     * 高度上限
     */
    private float maxHeight;

    public PicturePropertiesBean(String path, String savePath, float maxWidth, float maxHeight) {
        this.path = path;
        this.savePath = savePath;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public String getPath() {
        return path;
    }

    public String getSavePath() {
        return savePath;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }
}
