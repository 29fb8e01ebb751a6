/*
 * Turns picked or captured image paths into ReplyFile image entries and pre-uploads them on a
 * background task through its own PreUploadManager. Per-file status comes back through
 * onUploadStatus, and only one status value is forwarded to the attached StudentSignUpView as
 * picUploadSuccess. Each addPictures or addPicture call replaces replyPics, so the field holds
 * only the latest batch.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.bean.children.signup.SignUpPic;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.util.preupload.PreUploadManager;
import com.prirator.android.mt.parent.util.preupload.UploadMethodImpl;

import java.util.ArrayList;
import java.util.List;

public class StudentSignUpPresenter extends BasePresenter<StudentSignUpView> implements PreUploadManager.OnBundledUploadCallback, PreUploadManager.OnUploadStatusCallback {
    /**
     * Holds only the latest batch; each add call assigns a new list instead of appending.
     */
    private List<ReplyFile> replyPics;
    private PreUploadManager preUploadManager;


    /**
     * needCache goes to BasePresenter, and the upload manager is set up here, so add calls work
     * right after construction.
     */
    public StudentSignUpPresenter(boolean needCache) {
        super(needCache);
        initPreUploadManager();
    }

    private void initPreUploadManager() {
        preUploadManager = new PreUploadManager(new UploadMethodImpl(1));
        // Both callbacks point back to this presenter, but only upload status is acted on.
        preUploadManager.setOnBundledUploadCallback(this);
        preUploadManager.setOnUploadStatusCallback(this);
    }

    /**
     * 添加图片
     *
     * @param signUpPics 图片列表
     * @param hasUploaded 是否已上传
     */
    public void addPictures(@NonNull List<SignUpPic> signUpPics, boolean hasUploaded) {
        replyPics = new ArrayList<>();
        for (SignUpPic pic : signUpPics) {
            replyPics.add(getReplyImg(pic, hasUploaded));
        }

        // The task reads the list built by this call; entries already marked uploaded are
        // skipped.
        final List<ReplyFile> pics = replyPics;
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (ReplyFile replyPic : pics) {
                    if (!replyPic.isHasUploaded()) {
                        preUploadManager.preUpload(replyPic);
                    }
                }
            }
        });
    }

    /**
     * 上传图片
     * @param signUpPic 图片
     * @param filePath 路径
     */
    public void addPicture(@NonNull SignUpPic signUpPic,String filePath) {
        // The entry is built and replyPics replaced before the path check, so an empty path clears
        // the previous batch yet starts no upload.
        final ReplyFile file = getReplyImg(signUpPic, false);
        replyPics = new ArrayList<>();
        replyPics.add(file);
        if(TextUtils.isEmpty(filePath)){
            // mvpView is null when no view is attached, and the error is then dropped.
            if(mvpView != null){
                mvpView.toastError("拍照失败");
            }
            return;
        }
        // The upload starts on a background task, off the caller's thread.
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                preUploadManager.preUpload(file);
            }
        });
    }

    /**
     * 生成ReplyFile
     */
    private ReplyFile getReplyImg(SignUpPic signUpPic, boolean hasUploaded) {
        // The file id is copied as given; new pictures from the activity carry an empty id.
        ReplyFile replyFile = new ReplyFile();
        replyFile.setFilePath(signUpPic.getFilePath());
        replyFile.setFileType(ReplyFile.TYPE_IMG);
        replyFile.setHasUploaded(hasUploaded);
        replyFile.setFileId(signUpPic.getFileId());
        return replyFile;
    }

    @Override
    public void onPrepared(List<ResourceFile> preparedFiles) {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onUploadStatus(long msgId, String fileId, int status) {
        // Status 3 is the only value forwarded, and its fileId is what the page finally receives
        // through the activity.
        switch (status) {
            // 上传完成
            case 3:
                if (mvpView != null) {
                    mvpView.picUploadSuccess(msgId,fileId);
                }
                break;
            default:
                break;
        }
    }
}
