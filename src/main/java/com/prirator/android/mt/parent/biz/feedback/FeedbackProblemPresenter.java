/*
 * Collects a problem report made of a phone number, a description, optional pictures and a zipped
 * log, and submits it in two steps. Pictures are pre-uploaded as they are added, through a
 * PreUploadManager built in the constructor with this presenter registered as its bundled-upload
 * callback. firstStepToUpload bundles the chosen files, and onPrepared hands the resulting
 * ResourceFile list to the view. secondStepToPostForm takes such a list, splits it into picture
 * ids and a log zip id, and posts them with device details. A failed bundle, an offline form post
 * and a completed form request all hide the progress dialog, and detachView purges pending
 * pre-uploads.
 */
package com.prirator.android.mt.parent.biz.feedback;

import android.content.Intent;
import android.os.Bundle;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.feedback.FeedbackDetailBean;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.preupload.PreUploadManager;
import com.prirator.android.mt.parent.util.preupload.UploadMethodImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeedbackProblemPresenter extends BasePresenter<IFeedbackProblemView> implements PreUploadManager.OnBundledUploadCallback {

    /**
     * Assigned once in the constructor, so cancelUpload and firstStepToUpload can call it without
     * a null check.
     */
    private PreUploadManager preUploadManager;
    /**
     * Set from the stored login state in initData, and false until that runs.
     */
    private boolean isLogin = false;
    /**
     * Only stored for the view to set and read back; nothing in this class uploads it.
     */
    private File mZipFile;

    public FeedbackProblemPresenter() {
        super();
        initPreUploadManager();
    }

    @Override
    public void detachView() {
        // Pending pre-uploads are purged first, so none keep running for a view that is going
        // away.
        stopPreUpload();
        super.detachView();
    }

    public boolean isLogin(){
        return isLogin;
    }

    /**
     * 获取文件
     */
    public File getZipFile() {
        return mZipFile;
    }

    /**
     * 设置文件
     */
    public void setZipFile(File zipFile) {
        mZipFile = zipFile;
    }

    public void initData(Intent intent) {
        // The intent's "mobile" extra wins. The logged-in user's mobile fills in only when that
        // extra is missing or empty, and with neither source the view receives an empty string.
        String phone = "";
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                phone = extras.getString("mobile", "");
            }
        }
        if (GeneralUtils.isNullOrEmpty(phone)) {
            if (mUserSession != null) {
                UserExt userExt = mUserSession.getUserExt();
                if (userExt != null) {
                    phone = userExt.getMobile();
                }
            }
        }
        mvpView.showPhoneNumber(phone);

        // Login state is read from shared preferences through the bridge factory and passed
        // straight to showPhotoGridView.
        isLogin = ((FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext()))
                .getKDPreferenceUserInfo()
                .getLoginState();
        mvpView.showPhotoGridView(isLogin);
    }

    private void initPreUploadManager() {
        preUploadManager = new PreUploadManager(new UploadMethodImpl(0));
        // Registers this presenter so bundle results arrive at onPrepared and onFailed.
        preUploadManager.setOnBundledUploadCallback(this);
    }


    /**
     * 获取 Replyfile 中日志的 {@link ReplyFile}
     *
     * @param zipPath zip log 压缩文件
     * @return zip 的 {@link ReplyFile}
     */
    public ReplyFile getZipReplyFile(String zipPath) {
        ReplyFile zipReplyFile = new ReplyFile();
        // Tagging the path as TYPE_LOG_ZIP is what lets getZipFfsId later pick its uploaded id out
        // from among the pictures.
        zipReplyFile.setFilePath(zipPath);
        zipReplyFile.setFileType(ReplyFile.TYPE_LOG_ZIP);
        return zipReplyFile;
    }

    /**
     * 构造 {@link ReplyFile}
     *
     * @param picPath 图片路径
     * @return ReplyFile
     */
    public ReplyFile getReplyFile(String picPath) {
        ReplyFile replyFile = new ReplyFile();
        // TYPE_IMG is the type getFfsIdList keeps when collecting picture ids.
        replyFile.setFilePath(picPath);
        replyFile.setFileType(ReplyFile.TYPE_IMG);
        return replyFile;
    }

    /**
     * 转换成 {@link ReplyFile} 的 list
     *
     * @param filePaths 图片路径
     * @return list
     */
    public List<ReplyFile> getReplyFile(List<String> filePaths) {
        // Produces one TYPE_IMG ReplyFile per path, in the same order; an empty list gives an
        // empty list.
        List<ReplyFile> replyFiles = new ArrayList<>();
        for (String filePath : filePaths) {
            replyFiles.add(getReplyFile(filePath));
        }
        return replyFiles;
    }

    /**
     * 添加预上传文件
     *
     * @param replyPic 预上传的文件
     */
    public void addPicture(final ReplyFile replyPic) {
        // preUpload is not run directly in this method but inside a Runnable handed to
        // TaskUtil.execute.
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                preUploadManager.preUpload(replyPic);
            }
        });
    }

    /**
     * 添加预上传文件
     *
     * @param replyPics 预上传的文件
     */
    public void addPictures(final List<ReplyFile> replyPics) {
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                // All pictures of one call are pre-uploaded one after another inside a single
                // task.
                for (ReplyFile replyPic : replyPics) {
                    preUploadManager.preUpload(replyPic);
                }
            }
        });
    }

    /**
     * 开始上传图片文件 & zip log文件
     *
     * @param uploadReplyFiles 上传的文件
     */
    public void firstStepToUpload(List<ReplyFile> uploadReplyFiles) {
        // Passes the files to bundle with a time value of 300 seconds, which is five minutes. The
        // outcome comes back through onPrepared or onFailed.
        preUploadManager.bundle(uploadReplyFiles, 300L, TimeUnit.SECONDS);
    }

    /**
     * 停止预上传任务
     */
    public void stopPreUpload() {
        if (preUploadManager != null) {
            // Guarded because stopPreUpload is public and is also reached from detachView.
            preUploadManager.purge();
        }
    }

    @Override
    public void onPrepared(List<ResourceFile> resourceFile) {
        if (mvpView != null) {
            mvpView.prepared(resourceFile);
        }
    }

    @Override
    public void onFailed() {
        if (mvpView == null) {
            return;
        }
        // A failed bundle ends here: the dialog is hidden and failure is reported, and no form is
        // posted.
        mvpView.hideProgressDialog();
        mvpView.commitFailed(R.string.common_toast_feedback_fail_try_again);
    }

    /**
     * 取消文件的上传
     */
    public void cancelUpload(ReplyFile pic) {
        preUploadManager.cancel(pic);
    }

    /**
     * 获取图片文件的 ffsId 列表
     */
    private List<String> getFfsIdList(List<ResourceFile> resourceFiles) {
        // Keeps only TYPE_IMG ids, in list order; the log zip travels separately as zipFfsId.
        List<String> data = new ArrayList<>();
        for (ResourceFile resourceBean : resourceFiles) {
            if (resourceBean.getFileType() == ReplyFile.TYPE_IMG) {
                data.add(resourceBean.getFileId());
            }
        }
        return data;
    }

    private String getZipFfsId(List<ResourceFile> resourceFiles) {
        // Returns the first TYPE_LOG_ZIP id found. With no zip in the list, the zipFfsId parameter
        // is sent as an empty string.
        for (ResourceFile resourceBean : resourceFiles) {
            if (resourceBean.getFileType() == ReplyFile.TYPE_LOG_ZIP) {
                return resourceBean.getFileId();
            }
        }
        return "";
    }

    /**
     * 第二步：构造表单并提交
     *
     * @param resourceFiles 图片&zip 文件
     */
    public void secondStepToPostForm(String phone, String des, long millis, List<ResourceFile> resourceFiles) {
        if (mvpView == null) {
            return;
        }
        // When offline, the dialog is hidden and failure is reported before any form is built.
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.hideProgressDialog();
            mvpView.commitFailed(R.string.common_toast_net_null);
            return;
        }

        FeedbackDetailBean feedbackDetailBean = new FeedbackDetailBean();
        feedbackDetailBean.setPhone(phone);
        feedbackDetailBean.setProblemDes(des);
        // 上传终端类型
        feedbackDetailBean.setTerminalType(1);
        // A non-positive millis such as 0 sends an empty upload time, while a positive value is
        // formatted with the yyyy-MM-dd HH:mm:ss pattern.
        if (millis <= 0) {
            feedbackDetailBean.setUploadTime("");
        } else {
            feedbackDetailBean.setUploadTime(TimeHelper.getFormatTime(millis, "yyyy-MM-dd HH:mm:ss"));
        }
        List<String> ffsIds = getFfsIdList(resourceFiles);
        feedbackDetailBean.setFfsIds(ffsIds);
        // Phone, description, terminal type, upload time and picture ids go into one JSON string,
        // sent as the json parameter.
        String json = GsonHelper.toJson(feedbackDetailBean);

        String token = mUserSession.getEduToken();
        Param tokenParam = new Param("token", token);
        // deviceModel is the model and its detail joined by a single space.
        Param deviceModel = new Param("deviceModel", Device.getInstance().getDeviceModel() + " " + Device.getInstance().getDeviceModelDetail());
        Param appVesion = new Param("appVersion", Device.getInstance().getAppVersion());
        Param osVresion = new Param("osVersion", Device.getInstance().getDeviceOsVersion());
        Param zipId = new Param("zipFfsId", getZipFfsId(resourceFiles));
        Param paramJson = new Param("json", json);
        List<Param> paramList = new ArrayList<>();
        // The token is added only when non-empty, so a report without a token still posts, just
        // without that parameter.
        if (GeneralUtils.isNotNullOrEmpty(token)) {
            paramList.add(tokenParam);
        }
        paramList.add(deviceModel);
        paramList.add(appVesion);
        paramList.add(osVresion);
        paramList.add(zipId);
        paramList.add(paramJson);

        // Success and failure only report a result; hiding the dialog is left to onCompleted.
        mOkHttpManager.requestAsyncPost(APPConfiguration.getFeedbackProblemUrl(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String response) {
                if (mvpView != null) {
                    mvpView.commitSuccess(R.string.common_toast_commit_success);
                }
            }

            @Override
            public void onFailure(String message, int errorCode, String errorMsg) {
                if (mvpView != null) {
                    mvpView.commitFailed(R.string.common_toast_feedback_fail_try_again);
                }
            }

            @Override
            public void onCompleted() {
                if (mvpView != null) {
                    mvpView.hideProgressDialog();
                }
            }
        }, String.class, paramList.toArray(new Param[paramList.size()]));
    }
}
