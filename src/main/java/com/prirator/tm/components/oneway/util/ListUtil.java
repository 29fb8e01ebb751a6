/*
 * Splits a list into consecutive sublist views of the original, each partLen long, with a shorter
 * final piece. A null list, an empty list, or a part length of at least the size comes back as the
 * single element.
 */
package com.prirator.tm.components.oneway.util;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 拆分
 */
public class ListUtil {

    public static <T> List<List<T>> split(List<T> list, int partLen) {
        List<List<T>> aList = new ArrayList<List<T>>();
        if (list == null || list.size() == 0 || partLen >= list.size()) {
            aList.add(list);
            return aList;
        }

        int size = list.size();
            
        int offset = 0;
        // With size 7 and partLen 3, this loop adds [0,3) and [3,6), then stops at offset 6. The
        // tail block then adds [6,7).
        for (offset = 0; offset + partLen < size; offset += partLen) {
            int leftIndex = offset;
            int rightIndex = offset + partLen;
            aList.add(list.subList(leftIndex, rightIndex));
        }

        // 最后一个
        if (size - offset > 0) {
            int leftIndex = offset;
            int rightIndex = size;
            aList.add(list.subList(leftIndex, rightIndex));
        }
        return aList;
    }
}
