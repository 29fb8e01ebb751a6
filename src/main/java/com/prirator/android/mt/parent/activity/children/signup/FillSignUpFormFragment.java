/*
 * Shows a school sign-up form for either a new enrollment or an edit of an existing record, chosen
 * by the integer "from" argument. initData registers a camera broadcast receiver, creates the
 * presenter, parses the JSON form from the arguments, hands school and batch data to the presenter
 * and asks it to draw the groups, and the presenter answers through view callbacks such as
 * showEnrollGroupInfo and addPicture. Album and camera photos both land in the picture container
 * saved by the latest pick request. Committing checks the deadline, completeness and ID number
 * before presenter.checkRightButton, and many callbacks cast the host to FreshmanSignUpActivity,
 * so it must be that activity.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.camera.BroadcastCallback;
import com.prirator.android.mt.parent.activity.camera.CameraActivity;
import com.prirator.android.mt.parent.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.parent.activity.myalbum.LocalPhotoBrowserActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.bean.children.signup.ApplicantBaseInfo;
import com.prirator.android.mt.parent.bean.children.signup.EnrollGroup;
import com.prirator.android.mt.parent.bean.children.signup.EnrollListForm;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordForm;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordGroup;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationField;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.bean.children.signup.SignUpPic;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.children.signup.FillSignUpFormPresenter;
import com.prirator.android.mt.parent.biz.children.signup.IFillSignUpFormView;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.EnrollPicLayout;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFSelectDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.signup.IdNumberCheckBean;
import com.prirator.android.mt.parent.view.signup.SignUpFormView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 1.开始报名
 * 2.编辑报名表
 */
