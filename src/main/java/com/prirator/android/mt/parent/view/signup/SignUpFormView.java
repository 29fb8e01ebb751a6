/*
 * Builds a vertical sign-up form from server-described field lists and checks it before
 * submission. Each call to drawEnrollInfoByGroup adds a group title and one row per recognised
 * field type, and records the group in infoGroups. Every row's listener writes the user's edits
 * straight back into the same RegistrationField objects. complete() and getIdNumberCheckStatus()
 * later walk those objects to validate or read values. Choice, picker, address and picture dialogs
 * are opened from the rows, and picture and camera work is handed to the two host listeners, which
 * should be set before drawing.
 */
package com.prirator.android.mt.parent.view.signup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationField;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;
import com.prirator.android.mt.parent.bean.children.signup.SignUpPic;
import com.prirator.android.mt.parent.bean.children.signup.ValidInfoRule;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.EnrollPicLayout;
import com.prirator.android.mt.parent.view.dialog.SFAddressSelectDialog;
import com.prirator.android.mt.parent.view.dialog.SFSelectDialog;
import com.prirator.android.mt.parent.view.dialog.SFSelectListDialog;
import com.prirator.android.mt.parent.view.pickerview.OptionsPickerView;
import com.prirator.android.mt.parent.view.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SignUpFormView extends LinearLayout {


    /**
     * Holds one entry per drawn group whose field list was non-empty. Each entry keeps the
     * caller's own field list, so the listeners' edits are what complete() later validates.
     */
    private List<RegistrationInfoGroup> infoGroups = new ArrayList<>();

    private int count;

    /**
     * Created anew on every click of a non-gender choice row. The latest instance is kept here.
     */
    private SFSelectListDialog mListSelector;
    /**
     * One dialog is shared by gender rows and picture rows. Each click replaces its data and item
     * listener before showing it, so the most recent click decides what a selection does.
     */
    private SFSelectDialog mSelector;

    /**
     * Called without a null check when a picture row with stored file ids is drawn and when an
     * uploaded picture is deleted, so it must be set before drawEnrollInfoByGroup draws such rows.
     */
    private PicClickListener picClickListener;

    /**
     * Returns the live list, not a copy. The RegistrationField objects inside reflect the user's
     * current input.
     */
    public List<RegistrationInfoGroup> getInfoGroups() {
        return infoGroups;
    }

    /**
     * Both pickers are replaced by a new instance on every click of their row. These fields only
     * reference the latest one, which is what closeDialog dismisses.
     */
    public TimePickerView pvOptions_birthday;
    public OptionsPickerView pvOptions_eye;


    /**
     * Every constructor ends in init(), so the layout is always vertical whichever inflation path
     * is used.
     */
    public SignUpFormView(Context context) {
        super(context);
        init();
    }

    public SignUpFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignUpFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Vertical orientation makes group titles and rows stack in the order addView is called.
     */
    private void init(){
        setOrientation(VERTICAL);
    }

    /**
     * Maps the stored sex code to a label: "0" shows the man string and "1" the woman string. Any
     * other code leaves the text view unchanged. A null gender would throw.
     */
    private void transferGender(String gender,TextView textView){

        if (gender.equals("0")){
            textView.setText(getContext().getText(R.string.man));
        }else if(gender.equals("1")){
            textView.setText(getContext().getText(R.string.woman));
        }
    }

    /**
     * 获取身份证号和是否存在该字段标记
     * @return
     */
    public IdNumberCheckBean getIdNumberCheckStatus() {

        // Default answer when no field has the ID-number key: hasId false and an empty number.
        IdNumberCheckBean checkBean = new IdNumberCheckBean(false, "");
        if (GeneralUtils.isNotNullOrZeroSize(infoGroups)) {

            for (RegistrationInfoGroup group : infoGroups) {

                List<RegistrationField> fields = group.getData();

                if (GeneralUtils.isNotNullOrZeroSize(fields)) {

                    for (RegistrationField field : fields) {

                        // Stops at the first field with the "userIdNumber" key in group and field
                        // order, so a later duplicate is ignored. Every field's setting key must
                        // be non-null here.
                        if (field.getSettingKey().equals("userIdNumber")) {

                            checkBean.setHasId(true);
                            checkBean.setIdNumber(field.getFieldValue());
                            return checkBean;
                        }

                    }
                }
            }
        }

        return checkBean;
    }

    /**
     * 校验必填字段是否都已填写
     */
    public boolean complete() {

        // Defensive guard; the list is created at construction, so an empty form reaches the loop
        // and returns true.
        if (this.infoGroups == null) {
            return false;
        }

        String toastTip;
        // Fields are checked in group order and then field order. The first failure shows a single
        // toast and returns false, so the user sees one problem at a time.
        for (RegistrationInfoGroup group : infoGroups) {

            List<RegistrationField> fields = group.getData();

            if (fields != null) {

                for (RegistrationField field : fields) {

                    // 有图片信息但未上传
                    if (field.getType() == Constants.SignUpFormType.INPUT_TYPE_THREE_PICS.value()
                            || field.getType() == Constants.SignUpFormType.INPUT_TYPE_ONE_PIC.value()) {

                        // Picture fields are judged by their reply pictures, not by fieldValue.
                        // Drawing the row resets replyPics to null, so a mandatory picture passes
                        // only after something outside this class fills that list.
                        if (field.getReplyPics() == null
                                || field.getReplyPics().isEmpty()) {
                            if(field.getMustType()==1) {
                                toastTip = String.format(getContext().getString(R.string.please_input_s), field.getSettingName());
                                ToastUtil.showFocusToast(getContext(), toastTip);
                                return false;
                            }

                        }
                    }

                   else if(field.getType() == Constants.SignUpFormType.INPUT_TYPE_ADDRESS.value()){
                        if(field.getMustType()==1){
                            // A mandatory address passes if either the picked region
                            // (selectFieldValue) or the typed detail (fieldValue) is present.
                            // Drawing the row split the stored string into these two parts.
                            if(GeneralUtils.isNullOrEmpty(field.getFieldValue()) && GeneralUtils.isNullOrEmpty(field.getSelectFieldValue())){
                                toastTip = String.format(getContext().getString(R.string.please_input_s), field.getSettingName());
                                ToastUtil.showFocusToast(getContext(), toastTip);
                                return false;

                            }
                        }
                    }
                   else{
                        // All other field types need a non-empty fieldValue only when mustType is
                        // 1. Optional empty fields fall through to the later checks.
                        if (GeneralUtils.isNullOrEmpty(field.getFieldValue()) && field.getMustType() == 1) {
                            toastTip = String.format(getContext().getString(R.string.please_input_s), field.getSettingName());
                            ToastUtil.showFocusToast(getContext(), toastTip);
                            return false;
                        }
                    }
                    // 验证身份证长度为18位
                    if (field.getSettingKey().equals("userIdNumber") && GeneralUtils.isNotNullOrEmpty(field.getFieldValue())
                            && field.getFieldValue().length() != 18) {
                        toastTip = getContext().getString(R.string.identity_card_number_is_error);
                        ToastUtil.showFocusToast(getContext(), toastTip);
                        return false;
                    }

                    // Applies the server-supplied extra rules after the required checks. A false
                    // result has already shown its own toast if the rule had a tip.
                    if (!checkFieldValue(field)) return false;
                }
            }
        }
        return true;
    }


    /**
     * 检查输入框 填写内容
     * @param field
     * @return
     */
    private boolean checkFieldValue(RegistrationField field){

        // A field with no rule string has nothing extra to check and passes.
        if (GeneralUtils.isNullOrEmpty(field.getValid())){
            return true;
        }

        List<ValidInfoRule> infoRules ;
        try {
            // The rule string is a JSON array of ValidInfoRule. Text that cannot be parsed is
            // treated as having no rules, so the field passes.
            infoRules = JSONObject.parseArray(field.getValid(), ValidInfoRule.class);
        } catch (Exception e) {
            return true;
        }

        if (infoRules==null||infoRules.size()==0){
            return true;
        }

        for (ValidInfoRule infoRule:infoRules){
            // Only rules of type "1" are checked, and their condition is read as a minimum length.
            // Other rule types are passed over.
            if ("1".equals(infoRule.getType())){
                try {
                    int condition = Integer.valueOf(infoRule.getCondition());
                    String fieldValue = field.getFieldValue();
                    // Length is counted in Java chars of the current value. A null value counts as
                    // 0.
                    int count = fieldValue==null?0:fieldValue.length();
                    // With condition 6, "abc" (3 chars) fails and "abcdef" passes. An empty value
                    // is let through because emptiness is already handled by the mustType checks
                    // in complete().
                    if (condition>count&&count!=0){
                        // The rule's tip is shown only when it has one. The field fails either
                        // way, possibly with no message.
                        if (infoRule.getTip()!=null){
                            ToastUtil.showFocusToast(getContext(),infoRule.getTip());
                            return false;
                        }
                        return false;
                    }
                }catch (NumberFormatException e){
                    // A non-numeric condition ends the check with a pass, so any rules after it in
                    // the array are not examined.
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 关闭dialog 弹出框
     */
    public void closeDialog(){

        // Dismisses the shared option dialog and the latest eye and birthday pickers, each only if
        // it has been created.
        if(mSelector!=null) {
            mSelector.dismiss();
        }
        if (pvOptions_eye!=null) {
            pvOptions_eye.dismiss();
        }
        if (pvOptions_birthday!=null) {
            pvOptions_birthday.dismiss();
        }
    }

    private void hideKeyBoard(View v) {
        // Uses the clicked view's window token, so it works on whichever row opened the dialog.
        // Each click listener calls it before showing its dialog.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    private static final String KEY_GROUP_POSITION = "key_group_position";
    private static final String KEY_CHILD_POSITION = "key_child_position";

    /**
     * Appends a title and one row per recognised field of datas, binds each row's listener to its
     * RegistrationField, and records the group for complete(). sendType is only forwarded to
     * onPhotoItemClick. Repeated calls append further groups below the earlier ones.
     */
    public void drawEnrollInfoByGroup(String groupName, String groupId, final List<RegistrationField> datas, final int sendType) {


        RegistrationInfoGroup infoGroup = new RegistrationInfoGroup();

        // The title is added even when datas is empty or null, but such a group is not recorded in
        // infoGroups.
        View groupTitleView = LayoutInflater.from(getContext()).inflate(R.layout.item_registration_form_group_title, null);
        TextView groupTitleTv = (TextView) groupTitleView.findViewById(R.id.registration_title_tv);

        groupTitleTv.setText(groupName);
        addView(groupTitleView);


        if (GeneralUtils.isNotNullOrZeroSize(datas)) {

            int index = 0;
            int drawCount = 0;
            // Counts only fields whose type parses, so the last drawn row can be found even when
            // unknown types are skipped. For example, types [text, unknown, address] give
            // drawCount 2.
            for (RegistrationField f : datas) {
                if (Constants.SignUpFormType.parse(f.getType()) != null) drawCount++;
            }
            for (final RegistrationField obj : datas) {


                Constants.SignUpFormType type = Constants.SignUpFormType.parse(obj.getType());

                // Unknown types get no row and do not advance index, which keeps index in line
                // with drawCount.
                if (type == null) continue;

                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_registration_form_row, null);

                TextView tv_name = (TextView) view.findViewById(R.id.form_row_label_tv);
                final EditText edt_input = (EditText) view.findViewById(R.id.form_row_input_et);
                final TextView tv_action = (TextView) view.findViewById(R.id.option_tv);
                TextView must_tv = (TextView) view.findViewById(R.id.sign_must_input);

                final EnrollPicLayout picContainer = (EnrollPicLayout) view.findViewById(R.id.enroll_pick_photos_layout);
                RelativeLayout rl_action = (RelativeLayout) view.findViewById(R.id.form_row_choose_action_rl);

                //详细地址布局
                LinearLayout detaLL = (LinearLayout) view.findViewById(R.id.form_row_detail_input_et_ll);

                EditText detailIpputEt =(EditText) view.findViewById(R.id.form_row_detail_input_et);

                View divider = view.findViewById(R.id.divider);

                tv_name.setText(obj.getSettingName());


                // The required marker follows the same mustType == 1 rule that complete()
                // enforces.
                if (obj.getMustType() == 1){
                    must_tv.setVisibility(View.VISIBLE);
                }else {
                    must_tv.setVisibility(View.GONE);
                }

                //地址文本根据业务特殊处理
                if(type == Constants.SignUpFormType.INPUT_TYPE_ADDRESS) {
                    // A stored address is split into a picked region and a typed detail, and both
                    // parts are written back into the field. For example, "A/B/C-Room 5" gives
                    // select "A/B/C" and detail "Room 5". "A/B/C" alone is all region, and "Room
                    // 5" alone is all detail.
                    String addressKey=obj.getFieldValue();
                    if(GeneralUtils.isNotNullOrEmpty(addressKey)){
                        if (addressKey.contains("-")) {
                            String selectValue = addressKey.split("-")[0];
                            String detailValue = addressKey.replace(selectValue+"-","");
                            obj.setSelectFieldValue(selectValue);
                            obj.setFieldValue(detailValue);
                        }else if(addressKey.contains("/")){
                            obj.setSelectFieldValue(addressKey);
                            obj.setFieldValue("");
                        }
                        else{
                            obj.setSelectFieldValue("");
                            obj.setFieldValue(addressKey);
                        }
                    }

                }

                switch (type) {

                    case INPUT_TYPE_TEXT:


                        edt_input.setVisibility(View.VISIBLE);

                        rl_action.setVisibility(View.GONE);


                        // An existing value is shown as text, and the suggestion becomes the hint
                        // in both branches. The length filter is attached only when the field
                        // starts empty, but EditTextWatcher also cuts text to maxLength on every
                        // change.
                        if (GeneralUtils.isNotNullOrEmpty(obj.getFieldValue())) {
                            edt_input.setText(obj.getFieldValue());
                            if (GeneralUtils.isNotNullOrEmpty(obj.getSuggest())) {
                                edt_input.setHint(obj.getSuggest());
                            }
                        } else {
                            if (GeneralUtils.isNotNullOrEmpty(obj.getSuggest())) {
                                edt_input.setHint(obj.getSuggest());
                            }
                            int maxLength = obj.getMaxLength();
                            if (maxLength > 0) {
                                edt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                            }
                        }

                        // changeType 1 means the user may edit the field. Any other value shows it
                        // read-only.
                        if (obj.getChangeType() == 1) {
                            edt_input.setEnabled(true);
                        }else {
                            edt_input.setEnabled(false);
                        }

                        // The watcher copies every change into the field, and the focus listener
                        // copies again on blur and reports ID numbers. Both write the same
                        // RegistrationField.
                        edt_input.addTextChangedListener(new EditTextWatcher(obj, edt_input));

                        edt_input.setOnFocusChangeListener(new EditTextOnFocusChangeListener(obj));

                        break;
                    case INPUT_TYPE_BOTTOM_CHOOSE:
                    case INPUT_TYPE_SPINNER:
                        edt_input.setVisibility(View.GONE);
                        rl_action.setVisibility(View.VISIBLE);

                        // For the "sex" key the stored code ("0" or "1") is shown as its label.
                        // Other keys show the stored text as is.
                        if (GeneralUtils.isNotNullOrEmpty(obj.getFieldValue())) {
                            if ("sex".equals(obj.getSettingKey())){
                                transferGender(obj.getFieldValue(),tv_action);
                            }else {
                                tv_action.setText(obj.getFieldValue());
                            }
                        }else {
                            tv_action.setHint(R.string.please_select);

                        }

                        if (obj.getChangeType() == 1) {
                            rl_action.setEnabled(true);
                            tv_action.setEnabled(true);
                        }else {
                            rl_action.setEnabled(false);
                            tv_action.setEnabled(false);
                        }
                        // Sex rows open a two-item dialog that stores the code. Other rows open a
                        // list of the ";"-separated settingValue options and store the chosen
                        // text.
                        if ("sex".equals(obj.getSettingKey())){
                            tv_action.setOnClickListener(new GenderViewBottomClickListener(obj));
                        }else {
                            tv_action.setOnClickListener(new TextViewBottomClickListener(obj));
                        }

                        break;
                    case INPUT_TYPE_WHEELVIEW:

                        edt_input.setVisibility(View.GONE);
                        rl_action.setVisibility(View.VISIBLE);

                        // The default value is only displayed. The field's value stays empty until
                        // the user picks from the wheel, and an empty value is what complete()
                        // checks.
                        if (GeneralUtils.isNotNullOrEmpty(obj.getFieldValue())) {
                            tv_action.setText(obj.getFieldValue());
                        }else {
                            if(GeneralUtils.isNotNullOrEmpty(obj.getDefaultValue())){
                                tv_action.setText(obj.getDefaultValue());
                            }

                        }



                        if (obj.getChangeType() == 1) {
                            rl_action.setEnabled(true);
                        }else {
                            rl_action.setEnabled(false);
                        }

                        // The click target is the whole row container, whose enabled state was set
                        // just above from changeType.
                        rl_action.setOnClickListener(new EyeWheelClickListener(obj, tv_action));

                        break;
                    case INPUT_TYPE_WHEELVIEW_FOR_BIRTHDAY:

                        edt_input.setVisibility(View.GONE);
                        rl_action.setVisibility(View.VISIBLE);

                        // The hint shows only when neither a stored value nor a default is set as
                        // text below.
                        tv_action.setHint(R.string.please_select);

                        if (GeneralUtils.isNotNullOrEmpty(obj.getFieldValue())) {
                            tv_action.setText(obj.getFieldValue());
                        }else {
                            if(GeneralUtils.isNotNullOrEmpty(obj.getDefaultValue())){
                                tv_action.setText(obj.getDefaultValue());
                            }
                        }


                        if (obj.getChangeType() == 1) {
                            rl_action.setEnabled(true);
                        }else {
                            rl_action.setEnabled(false);
                        }
                        rl_action.setOnClickListener(new BirthdayWheelClickListener(obj, tv_action));
                        break;

                    case INPUT_TYPE_THREE_PICS:
                        // Clears reply pictures left from an earlier draw. complete() judges this
                        // type only by replyPics.
                        obj.setReplyPics(null);
                        edt_input.setVisibility(View.GONE);
                        rl_action.setVisibility(View.VISIBLE);
                        tv_action.setHint(R.string.please_select);
                        picContainer.setMaxCount(1);
                        picContainer.setOnPhotoItemClickListener(new EnrollPicLayout.OnPhotoItemClickListener() {

                            @Override
                            public void onPhotoItemClick(View view, int position, ReplyFile photoFile) {
                                List<String> dirs = new ArrayList<>();
                                // Nothing is opened unless the container holds chosen photos.
                                // Their paths are passed in display order together with the tapped
                                // photo's path, under the bundle keys the host reads.
                                if (GeneralUtils.isNotNullOrZeroSize(picContainer.getChosePhotos())) {
                                    for (int i = 0; i < picContainer.getChosePhotos().size(); i++) {
                                        dirs.add(picContainer.getChosePhotos().get(i).getFilePath());
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("local_photo_files_path", (ArrayList<String>) dirs);
                                    bundle.putString("local_photo_current_file_path", photoFile.getFilePath());
                                    if (picClickListener != null) {
                                        picClickListener.onPhotoItemClick(bundle, sendType);
                                    }
                                }
                            }

                            @Override
                            public void onPhotoItemDelete(View view, int position, ReplyFile photoFile) {

                                // A photo with a file path is one added in this session and is
                                // cancelled through the host. A photo without one came from the
                                // stored file id, so the stored value is cleared instead.
                                if (GeneralUtils.isNotNullOrEmpty(photoFile.getFilePath())) {

                                    picClickListener.cancelPhotoUpload(photoFile, obj);
                                }else {
                                    obj.setFieldValue(null);
                                }

                                // The "please select" prompt is hidden while any photo is shown
                                // and returns once the last one is removed.
                                if (picContainer.getCount() > 0) {
                                    tv_action.setVisibility(View.GONE);
                                } else {
                                    tv_action.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        if (obj.getChangeType() == 1) {
                            rl_action.setEnabled(true);
                        }else {
                            rl_action.setEnabled(false);
                        }

                        // A stored value here is a single file id. It is turned into one picture
                        // entry, and the host loads it into the container.
                        if (GeneralUtils.isNotNullOrEmpty(obj.getFieldValue())) {
                            tv_action.setVisibility(View.GONE);


                            List<SignUpPic> picList = new ArrayList<>();

                            SignUpPic picItem = new SignUpPic();

                            String fileId = obj.getFieldValue();

                            // The display path is the download base URL, a slash and the id, so
                            // the id "abc" gives "<base>/abc". The id itself is kept too.
                            String path = APPConfiguration.getDownloadImgURL() + "/" + fileId;

                            picItem.setFileId(fileId);
                            picItem.setFilePath(path);

                            picList.add(picItem);

                            /*前台请求图片回显的逻辑*/
                            picClickListener.downloadPicsFinished(picContainer, picList, obj);

                        }

                        // Tapping the row lets the user choose camera or album. The result is
                        // delivered to the host through PickPicListener.
                        rl_action.setOnClickListener(new PickPicClickListener(picContainer, tv_action, obj));

                        break;

                    case INPUT_TYPE_ONE_PIC:
                        obj.setReplyPics(null);
                        edt_input.setVisibility(View.GONE);
                        rl_action.setVisibility(View.VISIBLE);
                        tv_action.setHint(R.string.please_select);
                        picContainer.setMaxCount(3);

                        // Holds the stored file ids in display order. The delete listener below
                        // captures it and keeps fieldValue in step with it.
                        final ArrayList<String> fileIds_pic3 = new ArrayList<>();

                        if (obj.getChangeType() == 1) {
                            rl_action.setEnabled(true);
                        }else {
                            rl_action.setEnabled(false);
                        }

                        if (GeneralUtils.isNotNullOrEmpty(obj.getFieldValue())) {
                            tv_action.setVisibility(View.GONE);

                            String fileIdsStr = obj.getFieldValue();

                            // Stored ids are ";"-separated: "a;b;c" gives three pictures, and "a"
                            // gives one.
                            if (fileIdsStr.contains(";")) {

                                String[] fileIds = fileIdsStr.split(";");

                                for (String fileId : fileIds) {
                                    fileIds_pic3.add(fileId);
                                }
                            } else {
                                fileIds_pic3.add(fileIdsStr);
                            }


                            List<SignUpPic> picList = new ArrayList<>();

                            for (String fileId : fileIds_pic3) {

                                SignUpPic picItem = new SignUpPic();

                                String path = APPConfiguration.getDownloadImgURL() + "/" + fileId;

                                picItem.setFilePath(path);
                                picItem.setFileId(fileId);

                                picList.add(picItem);
                            }


                            /*前台请求图片回显的逻辑*/
                            picClickListener.downloadPicsFinished(picContainer, picList, obj);
                        } else {

                            tv_action.setVisibility(View.VISIBLE);

                        }

                        picContainer.setOnPhotoItemClickListener(new EnrollPicLayout.OnPhotoItemClickListener() {
                            @Override
                            public void onPhotoItemClick(View view, int position, ReplyFile photoFile) {
                                List<String> dirs = new ArrayList<>();
                                if (GeneralUtils.isNotNullOrZeroSize(picContainer.getChosePhotos())) {
                                    for (int i = 0; i < picContainer.getChosePhotos().size(); i++) {
                                        dirs.add(picContainer.getChosePhotos().get(i).getFilePath());
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("local_photo_files_path", (ArrayList<String>) dirs);
                                    bundle.putString("local_photo_current_file_path", photoFile.getFilePath());

                                    if (picClickListener != null) {
                                        picClickListener.onPhotoItemClick(bundle, sendType);
                                    }
                                }
                            }

                            @Override
                            public void onPhotoItemDelete(View view, int position, ReplyFile photoFile) {
                                // Pictures added in this session (with a local path) are cancelled
                                // through the host. Stored pictures are removed by position, and
                                // the rest are joined back with ";". For example, ids [a, b, c]
                                // with position 1 deleted give "a;c", and deleting the only id
                                // gives "".
                                if (GeneralUtils.isNotNullOrEmpty(photoFile.getFilePath())){

                                    picClickListener.cancelPhotoUpload(photoFile,obj);
                                }else{
                                    fileIds_pic3.remove(position);
                                    StringBuilder fileIdsStr = new StringBuilder();
                                    if(GeneralUtils.isNotNullOrZeroSize(fileIds_pic3)){
                                        for (int i = 0; i < fileIds_pic3.size(); i++) {
                                            fileIdsStr.append(fileIds_pic3.get(i));

                                            if (i < fileIds_pic3.size() - 1) {
                                                fileIdsStr.append(";");
                                            }
                                        }
                                    }

                                    obj.setFieldValue(fileIdsStr.toString());
                                }


                                // The prompt is shown again only when the container is empty after
                                // the delete.
                                if (picContainer.getCount() > 0) {
                                    tv_action.setVisibility(View.GONE);
                                } else {
                                    tv_action.setVisibility(View.VISIBLE);
                                }
                            }


                        });


                        rl_action.setOnClickListener(new PickPicClickListener(picContainer, tv_action, obj));
                        break;

                    case INPUT_TYPE_ADDRESS:

                        edt_input.setVisibility(View.GONE);
                        rl_action.setVisibility(View.VISIBLE);

                        tv_action.setHint(R.string.please_select);
                        //获取详细地址的view 并展示
                        detaLL.setVisibility(View.VISIBLE);
                        detailIpputEt.setHint(R.string.please_input_detail_address);
                        int maxLength =obj.getMaxLength();


                        // A stored region uses "/" separators and is shown with spaces, so "A/B"
                        // reads "A B". AddressSelectClickListener converts back the other way.
                        if (GeneralUtils.isNotNullOrEmpty(obj.getSelectFieldValue())) {
                            tv_action.setText(obj.getSelectFieldValue().replace("/"," "));
                        }else {
                            // The length limit goes on the region text only when no region is
                            // stored, and on the detail box only when no detail is stored.
                            if (maxLength>0){
                                tv_action.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                            }
                        }

                        if (GeneralUtils.isNotNullOrEmpty(obj.getFieldValue())) {
                            detailIpputEt.setText(obj.getFieldValue());
                        }else{
                            if (maxLength>0){
                                detailIpputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

                            }
                        }
                        if (obj.getChangeType() == 1) {
                            detailIpputEt.setEnabled(true);
                            rl_action.setEnabled(true);
                            tv_action.setEnabled(true);
                        }else {
                            detailIpputEt.setEnabled(false);
                            rl_action.setEnabled(false);
                            tv_action.setEnabled(false);
                        }
                        // The detail box writes into fieldValue, while the region picked in the
                        // dialog goes into selectFieldValue. The two are kept apart until
                        // submission.
                        detailIpputEt.addTextChangedListener(new EditTextWatcher(obj, detailIpputEt));
                        detailIpputEt.setOnFocusChangeListener(new EditTextOnFocusChangeListener(obj));
                        tv_action.setOnClickListener(new AddressSelectClickListener(obj, tv_action));
                        break;

                    default:

                        break;
                }


                // 对于分组中的每一项正常显示分割线，对于每个分组的最后一项不显示分割线
                if (index == drawCount - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                addView(view);
                ++index;
            }

            // The group keeps the caller's datas list itself, and every row listener above mutates
            // its elements.
            infoGroup.setGroupId(groupId);
            infoGroup.setGroupName(groupName);
            infoGroup.setData(datas);
            infoGroups.add(infoGroup);

        }

    }


    /**
     * Offers the ";"-separated options of settingValue in a list dialog and stores the chosen
     * option's text as the value.
     */
    class TextViewBottomClickListener implements View.OnClickListener {

        RegistrationField itemBean;

        TextViewBottomClickListener(RegistrationField itemBean) {
            this.itemBean = itemBean;
        }

        @Override
        public void onClick(final View v) {

            if (itemBean == null) return;

            hideKeyBoard(v);


            // settingValue must be non-null. With "A;B;C", position 1 writes "B" both to the
            // clicked view and to the field.
            final String values[] = itemBean.getSettingValue().split(";");

            List<String> stringList = new ArrayList<>();
            for (String value : values) {
                stringList.add(value);
            }

            mListSelector = new SFSelectListDialog(getContext(), stringList);
            mListSelector.setOnItemSelectedListener(new SFSelectListDialog.SFSelectListDialogItemSelected() {
                @Override
                public void onItemSelected(int position) {
                    ((TextView) v).setText(values[position]);
                    itemBean.setFieldValue(values[position]);
                }
            });

            mListSelector.show();

        }
    }

    /**
     * Opens the shared two-choice dialog. Position 0 asks the host to open the camera and position
     * 1 the album, passing the container, prompt view and field so the host can fill them.
     */
    class PickPicClickListener implements View.OnClickListener {
        EnrollPicLayout picContainer;
        TextView tvSelectValue;
        RegistrationField itemBean;

        public PickPicClickListener(EnrollPicLayout picContainer, TextView tvSelectValue, RegistrationField itemBean) {
            this.picContainer = picContainer;
            this.itemBean = itemBean;
            this.tvSelectValue = tvSelectValue;
        }

        @Override
        public void onClick(View v) {

            hideKeyBoard(v);

            String[] select_value = new String[]{"拍照", "图片"};

            // The dialog is created once and reused. The data and listener are reset on every
            // click because gender rows share the same instance.
            if (mSelector == null) {
                mSelector = new SFSelectDialog(getContext());
            }

            mSelector.setSelectData(select_value);

            mSelector.setListener(new SFSelectDialog.SFSelectDialogListener() {
                @Override
                public void selectDialogitemClick(int position) {
                    switch (position) {
                        case 0:
                            // With no PickPicListener set, either choice does nothing.
                            if (listener != null) {
                                listener.onOpenCamera(picContainer, tvSelectValue, itemBean);
                            }
                            break;
                        case 1:
                            if (listener != null) {
                                listener.onOpenAlbum(picContainer, tvSelectValue, itemBean);
                            }
                            break;
                    }
                }
            });
            mSelector.show();
        }
    }


    /**
     * Opens the address dialog. The chosen region is shown on the clicked view and stored in
     * selectFieldValue, while the typed detail in fieldValue is left untouched.
     */
    class AddressSelectClickListener implements View.OnClickListener{
        RegistrationField itemBean;
        TextView tv_action;

        AddressSelectClickListener(RegistrationField p_itemBean, TextView p_tv_action) {
            itemBean = p_itemBean;
            tv_action = p_tv_action;
        }
        @Override
        public void onClick(final View v) {
            if (itemBean == null) return;

            hideKeyBoard(v);

            SFAddressSelectDialog addressSelectDialog=new SFAddressSelectDialog(getContext());
            addressSelectDialog.setListener(new SFAddressSelectDialog.OnAddressChooseListener() {
                @Override
                public void addressChoosed(String result) {
                    ((TextView)v).setText(result);
                    // The dialog returns space-separated parts, which are stored with "/". So "A B
                    // C" is stored as "A/B/C", the form the draw step and display code expect.
                    itemBean.setSelectFieldValue(result.replace(" ","/"));
                }
            });

            addressSelectDialog.show();
        }
    }

    /**
     * Offers man/woman labels built from the codes in settingValue and stores the code of the
     * picked entry.
     */
    class GenderViewBottomClickListener implements View.OnClickListener {

        RegistrationField itemBean;

        GenderViewBottomClickListener(RegistrationField itemBean) {
            this.itemBean = itemBean;
        }

        @Override
        public void onClick(final View v) {

            if (itemBean == null) return;

            hideKeyBoard(v);


            final String values[] = itemBean.getSettingValue().split(";");

            // Labels are placed by code: "0" at index 0 and "1" at index 1. A code missing from
            // settingValue leaves a null entry.
            final String[] genders = new String[2];
            for (String value : values) {
                if (value.equals("0")){
                    genders[0]=getContext().getString(R.string.man);
                }else if (value.equals("1")){
                    genders[1]=getContext().getString(R.string.woman);
                }
            }

            if (mSelector == null) {
                mSelector = new SFSelectDialog(getContext());
            }

            mSelector.setSelectData(genders);
            mSelector.setListener(new SFSelectDialog.SFSelectDialogListener() {
                @Override
                public void selectDialogitemClick(int which) {
                    ((TextView)v).setText(genders[which]);
                    // The dialog position indexes both genders and values, so the stored code
                    // matches the label only when settingValue lists "0" first and "1" second, as
                    // in "0;1".
                    itemBean.setFieldValue(values[which]);
                }
            });
            mSelector.show();
        }
    }



    /**
     * Shows a wheel of the ";"-separated settingValue options. The picked text becomes both the
     * field value and the row text.
     */
    class EyeWheelClickListener implements View.OnClickListener {
        RegistrationField itemBean;
        TextView tv_action;

        EyeWheelClickListener(RegistrationField p_itemBean, TextView p_tv_action) {
            itemBean = p_itemBean;
            tv_action = p_tv_action;
        }
        @Override
        public void onClick(final View v) {
            final ArrayList<String> options1Items = new ArrayList<>();
            if (itemBean == null) return;
            hideKeyBoard(v);
            options1Items.addAll(Arrays.asList(itemBean.getSettingValue().split(";")));

            // A new picker is built on every click and stored in the public field, so closeDialog
            // can dismiss the one currently shown.
            pvOptions_eye = new OptionsPickerView<>(getContext());
            //条件选择器
            pvOptions_eye.setPicker(options1Items, null, null, true);
            //是否循环滚动
            pvOptions_eye.setCyclic(true, false, false);

            pvOptions_eye.setSelectOptions(1, 1, 1);

            //选择器滚轮结果返回接口
            pvOptions_eye.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // options1 indexes the same list given to setPicker, so the stored text is
                    // exactly the visible option.
                    String tx = options1Items.get(options1);
                    itemBean.setFieldValue(tx);
                    tv_action.setText(tx);


                }
            });
            pvOptions_eye.setCancelable(false);
            pvOptions_eye.show();
        }
    }


    /**
     * Opens a year-month-day picker and stores the date formatted by TimeHelper.getTime as the
     * field value and row text.
     */
    class BirthdayWheelClickListener implements View.OnClickListener {

        RegistrationField itemBean;
        TextView tv_action;


        BirthdayWheelClickListener(RegistrationField p_itemBean, TextView p_tv_action) {
            itemBean = p_itemBean;
            tv_action = p_tv_action;
        }

        @Override
        public void onClick(final View v) {
            if (itemBean == null) return;
            hideKeyBoard(v);
            pvOptions_birthday = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY, 5);
            //控制时间范围
            pvOptions_birthday.setRange(1949, 2100);
            // The picker always opens at today's date, not at the stored value.
            pvOptions_birthday.setTime(new Date(), 5);

            //是否循环滚动
            pvOptions_birthday.setCyclic(false);

            //是否禁止点击 dialog外部关闭
            pvOptions_birthday.setCancelable(false);


            pvOptions_birthday.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // The same formatted string is stored and shown, so a redraw displays what was
                    // saved.
                    String time = TimeHelper.getTime(date);
                    itemBean.setFieldValue(time);
                    tv_action.setText(time);
                }
            });


            pvOptions_birthday.show();


        }
    }


    /**
     * Copies every text change into the field, cutting text longer than the field's maxLength. A
     * maxLength of 0 or less means no limit.
     */
    class EditTextWatcher implements TextWatcher {

        RegistrationField itemBean;
        EditText edt;

        EditTextWatcher(RegistrationField itemBean, EditText edt) {
            this.itemBean = itemBean;
            this.edt = edt;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (itemBean == null) return;
            int maxLength = itemBean.getMaxLength();
            if (maxLength > 0) {
                String newText = s.toString();
                // With maxLength 5, pasting "abcdefg" keeps "abcde" and puts the cursor at the
                // end.
                if (s.length() > maxLength) {
                    newText = newText.substring(0, maxLength);
                    // setText triggers afterTextChanged again with the cut text. That call is
                    // within the limit, so it only stores the value and the recursion stops.
                    edt.setText(newText);
                    edt.setSelection(newText.length());
                }
                itemBean.setFieldValue(newText);
            } else {
                String newText = s.toString();
                itemBean.setFieldValue(newText);
            }
        }
    }

    /**
     * On blur, reports a finished ID number to the host and stores the text. On focus, moves the
     * cursor to the end.
     */
    class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {

        RegistrationField itemBean;

        EditTextOnFocusChangeListener(RegistrationField itemBean) {
            this.itemBean = itemBean;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {

                // Only the "userIdNumber" field reports, and only when a PicClickListener is set.
                // The report happens before the value is stored.
                if ("userIdNumber".equals(itemBean.getSettingKey()) && picClickListener != null) {

                    picClickListener.onIdNumberInputFinished(((EditText) v).getText().toString());

                }

                // Stores the text again on blur, in addition to the watcher's storage on each
                // change.
                itemBean.setFieldValue(((EditText) v).getText().toString());

            } else {
                EditText editText = (EditText) v;
                // Moving the cursor to the end lets the user keep typing after a prefilled value.
                editText.setSelection(editText.getText().toString().length());
            }
        }

    }





    /**
     * Receives camera and album requests from picture rows. It may stay unset, and then those
     * choices do nothing.
     */
    private PickPicListener listener;

    public void setPickPicListener(PickPicListener pickPicListener) {
        this.listener = pickPicListener;
    }

    /**
     * The host opens the camera or album and then fills the given container, prompt view and field
     * with the result.
     */
    public interface PickPicListener {
        void onOpenCamera(EnrollPicLayout enrollPicLayout, TextView tv_value, RegistrationField itemBean);

        void onOpenAlbum(EnrollPicLayout enrollPicLayout, TextView tv_value, RegistrationField itemBean);
    }


    // 清除分组内容
    public void clearGroupInfo() {
        // Only forgets the recorded groups. Row views already added by drawEnrollInfoByGroup stay
        // in the layout.
        infoGroups.clear();
    }


    /**
     * Set this before drawing groups that contain picture fields with stored ids, since drawing
     * calls it directly.
     */
    public void setPicClickListener(PicClickListener picClickListener) {
        this.picClickListener = picClickListener;
    }

    /**
     * Callbacks through which the host loads stored pictures, cancels uploads, opens the photo
     * viewer and receives a finished ID number.
     */
    public interface PicClickListener {

        /**
         * 取消已经上传的图片
         *
         * @param item
         */
        void cancelPhotoUpload(ReplyFile item, RegistrationField itemBean);


        /**
         * The bundle holds every shown photo path under "local_photo_files_path" and the tapped
         * one under "local_photo_current_file_path". sendType is whatever the drawing call was
         * given.
         */
        void onPhotoItemClick(Bundle bundle, int sendType);

        /**
         * 回显已有图片
         *
         * @param enrollPicLayout
         * @param picList
         * @param itemBean
         */
        void downloadPicsFinished(EnrollPicLayout enrollPicLayout, List<SignUpPic> picList, RegistrationField itemBean);

        /**
         * Called when the ID-number field loses focus, with its current text, which may be empty.
         */
        void onIdNumberInputFinished(String idNumber);
    }
}
