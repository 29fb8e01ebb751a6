/*
 * Handles answering a homework: picked images and recorded voice clips become ReplyFile objects
 * that are shown in the view at once and pre-uploaded in the background through a
 * PreUploadManager. On submit, firstStepToUpload bundles the attachments, and the manager reports
 * back through onPrepared with the uploaded ResourceFile list or through onFailed.
 * secondStepToPostForm takes such a list together with the answer text and posts it as JSON. This
 * presenter does not itself chain onPrepared into the post; the view receives the resources and
 * the next step is up to its caller.
 */
package com.prirator.android.mt.parent.biz.main.work;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.main.WorkDetailValueEntity;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.bean.workreply.WorkReplyEntity;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.preupload.PreUploadManager;
import com.prirator.android.mt.parent.util.preupload.UploadMethodImpl;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 做/写作业
 * <p/>
 * 提交答案
 */

public class WorkReplyPresenter extends BasePresenter<IWorkReplyView> implements PreUploadManager
        .OnBundledUploadCallback {

    /**
     * Created in the constructor with this presenter registered as its bundled-upload callback, so
     * onPrepared and onFailed come from it.
     */
    private PreUploadManager preUploadManager;

    public WorkReplyPresenter(boolean register) {
        super(register);
        initPreUploadManager();
    }

    private void initPreUploadManager() {
        preUploadManager = new PreUploadManager(new UploadMethodImpl(0));
        preUploadManager.setOnBundledUploadCallback(this);
    }

    /**
     * Builds every ReplyFile on the calling thread and hands the list to the view before any
     * upload starts; the uploads then run one after another inside a single background task.
     */
    public void addPictures(@NonNull List<String> paths) {
        final List<ReplyFile> replyPics = new ArrayList<>(paths.size());
        for (String path : paths) {
            replyPics.add(getReplyImg(path));
        }
        if (null != mvpView) {
            mvpView.addPictures(replyPics);
        }

        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (ReplyFile file : replyPics) {
                    l.i(" add Picture, path:" + file.getFilePath());
                    preUploadManager.preUpload(file);
                }

            }
        });
    }

    /**
     * Single-image variant: the view is updated first, then one background preUpload runs.
     */
    public void addPicture(@NonNull String path) {
        l.i(" add Picture, path:" + path);
        final ReplyFile file = getReplyImg(path);
        if (null != mvpView) {
            mvpView.addPicture(file);
        }
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                preUploadManager.preUpload(file);
            }
        });
    }

    public void addVoice(Uri uri, int second) {
        l.i(" add voice, sec:" + second + ", path:" + uri.getPath());
        final ReplyFile file = getReplyAudio(uri.getPath(), second);
        // A clip of zero or negative seconds is neither shown nor uploaded; the user gets a
        // too-short message instead.
        if (second > 0) {
            if (null != mvpView) {
                mvpView.showVoice(file);
            }
            TaskUtil.execute(new Runnable() {
                @Override
                public void run() {
                    preUploadManager.preUpload(file);
                }
            });

        } else {
            if (null != mvpView) {
                mvpView.toastErrorWithoutActivity(R.string.audio_length_too_short);
            }
        }
    }

    ReplyFile getReplyImg(String path) {
        final ReplyFile file = new ReplyFile();
        file.setFilePath(path);
        file.setFileType(ReplyFile.TYPE_IMG);
        return file;
    }

    ReplyFile getReplyAudio(String path, int second) {
        final ReplyFile file = new ReplyFile();
        file.setFilePath(path);
        file.setFileType(ReplyFile.TYPE_VOICE);
        file.setSecond(second);
        return file;
    }

    public void firstStepToUpload(List<ReplyFile> mAttachList) {
        l.i("firstStepToUpload:" + mAttachList.size());
        // Bundles the given attachments for submission with a 300-second limit; the result arrives
        // through onPrepared or onFailed.
        preUploadManager.bundle(mAttachList, 300, TimeUnit.SECONDS);
    }

    public void stopPreUpload() {
        l.i("stopPreUpload:");
        if (null != preUploadManager) {
            preUploadManager.purge();
        }

    }

    @Override
    public void onPrepared(List<ResourceFile> resourceFiles) {
        l.i("upload onPrepared:");
        if (null != mvpView) {
            mvpView.prepared(resourceFiles);
        }
    }

    /**
     * Bundling failed: hides the progress dialog and reports a commit failure; does nothing if the
     * view is gone.
     */
    @Override
    public void onFailed() {
        if (null == mvpView) {
            return;
        }
        l.i("upload onFailed:");
        mvpView.hideProgressDialog();
        mvpView.commitFailed(R.string.common_toast_commit_fail_try_again);

    }

    public void secondStepToPostForm(String recId, List<ResourceFile> resourceFiles,
            String homeworkContent) {
        // recId, the uploaded files and the text are serialized with Gson into one string, sent as
        // the json parameter together with the user's token.
        WorkReplyEntity req = new WorkReplyEntity();
        req.setRecId(recId);
        req.setFileIds(resourceFiles);
        req.setHomeworkContent(homeworkContent);
        String reqStr = GsonHelper.toJson(req);

        l.i("PreUploadsecondStepToPostForm: \n" + reqStr);

        mOkHttpManager.requestAsyncPost(APPConfiguration.getHomeWorkUrl(),
                new ITRequestResult<WorkDetailValueEntity>() {
                    @Override
                    public void onSuccessful(WorkDetailValueEntity entity) {
                        if (null != mvpView) {
                            mvpView.finishCommit(R.string.common_toast_commit_success);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code, WorkDetailValueEntity entity) {
                        if (null != mvpView) {
                            // 作业已被删除
                            if (code == 10004) {
                                mvpView.showWorkHadDeleted();
                            } else {
                                mvpView.commitFailed(R.string.common_toast_commit_fail_try_again);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after either outcome, so the progress dialog is hidden on success
                        // and on failure alike.
                        if (null != mvpView) {
                            mvpView.hideProgressDialog();
                        }
                    }
                }, WorkDetailValueEntity.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("json", reqStr));

    }

    public void cancelUpload(ReplyFile file) {
        preUploadManager.cancel(file);
    }

    /**
     * Removes the record with this recId from the shared WorkDataManager, the same singleton
     * WorkListPresenter displays, if it is present.
     */
    public void deleteHomeWork(String recId) {
        WorkDataManager.getInstance(MTApplication.getContext())
                .deleteIfExist(recId, "", true);
    }

}
