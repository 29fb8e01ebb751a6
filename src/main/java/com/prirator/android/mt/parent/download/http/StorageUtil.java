/*
 * Resolves a folder for downloaded files and reports how many bytes are free. getExternalFilesDir
 * uses the app's external files folder when external storage is mounted and the internal files
 * folder otherwise. The space helpers measure either a given path or the external storage root.
 */
package com.prirator.android.mt.parent.download.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Utilities for obtaining storage locations at different API levels.
 * 
 */
@TargetApi(9)
public class StorageUtil {
  public static File getExternalFilesDir(Context context) {
    boolean isSdcardUsable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    File dataDir;
    if (!isSdcardUsable) {
      dataDir = getFilesDir(context);
    } else {
      dataDir = context.getExternalFilesDir(null);
      // The context can return null here even while storage is mounted, so the usual per-app path
      // is rebuilt by hand under the external storage root.
      if (dataDir == null) {
        String dataPath = "/Android/data/" + context.getPackageName() + "/files/";
        dataDir = new File(Environment.getExternalStorageDirectory().getPath() + dataPath);
      }
    }
    return dataDir;
  }

  public static File getFilesDir(Context context) {
    return context.getFilesDir();
  }

  @SuppressWarnings("deprecation")	
  public static long getUsableSpace(File path) {
    long size = 0l;
    // Before API 9, File has no getUsableSpace, so free space is block size times available
    // blocks. Both values are held as long, so the product cannot overflow int.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      size = path.getUsableSpace();
    } else {
      StatFs statFs = new StatFs(path.getPath());
      long blockSize = statFs.getBlockSize();
      long totalBlocks = statFs.getAvailableBlocks();
      size = blockSize * totalBlocks;
    }
    return size;
  }

  /**
   * 获得处理能力（计算SDCARD的剩余空间）
   * 
   * @return 返回sd卡的剩余空间大小
   */
  public static long getAvailableStorage() {
    String storageDirectory = Environment.getExternalStorageDirectory().toString();
    long availableSpace = 0L;
    try {
      StatFs stat = new StatFs(storageDirectory);
      // Both factors are widened to long before multiplying: 1,000,000 blocks of 4096 bytes give
      // 4,096,000,000, which is beyond int range.
      availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    } catch (RuntimeException ex) {
      // ignore
    }
    // Stays 0 when StatFs throws for the storage path.
    return availableSpace;
  }
}
