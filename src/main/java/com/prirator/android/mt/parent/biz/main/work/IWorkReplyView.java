/*
 * Declares the calls a homework reply presenter makes on its screen. Picked pictures and recorded
 * voice come back as ReplyFile values and prepared uploads as ResourceFile values. Commit outcomes
 * arrive as string resource IDs, and a separate call reports that the work was deleted.
 */
package com.prirator.android.mt.parent.biz.main.work;

import android.support.annotation.StringRes;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * What the presenter calls back on WorkReplyActivity.
 */
public interface IWorkReplyView extends IMvpView {

    void addPictures(List<ReplyFile> filePaths);

    void addPicture(ReplyFile filePath);

    void showVoice(ReplyFile audioFile);

    void toastErrorWithoutActivity(int resourseId);

    void prepared(List<ResourceFile> resources);

    void hideProgressDialog();

    void commitFailed(@StringRes int stringResourse);

    void finishCommit(@StringRes int stringResourse);

    void showWorkHadDeleted();
}
