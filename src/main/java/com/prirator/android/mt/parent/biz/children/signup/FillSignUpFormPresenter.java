/*
 * Drives a children's sign-up form screen: it renders school and batch info and the form's field
 * groups, attaches and pre-uploads pictures, and submits the filled form to the server. Submission
 * is gated by a two-count latch: checkRightButton counts one step for the text check and one for
 * the pictures, and a waiter thread decides the outcome after up to 30 seconds. The picture step
 * is counted either directly by checkRightButton or, after a bundled upload, by the
 * onPrepared/onFailed callbacks. Those callbacks also write the uploaded file ids, joined by ";",
 * into each picture field's value, which getJsonAction later serializes with the other fields.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.ApplicantBaseInfo;
import com.prirator.android.mt.parent.bean.children.signup.EnrollGroup;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationField;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;
import com.prirator.android.mt.parent.bean.children.signup.SignUpPic;
import com.prirator.android.mt.parent.bean.children.signup.UploadEnrollBean;
import com.prirator.android.mt.parent.bean.children.signup.ValueBean;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.preupload.PreUploadManager;
import com.prirator.android.mt.parent.util.preupload.UploadMethodImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the bundled-upload callback, so the PreUploadManager's results arrive in
 * onPrepared and onFailed below.
 */
public class FillSignUpFormPresenter extends BasePresenter<IFillSignUpFormView> implements PreUploadManager.OnBundledUploadCallback {

    private ApplicantBaseInfo applicant = null;

    private PreUploadManager preUploadManager;
    /**
     * Holds only the most recent batch added by addPictures or addPicture, not all pictures on the
     * form; checkRightButton only tests whether it is empty before scanning the fields for unsent
     * files.
     */
    private List<ReplyFile> replyPics;
    /**
     * Stays null for a new form unless setRecordId is called; it is sent in the submitted JSON and
     * in both ID-number checks.
     */
    private String recordId;
    private String schoolId;
    private String enrollBatchId;
    private int from;   // 1 新增，2 修改
    /**
     * Goes false when a batch is added in addPictures, true in onPrepared, and false again in
     * onFailed; when it is false after the latch opens, the waiter shows the retry toast instead
     * of submitting.
     */
    private boolean hasUploaded = true;
    /**
     * Sent as the string "true" or "false" with the submit request and both ID-number checks.
     */
    private  boolean change = false;
    /**
     * Created fresh on each checkRightButton; onPrepared and onFailed count down whichever latch
     * is current at that moment.
     */
    private CountDownLatch submitPrepare;   // 准备提交

    private boolean infoComplete;           // 信息填写是否完整
    private boolean picsComplete;           // 图片是否上传完成
    private List<EnrollGroup> enrollGroups; // 用于上传前检查图片必填、和存储图片上传后的id到实体中
    /**
     * new Handler() binds to the Looper of the thread that builds the presenter, so work posted
     * from the waiter thread runs on that thread.
     */
    private Handler mHandler = new Handler();
    private L mL = new L(FillSignUpFormPresenter.class.getSimpleName());

    public FillSignUpFormPresenter (boolean otherThenMain) {
        super(otherThenMain);
        initPreUploadManager();
    }

    /**
     * 初始化上传图片管理
     */
    private void initPreUploadManager () {
        // The argument 1 is passed through to the upload method as it stands.
        preUploadManager = new PreUploadManager(new UploadMethodImpl(1));
        preUploadManager.setOnBundledUploadCallback(this);
    }

