/*
 * Runs the child-binding flow for BindChildActivity. It builds request parameters from the
 * activity's fields, posts them to the children URL, and turns the server's result code into
 * EventBus events that the subscribers act on. Replies also leave state behind for later calls:
 * studentId and clazzName from a success, the other parents' phones and studentId from code 20018,
 * and the chosen student number. addChildToMemory, dealHadBindOther and continueBindChildToServer
 * therefore depend on which reply was handled last.
 */
package com.prirator.android.mt.parent.biz;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.children.clazz.BindChildActivity;
import com.prirator.android.mt.parent.activity.children.clazz.DealChildBindOtherActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.Student;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定小孩业务处理类
 *
 */

public class BindChildBiz {

    private final String TAG = BindChildBiz.class.getSimpleName();
    /**
     * Request code 0x100 (256), passed to startActivityForResult in dealHadBindOther.
     */
    public final int REQUEST_CODE_DEAL_BIND_OTHER = 0x100;
    private BindChildActivity activity;
    /**
     * Phones pile up across 20018 replies until clearPhones empties the list.
     */
    private List<String> otherParentPhones = new ArrayList<>();
    private String studentId = null;
    private String clazzName;

    public BindChildBiz(BindChildActivity activity) {
        this.activity = activity;
    }

    /**
     * 绑定小孩
     */
    public void bindChildToServer(Map<String, String> parms) {
        TurnMessageUtil.showTurnMessage(R.string.confirm_child_from_server, activity);
        LogUtils.LOGD(TAG, "bind begin action:" + System.currentTimeMillis());
        // A transport failure and a non-success HTTP status both end in BIND_CHILD_FAIL.
        OkHttpClientRequest.requestPost(APPConfiguration.getChildrenURL(), parms, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(Event.BIND_CHILD_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    LogUtils.LOGD(TAG, "bind response action:" + System.currentTimeMillis());
                    String result = response.body().string();
                    LogUtils.LOGI(TAG, result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (RuntimeException e) {
                        EventBus.getDefault().post(Event.BIND_CHILD_FAIL);
                        return;
                    }
                    String value = jsonObject.getString("value");
                    int code = jsonObject.getIntValue("code");
                    // The chosen number survives only a 20018 reply, so continueBindChildToServer
                    // can resend it with the goon flag; any other code clears it.
                    if (code != 20018) {
                        setNumber(null);
                    }
                    switch (code) {
                        case 0: //绑定成功
                            getStudentInfo(value);
                            EventBus.getDefault().post(Event.BIND_CHILD_SUCCESSFUL);
                            break;
                        case 10014: //用户不存在//Fall through
                        case 20015: //班级不存在
                            EventBus.getDefault().post(Event.CHILD_NAME_NO_EXITS);
                            break;
                        case 20013: //已经绑定此小孩
                            EventBus.getDefault().post(Event.HAD_BIND_YOU);
                            break;
                        case 20018: //学生已经有绑定的家长
                            // The phones and studentId stored here are what dealHadBindOther
                            // passes to the next screen.
                            getOtherParentPhone(value);
                            getStudentId(value);
                            EventBus.getDefault().post(Event.HAD_BIND_OTHER);
                            break;
                        case 20017://同一个班级下存在多个姓名相同的学生
                            // For this code, value carries a children array. The parsed students
                            // are stored on the activity, where getStudentDatas and
                            // getSameStudentSize read them.
                            String children = JSONObject.parseObject(value).getString("children");
                            List<Student> students = JSONObject.parseArray(children, Student.class);
                            activity.setStudents(students);
                            EventBus.getDefault().post(Event.CLAZZ_HAD_SAME_NAME_CHILD);
                            break;
                        case 20019: //孩子已经有两个家长了
                            EventBus.getDefault().post(Event.CHILD_IS_BINDED_FULL);
                            break;
                        case 20001: //班级人数已满
                            EventBus.getDefault().post(Event.CHILD_IS_FULL);
                            break;
                        default:
                            EventBus.getDefault().post(Event.BIND_CHILD_FAIL);
                            break;
                    }
                } else {
                    // The body is closed even though it goes unread, which releases the response.
                    response.body().close();
                    EventBus.getDefault().post(Event.BIND_CHILD_FAIL);
                }
            }
        });
    }

    /***
     * 获取学生信息
     */
    private void getStudentInfo(String value) {
        // Stores the class name and student id from a success reply; addChildToMemory later uses
        // studentId.
        JSONObject valueObject = JSON.parseObject(value);
        clazzName = valueObject.getString("clazzName");
        studentId = valueObject.getString("studentId");
    }

    /***
     * 获取学生id
     */
    private void getStudentId(String value) {
        studentId = JSONObject.parseObject(value).getString("studentId");
    }


    /**
     * 对于绑定小孩请求的参数进行初始化
     */
    public Map<String, String> initBindParms() {
        // Each request carries the token, the activity's class code and the name typed in its edit
        // text.
        String token = MTApplication.getModel().getEduToken();
        String studentName = activity.getmChildNameEt().getText().toString();
        Map<String, String> parms = new HashMap<>();
        parms.put("token", token);
        parms.put("code", activity.getClazzCode());
        parms.put("studentName", studentName);
        return parms;
    }

    /***
     * 获取学生数据
     */
    public List<Map<String, String>> getStudentDatas() {
        List<Map<String, String>> datas = new ArrayList<>();
        for (Student student : activity.getStudents()) {
            Map<String, String> studentMap = new HashMap<>();
            // Names are shown with their number so same-name students can be told apart; a student
            // X with number 5 shows as "X(5)".
            studentMap.put("studentName", student.getName() + "(" + student.getNumber() + ")");
            datas.add(studentMap);
        }
        return datas;
    }

    /***
     * 得到同名size
     */
    public int getSameStudentSize() {
        return activity.getStudents().size();
    }

    /***
     * 添加孩子到内存
     */
    public void addChildToMemory() {
        // Does nothing unless the account and its ext exist. The child takes its id from the
        // studentId of the last reply handled.
        UserBase userBase = MTApplication.getModel().getAccount();
        if (userBase != null) {
            if (userBase.getExt() != null) {
                UserExt userExt = (UserExt) userBase.getExt();
                List<UserExt.Child> children = userExt.getChildren();
                // A missing children list is created and attached first, so the add below lands in
                // the account's own list.
                if (userExt.getChildren() == null) {
                    children = new ArrayList<>();
                    userExt.setChildren(children);
                }
                UserExt.Child child = new UserExt.Child();
                child.setClazzId(activity.getClazzCode());
                child.setName(activity.getmChildNameEt().getText().toString());
                child.setId(studentId);
                children.add(child);
                // Size 1 right after the add means this is the account's first child, which gets
                // its own event.
                if (children.size() == 1) { //绑定成功，成功绑定的是第一个小孩的话
                    EventBus.getDefault().post(Event.BIND_FIRST_CHILD_SUCCESSFUL);
                }
            }
        }
    }

    /**
     * 获取其他家长的联系方式
     */
    public void getOtherParentPhone(String value) {
        // Value holds a parents array, and each element contributes its phone field.
        String parents = JSONObject.parseObject(value).getString("parents");
        JSONArray jsonArray = JSON.parseArray(parents);
        for (int i = 0; i < jsonArray.size(); i++) {
            otherParentPhones.add(jsonArray.getJSONObject(i).getString("phone"));
        }
    }

    public void dealHadBindOther() {
        Intent intent = new Intent(activity, DealChildBindOtherActivity.class);
        // The cast holds because the field is created as an ArrayList.
        intent.putStringArrayListExtra("phones", (ArrayList<String>) otherParentPhones);
        intent.putExtra("studentId", studentId);
        intent.putExtra("studentName", activity.getmChildNameEt().getText().toString());
        activity.startActivityForResult(intent, REQUEST_CODE_DEAL_BIND_OTHER);
    }

    /**
     * 绑定选择的同班同学的孩子
     */
    public void chooseNumberChildBindToServer(String number) {
        // Sends the same request again with the number of the student picked from the same-name
        // list.
        Map<String, String> params = initBindParms();
        params.put("number", number);
        bindChildToServer(params);
        // Stored so continueBindChildToServer can resend the number; the response handler clears
        // it for any code other than 20018.
        setNumber(number);
    }

    /**
     * 绑定已有其他家长的孩子
     */
    public void continueBindChildToServer() {
        Map<String, String> params = initBindParms();
        // The goon flag asks the server to bind even though the student already has a parent; a
        // stored number goes with it.
        params.put("goon", "goon");
        if (getNumber() != null) { //如果有学号，则将学号传过去
            params.put("number", getNumber());
        }
        bindChildToServer(params);
    }

    /**
     * 清空存储的家长手机号
     */
    public void clearPhones() {
        otherParentPhones.clear();
    }

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
