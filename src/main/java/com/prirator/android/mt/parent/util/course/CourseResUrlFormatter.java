/*
 * Builds download URLs for course files by appending the name to the configured download base URL
 * with a type query: 1 for format, 2 for formatCoursePra, and 1 plus an itemId ending in .jpg for
 * formatRawImage.
 */
package com.prirator.android.mt.parent.util.course;

import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.io.File;

/**
 * 资源格式化器
 *
 */
public class CourseResUrlFormatter {

    public static String format(String name) {
        // For name abc the result is base/abc?type=1; File.separator is / on Android, and name is
        // not URL-encoded.
        return APPConfiguration.getDownloadFilesURL() + File.separator + name + "?type=1";
    }


    public static String formatCoursePra(String name) {
        return APPConfiguration.getDownloadFilesURL() + File.separator + name + "?type=2";
    }

    public static String formatRawImage(String name) {
        // For name abc the result is base/abc?type=1&itemId=abc.jpg.
        return APPConfiguration.getDownloadFilesURL() + File.separator + name + "?type=1&itemId=" + name + ".jpg";
    }
}
