/*
 * Keeps one process-wide loader that turns local image files into down-sampled bitmaps and keeps
 * them in an in-memory LRU cache whose sizes are counted in kilobytes. A lookup that misses the
 * cache queues a decode on a four-thread pool. The worker first blocks while the loader is paused,
 * then decodes the file, posts the result to a main-looper Handler that calls the caller's
 * callback, and finally stores the bitmap in the cache. pause and resume share pauseLock and the
 * paused flag with the workers, while stopNow, clearCache and release shut down the pool and drop
 * the cache; once the cache field is null, lookups and stores are skipped with a warning.
 */
package com.prirator.android.mt.parent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Title: NativeImageLoader.java <br>
 * Description: 本地图片加载类 <br>
 */
public class NativeImageLoader {

    private static final String TAG = "NativeImageLoader";

    /**
     * Keyed by file path; the capacity from computeNeedCacheSize and each entry's size from sizeOf
     * are both in kilobytes, so the two stay comparable.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Created lazily on the first cache miss; after stopNow it stays shut down, so later misses
     * are refused until release sets it back to null.
     */
    private ExecutorService mImageThreadPool;

    /**
     * Workers read it without the lock as a fast path and check it again under pauseLock before
     * waiting, so a resume that lands between the two checks is not missed.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);

    private final Object pauseLock = new Object();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built loader.
     */
    private static volatile NativeImageLoader mInstance = null;

