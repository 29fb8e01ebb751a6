package com.prirator.android.mt.parent.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This is a static in-memory map from file id to local path, capped at 20 entries with the oldest
 * evicted first.
 */
public class TempFileIdToLoclPathUtil {

    private static LinkedHashMap<String, String> fileMaps = new LinkedHashMap<>();
    private static List<String> keys = new ArrayList<>();

    public static String getLocalPath(String fileId) {
        return fileMaps.get(fileId);
    }

    /**
     * A repeated id is moved to the end of keys, while the map holds one entry for it.
     */
    public static void addFile(String fileId, String localPath) {
        // 最多保留20条，超出时移除最早加入的
        keys.remove(fileId);
        if (keys.size() == 20) {
            fileMaps.remove(keys.get(0));
            keys.remove(0);
        }
        keys.add(fileId);
        fileMaps.put(fileId, localPath);
    }
}