    /**
     * 初始化固定字段
     * @param from 1新增，2修改
     */
    public void initNecessaryData (String schoolName, String schoolCode, long deadline, String schoolId, String enrollBatchId, String batchName, int from, String recordId) {
        // Prefixes the code and the deadline with localized labels; for example, a deadline in
        // epoch milliseconds is rendered as a "yyyy-MM-dd HH:mm" string after the label.
        schoolCode = mAppContext.getString(R.string.school_code_and_colon) + schoolCode;
        String deadlineTime = mAppContext.getString(R.string.registration_deadline_and_colon) + TimeHelper.getFormatTime(deadline, "yyyy-MM-dd HH:mm");
        this.schoolId = schoolId;
        this.enrollBatchId = enrollBatchId;
        this.from = from;

        // Only from == 1 is treated as a new form; any other value takes the modify path, keeps
        // recordId and shows the batch name as well.
        if (from == 1) {
            if(mvpView != null) {
                mvpView.showSchoolInfo(schoolName, schoolCode, deadlineTime);
            }
        } else {
            this.recordId = recordId;
            if(mvpView != null) {
                mvpView.showModifySchoolInfo(schoolName, schoolCode, deadlineTime, batchName);
                hasUploaded = true;
            }
        }
    }

    /**
     *  收集的新增项目
     */
    public void dealWithEnrollGroups (List<EnrollGroup> enrollGroups) {
        // The list is stored even when empty, because checkRightButton, onPrepared and
        // checkIsPicsPrepared all walk this same list later.
        this.enrollGroups = enrollGroups;
        // 新增时，初始化不填值
        if (GeneralUtils.isNullOrZeroSize(enrollGroups)) {
            return;
        }
        // Each group is handed to the view as name, id and its field list; the RegistrationField
        // objects are shared, so later writes to their values and pictures are visible in both
        // places.
        for (EnrollGroup enrollGroup : enrollGroups) {
            String groupId = enrollGroup.getGroupId();
            String groupName = enrollGroup.getGroupName();
            List<RegistrationField> data = enrollGroup.getData();
            if (mvpView != null) {
                mvpView.showEnrollGroupInfo(groupName, groupId, data);
            }
        }
    }

