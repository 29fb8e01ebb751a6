/*
 * Sends files to APPConfiguration.getUploadfileURL() through SimpleRangeUploadTask, adding the
 * session token and a fixed type parameter. Images are opened scaled and compressed to bytes
 * first, with size arguments chosen by USER_TYPE; audio and zip files are sent from their path
 * unchanged. Each task reports back to this object as its TaskCallback. That callback passes
 * success with the server id, or failure, to uploadResultCallback under the same taskId.
 */
package com.prirator.android.mt.parent.util.preupload;

import android.graphics.Bitmap;

import com.prirator.android.lib.capability.cache.FileUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.upload.SimpleRangeUploadTask;
import com.prirator.android.lib.capability.request.file.upload.TaskCallback;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.picture.BitmapUtil;
import com.prirator.android.mt.parent.util.picture.PicturePropertiesBean;

import java.util.ArrayList;
import java.util.List;

public class UploadMethodImpl extends UploadMethod implements TaskCallback {
    private L log = new L(UploadMethodImpl.class);
    /**
     * Set by the constructor: 0 gives 900 and 1300 as picture sizes and any other value gives 620
     * and 838; uploadImage has branches for 0 and 1.
     */
    private int USER_TYPE = 0;

    public UploadMethodImpl(int user) {
        USER_TYPE = user;
    }

    
    
    /**
     * Built for each upload, so each request carries the token the session holds at that moment.
     */
    private List<Param> uploadParams(){
        UserSession userSession = UserSession.getInstance();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("token", userSession.getEduToken()));
        params.add(new Param("type", "3"));
        return params;
    }
    
    private PicturePropertiesBean picturePropertiesBean(String path){
        PicturePropertiesBean picturePropertiesBean = null;
        if (USER_TYPE == 0) {
            picturePropertiesBean = new PicturePropertiesBean(path, "", 900, 1300);

        } else {
            picturePropertiesBean = new PicturePropertiesBean(path, "", 620, 838);
        }
        return picturePropertiesBean;
    }
    
    @Override
    public boolean uploadImage(long taskId, String path) {
        // Returns true when the upload task started, and also when the image could not be opened
        // or compressed; those local failures go at once to uploadResultCallback.onFailure on the
        // calling thread. False comes only from an exception, after onFailure has also been
        // called.
        try {
            String fileName = FileUtil.getFileName(path);
            
            // The two branches differ only in picture sizes and logging; both report failure
            // through the callback when the bitmap is null or its bytes are null or empty.
            if (USER_TYPE == 0) {
                Bitmap bp = BitmapUtil.openScaleImage(picturePropertiesBean(path));
                log.i(new StringBuilder().append("uploadImage(0) bp == null:").append(bp == null).append(", bp.isRecycled():").append(bp != null && bp.isRecycled()).toString());
                if (bp == null) {
                    if (uploadResultCallback != null) {
                        uploadResultCallback.onFailure(taskId);
                    }
                    return true;
                }
                //获取压缩后的图片
                byte[] bytes = BitmapUtil.compress(bp, picturePropertiesBean(path));
                if (bytes != null && bytes.length > 0) {

                    // The task gets this object as its callback, so its result comes back through
                    // onSuccessful or onFailure below, keyed by taskId.
                    SimpleRangeUploadTask simpleRangeUploadTask = new SimpleRangeUploadTask(taskId,
                            APPConfiguration.getUploadfileURL(), "upload");

                    simpleRangeUploadTask.executeUploadBytes(fileName, bytes,uploadParams() , this);

  
                } else {
                    if (uploadResultCallback != null) {
                        uploadResultCallback.onFailure(taskId);
                    }
                }
            } else if (USER_TYPE == 1) {
                Bitmap bp = BitmapUtil.openScaleImage(picturePropertiesBean(path));

                log.i(new StringBuilder().append("uploadImage(1) bp == null:").append(bp == null).toString());
                if (bp != null) {
                    byte[] bytes = BitmapUtil.compress( bp, picturePropertiesBean(path));
                    if (bytes != null && bytes.length > 0) {

                        SimpleRangeUploadTask simpleRangeUploadTask = new SimpleRangeUploadTask(taskId,
                                APPConfiguration.getUploadfileURL(), "upload");
   
                        simpleRangeUploadTask.executeUploadBytes(fileName, bytes,uploadParams() , this);
                    } else {
                        if (uploadResultCallback != null) {
                            uploadResultCallback.onFailure(taskId);
                        }
                    }
                } else {
                    if (uploadResultCallback != null) {
                        uploadResultCallback.onFailure(taskId);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            if (uploadResultCallback != null) {
                uploadResultCallback.onFailure(taskId);
            }
            log.i("uploadImage ,path:" + path + ", exception:" + e.toString());
            return false;
        }
    }

    @Override
    public boolean uploadAudio(long taskId, String path) {
        // True means the task was started; its outcome arrives later through the TaskCallback
        // methods.
        try {
            String url = APPConfiguration.getUploadfileURL();
            log.i("uploadAudio ,path:" + path + ", url:" + url);

            SimpleRangeUploadTask simpleRangeUploadTask = new SimpleRangeUploadTask(
                    taskId, APPConfiguration.getUploadfileURL(), "upload");

            simpleRangeUploadTask.executeUploadFileByPath(path,
            		uploadParams(), this);

            return true;
        } catch (Exception e) {
            if (uploadResultCallback != null) {
                uploadResultCallback.onFailure(taskId);
            }
            log.i("uploadAudio ,path:" + path + ", exception:" + e.toString());
            return false;
        }
    }

    /**
     * Progress is not forwarded.
     */
    @Override
    public void onProcess(long taskId, long current, long total) {

    }

    /*上传图片,音频结果回调*/
    @Override
    public void onSuccessful(long taskId, String id) {
        // The id from the task is the server id, passed on as srvId; taskId is the one given to
        // SimpleRangeUploadTask, which the queue matches.
        if (uploadResultCallback != null) {
            uploadResultCallback.onSuccessful(taskId, id);
        }
    }

    /*上传图片,音频结果回调*/
    @Override
    public void onFailure(long taskId, Throwable e) {
        // The Throwable is dropped; uploadResultCallback receives only the taskId.
        if (uploadResultCallback != null) {
            uploadResultCallback.onFailure(taskId);
        }
    }

    @Override
    public boolean uploadZip(long taskId, String path) {
        // Same path-based upload as uploadAudio; only the logging differs.
        try {
            SimpleRangeUploadTask simpleRangeUploadTask = new SimpleRangeUploadTask(
                    taskId, APPConfiguration.getUploadfileURL(), "upload");
            simpleRangeUploadTask.executeUploadFileByPath(path, uploadParams(), this);
            return true;
        } catch (Exception e) {
            if (uploadResultCallback != null) {
                uploadResultCallback.onFailure(taskId);
            }
            log.i("uploadZip ,path:" + path + ", exception:" + e.toString());
            return false;
        }
    }

    @Override
    public boolean cancel(long id) {
        // Nothing is cancelled here, so PreUploadQueue.cancel for the file in currentUpload
        // returns false and that transfer continues.
        return false;
    }

}
