/*
 * Compresses a cropped avatar bitmap, uploads it with the user's token, and completes when an
 * UpdateHeadEvent reports the new head. The upload's success callback only logs. The session's
 * head type and id are updated, and progress hidden, in onEventMainThread, so the screen stays in
 * progress until that event arrives or the upload fails.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.UpdateHeadEvent;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.CompressImgAsyTask;
import com.prirator.android.mt.parent.util.picture.PicturePropertiesBean;

public class PhotoCropPresenter extends BasePresenter<IPhotoCropView> {
    private Bitmap              bmCut;
    /**
     * Built once from the constructor's path, where and actionType, and passed to every
     * compression task.
     */
    private PicturePropertiesBean configuration;
    private String              path;

    public PhotoCropPresenter(boolean keepState, String path, int where, int actionType) {
        super(keepState);
        this.path = path;
        configuration = new PicturePropertiesBean(path, "", where, actionType);
    }

    public void uploadHeadPicture(@Nullable Bitmap cutBitmap) {
        // A null crop result is reported through bitmapNoFound and nothing is uploaded.
        if (cutBitmap == null) {
            if (mvpView != null) {
                mvpView.bitmapNoFound();
            }

        } else {
            bmCut = cutBitmap;
            // Compression runs in CompressImgAsyTask, and the upload starts from its finish
            // callback with the compressed bytes.
            CompressImgAsyTask task = new CompressImgAsyTask(cutBitmap, configuration);
            task.setCompressListener(new CompressImgAsyTask.CompressImgCallBack() {
                @Override
                public void onCompressFinished(byte[] compressData) {
                    // The token travels in the query string. The bytes are posted with
                    // "avatar.png" and "avatarImg" and a "type" param of 1.
                    String path = APPConfiguration.getAvatarURL() + "?token=" + mUserSession.getEduToken();
                    //字节上传
                    mOkHttpManager.requestAsyncPost(path, compressData, "avatar.png", "avatarImg",
                            new ITRequestResult<String>() {
                                // Success does not hide progress; onEventMainThread does that.
                                @Override public void onSuccessful(String json) {
                                    l.i("photo--upload avatar success,wait for mt");
                                }

                                @Override
                                        public void onFailure(final String msg, int code, String response) {
                                            if (mvpView == null) {
                                                return;
                                            }

                                            mvpView.hideProgress();
                                            // The server message is preferred, otherwise the
                                            // update_head_fail string is shown.
                                            if (GeneralUtils.isNotNullOrEmpty(msg)) {
                                                mvpView.alertWarning(msg);
                                            } else {
                                                mvpView.alertWarning(R.string.update_head_fail);
                                            }
                                        }

                                        @Override public void onCompleted() {

                                        }
                                    }, String.class,
                                    new Param("type", 1)
                            );

                }
            });
            task.execute();
        }
    }

    /**
     * 头像更新事件
     * 读取更新信息
     *
     * @param event 获取到的信息
     */
    public void onEventMainThread(UpdateHeadEvent event) {
        // Writes the event's head type and id into the cached UserBase and persists it before
        // telling the view, so later reads such as the profile avatar address see the new head.
        // Assumes the session holds a UserBase.
        if (mvpView == null) {
            return;
        }
        mUserSession.getUserBase().setUserHeadType(event.headType());
        mUserSession.getUserBase().setUserHeadId(event.headId());
        mUserSession.saveUserBase();
        mvpView.hideProgress();
        mvpView.updateHeadSuccess(R.string.update_head_success);

    }
}