    /**
     * 修改时的信息填充
     * @param enrollGroups
     * @param prevEnrollGroups
     */
    public void editModifyEnrollGroup(List<EnrollGroup> enrollGroups, List<EnrollGroup> prevEnrollGroups){

        // Copies values in place into the new groups and does not notify the view. Groups are
        // matched by name, then fields by setting name; fields with no match keep their current
        // value.
        for (EnrollGroup enrollGroup : enrollGroups) {
            String groupName = enrollGroup.getGroupName();
            List<RegistrationField> data = enrollGroup.getData();
            // 获取到上一步的收集数据
            for (EnrollGroup groupLast : prevEnrollGroups) {
                if (groupLast.getGroupName().equals(groupName)) {
                    List<RegistrationField> dataLast = groupLast.getData();
                    if (GeneralUtils.isNotNullOrZeroSize(data)) {
                        for (RegistrationField dataLine : data) {
                            String fieldName = dataLine.getSettingName();
                            //上一步有此字段，直接赋值
                            if (GeneralUtils.isNotNullOrZeroSize(dataLast)) {
                                for (RegistrationField fieldLast : dataLast) {
                                    // The break stops at the first previous field with the same
                                    // setting name, so a duplicate name later in the old list is
                                    // ignored.
                                    if (fieldLast.getSettingName().equals(fieldName)) {
                                        dataLine.setFieldValue(fieldLast.getFieldValue());
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * 点击完成按钮
     */
    public void checkRightButton () {
        // 两项准备：1信息填写完整，2附件上传完成
        submitPrepare = new CountDownLatch(2);

        // The view reports true when required text is missing; in that case only one count is
        // taken and the method returns before any thread starts or any picture is checked.
        boolean hasContent = mvpView.incompleteInformation();
        if (!hasContent) {
            infoComplete = true;
            submitPrepare.countDown();
            if(mvpView != null) {
                mvpView.submitting();
            }
        } else {
            infoComplete = false;
            submitPrepare.countDown();
            return;
        }
        // Waiter thread: it blocks until both counts are taken or 30 seconds pass, then chooses
        // one outcome and posts any UI work through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    submitPrepare.await(30, TimeUnit.SECONDS);
                    // A non-zero count after await means the 30-second wait expired, most often
                    // because a bundled upload had not yet reported back.
                    boolean isCountDown = submitPrepare.getCount() == 0;
                    // 是否完成
                    if (isCountDown) {
                        // 未填写完整
                        if (!infoComplete) {

                        } else if (!hasUploaded) {
                            // The latch opened, but the last upload callback was onFailed or a
                            // newer batch was added, so the user is asked to try again.
                            if (mvpView != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mvpView.toastError(mAppContext.getString(R.string.common_toast_commit_fail_try_again));
                                    }
                                });
                            }
                        } else {
                            // picsComplete true means every required picture field has a value, so
                            // the form is read from the view and submitted.
                            if (picsComplete) {
                                if (mvpView != null) {
                                    // This is posted from the waiter thread to the main thread.
                                    // The form is read from the view when the post runs.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mvpView != null) {
                                                submitRegistration(mvpView.getForm());
                                            }
                                        }
                                    });
                                }
                            }else{
                                // Required pictures are still missing or could not be sent, so the
                                // user is asked to complete them first.
                                if(mvpView!=null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mvpView.toastError(mAppContext.getString(R.string.submit_after_complete));
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // 未填写完整
                        if (!infoComplete) {

                        } else {
                            // Timeout with complete text: the upload did not finish within 30
                            // seconds, and the generic retry toast is shown.
                            if (mvpView != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mvpView.toastError(mAppContext.getString(R.string.common_toast_commit_fail_try_again));
                                    }
                                });
                            }

                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
        // 检查附件
        boolean isHasAppendix = false;
        // The scan below sets three flags: any picture field exists, a required one exists, and
        // whether every required one has at least one attached picture.
        boolean isMustAppendix = false;
        boolean isCanSubmit = true;
        // Only fields whose type is one of the two picture types are considered; mustType 1 marks
        // a required field.
        for (EnrollGroup enrollGroup : enrollGroups) {
            if (GeneralUtils.isNotNullOrZeroSize(enrollGroup.getData())) {
                for (RegistrationField field : enrollGroup.getData()) {
                    // 类型7、8为图片类字段，必填类型为1
                    if (field.getType() == Constants.SignUpFormType.INPUT_TYPE_THREE_PICS.value() || field.getType() == Constants.SignUpFormType.INPUT_TYPE_ONE_PIC.value()) {
                        if (field.getMustType() == 1) {
                            isHasAppendix = true;
                            if (GeneralUtils.isNullOrZeroSize(field.getReplyPics())) {
                                isCanSubmit = false;
                                isMustAppendix = true;
                                // Both branches break out of the current group's field loop only;
                                // later groups are still scanned, and isCanSubmit, once false, is
                                // never reset to true.
                                break;
                            }else {
                                isHasAppendix = true;
                                isMustAppendix = true;
                                break;
                            }
                        } else {
                            isHasAppendix = true;
                        }
                    }
                }
            }
        }

        // Exactly one of the branches below takes the second count, either directly or by starting
        // an upload whose callback takes it.
        if (isHasAppendix) { //有附件
            // replyPics is non-empty only after a picture was added during this presenter's life;
            // a form opened with no new pictures skips straight to the required check below.
            if (GeneralUtils.isNotNullOrZeroSize(replyPics)) {
                // 有附件需要上传
                int localsize = 0;
                List<ReplyFile> localReplyPics = new ArrayList<ReplyFile>();

                // 遍历图片，求新增图片上传
                for (EnrollGroup enrollGroup : enrollGroups) {
                    // Collects every attached picture in the form that is not yet marked uploaded;
                    // pictures restored with hasUploaded true are skipped.
                    if (GeneralUtils.isNotNullOrZeroSize(enrollGroup.getData())) {
                        for (RegistrationField field : enrollGroup.getData()) {
                            // 只做图片检查
                            if (field.getReplyPics() == null || field.getReplyPics().isEmpty()) {
                                continue;
                            }
                            for (ReplyFile replyPic : field.getReplyPics()) {
                                // 图片是否上传 由addPicture控制，拍照一次更新一次
                                if (!replyPic.isHasUploaded()) {
                                    localReplyPics.add(replyPic);
                                    localsize++;
                                }
                            }

                        }
                    }
                }

                // 需要上传
                if (localsize > 0) {
                    // Upload starts only when every required picture field has something attached;
                    // otherwise the count is taken now with picsComplete false.
                    if (isCanSubmit) {
                        firstStepToUpload(localReplyPics);
                    }else{
                        mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOG, "isCanSubmit is false");
                        picsComplete = false;
                        submitPrepare.countDown();
                    }

                } else {
                    // Nothing new to send, so the ";"-joined values already written into the
                    // fields decide whether the required pictures are satisfied.
                    if (checkIsPicsPrepared()) {
                        mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOG, "checkIsPicsPrepared is true");
                        picsComplete = true;
                        submitPrepare.countDown();
                    } else {
                        //有没有上传过的图片，但是没有选择新图片
                        mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOG, "checkIsPicsPrepared is false");
                        picsComplete = false;
                        submitPrepare.countDown();
                    }

                }
            } else {
                // No new batch: a required picture field, with or without pictures, counts as
                // incomplete, while a form with only optional picture fields counts as complete.
                if (isMustAppendix) {
                    picsComplete = false;
                    mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOG, "checkIsPicsPrepared is false");
                    submitPrepare.countDown();
                } else {
                    picsComplete = true;
                    submitPrepare.countDown();
                }
            }
        } else {
            // No picture fields at all, so the picture step is complete at once.
            picsComplete = true;
            submitPrepare.countDown();
        }
    }

