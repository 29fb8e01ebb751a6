/*
 * Builds course resource URLs from the configured voice base URL; e.g. id abc gives
 * base/abc?type=1, and formatRawImage adds &itemId=abc.jpg.
 */
package com.prirator.android.mt.parent.util;

import com.prirator.android.mt.parent.conf.APPConfiguration;

import java.io.File;

public class CourseResUrlFormatter {

    public static String format(String resId){
        return APPConfiguration.getDownloadVoiceURL()+ File.separator+resId+"?type=1";
    }

    public static String formatRawImage(String resId){
        return APPConfiguration.getDownloadVoiceURL()+ File.separator+resId+"?type=1&itemId="+resId+".jpg";
    }


}