    private NativeImageLoader() {
        // 获取应用程序最大可用内存
        final int cacheSize = computeNeedCacheSize();
        // 设置图片缓存大小为程序最大可用内存的1/4
        this.mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Called whenever an entry leaves the cache; only evictions forced by the size limit
            // with a non-null value are logged, and the bitmap itself is left untouched.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (evicted && oldValue != null) {
                    Log.d(TAG, "recycle bitmap, key = " + key);
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int bitmapSize;
                // Null or recycled bitmaps count as 0 KB, so they never push other entries out.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmapSize = 0;
                } else {
                    // Example: a 200x200 RGB_565 bitmap has 400 row bytes, 400 * 200 / 1024 = 78
                    // KB.
                    bitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
                return bitmapSize;
            }
        };
    }

    private int computeNeedCacheSize() {
        // Example: a 256 MB heap limit is 262144 KB, giving a cache of 65536 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 4;
    }

    // 单例实现
    public static NativeImageLoader getInstance() {
        // Double-checked so that only the first calls take the class lock.
        if (mInstance == null) {
            synchronized (NativeImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new NativeImageLoader();
                }
            }
        }
        return mInstance;

    }

    /**
     * 加载本地图片，缓存中没有时在线程池中解码，结果通过回调返回
     */
    public Bitmap loadNativeImage(final String path, final Point mPoint, final NativeImageCallBack mCallBack) {
        // 先获取内存中的Bitmap
        Bitmap bitmap = getBitmapFromMemCache(path);
        // A new Handler per call binds this request's path and callback, so concurrent loads each
        // reach their own callback on the main thread.
        final MyHandler handler = new MyHandler(Looper.getMainLooper());
        handler.setImagePath(path);
        handler.setCallBack(mCallBack);
        // On a cache hit the bitmap is returned directly and the callback is never called; on a
        // miss null is returned and the result arrives later through the callback.
        if (bitmap == null) {
            initExecutorsIfNeed();
            // After stopNow the pool rejects work, so the request is dropped here and no callback
            // follows.
            if (mImageThreadPool.isShutdown()) {
                Log.d(TAG, "refused load path=" + path);
                return null;
            }

            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // An interrupt while paused, such as from stopNow's shutdownNow, ends the task
                    // without sending a message, so the callback is not called.
                    if (waitIfPaused()) return; // 线程挂起
                    // 获取图片的缩略图
                    Log.d(TAG, "path=" + path + "_" + (mPoint == null ? 0 : mPoint.x) + "x" + (mPoint == null ? 0 : mPoint.y));
                    // A null mPoint becomes 0x0, which keeps the sample size at 1 and returns the
                    // full-size decode.
                    Bitmap mBitmap = decodeThumbBitmapForFile(path,
                            mPoint == null ? 0 : mPoint.x,
                            mPoint == null ? 0 : mPoint.y);
                    // The message goes out before the bitmap is cached; a failed decode delivers
                    // null and is never cached, so the next request for that path decodes again.
                    Message msg = handler.obtainMessage();
                    msg.obj = mBitmap;
                    handler.sendMessage(msg);
                    addBitmapToMemoryCache(path, mBitmap);
                }
            });
        }
        return bitmap;
    }

    private void initExecutorsIfNeed() {
        if (mImageThreadPool == null) {
            // 创建线程池
            Log.d(TAG, "init mImageThreadPool -->Executors.newFixedThreadPool(4)");
            // Four worker threads; further tasks wait in the pool's queue in submission order.
            mImageThreadPool = Executors.newFixedThreadPool(4);
        }
    }

    /**
     * Returns true only when interrupted while waiting; it returns false right away when not
     * paused, or after resume's notifyAll.
     */
    private boolean waitIfPaused() {
        if (paused.get()) {
            synchronized (pauseLock) {
                if (paused.get()) {
                    Log.d(TAG, "ImageLoader Paused.Waiting..");
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Task Interrupted.");
                        return true;
                    }
                    Log.d(TAG, "ImageLoader Resumed.");
                }
            }
        }
        return false;
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        Bitmap cacheBitmap = getBitmapFromMemCache(key);
        // If another worker cached the same path first, that bitmap is kept and this one only
        // reaches this request's callback.
        if (cacheBitmap == null && bitmap != null) {
            // 先尝试在缓存中获取数据，再加入图片，这样可以避免两个获取图片的线程调用比较耗时的缩略解码，
            // 也可以改变缓存大小和优先级，使内存资源重新分配，仅仅消耗了一次图片读写。
            LruCache<String, Bitmap> cache = mMemoryCache;
            if (cache != null) {
                cache.put(key, bitmap);
            } else {
                Log.w(TAG, "addBitmapToMemoryCache mMemoryCache == null");
            }
        }
    }

    /**
     * The removed bitmap is recycled, so any view still showing it must stop drawing it.
     */
    public synchronized void removeImageCache(String key) {
        if (key != null && mMemoryCache != null) {
            Log.d(TAG, "recycle bitmap, key = " + key);
            Bitmap bm = mMemoryCache.remove(key);
            if (bm != null) {
                bm.recycle();
            }
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        Bitmap bitmap = null;
        LruCache<String, Bitmap> cache = mMemoryCache;
        if (cache != null) {
            bitmap = cache.get(key);
        } else {
            Log.w(TAG, "getBitmapFromMemCache mMemoryCache == null");
        }
        return bitmap;
    }

    /**
     * 根据View(主要是ImageView)的宽和高来获取图片的缩略图
     *
     * @param pathName
     * @param viewWidth
     * @param viewHeight
     * @return
     */
    private Bitmap decodeThumbBitmapForFile(String pathName, int viewWidth, int viewHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, which
        // computeScale needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inDither = false;
        // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = computeScale(options, viewWidth, viewHeight);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        if (bitmap == null) {
            return null;
        }
        // Example: with inSampleSize 4 the sampled decode is returned as it is; with 1 and a
        // positive target it is resized to exactly viewWidth x viewHeight.
        return createScaleBitmap(bitmap, viewWidth, viewHeight, options.inSampleSize);
    }

    /***
     * 通过matrix处理创建缩略图
     *
     * @param src        原图
     * @param dstWidth
     * @param dstHeight
     * @param inSampleSize
     * @return
     */
    private Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight, int inSampleSize) {
        // Only odd sample sizes, 1 included, with a positive target size are resized to exactly
        // dstWidth x dstHeight. Otherwise the decoded bitmap is returned as is.
        if (inSampleSize % 2 != 0 && dstWidth > 0 && dstHeight > 0) { // inSampleSize为奇数,比如3
            Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
            if (src != dst) { // 如果没有缩放，那么不回收
                src.recycle(); // 释放Bitmap的native像素数组
                src = dst;
            }
        }
        return src;
    }

    /**
     * 计算缩放的比例
     *
     * @param options
     * @param viewWidth
     * @param viewHeight
     * @return inSampleSize的整数数值
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        int inSampleSize = 1;
        // A zero viewWidth, as produced by a null mPoint, keeps sample size 1.
        if (viewWidth == 0 || viewWidth == 0) {
            return inSampleSize;
        }
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        // Both dimensions are divided by viewWidth and the smaller rounded ratio is used; example:
        // 1000x800 with viewWidth 200 gives round(5.0)=5 and round(4.0)=4, so 4.
        if (bitmapWidth > viewWidth || bitmapHeight > viewWidth) {
            int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
            int heightScale = Math.round((float) bitmapHeight / (float) viewWidth);
            inSampleSize = widthScale < heightScale ? widthScale : heightScale;
        }
        return inSampleSize;
    }

    /**
     * Only tasks that reach waitIfPaused after this call block; a decode already running still
     * finishes.
     */
    public void pause() {
        paused.set(true);
    }

    /**
     * The flag is cleared before notifying under pauseLock, so both woken workers and newly
     * arriving ones see the loader as running.
     */
    public void resume() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * shutdownNow interrupts running workers and discards queued tasks, whose callbacks never
     * fire.
     */
    public void stopNow() {
        ExecutorService pool = mImageThreadPool;
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /**
     * An empty cache is left in place; a non-empty one has each bitmap removed and recycled and is
     * then dropped, so later loads neither read nor store.
     */
    public void clearCache() {
        if (mMemoryCache != null && mMemoryCache.size() > 0) {
            Log.d(TAG, "before clear, size=" + mMemoryCache.size());
            removeAll();
            Log.d(TAG, "after clear, size=" + mMemoryCache.size());
            mMemoryCache = null;
        }
    }

    private void removeAll() {
        // Iterates a snapshot because removeImageCache changes the live cache during the loop.
        Map<String, Bitmap> bitmaps = mMemoryCache.snapshot();
        for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            removeImageCache(entry.getKey());
        }
    }

    /**
     * Stops the pool before clearing the cache; clearing mInstance makes the next getInstance
     * build a fresh loader with a new cache and pool.
     */
    public void release() {
        stopNow();
        clearCache();
        mMemoryCache = null;
        mImageThreadPool = null;
        // help GC
        mInstance = null;
    }

    private static class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        String path;
        NativeImageCallBack callBack;

        public void setCallBack(NativeImageCallBack callBack) {
            this.callBack = callBack;
        }

        public void setImagePath(String path) {
            this.path = path;
        }

        /**
         * Runs on the main looper; delivery is skipped when no callback or path was set, and a
         * failed decode is passed on as a null bitmap.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callBack != null && path != null) {
                if (msg.obj != null) {
                    callBack.onImageLoad((Bitmap) msg.obj, path);
                } else {
                    callBack.onImageLoad(null, path);
                }
            }
        }
    }

    // 对外界开放的回调接口
    public interface NativeImageCallBack {
        // 注意 此方法是用来设置目标对象的图像资源
        void onImageLoad(Bitmap bitmap, String path);
    }

}