    /**
     * check 完信息、文件之后二次检查，提交表单
     */
    public void submitRegistration (List<RegistrationInfoGroup> registrationInfoGroup) {
        // Without a connection nothing is sent and the view's submitting state is not cleared
        // here.
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.toastError(mAppContext.getString(R.string.common_toast_net_null));
            }
            return;
        }

        // POSTs the token, the form serialized by getJsonAction and the change flag; the response
        // body is read as a plain String.
        mOkHttpManager.requestAsyncPost(APPConfiguration.getVerifyChildIdentityUrl(),
                new ITRequestResult<String>() {

                    @Override
                    public void onSuccessful(String result) {
                        // from == 2 reports a modify success and from == 1 opens the success
                        // dialog; any other value shows nothing.
                        if (from == 2) {
                            if (mvpView != null) {
                                mvpView.modifyFormSuccess();
                            }
                        } else if (from == 1) {
                            if(mvpView!=null) {
                                mvpView.showSubmitSuccessDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String tag, int code, String errorMessage) {
                        // Each listed server code picks its own string resource; any other code
                        // falls back to the generic retry message.
                        switch (code) {
                            case 30005:{
                                if(mvpView!=null) {
                                    mvpView.toastError(mAppContext.getString(R.string.identity_card_number_is_error));
                                }
                            }

                            break;
                            case 30008: {
                                if(mvpView!=null) {
                                    mvpView.toastError(mAppContext.getString(R.string.child_has_registered));
                                }
                            }

                            break;
                            case 30011 : {//报名表已删除或无效
                                if(mvpView!=null) {
                                    mvpView.toastError(mAppContext.getString(R.string.enroll_list_has_delete));
                                }
                            }

                            break;
                            default: {
                                if(mvpView!=null) {
                                    mvpView.toastError(mAppContext.getString(R.string.common_toast_commit_fail_try_again));
                                }
                            }

                            break;
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after success or failure and ends the submitting state the view
                        // entered in checkRightButton.
                        if(mvpView!=null)
                        mvpView.submittingComplete();

                    }
                },
                String.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("studentJson", getJsonAction(registrationInfoGroup)),
                new Param("change", change?"true":"false"));
    }

    /**
     * 子女填写报名信息（字段组，字段）
     * @param registrationInfoGroup
     * @return
     */

    private String getJsonAction(List<RegistrationInfoGroup> registrationInfoGroup) {
        try {
            // Serializes one ValueBean per field of every group, tagged with its group id, setting
            // id, value, recId and type; groups with null data are skipped.
            UploadEnrollBean bean=new UploadEnrollBean();
            bean.setRecordId(recordId);

            bean.setSchoolId(schoolId);
            bean.setEnrollBatchId(enrollBatchId);
            ArrayList<ValueBean> fieldValueTos = new ArrayList<ValueBean>();
            for (RegistrationInfoGroup registrationInfoGroup1 : registrationInfoGroup) {
                if (registrationInfoGroup1.getData() == null) continue;
                for (RegistrationField registrationField : registrationInfoGroup1.getData())  {
                    ValueBean valueBean= new ValueBean();
                    valueBean.setGroupId(registrationInfoGroup1.getGroupId());
                    valueBean.setFieldId(registrationField.getSettingId());
                    // Address fields join the selected region and the typed detail with "-":
                    // region "A" and detail "B" give "A-B"; detail alone gives "-B"; region alone
                    // gives "A".
                    if( registrationField.getType()== Constants.SignUpFormType.INPUT_TYPE_ADDRESS.value()){
                        String detailAddrs = "";
                        if(GeneralUtils.isNotNullOrEmpty(registrationField.getSelectFieldValue())){
                            detailAddrs = registrationField.getSelectFieldValue();
                        }
                        if(GeneralUtils.isNotNullOrEmpty(registrationField.getFieldValue())){
                            detailAddrs = detailAddrs+"-"+registrationField.getFieldValue();
                        }
                        valueBean.setFieldValue(detailAddrs);
                    }else{
                        valueBean.setFieldValue(registrationField.getFieldValue());

                    }
                    // A null recId is sent as an empty string, and the numeric type as its decimal
                    // text.
                    valueBean.setRecId(registrationField.getRecId()==null?"":registrationField.getRecId());
                    valueBean.setType(registrationField.getType()+"");
                    fieldValueTos.add(valueBean);
                }

            }
            bean.setEnrollFieldDtoList(fieldValueTos);
            // fastjson turns the bean into the studentJson request parameter.
            return JSONObject.toJSONString(bean);

        } catch (Exception e) {
            e.printStackTrace();
            // On any exception while building the payload an empty string is sent as studentJson
            // instead.
            return "";
        }
    }



    @Override
    public void onEventMainThread(Event event) {

    }

    /**
     * 添加图片
     * 1. 补充上传图片
     * 2. 图片列表加载
     */
    public void addPictures (@NonNull List<SignUpPic> pics, RegistrationField field, boolean hasUploaded) {

        // Replaces the presenter's last-batch list and appends the same objects to the field's
        // list, creating the list when the field has none.
        replyPics = new ArrayList<ReplyFile>();
        for (SignUpPic pic : pics) {
            replyPics.add(getReplyImg(pic, hasUploaded));
        }

        if (GeneralUtils.isNull(field.getReplyPics())) {
            field.setReplyPics(replyPics);
        } else {
            field.getReplyPics().addAll(replyPics);
        }

        if (mvpView != null) {
            mvpView.addPictures(replyPics);
        }
        // Set false before the background upload starts, so a submit tapped before onPrepared
        // reports back cannot take the submit branch.
        this.hasUploaded = false;//每次添加后，避免快速操作，提交的时候就走提交流程了
        // The background task captures this batch in a local because replyPics may be replaced by
        // another add before the task runs.
        final List<ReplyFile> batch = replyPics;
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (ReplyFile replyFile : batch) {
                    if (!replyFile.isHasUploaded()) {
                        // Only pictures not marked uploaded are sent, so pictures restored with
                        // hasUploaded true keep their existing file id.
                        preUploadManager.preUpload(replyFile); // 图片拍摄，上传
                    }
                }
            }
        });
    }

    public void addPicture(@NonNull final SignUpPic pic, RegistrationField field) {
        // A single captured photo always starts as not uploaded, and it becomes the whole
        // last-batch list.
        final ReplyFile file = getReplyImg(pic, false);
        replyPics = new ArrayList<ReplyFile>();
        replyPics.add(file);

        // With no target field the photo is not attached anywhere; a toast is shown and no upload
        // starts.
        if (GeneralUtils.isNull(field)) {
            if (mvpView != null) {
                mvpView.toastError("拍照失败");
            }
            return;
        }

        if (GeneralUtils.isNull(field.getReplyPics())) {
            field.setReplyPics(replyPics);
        } else {
            field.getReplyPics().addAll(replyPics);
        }

        if (mvpView != null) {
            mvpView.addPicture(file);
        }

        // Pre-uploads the photo on a background task; unlike addPictures this path leaves
        // hasUploaded unchanged.
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                preUploadManager.preUpload(file); // 图片拍摄，上传
            }
        });
    }

    /**
     * Maps a picked picture to an image ReplyFile, carrying its path, file id and the given
     * uploaded flag; onPrepared uses that id for pictures already marked uploaded.
     */
    private ReplyFile getReplyImg(SignUpPic pic, boolean hasUploaded) {
        ReplyFile file = new ReplyFile();
        file.setFilePath(pic.getFilePath());
        file.setFileType(ReplyFile.TYPE_IMG);
        file.setHasUploaded(hasUploaded);
        file.setFileId(pic.getFileId());
        return file;
    }

    /**
     * 从图片加载view的图片上移除图片
     */
    public void cancelUpload(ReplyFile file, RegistrationField field) {
        // Cancels any pending upload of the file first, then removes its id from the field value
        // and the file from the field's picture list.
        preUploadManager.cancel(file);
        // 图片已上传
        if (GeneralUtils.isNotNullOrEmpty(field.getFieldValue())) {
            List<String> pics = new ArrayList<>();
            // The value is a ";"-joined id list; a value without ";" is treated as a single id.
            if (field.getFieldValue().contains(";")) {
                String [] parts = field.getFieldValue().split(";");
                for (String str : parts) {
                    pics.add(str);
                }
            } else {
                pics.add(field.getFieldValue());
            }

            for (String str : pics) {
                // Removes only the first matching id, and the break ends the loop right after the
                // removal so the iterator is not used again; for example, "a;b;c" without "b"
                // becomes "a;c".
                if (str.equals(file.getFileId())) {
                    pics.remove(str);
                    break;
                }
            }

            // Rejoins the remaining ids, with ";" placed only between entries, so removing the
            // only id leaves an empty value.
            int index = 0;
            StringBuilder sb = new StringBuilder();
            for (String str : pics) {
                sb.append(str);
                if (index < pics.size()-1) {
                    sb.append(";");
                }
                index++;
            }

            field.setFieldValue(sb.toString());
        }

        // Runs even when the field value was empty, so the picture also leaves the field's list
        // when no id was ever stored.
        field.getReplyPics().remove(file);
    }

    /**
     * 上传结果回调
     *
     * @param preparedFiles
     */
    @Override
    public void onPrepared(List<ResourceFile> preparedFiles) {
        // Called when a bundled upload completes; it rebuilds every picture field's value from its
        // pictures and then takes the picture count of the current latch.
        mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOG, "onPrepared:" + JSONObject.toJSONString(preparedFiles));
        //图片上传成功后，计算文件id
        hasUploaded = true;
        // 统计所有上传文件id
        if (GeneralUtils.isNullOrZeroSize(enrollGroups)) {
            // Returns before the count is taken when no groups were stored.
            return;
        }
        // Per field, pictures already marked uploaded keep their own id; each other picture
        // contributes the id of its successful upload, found by task id, and is marked uploaded.
        for (EnrollGroup enrollGroup : enrollGroups) {
            if (GeneralUtils.isNotNullOrZeroSize(enrollGroup.getData())) {
                for (RegistrationField field : enrollGroup.getData()) {
                    // 取出回复图片，筛选新增图片
                    if (GeneralUtils.isNotNullOrZeroSize(field.getReplyPics())) {
                        List<String> fileIds = new ArrayList<>();
                        for (ReplyFile replyFile : field.getReplyPics()) {
                            if (!replyFile.isHasUploaded()) {
                                ResourceFile file = preUploadManager.retrieveSuccessedFile(replyFile.taskId());
                                if (GeneralUtils.isNotNull(file)) {
                                    fileIds.add(file.getFileId());
                                    replyFile.setHasUploaded(true);
                                }
                            } else {
                                // Order follows the field's picture list; a picture whose upload
                                // result is not found adds no id and stays not uploaded.
                                fileIds.add(replyFile.getFileId());
                            }
                        }
                        // Joins ids with ";": ids "a" and "b" give "a;b", and no ids give an empty
                        // value, which checkIsPicsPrepared then treats as missing.
                        StringBuilder sb = new StringBuilder();
                        if (GeneralUtils.isNotNullOrZeroSize(fileIds)) {
                            for (int i = 0; i < fileIds.size(); i++) {
                                sb.append(fileIds.get(i));
                                if (i < fileIds.size() - 1) {
                                    sb.append(";");
                                }
                            }
                        }
                        field.setFieldValue(sb.toString());
                    }
                }
            }
        }
        // The count is taken on both branches, so the waiter proceeds at once and decides by
        // picsComplete whether to submit.
        if(checkIsPicsPrepared()){
            picsComplete=true;
            submitPrepare.countDown();
        }else{
            picsComplete=false;
            //有没有上传过的图片，但是没有选择新图片
            mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOG, "checkIsPicsPrepared is false 567");
            submitPrepare.countDown();
        }

    }

    /**
     * 上传结果回调
     */
    @Override
    public void onFailed() {
        // Takes the picture count with hasUploaded false, so the waiter shows the retry toast
        // rather than submitting.
        hasUploaded = false;
        submitPrepare.countDown();
    }

    /**
     * 验证身份证
     */
    public void identifyIdNumber (String idNumber) {
        // Checks silently skip when there is no ID number or batch id.
        if (GeneralUtils.isNullOrEmpty(idNumber) || GeneralUtils.isNullOrEmpty(enrollBatchId)) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            if(mvpView!=null) {
                mvpView.toastError(mAppContext.getString(R.string.common_toast_net_null));
            }
            return;
        }

        // The request is tagged with getName(); only the two listed codes reach the view, while
        // success and any other failure are silent.
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getIdentifyIdNumUrl(), getName(),
                new ITRequestResult<Object>() {
                    @Override
                    public void onSuccessful(Object result) {
                        //nothing;
                    }

                    @Override
                    public void onFailure(String tag, int code, Object object) {
                        switch (code) {
                            case 30005: {
                                if(mvpView!=null) {
                                    mvpView.identifyIdNumErr(R.string.id_number_error);
                                }
                            }
                            break;
                            case 30008: {
                                if(mvpView!=null) {
                                    mvpView.identifyIdNumErr(R.string.id_number_has_sign_up);
                                }
                            }
                            break;
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                },
                Object.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("idNumber", idNumber),
                new Param("schoolId", schoolId),
                new Param("recordId", recordId),
                new Param("change", change?"true":"false"));
    }

    /**
     * Starts the bundled upload whose outcome arrives in onPrepared or onFailed.
     */
    public void firstStepToUpload (List<ReplyFile> replyPics) {
        Log.d("PreUpload", "firstStepToUpload" + replyPics.size());
        // The bundle is given 5 * 60 = 300 seconds, but the waiter in checkRightButton stops
        // waiting after 30, so a slower bundle ends in the retry toast.
        preUploadManager.bundle(replyPics, 5 * 60, TimeUnit.SECONDS);
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Set before submitting or checking an ID number; it is read only when a request is built.
     */
    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * Returns false on the first required picture field whose value is empty; fields of other
     * types and optional picture fields are skipped, and an empty group list returns true.
     */
    private boolean checkIsPicsPrepared () {
        for (EnrollGroup enrollGroup : enrollGroups) {
            if (GeneralUtils.isNotNullOrZeroSize(enrollGroup.getData())) {
                for (RegistrationField field : enrollGroup.getData()) {
                    // 只检查必填的图片类字段（类型7、8）
                    if (field.getType() != Constants.SignUpFormType.INPUT_TYPE_THREE_PICS.value()
                            && field.getType() != Constants.SignUpFormType.INPUT_TYPE_ONE_PIC.value()) {
                        continue;
                    }
                    if (field.getMustType() != 1) {
                        continue;
                    }
                    if (GeneralUtils.isNullOrEmpty(field.getFieldValue())) {
                        // Marks that field's pictures as not uploaded again, so the next
                        // checkRightButton collects them into a new upload.
                        if (field.getReplyPics() != null && !field.getReplyPics().isEmpty()) {//已经都没值了，还是需要置个是否提交按钮是灰的问题以及提交成功后弹框
                            for (ReplyFile file : field.getReplyPics()) {
                                file.setHasUploaded(false);
                            }
                        }
                        return false;
                    }

                }
            }
        }
        return true;
    }

    public void setEnrollBatchId(String enrollBatchId) {
        this.enrollBatchId = enrollBatchId;
    }

    /**
     * Lets the caller set the flag that the waiter reads after the latch opens.
     */
    public void dealHasUpload(boolean hasUploaded) {
        this.hasUploaded = hasUploaded;
    }

    /**
     * Unlike identifyIdNumber, this runs even with an empty ID number or batch id, and it drives
     * the view's submitting state through the whole check.
     */
    public void identifyIdNumberBeforeSubmitEdit(String idNumber) {
        if (!NetworkUtil.isNetworkConnected()) {
            if(mvpView!=null) {
                mvpView.toastError(mAppContext.getString(R.string.common_toast_net_null));
            }
            return;
        }
        if(mvpView!=null)
        mvpView.submitting();
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getIdentifyIdNumUrl(), getName(),
                new ITRequestResult<Object>() {
                    @Override
                    public void onSuccessful(Object result) {
                        // A valid number hands control back to the view, which continues the
                        // submit.
                        if(mvpView!=null)
                        mvpView.checkIdNumberSuccessAndSubmit();
                    }

                    @Override
                    public void onFailure(String tag, int code, Object object) {
                        switch (code) {
                            case 30005: {
                                if(mvpView!=null) {
                                    mvpView.submittingComplete();
                                    mvpView.identifyIdNumErr(R.string.id_number_error);
                                }
                            }
                            break;
                            case 30008: {
                                if(mvpView!=null) {
                                    mvpView.submittingComplete();
                                    mvpView.identifyIdNumErr(R.string.id_number_has_sign_up);
                                }
                            }
                            break;
                            // Any other failure code ends the submitting state and is reported
                            // with the same ID-number error as 30005.
                            default:
                            {
                                if(mvpView!=null) {
                                    mvpView.submittingComplete();
                                    mvpView.identifyIdNumErr(R.string.id_number_error);
                                }
                            }
                            break;
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                },
                Object.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("idNumber", idNumber),
                new Param("schoolId", schoolId),
                new Param("recordId", recordId),
                new Param("change", change?"true":"false"));
    }

}
