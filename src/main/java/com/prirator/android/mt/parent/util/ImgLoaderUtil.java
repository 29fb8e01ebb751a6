/*
 * Wraps the Universal Image Loader singleton to display, preload and cache images, to check cache
 * state, and to save downloaded images to external storage. Each display helper builds a
 * DisplayImageOptions with placeholders, a bitmap config and caching flags, then hands off to
 * displayImage or loadImage. The post-process variants first measure the file with fileLength and,
 * at 512 KB or more, switch to RGB_565 with in-sample scaling. The instance methods downLoadImage
 * and saveBitmapFile share mContext. Base64 helpers turn bitmaps into strings and back.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Image loader util class
 * 
 */
public class ImgLoaderUtil {
    private final static String TAG = ImgLoaderUtil.class.getSimpleName();
    /**
     * Size threshold of 524288 bytes (512 × 1024) that separates small images from large ones in
     * the post-process loaders; it is public and mutable.
     */
    public static long _512KB = 1024 * 512;
    public static String focusTeachImage = "Focus Teach";
    /**
     * Folder at the root of external storage, named by focusTeachImage, that saveBitmapFile
     * creates on demand and writes into.
     */
    public static String downFocusTeach = Environment.getExternalStorageDirectory() + "/" + focusTeachImage;
    /**
     * Set by downLoadImage and read by saveBitmapFile on a background thread; calling
     * saveBitmapFile directly on a fresh instance passes null to PhotoHelper.
     */
    private Context mContext;

    /**
     * existsOnDisk
     * 
     * @param imageUrl
     *            url地址
     * @return
     */
    public static boolean existsOnDisk(String imageUrl) {
        DiskCache diskCacheHistoryImg = ImageLoader.getInstance().getDiskCache();
        // The disk cache returns the file the URL maps to, which may not exist yet, hence the
        // exists check.
        File diskCacheFileHistoryImg = diskCacheHistoryImg.get(imageUrl);
        return diskCacheFileHistoryImg.exists();
    }

    /**
     * existsOnMemory
     * 
     * @param url
     *            url of img
     * @param targetSize
     *            size of img
     * @return true or false
     */
    public static boolean existsOnMemory(String url, ImageSize targetSize) {
        // The key combines URL and target size, so the same URL cached at a different size counts
        // as absent.
        String memoryKey = MemoryCacheUtils.generateKey(url, targetSize);
        Bitmap value = ImageLoader.getInstance().getMemoryCache().get(memoryKey);
        return value == null ? false : true;
    }

    /**
     * fileLength
     * 
     * @param imageUrl
     *            to get the file length, Url, local path, or HTTP path all support
     * @return
     */
    public static long fileLength(String imageUrl) {

        if (imageUrl.startsWith("file://")) {
            String localPath = imageUrl.substring("file://".length());
            File file = new File(localPath);
            if (file.exists()) {
                LogUtils.LOGD(TAG, imageUrl + "\n,fileSize=" + file.length());
                return file.length();
            }
        } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {

            // A web URL is measured only through its disk-cache copy; nothing is downloaded here,
            // so an uncached URL falls through to 0.
            if (ImgLoaderUtil.existsOnDisk(imageUrl)) {
                DiskCache diskCacheHistoryImg = ImageLoader.getInstance().getDiskCache();
                File file = diskCacheHistoryImg.get(imageUrl);
                LogUtils.LOGD(TAG, imageUrl + "\n,fileSize=" + file.length());
                return file.length();
            }
        } else {
            // Anything without a recognized scheme is treated as a plain file path.
            File file = new File(imageUrl);
            if (file.exists()) {
                LogUtils.LOGD(TAG, imageUrl + "\n,fileSize=" + file.length());
                return file.length();
            }
        }

        // 0 means a missing file or an uncached URL. Callers compare this against _512KB, so 0
        // selects the small-image settings.
        return 0;
    }

    /**
     * Returns the image load the default address
     * 
     * @param file
     *            local file path
     * @return Uri
     */
    public static String getFileURI(String file) {
        return "file://" + file;
    }

