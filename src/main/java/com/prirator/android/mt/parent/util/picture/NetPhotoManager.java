/*
 * Marks a file id as present by creating an empty file named
 * FileProperty.JPG_ORIGINAL_FILE_SIGN.getPath() plus the id, and checks for it later; the id is
 * appended with no separator added.
 */
package com.prirator.android.mt.parent.util.picture;

import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;

import java.io.File;
import java.io.IOException;

public class NetPhotoManager {
    
    
    public static boolean isFileExistById(String fileId){
        boolean isExist = false;
        File file = new File(FileProperty.JPG_ORIGINAL_FILE_SIGN.getPath()+fileId);
        if(file.exists()){
            isExist = true;
        }
        return isExist;
    }
    
    
    public static boolean setFileExistById(String fileId){
        boolean isSuc = false;
        try {
            File file = new File(FileProperty.JPG_ORIGINAL_FILE_SIGN.getPath()+fileId);
            // The boolean from createNewFile is ignored, so an existing file also counts as
            // success; only an IOException gives false.
            file.createNewFile();
            isSuc = true;
        }catch (IOException e) {
            e.printStackTrace();
        }
        return isSuc;
    }
}
