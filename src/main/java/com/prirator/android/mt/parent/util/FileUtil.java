/*
 * Formats a byte count as text in GB, MB, KB or B, using 1024-based units and two decimals.
 */
package com.prirator.android.mt.parent.util;

import java.util.Locale;

public class FileUtil {
    public static String convertFileLength(long length) {
        // Thresholds are powers of 1024 checked from largest down. For example, 1536 gives
        // "1.50KB" and 1023 gives "1023B".
        if (length >= 1073741824) {
            return String.format(Locale.getDefault(), "%.2fGB", ((float) length/(float) 1073741824));
        }
        if (length >= 1048576) {
            return String.format("%.2fMB", ((float) length/(float) 1048576));
        }
        if(length >= 1024) {
            return String.format("%.2fKB", ((float) length / (float) 1024));
        }

        return String.format(Locale.getDefault(),"%dB",length);
    }
}