    public static void load(String imageURL, final ImageView imageView, boolean cacheOnMemory) {
        Log.i("url_load", imageURL);
        // ARGB_4444 uses half the memory per pixel of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_pic_loading)
                .showImageForEmptyUri(R.drawable.chat_icon_pic_loading)
                .showImageOnFail(R.drawable.chat_icon_pic_loading).bitmapConfig(Bitmap.Config.ARGB_4444)
                .cacheInMemory(cacheOnMemory).cacheOnDisk(true).build();
        // loadImage binds no view, so placeholders are never shown here; the bitmap is set only on
        // success, and a failure leaves the view unchanged.
        ImageLoader.getInstance().loadImage(imageURL, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    public static void display(String imageURL, ImageView imageView, boolean cacheOnMemory) {
        Log.i("url_display", imageURL);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_pic_loading)
                .showImageForEmptyUri(R.drawable.chat_icon_pic_loading)
                .showImageOnFail(R.drawable.chat_icon_pic_loading).bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(cacheOnMemory).cacheOnDisk(true).build();
        // displayImage binds the request to the view, so the placeholders appear and a later
        // request for the same view replaces this one.
        ImageLoader.getInstance().displayImage(imageURL, imageView, options);
    }

    public static void display(String imageURL, ImageView imageView, boolean cacheOnMemory,
            SimpleImageLoadingListener loadingListener) {
        Log.i("url_display", imageURL);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_pic_loading)
                .showImageForEmptyUri(R.drawable.chat_icon_pic_loading)
                .showImageOnFail(R.drawable.chat_icon_pic_loading).bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(cacheOnMemory).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(imageURL, imageView, options, loadingListener);
    }

    /**
     * loadLocalImg
     * 
     * @param imageURL
     *            address
     * @param loadingResId
     *            id of during the load
     * @param loadingFailResId
     *            id to load failure
     * @param imageView
     *            view
     * @param config
     *            bitmap
     * @param loadingCallback
     *            callback
     */

    public static void loadLocalImg(String imageURL, int loadingResId, int loadingFailResId, ImageView imageView,
            Bitmap.Config config, ImageScaleType imageScaleType, SimpleImageLoadingListener loadingCallback) {
        Log.i("url_display", "file:/" + imageURL);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(loadingFailResId).showImageOnFail(loadingFailResId).bitmapConfig(config)
                .delayBeforeLoading(100).imageScaleType(imageScaleType).cacheInMemory(true).cacheOnDisk(true).build();
        // The true flag makes the loader use the view's actual measured size as the decode target.
        ImageLoader.getInstance().displayImage("file:/" + imageURL, new ImageViewAware(imageView, true),
                options, loadingCallback);
    }

