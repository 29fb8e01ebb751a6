/*
 * Downloads a version's installer into the app's external files directory as an AsyncTask.
 * download() runs on a background thread, while the pre, progress and post hooks hand this task to
 * the listener on the main thread. Bytes go to a ".download" temp file, which is renamed to
 * app-<version>.apk only after a complete, uninterrupted read. The worker writes the progress
 * fields and the listener reads them through getDownloadPercent.
 */
package com.prirator.android.mt.parent.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.download.error.FileAlreadyExistException;
import com.prirator.android.mt.parent.download.error.NoMemoryException;
import com.prirator.android.mt.parent.download.http.StorageUtil;
import com.prirator.android.mt.parent.util.DeviceInfoUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 下载一个版本的安装包到应用的文件目录：先写临时文件，完成后改名。支持断点续传（Range）。
 * 失败时交给监听者的异常：文件已存在 FileAlreadyExistException，空间不足 NoMemoryException，
 * 服务器拒绝 NetworkErrorException（消息为 HTTP 状态码），网络中断 NetworkErrorException("Network blocked.")，其他为 IOException。
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

  private static final String TEMP_SUFFIX = ".download";

  private static final int BUFFER_SIZE = 8 * 1024;

  private final Context context;
  private final String url;
  private final DownloadTaskListener listener;
  private final File file;
  private final File tempFile;

  private boolean supportRange;
  /**
   * Set by onCancelled and read by the worker's loop, hence volatile; a stopped download leaves
   * its temp file for a later resume.
   */
  private volatile boolean interrupt;
  /**
   * Bytes already in the temp file when this run began; downloadSize counts only the bytes read in
   * this run.
   */
  private long previousFileSize;
  private long downloadSize;
  private long totalSize;
  private Throwable error;

  public DownloadTask(Context context, String url, String version, DownloadTaskListener listener) {
    this.context = context;
    this.url = url;
    this.listener = listener;
    File dir = StorageUtil.getExternalFilesDir(context);
    this.file = new File(dir, "app-" + version + ".apk");
    this.tempFile = new File(dir, file.getName() + TEMP_SUFFIX);
  }

  public void setSupportRange(boolean supportRange) {
    this.supportRange = supportRange;
  }

  public String getUrl() {
    return url;
  }

  public String getDownloadFilePath() {
    return file.getAbsolutePath();
  }

  public File getTempFile() {
    return tempFile;
  }

  /**
   * @return 已下载的百分比 0-100
   */
  public float getDownloadPercent() {
    // Counts both parts against totalSize: 1000 resumed plus 500 new bytes of a 3000-byte total
    // gives 50; a total of zero or less gives 0.
    return totalSize <= 0 ? 0 : (previousFileSize + downloadSize) * 100f / totalSize;
  }

  @Override
  protected void onPreExecute() {
    listener.preDownload(this);
  }

  @Override
  protected Long doInBackground(Void... params) {
    try {
      return download();
    } catch (NetworkErrorException | IOException e) {
      error = e;
      return -1L;
    }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    listener.updateProcess(this);
  }

  @Override
  protected void onPostExecute(Long result) {
    // A stored error is reported first; a stopped run with no error reports neither finish nor
    // error.
    if (error != null) {
      listener.errorDownload(this, error);
    } else if (!interrupt) {
      listener.finishDownload(this);
    }
  }

  /**
   * 停止下载，已下载的部分留在临时文件中
   */
  @Override
  public void onCancelled() {
    super.onCancelled();
    interrupt = true;
  }

  private long download() throws NetworkErrorException, IOException {
    if (file.exists()) {
      throw new FileAlreadyExistException("Output file already exists. Skipping download.");
    }
    if (!NetworkUtil.isNetworkConnected(context)) {
      throw new NetworkErrorException("Network blocked.");
    }
    file.getParentFile().mkdirs();
    // Resumes only when range support was set and the temp file is non-empty; otherwise any
    // leftover temp file is deleted so writing starts fresh.
    previousFileSize = supportRange && tempFile.exists() ? tempFile.length() : 0;
    if (previousFileSize == 0) {
      tempFile.delete();
    }

    Request.Builder builder = new Request.Builder().url(url).addHeader("User-Agent", DeviceInfoUtil.getUserAgent());
    if (previousFileSize > 0) {
      builder.addHeader("Range", "bytes=" + previousFileSize + "-");
    }
    OkHttpClient client = new OkHttpClient();
    client.setConnectTimeout(20, TimeUnit.SECONDS);
    client.setReadTimeout(20, TimeUnit.SECONDS);
    Response response = client.newCall(builder.build()).execute();
    if (response.code() != 200 && response.code() != 206) {
      response.body().close();
      throw new NetworkErrorException(String.valueOf(response.code()));
    }
    if (response.code() == 200) {
      // 服务器不支持续传：从头写
      previousFileSize = 0;
      tempFile.delete();
    }
    // contentLength is -1 when the server gives no length; the space check and the short-body
    // check below are then skipped.
    long length = response.body().contentLength();
    totalSize = previousFileSize + length;
    if (length > 0 && StorageUtil.getUsableSpace(file.getParentFile()) < length) {
      response.body().close();
      throw new NoMemoryException("SD card no memory.");
    }

    InputStream in = response.body().byteStream();
    FileOutputStream out = new FileOutputStream(tempFile, previousFileSize > 0);
    try {
      byte[] buffer = new byte[BUFFER_SIZE];
      int read;
      int lastPercent = -1;
      while (!interrupt && (read = readBlock(in, buffer)) != -1) {
        out.write(buffer, 0, read);
        downloadSize += read;
        int percent = (int) getDownloadPercent();
        // Progress is published only when the whole-number percent changes, not for every 8 KB
        // block.
        if (percent != lastPercent) {
          lastPercent = percent;
          publishProgress(percent);
        }
      }
    } finally {
      out.close();
      in.close();
    }
    if (!interrupt) {
      // A body that ended early counts as a network failure; the partial temp file is kept for a
      // ranged retry.
      if (length > 0 && downloadSize < length) {
        throw new NetworkErrorException("Network blocked.");
      }
      tempFile.renameTo(file);
    }
    return downloadSize;
  }

  private int readBlock(InputStream in, byte[] buffer) throws NetworkErrorException, IOException {
    try {
      return in.read(buffer);
    } catch (IOException e) {
      // A read failure while offline becomes the "Network blocked." error; any other failure keeps
      // its original IOException.
      if (!NetworkUtil.isNetworkConnected(context)) {
        throw new NetworkErrorException("Network blocked.");
      }
      throw e;
    }
  }
}
