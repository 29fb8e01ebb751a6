package com.prirator.android.mt.parent.util.uploadlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把目录（或单个文件）压缩成 zip
 */
public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * 压缩 srcDir 下的所有文件（含子目录，条目路径相对于 srcDir）到 targetDir/zipName。
     * 目标目录不存在时创建，同名 zip 被覆盖。srcDir 是文件时只压缩该文件。
     *
     * @throws IOException 源不存在或读写失败
     */
    public static void zip(String srcDir, String targetDir, String zipName) throws IOException {
        File src = new File(srcDir);
        if (!src.exists()) {
            throw new FileNotFoundException(srcDir);
        }
        File target = new File(targetDir);
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        File zipFile = new File(target, zipName);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            if (src.isDirectory()) {
                addDir(out, src, "", zipFile);
            } else {
                addFile(out, src, src.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void addDir(ZipOutputStream out, File dir, String prefix, File zipFile) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The zip may be written inside the folder being zipped; it must not include itself.
            if (file.getCanonicalPath().equals(zipFile.getCanonicalPath())) {
                continue;
            }
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                addDir(out, file, name + "/", zipFile);
            } else {
                addFile(out, file, name);
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
