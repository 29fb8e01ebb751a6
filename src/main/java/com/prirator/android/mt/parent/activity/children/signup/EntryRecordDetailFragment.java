/*
 * Shows a submitted enrollment as a read-only form and lets the parent start changing it.
 * newInstance packs an id number and a School into the arguments, and initData hands them to the
 * presenter and asks for the form. The answers come back through showSchoolInfo, drawEnrollForm
 * and the loading callbacks. Each form group becomes a header row followed by one row per field,
 * built by initFieldView, which renders image, address, sex and plain text values differently. The
 * right header button goes to the presenter's checkRightButton; validating, validateComplete and
 * modifyEnrollInfo then drive the progress dialog and open the form page in the host
 * FreshmanSignUpActivity.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.children.signup.EnrollGroup;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordForm;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordGroup;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationField;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationRecord;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.biz.children.signup.EntryRecordDetailPresenter;
import com.prirator.android.mt.parent.biz.children.signup.IEntryRecordDetailView;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名详情fragment: 已报名家长可在此页查看并修改报名表单
 */
public class EntryRecordDetailFragment extends BaseFragment<EntryRecordDetailPresenter>
        implements IEntryRecordDetailView, SFLoadingView.LoadingRefreshListener {

    /**
     * Argument keys written by newInstance and read back in initData; both sides must use these
     * same constants.
     */
    static final String EXTRA_ID_NUMBER = "idNumber";
    static final String EXTRA_SCHOOL = "school";

    private String schoolName;
    private String schoolCode;

    private TextView mSchoolNameTv;
    private TextView mSchoolCodeTv;
    private TextView mEndTimeTv;
    private LinearLayout mFormContainer;

    /**
     * Use this factory rather than the bare constructor, because arguments set here are restored
     * when Android recreates the fragment.
     */
    public static EntryRecordDetailFragment newInstance(String idNumber, School school) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ID_NUMBER, idNumber);
        bundle.putSerializable(EXTRA_SCHOOL, school);
        EntryRecordDetailFragment fragment = new EntryRecordDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mSchoolNameTv = (TextView) view.findViewById(R.id.school_name_tv);
        mSchoolCodeTv = (TextView) view.findViewById(R.id.school_code_tv);
        mEndTimeTv = (TextView) view.findViewById(R.id.end_time_tv);
        mFormContainer = (LinearLayout) view.findViewById(R.id.entry_form_container);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // The presenter is created and attached before init and getEntryForm, so its callbacks can
        // reach this view.
        presenter = new EntryRecordDetailPresenter(true);
        presenter.attachView(this);
        // presenter.init runs only when both a non-empty id number and a school are present;
        // otherwise the problem is logged.
        if (getArguments() != null) {
            String idNumber = getArguments().getString(EXTRA_ID_NUMBER);
            School school = (School) getArguments().getSerializable(EXTRA_SCHOOL);
            if (GeneralUtils.isNotNullOrEmpty(idNumber) && school != null) {
                presenter.init(idNumber, school);
            } else {
                Log.e(TAG, "incorrectly init school and idNumber");
            }
        }
        // The form request is issued on every initData call, whichever branch ran above.
        presenter.getEntryForm();
    }

    @Override
    public String getName() {
        return getString(R.string.entry_record_detail);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_entry_record_detail;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateActionBar();
    }

    /**
     * Called from onStart, so the title and the enabled modify action are restored each time the
     * fragment starts.
     */
    private void updateActionBar() {
        mHeader.setActionTitle(getName());
        mHeader.setActionRightTxt(getString(R.string.modify));
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setRightActionEnableStatus(true);
    }

    /**
     * Clears the container first, so a redraw replaces the rows rather than appending to them. A
     * group with no fields is skipped, header included; within a group only the last field is
     * flagged, which hides its bottom divider. A group with three fields adds one header and three
     * rows, and only the third has no divider.
     */
    public void drawRegistrationForm(RegistrationRecord record) {
        mFormContainer.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        for (RegistrationInfoGroup group : record.getGroups()) {
            List<RegistrationField> fields = group.getData();
            if (fields == null || fields.size() == 0) {
                continue;
            }
            //add group header
            mFormContainer.addView(initGroupHeaderView(mInflater, group.getGroupName()));
            for (int i = 0; i < fields.size(); i++) {
                RegistrationField field = fields.get(i);
                if (i == fields.size() - 1) {
                    mFormContainer.addView(initFieldView(mInflater, field.getSettingKey(), field.getSettingName(), field.getFieldValue(), true,field.getType()));
                } else {
                    mFormContainer.addView(initFieldView(mInflater, field.getSettingKey(), field.getSettingName(), field.getFieldValue(), false,field.getType()));
                }
            }
        }
    }

    @Override
    public void drawEnrollForm(EnrollRecordForm form) {
        // The deadline is shown as the label followed by the end time in yyyy-MM-dd HH:mm form.
        mEndTimeTv.setText(getString(R.string.registration_deadline_and_colon) + TimeHelper.getFormatTime(form.getEndTime(),"yyyy-MM-dd HH:mm"));
        mFormContainer.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // Only the first entry of the record list is drawn, cast to EnrollRecordGroup; its rows
        // follow the same rules as drawRegistrationForm.
        EnrollRecordGroup enrollRecordGroup = (EnrollRecordGroup) form.getEnrollRecordDtoList().get(0);

        List<EnrollGroup> groupList = enrollRecordGroup.getGroups();
        // A null or empty group list leaves the container empty after the clear above.
        if (GeneralUtils.isNotNullOrZeroSize(groupList)){
            for (EnrollGroup group : groupList){
                List<RegistrationField> fields = group.getData();
                if (fields == null || fields.size() == 0) {
                    continue;
                }
                //add group header
                mFormContainer.addView(initGroupHeaderView(mInflater, group.getGroupName()));
                for (int i = 0; i < fields.size(); i++) {
                    RegistrationField field = fields.get(i);
                    if (i == fields.size() - 1) {
                        mFormContainer.addView(initFieldView(mInflater, field.getSettingKey(), field.getSettingName(), field.getFieldValue(), true,field.getType()));
                    } else {
                        mFormContainer.addView(initFieldView(mInflater, field.getSettingKey(), field.getSettingName(), field.getFieldValue(), false,field.getType()));
                    }
                }
            }
        }
    }

    public void switchEditMode(School school, RegistrationRecord record) {

    }

    @Override
    public void showLoadingView() {
        // These four callbacks move the loading view between loading, empty and error states;
        // loadingComplete hides it.
        mLoadView.showLoading();
    }

    public void showEmptyView() {
        mLoadView.showEmpty(R.string.child_no_course_info);
    }

    @Override
    public void showFailedView(String msg) {
        mLoadView.showErr(msg);
    }

    @Override
    public void loadingComplete() {
        mLoadView.setGone();
    }

    @Override
    public void showSchoolInfo(String schoolName, String schoolCode) {
        // Both values are shown exactly as the presenter passes them.
        mSchoolNameTv.setText(schoolName);
        mSchoolCodeTv.setText(schoolCode);
    }

    /**
     * Shows a one-button alert without a title through the host's layer helper.
     */
    public void closedRegistration() {
        ((FreshmanSignUpActivity) getActivity()).mLayerHelper.showAlert(getString(R.string.closed_entry), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
    }

    @Override
    public void toastErr(int msg) {
        // While hidden neither the dialog is closed nor the toast shown; msg is a string resource
        // id.
        if (!isVisible()) {
            return;
        }
        ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        ToastUtil.showFocusToast(getContext(), getString(msg));
    }

    @Override
    public void modifyEnrollInfo(boolean isTwiceUpload,String enrollId,String enrollName,String schoolId,List<EnrollRecordForm> form) {
        // While hidden nothing happens; otherwise the progress dialog is closed and the form page
        // opens in mode 2 with the existing record list.
        if (!isVisible()) {
            return;
        }
        ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        ((FreshmanSignUpActivity) getActivity()).openFillFormPage(enrollId,enrollName,schoolId,2,form);
    }

    @Override
    public void validating() {
        // validating and validateComplete show and hide the progress dialog around the presenter's
        // check; both do nothing while the fragment is hidden.
        if (isVisible()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.showProgressDialog(getString(R.string.loading));
        }
    }

    public void validateComplete() {
        if (isVisible()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        }
    }

    private View initGroupHeaderView(LayoutInflater mInflater, String groupName) {
        // Inflated without a parent, so the layout params of the XML root are not applied and the
        // container supplies defaults when the view is added.
        View view = mInflater.inflate(R.layout.item_registration_form_group_title, null);
        TextView textView = (TextView) view.findViewById(R.id.registration_title_tv);
        textView.setText(groupName);
        return view;
    }

    private View initFieldView(LayoutInflater mInflater, String settingKey, String settingName, String value, boolean isLast, int type) {
        // Also inflated without a parent, which is why explicit match-parent width and
        // wrap-content height are set before returning.
        View view = mInflater.inflate(R.layout.item_registration_form_row_only_display, null);
        TextView field_name_tv = (TextView) view.findViewById(R.id.field_name_tv);
        TextView field_value_tv = (TextView) view.findViewById(R.id.field_value_tv);
        // 添加图片的地方
        LinearLayout ll_enroll_pic_container = (LinearLayout) view.findViewById(R.id.ll_enroll_pic_container);
        ImageView enroll_pic_one = (ImageView) view.findViewById(R.id.enroll_pic_one);
        ImageView enroll_pic_two = (ImageView) view.findViewById(R.id.enroll_pic_two);
        ImageView enroll_pic_three = (ImageView) view.findViewById(R.id.enroll_pic_three);
        field_name_tv.setText(settingName);


        // Field types 7 and 8 with a non-empty value show thumbnails instead of text; with an
        // empty value they fall through to the later branches.
        if ((type == 7 || type == 8) && GeneralUtils.isNotNullOrEmpty(value)) {
            field_value_tv.setVisibility(View.GONE);
            ll_enroll_pic_container.setVisibility(View.VISIBLE);
            String[] urls;

            ArrayList<String> fileIdArrayList = new ArrayList<>();

            // The value holds file ids separated by semicolons, and a value without one is a
            // single id; for example "a;b;c;d" gives four ids.
            if (value.contains(";")) {
                urls = value.split(";");
            } else {
                urls = new String[1];
                urls[0] = value;
            }
            if (urls != null && urls.length > 0) {
                // The full id list is kept for the photo browser, even though there are only three
                // thumbnail views.
                for (String url : urls) {
                    fileIdArrayList.add(url);
                }

                // Only indexes 0 to 2 have an image view, so with "a;b;c;d" ids a, b and c are
                // drawn and d appears only in the list passed to the browser.
                for (int i = 0; i < urls.length; i++) {
                    String fileId = urls[i];
                    // Each thumbnail URL is the download base, a slash and the file id.
                    String imageUrl = APPConfiguration.getDownloadImgURL() + "/" + fileId;
                    switch (i) {
                        case 0:
                            mGlideManager.load(imageUrl)
                                    .placeholder(R.drawable.common_pic_loading)
                                    .error(R.drawable.common_pic_loading_failure)
                                    .centerCrop()
                                    .into(enroll_pic_one);
                            // Each listener holds its own index into the shared id list, so the
                            // browser opens at the tapped image.
                            enroll_pic_one.setOnClickListener(new OnImageClicked(i, fileIdArrayList));
                            break;
                        case 1:
                            mGlideManager.load(imageUrl)
                                    .placeholder(R.drawable.common_pic_loading)
                                    .error(R.drawable.common_pic_loading_failure)
                                    .centerCrop()
                                    .into(enroll_pic_two);
                            enroll_pic_two.setOnClickListener(new OnImageClicked(i, fileIdArrayList));
                            break;
                        case 2:
                            mGlideManager.load(imageUrl)
                                    .placeholder(R.drawable.common_pic_loading)
                                    .error(R.drawable.common_pic_loading_failure)
                                    .centerCrop()
                                    .into(enroll_pic_three);
                            enroll_pic_three.setOnClickListener(new OnImageClicked(i, fileIdArrayList));
                            break;
                    }
                }
            }

        } else if (type == Constants.SignUpFormType.INPUT_TYPE_ADDRESS.value()) {
            // Address values have slashes and hyphens replaced by spaces, so "A/B-C" becomes "A B
            // C".
            field_value_tv.setVisibility(View.VISIBLE);
            ll_enroll_pic_container.setVisibility(View.GONE);
            if (GeneralUtils.isNotNullOrEmpty(value)) {
                value = value.replace("/", " ");
                value = value.replace("-", " ");
                // Values longer than 20 characters raise the row's minimum height to 120 pixels so
                // the wrapped text has room.
                if (value.length() > 20) {
                    view.setMinimumHeight(120);
                }
                field_value_tv.setText(value);
            } else {
                field_value_tv.setText("");
            }
        } else {
            field_value_tv.setVisibility(View.VISIBLE);
            ll_enroll_pic_container.setVisibility(View.GONE);
            if (value != null && value.length() > 20) {
                view.setMinimumHeight(120);
            }
            // settingKey must be non-null here. For the "sex" field "1" maps to the woman label,
            // and any other value, null included, maps to the man label.
            if (settingKey.equals("sex")) {
                if (value != null && "1".equals(value)) {
                    field_value_tv.setText(R.string.woman);
                } else {
                    field_value_tv.setText(R.string.man);
                }
            } else {
                // A null value is shown as empty text.
                field_value_tv.setText(value == null ? "" : value);
            }
        }

        // Hides the divider under the last row of a group.
        if (isLast) {
            view.findViewById(R.id.bottom_line_iv).setVisibility(View.GONE);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void doRefresh() {
        // A retry from the loading view repeats the same form request.
        presenter.getEntryForm();
    }

    @Override
    public void leftBtnClick() {
        ((FreshmanSignUpActivity) getActivity()).leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        // The presenter decides what the modify action does.
        presenter.checkRightButton();
    }

    /**
     * Non-static so that onClick can call the fragment's startActivity; it opens
     * NetPhotoBrowserActivity with the tapped file id and the full id list.
     */
    class OnImageClicked implements View.OnClickListener {
        int position;
        ArrayList<String> fileIds;

        public OnImageClicked(int position, ArrayList<String> fileIds) {
            this.position = position;
            this.fileIds = fileIds;
        }

        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, fileIds.get(position));
            bundle.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, fileIds);
            // The source and show-type extras are both set to 1 for this screen.
            bundle.putInt(Constants.NET_PHOTO_SOURCE, 1);
            bundle.putInt(Constants.NET_PHOTO_SHOW_TYPE, 1);
            startActivity(NetPhotoBrowserActivity.class, bundle);
        }
    }
}