public class FillSignUpFormFragment extends BaseFragment<FillSignUpFormPresenter> implements View.OnClickListener ,BroadcastCallback,
        IFillSignUpFormView ,SFSelectDialog.SFSelectDialogListener ,SFLoadingView.LoadingRefreshListener,SignUpFormView.PicClickListener,SignUpFormView.PickPicListener {
    static final String SELECTED_SCHOOL = "selectedSchool";
    static final String SIGNUP_OPERATION = "signUpOperation";
    static final String APPLICANT_INFO = "applicantBaseInfo";
    static final String REGISTRATON_RECORD = "registration_record";
    static final String HOUSEHOLD_REGISTERED = "household_registered";

    private TextView tvSchoolName;
    private TextView tvSchoolCode;
    private TextView tvEndTime;
    private SignUpFormView mFormView;

    private RelativeLayout rlEnrollForm;//报名表
    private TextView tvEnrollFormName;//报名表名称
    private EnrollListForm mEnrollListForm;//新报名的报名表
    private EnrollRecordForm mEnrollRecordForm;//编辑中的报名表

    private List<EnrollGroup> enrollGroups;
    private List<EnrollRecordForm> enrollList;//可选择的报名表

    private String schoolName;
    private String schoolId;
    /**
     * Registered in initData and unregistered in onDetach; it is built with this fragment as its
     * BroadcastCallback, so camera results reach onReceive.
     */
    CameraFileBroadcast broadcast;
    /**
     * picContainer, tvSelectValue and itemBean are overwritten by each album, camera or download
     * callback, so later picture results go to whichever field asked last.
     */
    private EnrollPicLayout picContainer;//保存图片父容器
    private TextView tvSelectValue;//保存下拉框对象
    private RegistrationField itemBean;
    private String recordId;//报名记录id
    /**
     * Stays 0 when "from" is missing, and then neither the new nor the edit branch runs anywhere
     * and getName falls back to the generic sign-up title.
     */
    private int tag;//NEW_SIGNUP 或 EDIT_SIGN

    private static final int NEW_SIGNUP = 1;//新报名
    private static final int EDIT_SIGN = 2;//编辑报名

    @Override
    public void initViews(Context context, View root, Bundle savedState) {
        tvSchoolName = (TextView) root.findViewById(R.id.school_name_tv);
        tvSchoolCode = (TextView) root.findViewById(R.id.school_code_tv);
        tvEndTime = (TextView) root.findViewById(R.id.end_time_tv);
        tvEnrollFormName = (TextView) root.findViewById(R.id.tv_enroll_form);
        rlEnrollForm = (RelativeLayout) root.findViewById(R.id.rl_enroll_form);
        mFormView = (SignUpFormView) root.findViewById(R.id.signup_form_view);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
        mFormView.setPickPicListener(this);
        mFormView.setPicClickListener(this);
        rlEnrollForm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //注册拍照广播
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only gets intents with this action.
        intentFilter.addAction("com.prirator.android.mt.parent.camera_action");
        broadcast = new CameraFileBroadcast(this);
        getActivity().registerReceiver(broadcast, intentFilter);
        // The presenter is created here, so every other presenter call depends on initData having
        // run first.
        presenter = new FillSignUpFormPresenter(true);
        presenter.attachView(this);

        // Without arguments nothing is parsed or drawn; the presenter is attached but receives no
        // data.
        if (getArguments() != null) {
            String enrollFormStr = getArguments().getString("enrollListFormStr");
            schoolName = getArguments().getString("schoolName");
            schoolId = getArguments().getString("schoolId");
            tag = getArguments().getInt("from");
            // The form is parsed only when the JSON string is non-empty; otherwise mEnrollListForm
            // and mEnrollRecordForm stay null.
            if (GeneralUtils.isNotNullOrEmpty(enrollFormStr)) {
                if (tag == NEW_SIGNUP) {
                    mEnrollListForm = GsonHelper.toType(enrollFormStr, EnrollListForm.class);
                    enrollGroups = mEnrollListForm.getEnrollGroupDtoList();
                }else if(tag == EDIT_SIGN){
                    // enrollList feeds the batch selector dialog opened from rlEnrollForm.
                    enrollList = (ArrayList<EnrollRecordForm>)getArguments().getSerializable("enrollList");
                    mEnrollRecordForm = GsonHelper.toType(enrollFormStr, EnrollRecordForm.class);
                    // Edit mode uses only the first record of the form: its groups become the
                    // drawn groups and its id is kept as recordId.
                    enrollGroups = mEnrollRecordForm.getEnrollRecordDtoList().get(0).getGroups();
                    recordId = mEnrollRecordForm.getEnrollRecordDtoList().get(0).getRecordId();
                }
            }

            // The tag and recordId go to the presenter with the header data; a new sign-up passes
            // null as the record id.
            if (tag == NEW_SIGNUP) {
                presenter.initNecessaryData(schoolName, mEnrollListForm.getCode(),
                        mEnrollListForm.getEndTime(), schoolId, mEnrollListForm.getEnrollBatchId(),
                        mEnrollListForm.getBatchName(),tag,null);
            }else if(tag == EDIT_SIGN){
                presenter.initNecessaryData(schoolName, mEnrollRecordForm.getCode(),
                        mEnrollRecordForm.getEndTime(), schoolId, mEnrollRecordForm.getEnrollBatchId(),
                        mEnrollRecordForm.getBatchName(),tag,recordId);
            }
            // Existing child views are removed first so that redrawing does not stack a second
            // copy of the groups.
            mFormView.removeAllViews();//刷新前先删除
            presenter.dealWithEnrollGroups(enrollGroups);
            // Edit mode calls dealHasUpload(true) after drawing, as the batch-switch paths also
            // do.
            if(EDIT_SIGN == tag){
                presenter.dealHasUpload(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateActionBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any dialog the form view has open, so none stays showing once the screen stops.
        if (null != mFormView) {
            mFormView.closeDialog();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers the case where initData never registered the receiver.
        if (broadcast != null) {
            getActivity().unregisterReceiver(broadcast);
        }
    }

    /**
     * The right action reads "commit" and is handled by rightBtnClick.
     */
    private void updateActionBar() {
        mHeader.setActionTitle(getName());
        mHeader.setActionRightTxt(getString(R.string.commit));
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setRightActionEnableStatus(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_signup_form;
    }

    @Override
    public String getName() {
        // The title depends on tag, which initData sets before onStart calls updateActionBar.
        if(tag == NEW_SIGNUP) {
            return getString(R.string.fill_enroll_info);
        }else if(tag == EDIT_SIGN){
            return getString(R.string.edit_enroll_info);
        }else {
            return getString(R.string.sign_up);
        }
    }

    public void loading() {
        mLoadView.showLoading(R.string.make_efforts_to_load);
    }

    public void loadingComplete() {
        mLoadView.setGone();
    }

    public void loadingFailed(int address) {
        mLoadView.showErr(address);
    }

    public void loadingFailed(String errMsg) {
        mLoadView.showErr(errMsg);
    }

    public void emptyData() {
        mLoadView.showEmpty(R.string.common_toast_load_fail_try_again);
    }

    public void refreshSchoolHeader(School school) {
        tvSchoolName.setText(school.getSchoolName());
        // Code and end time are placed into formatted string resources; the code goes through
        // School.formatCode first.
        tvSchoolCode.setText(getString(R.string.school_code, school.formatCode()));
        tvEndTime.setText(getString(R.string.school_endtime, school.getEndTime()));
    }

    @Override
    public void doRefresh() {
        // A retry from the loading view redraws from enrollGroups, the groups set in initData.
        mFormView.removeAllViews();//刷新前先删除
        presenter.dealWithEnrollGroups(enrollGroups);
    }

    public void refreshSignUpForm(List<RegistrationInfoGroup> groupList, Constants.SignUpOperation operation, ApplicantBaseInfo applicantBaseInfo, boolean showRecord) {

    }

    @Override
    public void showSchoolInfo(String schoolName,String schoolCode,String endTime){
        // The new sign-up header hides the batch selector row; showModifySchoolInfo shows it again
        // for edits.
        rlEnrollForm.setVisibility(View.GONE);
        tvSchoolName.setText(schoolName);
        tvSchoolCode.setText(schoolCode);
        tvEndTime.setText(endTime);
    }

    @Override
    public boolean incompleteInformation() {
        // True when the form view reports missing input; the edit branch of rightBtnClick stops on
        // it.
        return !mFormView.complete();
    }

    /**
     * The argument is passed to getString, so it has to be a string resource id.
     */
    public void showCommitDialog(int dismissTime) {
        ((FreshmanSignUpActivity) getActivity()).showEnsureCommitDialog(getString(dismissTime));
    }

    @Override
    public List<RegistrationInfoGroup> getForm() {
        return mFormView.getInfoGroups();
    }

    @Override
    public void submitting() {
        // The progress dialog is shown only while the fragment is visible, which avoids touching
        // the activity's dialog helper when the fragment is hidden.
        if (isVisible()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.showProgressDialog(getString(R.string.loading));
        }
    }

    @Override
    public void submittingComplete() {
        if (isVisible()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        }
    }

    @Override
    public void toastError(String errMsg) {
        // The progress dialog is hidden first so the error toast is not left behind a spinner.
        if (isVisible()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        }

        ToastUtil.showFocusToast(getContext(), errMsg);
    }

    @Override
    public void modifyFormSuccess() {
        ((FreshmanSignUpActivity)getActivity()).modifyFormSuccess();
    }

    @Override
    public void showSubmitSuccessDialog() {
        ((FreshmanSignUpActivity) getActivity()).showCompleteSignUpDialog();
    }

    @Override
    public void showEnrollGroupInfo(String enrollFormName, String enrollRequirement, List<RegistrationField> fields) {
        // The tag is passed along so the form view can draw fields differently for a new sign-up
        // and for an edit.
        mFormView.drawEnrollInfoByGroup(enrollFormName, enrollRequirement, fields,tag);
    }

    @Override
    public void addPictures(List<ReplyFile> photos) {
        // Photos are added only if a container was saved by an earlier pick; the select hint is
        // hidden once pictures exist.
        if (picContainer != null) {
            if (tvSelectValue != null) {
                tvSelectValue.setVisibility(View.GONE);
            }
            picContainer.addPhotos(photos);
        }
    }

    @Override
    public void identifyIdNumErr(int resId) {
        ToastUtil.showFocusToast(getContext(), getString(resId));
    }

    @Override
    public void addPicture(ReplyFile replyFile) {
        if (picContainer != null) {
            if (tvSelectValue != null) {
                tvSelectValue.setVisibility(View.GONE);
            }
            picContainer.addPhoto(replyFile);
        }
    }

    /**
     * 修改报名表显示学校基本信息
     * @param schoolName
     * @param schoolCode
     * @param endTime
     * @param enrollBatchName
     */
    @Override
    public void showModifySchoolInfo(String schoolName, String schoolCode, String endTime,String enrollBatchName) {
        rlEnrollForm.setVisibility(View.VISIBLE);
        tvSchoolName.setText(schoolName);
        tvSchoolCode.setText(schoolCode);
        tvEndTime.setText(endTime);
        tvEnrollFormName.setText(enrollBatchName);
    }

    @Override
    public void onOpenAlbum(EnrollPicLayout picContainer, TextView tvSelectValue, RegistrationField itemBean) {
        // Targets are saved before the picker starts, because the result comes back later in
        // onActivityResult.
        this.picContainer = picContainer;
        this.tvSelectValue = tvSelectValue;
        this.itemBean = itemBean;
        if (allowAddPhoto(picContainer)) {
            // The picker is given the container's maximum and its current count, and request code
            // 102 is the one onActivityResult checks.
            PhotoPicker.builder()
                    .setPhotoCount(picContainer.getMaxCount())
                    .setShowCamera(false)
                    .setShowGif(false)
                    .setGridColumnCount(4)
                    .setPreviewEnabled(false)
                    .setCanDoPreview(true)
                    .setSelectedCount(picContainer.getCount())
                    .start(getContext(), this, 102);
        }
    }

    /**
     * True when the container still has room; otherwise it shows an alert with the limit put into
     * the message, e.g. a maximum of 3 gives the message with 3, and returns false.
     */
    private boolean allowAddPhoto(EnrollPicLayout picContainer) {
        if (picContainer.allowAddPhoto()) {
            return true;
        }
        String message = String.format(Locale.getDefault(),
                getString(R.string.photo_max_count), picContainer.getMaxCount());
        ((FreshmanSignUpActivity) getContext()).mLayerHelper.showAlert(message, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        ((FreshmanSignUpActivity) getContext()).mLayerHelper.getAlertDialog().setSingleBtnText(getString(R.string.i_know));
        return false;
    }

    @Override
    public void onOpenCamera(EnrollPicLayout picContainer, TextView tvSelectValue, RegistrationField itemBean) {
        this.picContainer = picContainer;
        this.itemBean = itemBean;
        this.tvSelectValue = tvSelectValue;
        // The soft keyboard is hidden before leaving for the camera screen.
        if (getActivity().getCurrentFocus() != null) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideSoftKeyboard(getActivity().getCurrentFocus());
        }
        if (allowAddPhoto(picContainer)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CameraActivity.class);
            // The camera is started with plain startActivity, not for a result; the photo path
            // comes back through the broadcast to onReceive.
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 102) {
                // Each selected path becomes a SignUpPic with its file id set to an empty string;
                // album picks pass false to the presenter, unlike downloaded pictures.
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                List<SignUpPic> pics = new ArrayList<>();
                // An empty selection reaches the presenter with nothing.
                if (photos.size() >= 1) {
                    for (String photo : photos) {
                        SignUpPic pic = new SignUpPic();
                        pic.setFileId("");
                        pic.setFilePath(photo);
                        pics.add(pic);
                    }
                    presenter.addPictures(pics, itemBean, false);
                }
            }
        }
    }

    @Override
    public void onPhotoItemClick(Bundle bundle, int position) {
        startActivity(LocalPhotoBrowserActivity.class, bundle);
    }

    @Override
    public void downloadPicsFinished(EnrollPicLayout picContainer, List<SignUpPic> localPaths, RegistrationField itemBean) {
        this.picContainer = picContainer;
        this.itemBean = itemBean;
        // Downloaded pictures go to the presenter with the flag set to true, and an empty list is
        // skipped.
        if (localPaths.size() >= 1) {
            presenter.addPictures(localPaths, itemBean, true);
        }
    }

    @Override
    public void onIdNumberInputFinished(String idNum) {
        // The presenter checks the number and reports a failure through identifyIdNumErr.
        presenter.identifyIdNumber(idNum);
    }

    @Override
    public void cancelPhotoUpload(ReplyFile replyFile, RegistrationField itemBean) {
        // itemBean is updated so later results and the cancel both refer to this field.
        this.itemBean = itemBean;
        presenter.cancelUpload(replyFile, this.itemBean);
    }

    @Override
    public void onClick(View view) {
        // The selector opens only when enrollList has entries; in new sign-up mode it is never
        // set, so a click does nothing.
        if (view.getId() == R.id.rl_enroll_form) {//选择报名表
            if(GeneralUtils.isNotNullOrZeroSize(enrollList)){
                // Names are built in enrollList order, so the dialog position indexes enrollList
                // directly in selectDialogitemClick.
                String[] enrollName = new String[enrollList.size()];
                for (int i=0;i<enrollList.size();i++) {
                    enrollName[i] = enrollList.get(i).getBatchName();
                }
                new SFSelectDialog(getContext())
                        .setSelectData(enrollName)
                        .setListener(this)
                        .show();
            }
        }
    }

    @Override
    public void selectDialogitemClick(int position) {
        // The old group layout is cleared before any branch, so a not-yet-open batch leaves the
        // form empty after its toast.
        mFormView.clearGroupInfo();//清除条目原有布局
        EnrollRecordForm form = enrollList.get(position);
        // The presenter gets the chosen batch id even when that batch turns out not to have
        // started.
        presenter.setEnrollBatchId(form.getEnrollBatchId());
        // The choice is compared with the batch of the record being edited, not with the previous
        // selection.
        if(!mEnrollRecordForm.getEnrollBatchId().equals(form.getEnrollBatchId())){//报名表发生变化
            // For example, a batch whose start time is after the current time only shows its start
            // and end times, formatted to minutes.
            if(form.getStartTime() > TimeHelper.getCurMillis()){//报名未开始
                String startTime = TimeHelper.getFormatTime(form.getStartTime(), "yyyy-MM-dd HH:mm");
                String endTime = TimeHelper.getFormatTime(form.getEndTime(), "yyyy-MM-dd HH:mm");
                if(isVisible()) {
                    ToastUtil.showFocusToast(getContext(), getString(R.string.enroll_not_start, startTime, endTime));
                }
            } else {//可以报名
                // Switching to another open batch marks the form as changed and clears the record
                // id, then editModifyEnrollGroup gets the new groups and the current ones before
                // the new groups are drawn.
                presenter.setChange(true);//发生变化
                presenter.setRecordId(null);
                List<EnrollGroup> toCheckGroup = form.getEnrollRecordDtoList().get(0).getGroups();
                presenter.editModifyEnrollGroup(toCheckGroup, enrollGroups);
                tvEnrollFormName.setText(form.getBatchName());//报名表名称
                mFormView.removeAllViews();//刷新前先删除
                presenter.dealWithEnrollGroups(toCheckGroup);
                presenter.dealHasUpload(true);
            }
        }else{
            // Choosing the original batch again restores the saved recordId and redraws the
            // original groups.
            presenter.setChange(false);//没有发生变化
            presenter.setRecordId(recordId);
            tvEnrollFormName.setText(form.getBatchName());
            mFormView.removeAllViews();//刷新前先删除
            presenter.dealWithEnrollGroups(enrollGroups);
            presenter.dealHasUpload(true);
        }
    }

    @Override
    public void onReceive(Intent intent) {
        // The path comes from the "camera_path" extra; only an existing regular file is added, to
        // the itemBean saved by onOpenCamera.
        String path = intent.getStringExtra("camera_path");
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            SignUpPic pic = new SignUpPic();
            pic.setFilePath(path);
            pic.setFileId("");
            presenter.addPicture(pic, itemBean);
        }
    }

    @Override
    public void leftBtnClick() {
        ((FreshmanSignUpActivity) getActivity()).leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        // The keyboard is hidden using any view of the fragment as the anchor.
        hideKeyBoard(tvSchoolName);//隐藏键盘
        if(tag == NEW_SIGNUP){//新报名
            long endTime = mEnrollListForm.getEndTime();
            long currentTime = TimeHelper.getCurMillis();
            // Submission is refused only when the current time is strictly past the end time; at
            // exactly the end time it still goes through.
            if(currentTime > endTime){//报名已截止
                toastError(getString(R.string.enroll_has_end));
            }else {
                // A new sign-up goes straight to the presenter's checks, while an edit first
                // checks completeness and the ID number.
                presenter.checkRightButton();
            }
        }else if(tag == EDIT_SIGN){//编辑报名
            long endTime = mEnrollRecordForm.getEndTime();
            long currentTime = TimeHelper.getCurMillis();
            if(currentTime > endTime){//报名已截止
                toastError(getString(R.string.enroll_has_end));
            }else {
                if(incompleteInformation()){
                    return;
                }
                // If the form holds an ID number, the presenter checks it before submitting and
                // then calls back checkIdNumberSuccessAndSubmit.
                IdNumberCheckBean idNumberCheckBean = mFormView.getIdNumberCheckStatus();
                if(idNumberCheckBean.isHasId()) {
                    presenter.identifyIdNumberBeforeSubmitEdit(idNumberCheckBean.getIdNumber());
                }else{
                    presenter.checkRightButton();
                }
            }
        }
    }

    @Override
    public void checkIdNumberSuccessAndSubmit() {
        // Reached after the pre-submit ID check succeeds; it resumes the same path as a form
        // without an ID number.
        presenter.checkRightButton();
    }

}