    /**
     * loadLocalImgPostProcess
     * 
     * @param imageURL
     *            address
     * @param imageView
     *            view
     * @param config
     *            config of bitmap
     */
    public static void loadLocalImgPostProcess(String imageURL, ImageView imageView, Bitmap.Config config) {
        Log.i("url_display", "file:/" + imageURL);
        // The path has no scheme at this point, so fileLength takes its plain-file branch.
        long fileSize = ImgLoaderUtil.fileLength(imageURL);

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inDither = false;
        // A 600 KB file decodes as RGB_565 (2 bytes per pixel); a 100 KB file, or a missing one
        // measured as 0, keeps the caller's config.
        decodingOptions.inPreferredConfig = fileSize >= _512KB ? Bitmap.Config.RGB_565 : config;

        // Small files are decoded without downsampling; large ones are reduced by integer powers
        // of the sample size.
        ImageScaleType imageScaleType = fileSize < _512KB ? ImageScaleType.NONE_SAFE : ImageScaleType.IN_SAMPLE_INT;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure).decodingOptions(decodingOptions)
                .delayBeforeLoading(10).postProcessor(new SquareBitmapProcessor(imageView))
                .imageScaleType(imageScaleType).cacheInMemory(true).cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage("file:/" + imageURL, new ImageViewAware(imageView, true),
                options);
    }

    /**
     * loadNetImg, loader网络加载图片
     * 
     * @param imageURL
     *            address
     * @param imageView
     *            view
     * @param config
     *            config
     * @param cacheOnDisk
     *            cacheOnDisk
     * @param loadingCallback
     *            callback
     */
    public static void loadNetImg(String imageURL, ImageView imageView, Bitmap.Config config,
            ImageScaleType imageScaleType, boolean cacheOnDisk, SimpleImageLoadingListener loadingCallback) {
        Log.i("url_display", "file:/" + imageURL);
        // Null placeholders leave whatever the view showed before, and nothing is kept in the
        // memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnFail(null).bitmapConfig(config).delayBeforeLoading(100)
                .imageScaleType(imageScaleType).cacheInMemory(false).cacheOnDisk(cacheOnDisk).build();
        ImageLoader.getInstance().displayImage(imageURL, new ImageViewAware(imageView, true), options,
                loadingCallback);
    }

    public static void displayFileImage(String imageURL, ImageView imageView, boolean cacheOnMemory,
            ImageLoadingListener loadingCallback) {
        Log.i("url_display", imageURL);

        // No placeholders are set, so the view keeps its previous content while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(cacheOnMemory).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(imageURL, imageView, options, loadingCallback);
    }

    public static void displayTaskPostProcess(String imageURL, ImageView imageView, boolean cacheOnMemory) {
        // Defaults to the square mode, which uses the loader's own placeholder binding.
        displayTaskPostProcess(imageURL, imageView, cacheOnMemory, true);
    }

    public static void displayTaskPostProcess(String imageURL, ImageView imageView, boolean cacheOnMemory,
            boolean square) {
        Log.i("url_displayTask", imageURL);
        long fileSize = ImgLoaderUtil.fileLength(imageURL);

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inDither = false;
        // Unlike loadLocalImgPostProcess, small images are forced to ARGB_4444, and images of 512
        // KB or more use RGB_565.
        decodingOptions.inPreferredConfig = fileSize < _512KB ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;

        ImageScaleType imageScaleType = fileSize < _512KB ? ImageScaleType.NONE_SAFE : ImageScaleType.IN_SAMPLE_INT;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_big)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure_big)
                .showImageOnFail(R.drawable.common_pic_loading_failure_big).cacheInMemory(cacheOnMemory)
                .decodingOptions(decodingOptions).postProcessor(new RectBitmapProcessor(imageView))
                .imageScaleType(imageScaleType).cacheOnDisk(true).build();

        // In square mode the options' placeholders apply; otherwise the listener switches scale
        // types, using CENTER_CROP for the placeholders and CENTER_INSIDE for the loaded image.
        if (square) {
            ImageLoader.getInstance().displayImage(imageURL, imageView, options);
        } else {
            ImageLoader.getInstance().displayImage(imageURL, imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.common_pic_loading_big);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.common_pic_loading_failure_big);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The image is applied only when the view's tag still equals imageURL, so a
                    // view reused for another URL keeps its newer image; callers must set that
                    // tag.
                    if (imageView.getTag().equals(imageURL)) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageBitmap(loadedImage);
                    }
                }
            });
        }

    }

    public static void displayTaskPostProcess(String imageURL, ImageView imageView, boolean cacheOnMemory,
            ImageLoadingListener loadingCallback) {
        Log.i("url_displayTask", imageURL);
        long fileSize = ImgLoaderUtil.fileLength(imageURL);

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inDither = false;
        decodingOptions.inPreferredConfig = fileSize < _512KB ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;

        ImageScaleType imageScaleType = fileSize < _512KB ? ImageScaleType.NONE_SAFE : ImageScaleType.IN_SAMPLE_INT;

        // Same size-based decoding as the three-argument overload, but with the small placeholders
        // and the square post-processor, and the caller's listener receives the events.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure).decodingOptions(decodingOptions)
                .cacheInMemory(cacheOnMemory).postProcessor(new SquareBitmapProcessor(imageView))
                .imageScaleType(imageScaleType).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(imageURL, imageView, options, loadingCallback);
    }

    /**
     * 下载图片
     * 
     * @param context
     *            上下文
     * @param imageURL
     *            图片地址
     * @param cacheOnMemory
     *            是否保存到内存中(true:保存，false:不保存)
     * @param imageName
     *            图片名称
     */
    public void downLoadImage(final Context context, final String imageURL, boolean cacheOnMemory,
            final String imageName) {
        Log.i("url_downLoadImage", imageURL);
        // Stored for saveBitmapFile, which runs later on another thread and needs it for the
        // media-library insert.
        mContext = context;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_pic_loading)
                .showImageForEmptyUri(R.drawable.chat_icon_pic_loading)
                .showImageOnFail(R.drawable.chat_icon_pic_loading).bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(cacheOnMemory).cacheOnDisk(true).build();
        // The image is fetched without a view; on failure nothing is saved and no event is posted.
        ImageLoader.getInstance().loadImage(imageURL, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The type lookup, compression and file writing run on a new thread rather than on
                // the loader's callback thread.
                new Thread() {
                    @Override
                    public void run() {
                        saveBitmapFile(loadedImage, imageName, getImageWithType(context, imageURL));
                    }
                }.start();
            }
        });
    }

    /**
     * 获取图片的类型
     * 
     * @param imageUrl
     *            下载图片的url
     * @return 图片的类型
     */
    public String getImageWithType(Context context, String imageUrl) {
        DownloadImgUtil downloadImgUtil = new DownloadImgUtil(context, imageUrl);
        // saveBitmapFile compares this result with "png" or "PNG"; any other value, including
        // null, leads to a JPEG save.
        return downloadImgUtil.getImgType();

    }

    /**
     * 下载图片到本地
     * 
     * @param bitmap
     *            下载完成的图片
     * @param imageName
     *            下载图片的名称
     * @param imgType
     *            下载图片的类型
     */
    public void saveBitmapFile(Bitmap bitmap, String imageName, String imgType) {
        Log.d("saveBitmapFile:", "imgType:" + imgType);
        File path = new File(downFocusTeach);
        if (!path.exists()) {
            path.mkdirs();
        }
        // Strips the segment so a name like "system/abc" is saved as "abc" directly in the folder.
        if (imageName.contains("system/")) {
            imageName = imageName.replace("system/", "");
        }
        File imageFile;
        if ("png".equals(imgType) || "PNG".equals(imgType)) {
            imageFile = new File(path, imageName + ".PNG");
        } else {
            imageFile = new File(path, imageName + ".JPEG");
        }
        try {
            // An existing file is not skipped; FileOutputStream truncates and overwrites it.
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(imageFile);
            if ("png".equals(imgType) || "PNG".equals(imgType)) {
                // Quality 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
            fos.close();
            // 加入插入到媒体库代码
            PhotoHelper.insertNewPic(mContext, imageFile);
            // Listeners learn the outcome only through these EventBus events, since the save runs
            // on a background thread.
            EventBus.getDefault().post(Event.NOTICE_IMAGES_DOWNLOAG_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the media-library insert after a successful write,
            // reports failure.
            EventBus.getDefault().post(Event.NOTICE_IMAGES_DOWNLOAG_FAIL);
        }
    }

    public static String bitmapToString(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG discards the alpha channel, and Base64.DEFAULT inserts line breaks into the encoded
        // text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static Bitmap stringToThumbnailBitmap(String imageString, int targetSize) {

        byte[] reqBytes = Base64.decode(imageString, Base64.DEFAULT);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only reads the width and height into opts, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(reqBytes, 0, reqBytes.length, opts);

        // The sample size is computed from the real dimensions and the square target, then used by
        // the second, full decode.
        opts.inSampleSize = ImageCompressUtil.calculateInSampleSize(opts, targetSize, targetSize);
        Log.i("HeadSculptureBitmap", "src_" + opts.outWidth + "x" + opts.outHeight + ", target_width_height = '"
                + targetSize + "', sampleSize = '" + opts.inSampleSize + "'");
        opts.inJustDecodeBounds = false;

        // BitmapFactory returns null when the bytes do not form a decodable image.
        return BitmapFactory.decodeByteArray(reqBytes, 0, reqBytes.length, opts);
    }
}
