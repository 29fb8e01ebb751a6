/*
 * Orders photo folders for display. The folder named by the recent_pictures string resource comes
 * first. Next, folders whose first character encodes to two or more bytes precede folders whose
 * first character encodes to one byte. Remaining ties fall back to a case-insensitive comparison
 * of the strings characterParser.getSelling returns for the names. The Context is used only to
 * look up that resource string on each comparison.
 */
package com.prirator.android.mt.parent.conf;

import android.content.Context;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.model.PhotoFolder;

import java.util.Comparator;

/**
 * 图片文件夹排序比较器
 */
public class PictureFolderPinyinComparator implements Comparator<PhotoFolder> {

    private CharacterParser characterParser = CharacterParser.getInstance();

    private Context context;

    public PictureFolderPinyinComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(PhotoFolder object1, PhotoFolder object2) {
        int tempResult;
        if (object1.getBucketName().equals(getString(R.string.recent_pictures))) {
            tempResult = -1;
        } else if (object2.getBucketName().equals(getString(R.string.recent_pictures))) {
            tempResult = 1;
        } else {
            tempResult = compareChineseWithEnglish(object1, object2);
            if (tempResult == 0) {
                String str1 = characterParser.getSelling(object1.getBucketName());
                String str2 = characterParser.getSelling(object2.getBucketName());
                tempResult = str1.compareToIgnoreCase(str2);
            }
        }
        return tempResult;
    }

    private String getString(int stringId){
        return context.getResources().getString(stringId);
    }

    private int compareChineseWithEnglish(PhotoFolder object1, PhotoFolder object2){
        int returnValue = 0;
        // Assumes non-empty bucket names; substring(0,1) throws on an empty one.
        String str1 = object1.getBucketName().substring(0,1);
        String str2 = object2.getBucketName().substring(0, 1);
        if (isCharacter(str1) && !isCharacter(str2)){
            returnValue = -1;
        } else if (!isCharacter(str1) && isCharacter(str2)) {
            returnValue = 1;
        }
        return returnValue;
    }

    private boolean isCharacter(String str){
        // Byte length comes from String.getBytes with the platform default charset. Under UTF-8,
        // for example, a CJK character takes three bytes and counts, while an ASCII letter takes
        // one and does not.
        return str.getBytes().length < 2 ? false : true;
    }
}
