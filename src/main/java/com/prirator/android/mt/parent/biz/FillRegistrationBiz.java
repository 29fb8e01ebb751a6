/*
 * Drives a registration form screen: it lays out a school header plus rows built from groups of
 * registration fields, keeps the user's edits in those field objects, and submits them to the
 * server. Field groups come from setList or from getNewCreateRegistrationDataFromServer. Each
 * network callback reports only through MyHandler message codes, and message 259 redraws the
 * header and every row from mList. Row listeners write every edit straight into the
 * RegistrationField objects held in mList. checkRegistration validates those values, asks for
 * confirmation, then submitRegistration posts them as JSON built by getJsonAction. Construct it
 * with a FillRegistrationActivity whose layout is already set, and call setSchool, setRegInfo and
 * setRecordId before any message 259 is handled.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.CustomDialogActivity;
import com.prirator.android.mt.parent.activity.FillRegistrationActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.RegisterBaseInfo;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationField;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.model.SubmitRegBean;
import com.prirator.android.mt.parent.bean.children.signup.ValidInfoRule;
import com.prirator.android.mt.parent.bean.children.signup.ValueBean;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.OkHttpManager;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.prirator.android.mt.parent.view.pickerview.OptionsPickerView;
import com.prirator.android.mt.parent.view.pickerview.TimePickerView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FillRegistrationBiz {

    /**
     * Log tag, used when a validation rule's condition is not a number.
     */
    @SuppressWarnings("unused")
    private static final String TAG = FillRegistrationBiz.class.getSimpleName();

    /**
     * Cast to FillRegistrationActivity in initView, in the toasts and in the dialog code, so it
     * must be that activity.
     */
    private Context         mContext;

    /**
     * School header views, found once in initView and filled by refreshSchoolView.
     */
    public TextView         tv_schName;
    public TextView         tv_schCode;
    public TextView         tv_endTime;

    /**
     * Holds the field groups that are both drawn and submitted. setList copies into this list, but
     * a server fetch replaces the reference, so a list set before a fetch is discarded.
     */
    public List<RegistrationInfoGroup> mList;
    /**
     * Row container from the activity layout; it is emptied and rebuilt on every redraw.
     */
    private LinearLayout    mContainer;
    private RegisterBaseInfo regInfo;
    private School          mSchool;
    public MyHandler        myHandler;

    /**
     * Both start as "" and are sent unchanged as recordId and schoolId in the submit JSON.
     */
    private String          recordId          = "";
    private String          enrollSchoolId    = "";
    /**
     * The flag keeps showSubmiySuccessDialog from stacking a second dialog while one is open.
     */
    public Dialog           mSubmitDialog;
    public boolean          isShowSubmitDialog = false;
    /**
     * Only 259 and 260 make getNewCreateRegistrationDataFromServer issue a request.
     */
    private int             fromType;                     // 进入填报页面的方式：259、260、261
    private int             fromTypeNet;                  // 孩子来源：为1时第一组字段不可编辑

    /**
     * Being static, this is one slot shared by all instances. Each click on a choice row
     * overwrites it, so a later onCLick call updates only the row clicked last.
     */
    public static CallBack  listener;
    public TimePickerView   pvOptions_birthday;
    public OptionsPickerView pvOptions_eye;

    /**
     * Called with the index and text of a chosen entry from the option list passed to
     * CustomDialogActivity.
     */
    public interface CallBack {
        void onCLick(int num, String str);
    }

    /**
     * initView runs first and looks up views in the activity, so the activity's content view must
     * already exist. The handler created here uses the Looper of the thread that runs this
     * constructor.
     */
    public FillRegistrationBiz(Context cxt, int frType, int fromTypeNet){
        this.mContext = cxt;
        initView();

        this.fromType = frType;
        this.fromTypeNet = fromTypeNet;
        mList = new ArrayList<RegistrationInfoGroup>();
        myHandler = new MyHandler(this);
    }

    /** 设置学校，并记录报名学校ID */
    public void setSchool(School school) {
        // A null school or an empty school id both leave enrollSchoolId as "", so the submitted
        // schoolId is never null.
        this.mSchool = school;
        if (this.mSchool != null) {
            if (StringUtils.isEmpty(mSchool.getSchoolId())) {
                enrollSchoolId = "";
            } else {
                enrollSchoolId = mSchool.getSchoolId();
            }
        } else {
            enrollSchoolId = "";
        }

    }

    /**
     * A null or empty argument leaves the current groups as they are instead of clearing them.
     */
    public void setList(List<RegistrationInfoGroup> list) {
        if (list != null && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
        }
    }

    /**
     * Read only while drawing the first group: name and id number for fromType 259 or 260, and sex
     * for 259.
     */
    public void setRegInfo(RegisterBaseInfo regInfo) {
        this.regInfo = regInfo;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Both casts require the context to be FillRegistrationActivity and its layout to contain
     * view_school and container_ll.
     */
    private void initView() {
        View schView = ((FillRegistrationActivity) mContext).findViewById(R.id.view_school);
        tv_schName = (TextView) schView.findViewById(R.id.school_name_tv);
        tv_schCode = (TextView) schView.findViewById(R.id.school_code_tv);
        tv_endTime = (TextView) schView.findViewById(R.id.end_time_tv);
        mContainer = (LinearLayout) ((FillRegistrationActivity) mContext).findViewById(R.id.container_ll);
    }
    
    
    /** 业务1：从本地读取数据显示 */
    public void showRegistrationDataFromLocalData() {
        // Queues the redraw instead of drawing directly, so it runs after the current handler
        // work, with whatever mList, school and regInfo hold at that time.
        myHandler.sendEmptyMessage(259);
    }
    
    
    /** 业务2：从服务器获取新建填报数据并显示 */
    public void getNewCreateRegistrationDataFromServer(String mSchoolId) {
        // Any fromType other than 259 or 260 sends no request and no message, so neither the
        // success event nor the fail event is posted.
        switch (this.fromType) {
            case 259:
            case 260:
                OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getCreateNewRegistrationUrl(),
                    new OkHttpManager.IRequestResult() {
                        @Override
                        public void onSuccessful(String result) {
                            // Replaces mList with the parsed array. A null or empty parse leads to
                            // message 260, and the UI is not rebuilt.
                            mList = JSONObject.parseArray(result, RegistrationInfoGroup.class);
                            if (mList != null && !mList.isEmpty()) {
                                myHandler.sendEmptyMessage(259);
                            } else {
                                myHandler.sendEmptyMessage(260);
                            }
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            myHandler.sendEmptyMessage(260);
                        }

                        @Override
                        public void httpCodeError(int code) {
                            // HTTP-level errors get the timeout or network toast through message
                            // 264.
                            myHandler.sendEmptyMessage(264);
                        }

                        @Override
                        public void otherCodeWithValue(int code, String value) {
                            // 10002, 10005 and 10006 all report failure through 260; 10005 also
                            // starts a background login. Any other code sends nothing, so this
                            // fetch ends without an event.
                            switch (code) {
                                case 10002:
                                    myHandler.sendEmptyMessage(260);
                                    break;
                                case 10005:
                                    myHandler.sendEmptyMessage(260);
                                    LoginManager.getInstance().doBgLogin();
                                    break;
                                case 10006:
                                    myHandler.sendEmptyMessage(260);
                                    DialogMessage.showToast((FillRegistrationActivity) mContext, "参数错误");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 
                    new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), 
                    new OkHttpManager.Param("schoolId", mSchoolId));
                break;
            default:
                break;
        }
    }

    
    /**
     * A null school leaves the header texts unchanged. Code and end time are inserted into format
     * strings.
     */
    private void refreshSchoolView(School school) {
        if (school != null) {
            tv_schName.setText(school.getSchoolName());
            tv_schCode.setText(mContext.getString(R.string.school_code, school.getCode()));
            tv_endTime.setText(mContext.getString(R.string.school_endtime, school.getEndTime()));
        }
    }

    /**
     * Maps the stored value "0" to the man string and "1" to the woman string. Any other value
     * leaves the view's text as it was.
     */
    private void transferGender(String value, TextView tv_gender) {
        if (value.equals("0")) {
            tv_gender.setText(mContext.getText(R.string.man));
        } else if (value.equals("1")) {
            tv_gender.setText(mContext.getText(R.string.woman));
        }
    }
    
    /**
     * Rebuilds the whole container: one header per group, then one row per field. The parameters
     * shadow the fields of the same names, but fromType is still read from the field. Type 0 is
     * free text, 4 and 6 are wheel pickers and 5 is a list choice. Any other type adds a row and
     * configures nothing. Each RegistrationField is both the view tag and the listener target, so
     * edits write straight back into mList for submit.
     */
    @SuppressWarnings("deprecation")
    private void refreshDynamicView(Context mContext, List<RegistrationInfoGroup> mList, LinearLayout mContainer, int fromTypeNet, RegisterBaseInfo regInfo) {
        // With no groups or no container, nothing is removed, so the previous rows stay on screen.
        if (mList != null && !mList.isEmpty() && mContainer != null) {
            // Clearing first lets message 259 arrive more than once without duplicating rows.
            mContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < mList.size(); i++) {
                RegistrationInfoGroup groupBean = mList.get(i);
                View viewHeader = inflater.inflate(R.layout.item_common_regist_header, null);
                TextView tv_header = (TextView) viewHeader.findViewById(R.id.item_regist_info_header_show_tv);
                tv_header.setText(groupBean.getGroupName());
                mContainer.addView(viewHeader);
                List<RegistrationField> data = groupBean.getData();
                if (data != null && !data.isEmpty()) {
                    for (int fieldId = 0; fieldId < data.size(); fieldId++) {
                        final RegistrationField itemBean = data.get(fieldId);
                        View viewItem = inflater.inflate(R.layout.item_common_regist_info, null);
                        mContainer.addView(viewItem);
                        TextView tv_show = (TextView) viewItem.findViewById(R.id.item_regist_info_show_tv);
                        EditText edt_detal = (EditText) viewItem.findViewById(R.id.item_input_edt);
                        RelativeLayout rl_choose_action = (RelativeLayout) viewItem.findViewById(R.id.item_choose_action_rl);
                        TextView tv_action = (TextView) viewItem.findViewById(R.id.setting_action_tv);
                        ImageView iv_arrow = (ImageView) viewItem.findViewById(R.id.iv_arrow);
                        TextView tv_diver = (TextView) viewItem.findViewById(R.id.tv_diver);
                        // Hides the divider on the last row of each group; for a group of 3
                        // fields, only the row with fieldId 2 loses it.
                        if (fieldId == data.size() - 1) {
                            tv_diver.setVisibility(View.GONE);
                        }
                        String fieldValue = itemBean.getFieldValue();
                        String suggest = itemBean.getSuggest();
                        tv_show.setText(itemBean.getSettingName());
                        
                        switch (itemBean.getType()) {
                            case 0:
                                edt_detal.setVisibility(View.VISIBLE);
                                rl_choose_action.setVisibility(View.GONE);
                                edt_detal.setTag(itemBean);
                                //设置输入长度控制
                                int maxLength = itemBean.getMaxLength();
                                // A maxLength of 0 or less adds no filter. EditTextWatcher applies
                                // the same limit again when text changes.
                                if (maxLength > 0) {
                                    edt_detal.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
                                } 
                                // In the first group under 259 or 260, the two matched settings
                                // are filled from regInfo. The value is also stored in the field,
                                // so it is submitted even if the user never edits it. Under 259 or
                                // 260 only those two settings get text here; any other first-group
                                // field starts empty.
                                if (i == 0) { //第一组字段
                                    if (fromType == 259 || fromType == 260) {
                                        if (itemBean.getSettingId().equals("8prbHAha4-o")) {
                                            edt_detal.setText(regInfo.getUserName());
                                            itemBean.setFieldValue(regInfo.getUserName());
                                        } else if (itemBean.getSettingId().equals("mCTItz5f_cdcNwbq0IYyfA")) {
                                            edt_detal.setText(regInfo.getUserIdNumber());
                                            itemBean.setFieldValue(regInfo.getUserIdNumber());
                                        }
                                    } else if (fromType == 261) {
                                        edt_detal.setText(itemBean.getFieldValue());
                                    }
                                    // In the first group, a hint is shown only when fromType is
                                    // 260.
                                    if (fromType == 260 && StringUtils.isNotEmpty(suggest)) {
                                        edt_detal.setHint(suggest);
                                    }
                                    //情况1、姓名和身份证号置灰
                                    if (itemBean.getSettingId().equals("8prbHAha4-o")|| itemBean.getSettingId().equals("mCTItz5f_cdcNwbq0IYyfA")) {
                                        edt_detal.setEnabled(false);
                                    } else if(fromTypeNet == 1){ //情况2、来源为1时同样置灰
                                        edt_detal.setEnabled(false);
                                    }
                                } else {
                                    // Outside the first group, the stored value and the hint are
                                    // shown only when non-empty, and changeType 0 makes the field
                                    // read-only.
                                    if (StringUtils.isNotEmpty(fieldValue)) {
                                        edt_detal.setText(fieldValue);
                                    }
                                    if (StringUtils.isNotEmpty(suggest)) {
                                        edt_detal.setHint(suggest);
                                    }
                                    if (itemBean.getChangeType() == 0) {
                                        edt_detal.setEnabled(false);
                                    }
                                }
                                // The watcher is attached after the initial setText calls, so
                                // filling the row does not run it; from here on, every keystroke
                                // updates the field.
                                edt_detal.addTextChangedListener(new EditTextWatcher(itemBean, edt_detal));
                                edt_detal.setOnFocusChangeListener(new EditTextOnFocusChangeListener(itemBean));
                                break;
                            // Type 4 shows a tapped label that opens the option wheel. In the
                            // first group it shows a stored value only for fromType 261, and
                            // fromTypeNet 1 disables it and hides the arrow.
                            case 4:
                                edt_detal.setVisibility(View.GONE);
                                rl_choose_action.setVisibility(View.VISIBLE);
                                tv_action.setTag(itemBean);
                                if (i == 0) {
                                    if (fromType == 259 || fromType == 260) {
                                        
                                    } else {
                                        if (fromType == 261 && StringUtils.isNotEmpty(fieldValue)) {
                                            tv_action.setText(fieldValue);
                                        }
                                    }
                                    //来源为1时置灰
                                    if(fromTypeNet == 1){
                                        tv_action.setEnabled(false);
                                        iv_arrow.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (StringUtils.isNotEmpty(fieldValue)) {
                                        tv_action.setText(fieldValue);
                                        itemBean.setFieldValue(fieldValue);
                                    }
                                    if (itemBean.getChangeType() == 0) {
                                        tv_action.setEnabled(false);
                                        iv_arrow.setVisibility(View.GONE);
                                    }
                                }
                                //眼睛转轮监听
                                tv_action.setOnClickListener(new EyeWheelClickListener(itemBean, tv_action));
                                break;
                            // Type 5 opens CustomDialogActivity. The first group uses the gender
                            // listener, which stores "0" or "1"; other groups store the chosen
                            // text itself.
                            case 5:
                                edt_detal.setVisibility(View.GONE);
                                rl_choose_action.setVisibility(View.VISIBLE);
                                tv_action.setTag(itemBean);
                                if (i == 0) {
                                    if (fromType == 259) {
                                        // String concatenation never yields an empty string, so
                                        // the check always passes and gender_value becomes the
                                        // text of getUserSex(). For example, 1 gives "1", which is
                                        // stored and shown as the woman string. Only the setting
                                        // with this id is filled.
                                        String gender_value = "0";
                                        if (itemBean.getSettingId().equals("WaSEdvrwhs4")) {
                                            if (StringUtils.isNotEmpty(regInfo.getUserSex() + "")) {
                                                gender_value = regInfo.getUserSex() + "";
                                            }
                                            itemBean.setFieldValue(gender_value);
                                            transferGender(gender_value, tv_action);
                                        }
                                    } else if (fromType == 260) {
                                        
                                    } else if (fromType == 261) {
                                        // Under 261, a null or empty stored value becomes "", so
                                        // the submit JSON carries "" rather than null for this
                                        // field.
                                        String value = "";
                                        if (StringUtils.isNotEmpty(fieldValue)) {
                                            value = fieldValue;
                                        }
                                        itemBean.setFieldValue(value);
                                        if (itemBean.getSettingId().equals("WaSEdvrwhs4")) {
                                            transferGender(value, tv_action);
                                        } else {
                                            tv_action.setText(value);
                                        }
                                    }
                                    
                                    // Attached for every fromType in the first group, including
                                    // 260, which sets no initial value.
                                    tv_action.setOnClickListener(new GenderViewBottomClickListener(itemBean));
                                    //来源为1时置灰
                                    if(fromTypeNet == 1){
                                        tv_action.setEnabled(false);
                                        iv_arrow.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Outside the first group, the value is normalized to "" the
                                    // same way and shown as plain text.
                                    String value = "";
                                    if (StringUtils.isNotEmpty(fieldValue)) {
                                        value = fieldValue;
                                    }
                                    itemBean.setFieldValue(value);
                                    tv_action.setText(value);
                                    tv_action.setOnClickListener(new TextViewBottomClickListener(itemBean));
                                    if (itemBean.getChangeType() == 0) {
                                        tv_action.setEnabled(false);
                                        iv_arrow.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            // Type 6 opens the date wheel and follows the same display and disable
                            // rules as type 4.
                            case 6:
                                edt_detal.setVisibility(View.GONE);
                                rl_choose_action.setVisibility(View.VISIBLE);
                                tv_action.setTag(itemBean);
                                if (i == 0) {
                                    if (fromType == 259 || fromType == 260) {
                                        
                                    } else {
                                        if (fromType == 261 && StringUtils.isNotEmpty(fieldValue)) {
                                            tv_action.setText(fieldValue);
                                        }
                                    }
                                    //来源为1时置灰
                                    if(fromTypeNet == 1){
                                        tv_action.setEnabled(false);
                                        iv_arrow.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (StringUtils.isNotEmpty(fieldValue)) {
                                        tv_action.setText(fieldValue);
                                        itemBean.setFieldValue(fieldValue);
                                    }
                                    if (itemBean.getChangeType() == 0) {
                                        tv_action.setEnabled(false);
                                        iv_arrow.setVisibility(View.GONE);
                                    }
                                }
                                //弹出转轮监听
                                tv_action.setOnClickListener(new BirthdayWheelClickListener(itemBean, tv_action));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    
    /**
     * Checks fields in group and field order and stops at the first failure, which shows one toast
     * and returns without asking to submit.
     */
    public void checkRegistration() {
        if (mList != null && !mList.isEmpty()) {
            List<RegistrationField> data;
            for (RegistrationInfoGroup itemGroup : mList) {
                data = itemGroup.getData();
                if (data != null && !data.isEmpty()) {
                    for (RegistrationField itemBean : data) {
                        
                        // A field with mustType 1 fails when its value is null or "".
                        if (StringUtils.isEmpty(itemBean.getFieldValue()) && itemBean.getMustType() == 1) {
                            DialogMessage.showToast((FillRegistrationActivity) mContext, mContext.getString(R.string.submit_after_enroll_info));
                            return;
                        }
                        
                        // For this setting, any non-null value must be exactly 18 characters. An
                        // optional but empty value ("" has length 0) also fails here; only null
                        // passes.
                        if (itemBean.getSettingId().equals("mCTItz5f_cdcNwbq0IYyfA")) {
                            if (itemBean.getFieldValue() != null && itemBean.getFieldValue().length() != 18) {
                                DialogMessage.showToast((FillRegistrationActivity) mContext, mContext.getString(R.string.id_is_error));
                                return;
                            } 
                        }
                        
                        // A false result has already shown the rule's tip, so nothing more is
                        // shown here.
                        boolean flag = validFieldValue(itemBean);
                        if (!flag) return;
                    }
                }
            }
        } else {
            // A null or empty mList gets the same toast as a missing required field.
            DialogMessage.showToast((FillRegistrationActivity) mContext, mContext.getString(R.string.submit_after_enroll_info));
            return;
        }
        
        // Nothing is sent until the user confirms; the whole current mList is then submitted.
        AlertUtil.alertOKAndCancel(mContext, mContext.getString(R.string.sure_to_submit), new AlertUtil.AlertCallback() {
            
            @Override
            public void onOKClicked() {
                submitRegistration(mList);
            }
            
            @Override
            public void onCancelClicked() {
            }
        });
        
    }
    
    
    /**
     * Server result codes handled in submitRegistration: 30005 leads to message 265, 30008 to 263,
     * and 1 is treated like any other failure.
     */
    private static final int OTHER_CODE_ID_ERROR = 30005;
    private static final int OTHER_CODE_HAD_REGISTER = 30008;
    private static final int ERROR_CODE1 = 1;
    
    /**
     * The field's valid string is parsed as a JSON array of rules, and only rules of type "1" are
     * checked: condition is a minimum length. For condition "6", "abc" (length 3) shows the rule's
     * tip and returns false. "" passes, since emptiness is left to the required check. Unparseable
     * JSON, an empty array, or a non-numeric condition all return true. A non-numeric condition
     * also skips any remaining rules.
     */
    private boolean validFieldValue(RegistrationField itemBean) {
        if (!StringUtils.isEmpty(itemBean.getValid())) {
            List<ValidInfoRule> validInfos = null;
            try {
                validInfos = JSONObject.parseArray(itemBean.getValid() , ValidInfoRule.class);
            } catch (Exception e) {
                return true;
            }
            if (validInfos == null || validInfos.size() == 0) return true;
            
            for (ValidInfoRule item : validInfos) {
                if ("1".equals(item.getType())) { // 目前暂时仅判断长度
                    try {
                        int condition = Integer.valueOf(item.getCondition());
                        String fieldValue = itemBean.getFieldValue();
                        int length = 0;
                        if (fieldValue == null) {
                            length = 0;
                        } else {
                            length = fieldValue.length();
                        }
                        if (condition > length) {
                            if (length != 0) {// length == 0为空的情况，空的情况会被空判断控制
                                if (item.getTip() != null) {
                                    // The tip is shown through the application context, and only
                                    // when the rule has one.
                                    DialogMessage.showToast(MTApplication.getContext(), item.getTip());
                                }
                                return false;
                            }
                        }
                    } catch (NumberFormatException e) {
                        LogUtils.LOGE(TAG, e);
                        return true;
                    }
                }
            }
        }
        return true;
    }
    
    
    /**
     * Shows the loading indicator first. Every outcome below, including no network, sends a
     * handler message, and handleMessage hides the indicator again.
     */
    public void submitRegistration(List<RegistrationInfoGroup> list) {
        TurnMessageUtil.showTurnMessage(R.string.loading, (FillRegistrationActivity) mContext);
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            myHandler.sendEmptyMessage(264);
        } else {
            OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getValidateChildInfoUrl(), new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String result) {
                        // Any successful response posts the submit-success event through message
                        // 261.
                        myHandler.sendEmptyMessage(261);
                    }
    
                    @Override
                    public void onFailure(Request request, IOException e) {
                        myHandler.sendEmptyMessage(262);
                    }
    
                    @Override
                    public void httpCodeError(int code) {
                        myHandler.sendEmptyMessage(264);
                    }
    
                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // Unlike the fetch, every code here sends a message, so a failure always
                        // ends in a toast. 10005 also starts a background login.
                        switch (code) {
                            case ERROR_CODE1:
                            case 10002:
                                myHandler.sendEmptyMessage(262); 
                                break;  
                            case 10005:
                                myHandler.sendEmptyMessage(262);
                                LoginManager.getInstance().doBgLogin();
                                break;
                            case 10006: //参数错误
                                myHandler.sendEmptyMessage(262);
                                break;
                            case OTHER_CODE_ID_ERROR:
                                myHandler.sendEmptyMessage(265);
                                break;
                            case OTHER_CODE_HAD_REGISTER:
                                myHandler.sendEmptyMessage(263);
                                break;
                            default:
                                myHandler.sendEmptyMessage(262);
                                break;
                        }
                    }
                }, 
                new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), 
                new OkHttpManager.Param("studentJson", getJsonAction(recordId, enrollSchoolId, fromTypeNet, list)));
        }
    }
    
    /**
     * Flattens every group's fields, in mList order, into one ValueBean list carrying groupId,
     * settingId as fieldId, value and recId. A group whose data is null adds no fields. Any other
     * exception makes the result "", and that empty string is what gets posted as studentJson.
     */
    public static final String getJsonAction(String recordId, String enrollSchoolId, int fromTypeNet, List<RegistrationInfoGroup> mList) {
        String result = "";
        try {
            SubmitRegBean bean = new SubmitRegBean();
            bean.setRecordId(recordId);
            bean.setSchoolId(enrollSchoolId);
            // fromTypeNet, not the screen's fromType, is sent as the record's fromType.
            bean.setFromType(fromTypeNet);
            ArrayList<ValueBean> list = new ArrayList<ValueBean>();
            ValueBean valueBean;
            for (RegistrationInfoGroup group : mList) {
                List<RegistrationField> data = group.getData();
                if (data == null) continue;
                for (RegistrationField field : data) {
                    valueBean = new ValueBean();
                    valueBean.setGroupId(group.getGroupId());
                    valueBean.setFieldId(field.getSettingId());
                    valueBean.setFieldValue(field.getFieldValue());
                    valueBean.setRecId(field.getRecId());
                    list.add(valueBean);
                }
            }
            bean.setEnrollFieldDtoList(list);
            // fastjson serializes the bean through its getters; if this throws, the catch leaves
            // result as "".
            result = JSON.toJSONString(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    
    /**
     * Does nothing while a dialog is already open. The listener parameter shadows the static
     * CallBack field of the same name, so onDismiss calls this SubmitDialogListener.
     */
    public void showSubmiySuccessDialog(final SubmitDialogListener listener) {
        if (!isShowSubmitDialog) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_common_dialog_confirm, null);
            mSubmitDialog = new Dialog(this.mContext, R.style.welcomeDialogStyle);
            mSubmitDialog.getWindow().setContentView(view);
            RelativeLayout rl_view = (RelativeLayout) view.findViewById(R.id.dialog_confirm_layout);
            // Sized to the whole screen with a translucent background, so the dialog covers the
            // activity.
            rl_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.translucent));
            TextView tv_title = (TextView) view.findViewById(R.id.dialog_confirm_title);
            LinearLayout ll_ok_cancel = (LinearLayout) view.findViewById(R.id.dialog_confirm_action_layout);
            TextView tv_single = (TextView) view.findViewById(R.id.dialog_confirm_action_single);
            tv_title.setText(mContext.getString(R.string.congratulate_regist_success));
            ll_ok_cancel.setVisibility(View.GONE);
            tv_single.setVisibility(View.VISIBLE);
            tv_single.setText(mContext.getString(R.string.i_know));
            tv_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here also runs the dismiss listener, which resets the flag again
                    // and notifies the caller.
                    mSubmitDialog.dismiss();
                    isShowSubmitDialog = false;
                }
            });
            //获取屏幕尺寸
            DisplayMetrics metric = new DisplayMetrics();
            ((FillRegistrationActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            int height = metric.heightPixels;

            WindowManager.LayoutParams p = mSubmitDialog.getWindow().getAttributes();
            p.width = width;
            p.height = height;
            mSubmitDialog.getWindow().setAttributes(p);
            // Touches outside do not close it. Dialogs are cancelable by default, so the back key
            // can still dismiss it and reach the same listener.
            mSubmitDialog.setCanceledOnTouchOutside(false);
            mSubmitDialog.show();
            // Registered after show() and before the flag is set. Every later dismissal, from any
            // source, resets the flag and calls CloseMyDialog.
            mSubmitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowSubmitDialog = false;
                    listener.CloseMyDialog();
                }
            });
            isShowSubmitDialog = true;
        }
    }
    
    public interface SubmitDialogListener {
        void CloseMyDialog();
    }
    
    /**
     * Returns true only when it closed an open dialog. The flag is cleared by the dismiss
     * listener, not here.
     */
    public boolean dismissSubmitDialog() {
        if (isShowSubmitDialog) {
            mSubmitDialog.dismiss();
            return true;
        }
        return false;
    }

    
/*-----------------------------------------------------监听和业务Handler------------------------------------------------------*/
    
    class EyeWheelClickListener implements View.OnClickListener {

        /**
         * The field to update and the label that shows the choice are captured per row when the
         * rows are built.
         */
        RegistrationField itemBean;
        TextView tv_action;

        EyeWheelClickListener(RegistrationField itemBean, TextView tv_action) {
            this.itemBean = itemBean;
            this.tv_action = tv_action;
        }

        @Override
        public void onClick(final View v) {
            final ArrayList<String> options1Items = new ArrayList<String>();
            if (itemBean != null) {
                hideKeyBoard(v);
                // Options come from settingValue split on ";", for example "a;b;c" gives three
                // entries. A new picker is built on every click.
                String[] values = itemBean.getSettingValue().split(";");
                for (String value : values) {
                    options1Items.add(value);
                }
                pvOptions_eye = new OptionsPickerView(mContext);
                pvOptions_eye.setPicker(options1Items, null, null, true);
                //设置三级是否循环
                pvOptions_eye.setCyclic(true, false, false);
                //设置默认选中的三级项目
                pvOptions_eye.setSelectOptions(1, 1, 1);
                //监听确定选择按钮
                pvOptions_eye.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        //返回的分别是三个级别的选中位置
                        String text = options1Items.get(options1);

                        // The chosen text is stored as the value and shown on the label.
                        itemBean.setFieldValue(text);
                        tv_action.setText(text);
                    }
                });
                pvOptions_eye.setCancelable(false);
                pvOptions_eye.show();
            }
        }
    }

    
    class BirthdayWheelClickListener implements View.OnClickListener {

        RegistrationField itemBean;
        TextView tv_action;

        BirthdayWheelClickListener(RegistrationField itemBean, TextView tv_action) {
            this.itemBean = itemBean;
            this.tv_action = tv_action;
        }

        @Override
        public void onClick(final View v) {
            if (itemBean != null) {
                hideKeyBoard(v);
                //生日选择使用TimePicker
                pvOptions_birthday = new TimePickerView(mContext, TimePickerView.Type.YEAR_MONTH_DAY);
                //控制时间范围
                pvOptions_birthday.setRange(2000, 2100);
                Date temp_date = new Date();
                pvOptions_birthday.setTime(temp_date);
                pvOptions_birthday.setCyclic(false);
                pvOptions_birthday.setCancelable(false);
                //时间选择后回调
                pvOptions_birthday.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {//选中事件回调
                        // The date is formatted by TimeHelper.getTime, and that string is what
                        // gets submitted.
                        String formateText = TimeHelper.getTime(date);
                        itemBean.setFieldValue(formateText);
                        tv_action.setText(formateText);
                    }
                });
                pvOptions_birthday.show();
            }
        }

    }

    
    class GenderViewBottomClickListener implements View.OnClickListener {
        RegistrationField itemBean;

        GenderViewBottomClickListener(RegistrationField itemBean) {
            this.itemBean = itemBean;
        }

        @Override
        public void onClick(final View v) {
            final ArrayList<String> options1Items = new ArrayList<String>();
            if (itemBean != null) {
                hideKeyBoard(v);
                // Only "0" and "1" entries get a display string. The stored value is taken back
                // from values[position], so for "0;1", choosing position 1 stores "1" while the
                // label shows the woman string.
                final String[] values = itemBean.getSettingValue().split(";");
                for (final String value : values) {
                    if (value.equals("0")) {
                        options1Items.add(mContext.getString(R.string.man));
                    } else if (value.equals("1")) {
                        options1Items.add(mContext.getString(R.string.woman));
                    }
                }
                //弹出选择Dialog
                listener = new CallBack() {
                    @Override
                    public void onCLick(int position, String text) {
                        ((TextView) v).setText(text);
                        itemBean.setFieldValue(values[position]);
                    }
                };
                Intent intent = new Intent(mContext, CustomDialogActivity.class);
                intent.putStringArrayListExtra("chooseActionList", options1Items);
                mContext.startActivity(intent);
            }
        }
    }

    
    class TextViewBottomClickListener implements View.OnClickListener {
        RegistrationField itemBean;

        TextViewBottomClickListener(RegistrationField itemBean) {
            this.itemBean = itemBean;
        }

        @Override
        public void onClick(final View v) {
            final ArrayList<String> options1Items = new ArrayList<String>();
            if (itemBean != null) {
                hideKeyBoard(v);
                // The raw entries are shown as they are, and the chosen text is stored as the
                // value, for example "b" from "a;b;c".
                String[] values = itemBean.getSettingValue().split(";");
                for (final String value : values) {
                    options1Items.add(value);
                }
                //弹出选择Dialog
                listener = new CallBack() {
                    @Override
                    public void onCLick(int position, String text) {
                        ((TextView) v).setText(text);
                        itemBean.setFieldValue(text);
                    }
                };
                Intent intent = new Intent(mContext, CustomDialogActivity.class);
                intent.putStringArrayListExtra("chooseActionList", options1Items);
                mContext.startActivity(intent);
            }
        }
    }
    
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
            // Every change is written to the field. When maxLength is set and exceeded, for
            // example maxLength 5 and pasted "abcdefg", the text is cut to "abcde" and the cursor
            // moved to the end. That setText runs this method again with text within the limit.
            if (itemBean != null) {
                final int maxLength = itemBean.getMaxLength();
                if (maxLength > 0) {
                    String inputString = s.toString();
                    if (s.length() > maxLength) {
                        inputString = inputString.substring(0, maxLength);
                        edt.setText(inputString);
                        edt.setSelection(inputString.length());
                    }
                    itemBean.setFieldValue(inputString);
                } else {
                    String inputString = s.toString();
                    itemBean.setFieldValue(inputString);
                }
            }
        }
    }

    
    class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {

        RegistrationField itemBean;

        EditTextOnFocusChangeListener(RegistrationField itemBean) {
            this.itemBean = itemBean;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus stores the current text once more; gaining focus puts the cursor at the
            // end.
            if (!hasFocus) {
                itemBean.setFieldValue(((EditText)v).getText().toString());
            } else {
                ((EditText)v).setSelection(((EditText)v).getText().toString().length());
            }
        }
    }
    
    
    private void hideKeyBoard(View v) {
        // Hides the soft keyboard for the window of the tapped view before a picker or chooser
        // opens.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    
    
    
    /**
     * Holds the biz through a weak reference, so a queued message does not keep it alive; if it
     * has been collected, the message is dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<FillRegistrationBiz> mWefBiz;

        MyHandler(FillRegistrationBiz biz) {
            this.mWefBiz = new WeakReference<FillRegistrationBiz>(biz);
        }

        @Override
        public void handleMessage(Message msg) {
            FillRegistrationBiz biz = mWefBiz.get();
            if (biz != null) {
                // Any message hides the loading indicator first, so every network outcome clears
                // it.
                if (TurnMessageUtil.isShowing()) {
                    TurnMessageUtil.hideTurnMessage();
                }
                switch (msg.what) {
                    case 259: // 获取填报信息成功
                        // The event is posted before the redraw, so subscribers run before the
                        // header and rows are rebuilt.
                        EventBus.getDefault().post(Event.GET_REGISTED_INFO_SUCCESS);
                        biz.refreshSchoolView(biz.mSchool);
                        biz.refreshDynamicView(biz.mContext, biz.mList, biz.mContainer, biz.fromTypeNet, biz.regInfo);
                        break;
                    case 260: // 获取填报信息失败
                        EventBus.getDefault().post(Event.GET_REGISTED_INFO_FAIL);
                        break;
                    case 261: // 提交成功
                        EventBus.getDefault().post(Event.SUBMIT_REGISTED_INFO_SUCCESS);
                        break;
                    case 262: // 提交失败
                        DialogMessage.showToast((FillRegistrationActivity) biz.mContext, biz.mContext.getString(R.string.feedback_commit_fail));
                        break;
                    case 263:
                        DialogMessage.showToast((FillRegistrationActivity) biz.mContext, biz.mContext.getString(R.string.child_had_register));
                        break;
                    case 265:
                        DialogMessage.showToast((FillRegistrationActivity) biz.mContext, biz.mContext.getString(R.string.id_is_error));
                        break;
                    case 264: // 超时或网络不可用
                        DialogMessage.showToast((FillRegistrationActivity) biz.mContext, biz.mContext.getString(R.string.time_out));
                        break;
                    default:
                        break;
                }
            }
        }

    }
    
}
