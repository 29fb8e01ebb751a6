/*
 * Uploads a face photo for a child in two steps. The file is decoded and compressed, the bytes go
 * to the file upload service, and the returned JSON is then committed as the child's ffsId.
 * setChildId must be called before uploadPhoto, because commitFaceFFSId reads mChildId when it
 * builds the commit request. A failure in either step shows an upload-failure message on the view.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirator.android.lib.capability.request.file.upload.SimpleRangeUploadTask;
import com.prirator.android.lib.capability.request.file.upload.TaskCallback;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.CompressImgAsyTask;
import com.prirator.android.mt.parent.util.picture.PicturePropertiesBean;

import java.util.ArrayList;
import java.util.List;

public class UploadHeadPhotoPresenter extends BasePresenter<IUploadHeadPhototView> {
    /**
     * Set through setChildId and sent as "childId" in the commit request; it is null if setChildId
     * was never called.
     */
    private String mChildId;

    public void uploadPhoto(String path) {
        // The whole file is decoded, then handed to the compression task together with 410 and 490
        // as float properties.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        PicturePropertiesBean configuration = new PicturePropertiesBean(path, "", 410.0F, 490.0F);
        CompressImgAsyTask task = new CompressImgAsyTask(bitmap, configuration);
        task.setCompressListener(new CompressImgAsyTask.CompressImgCallBack() {
            @Override
            public void onCompressFinished(byte[] compressData) {
                // The current time in milliseconds serves as the task id and comes back as uuid in
                // each callback.
                SimpleRangeUploadTask task = new SimpleRangeUploadTask(System.currentTimeMillis(), APPConfiguration.getUploadfileURL(), "upload");
                task.executeUploadBytes("asdfasd.jpg", compressData, temporaryFileParam(), new TaskCallback() {
                    @Override
                    public void onSuccessful(long uuid, String json) {
                        // 上传后返回的ffsID
                        l.i("photo--upload avatar success,wait for mt:" + uuid + " " + json);
                        // The upload response body is passed unchanged as the ffsId.
                        commitFaceFFSId(json);
                    }

                    @Override
                    public void onFailure(long uuid, Throwable e) {
                        if (mvpView == null) {
                            return;
                        }

                        e.printStackTrace();
                        // An upload failure hides progress and shows the no-network string,
                        // whatever the exception is.
                        mvpView.hideProgress();
                        mvpView.showUploadFail(R.string.common_toast_net_null);
                    }

                    @Override
                    public void onProcess(long uuid, long finishedLength, long fileTotalLength) {


                    }
                });
            }
        });
        task.execute();
    }

    private void commitFaceFFSId(final String data) {
        // Posts the token, child id and ffsId. On success the view receives the same ffsId string
        // that was committed.
        mOkHttpManager.requestAsyncPost(APPConfiguration.getCommitFaceIdURL(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String json) {
                if (mvpView == null) {
                    return;
                }
                mvpView.showCommitSuccess(data);
            }

            @Override
            public void onFailure(String msg, int code, String data) {
                if (mvpView == null) {
                    return;
                }
                mvpView.showUploadFail(R.string.commit_fail);
            }

            @Override
            public void onCompleted() {

            }
        }, String.class, new Param("token", mUserSession.getEduToken()), new Param("childId", mChildId), new Param("ffsId", data));
    }

    /**
     * 临时文件
     */
    private List<Param> temporaryFileParam() {
        // The token comes from the UserSession singleton, and "type" is sent as "3" with the
        // upload.
        UserSession session = UserSession.getInstance();
        List<Param> pathParam = new ArrayList<Param>();

        pathParam.add(new Param("token", session.getEduToken()));
        pathParam.add(new Param("type", "3"));

        return pathParam;
    }

    public void setChildId(String childId) {
        mChildId = childId;
    }
}
