/*
 * Zips a source directory into a target directory and reports the outcome to a listener, all on
 * the calling thread.
 */
package com.prirator.android.mt.parent.log;

import java.io.File;

public class ZipTask {

    public interface ZipTaskListener {
        void onZipSuccess(File zipFile);

        void onZipError();
    }

    private String srcDir;
    private String targetDir;
    private String zipName;
    private ZipTaskListener listener;

    public ZipTask(File srcDir, File targetDir) {
        this(srcDir.getPath(), targetDir.getPath());
    }

    public ZipTask(String srcDir, String targetDir) {
        this.srcDir = srcDir;
        this.targetDir = targetDir;
    }

    public void setZipTaskListener(ZipTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without a set zipName the archive takes the source directory's name, so a source
        // directory named logs gives logs.zip.
        String zipName = (this.zipName != null) ? (this.zipName + ".zip") : (new File(srcDir).getName() + ".zip");

        try {
            ZipUtil.zip(srcDir, targetDir, zipName);//压缩至目标目录
            // Because this call sits inside the try, an exception thrown by onZipSuccess is also
            // reported through onZipError; the listener must be set before start.
            listener.onZipSuccess(new File(targetDir + File.separator + zipName));//返回文件
        } catch (Exception e) {
            listener.onZipError();
            e.printStackTrace();
        }
    }
}
