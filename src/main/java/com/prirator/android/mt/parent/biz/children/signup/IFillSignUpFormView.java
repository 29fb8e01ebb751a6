package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.bean.children.signup.RegistrationField;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * Contract for the sign-up form screen. Besides drawing, it gives the entered groups back through
 * getForm and reports incomplete input.
 */
public interface IFillSignUpFormView extends IMvpView {
    /**
     * 显示学校信息
     *
     * @param schoolName
     * @param schoolCode
     * @param regDeadline
     */
    void showSchoolInfo(String schoolName, String schoolCode, String regDeadline);

    /**
     * 显示需要编辑的组信息
     *
     * @param schoolName
     * @param enrollGroupName
     * @param information
     */
    void showEnrollGroupInfo(String schoolName, String enrollGroupName, List<RegistrationField> information);

    /**
     * 显示修改中的学校信息
     *
     * @param schName
     * @param schoolId
     * @param date_start
     * @param date_end
     */
    void showModifySchoolInfo(String schName, String schoolId, String date_start, String date_end);

    /**
     * 正在提交
     */
    void submitting();

    /**
     * 提交完成
     */
    void submittingComplete();

    /**
     * 表单提交成功
     */
    void showSubmitSuccessDialog();

    /**
     * 填写了不完整的信息
     */
    boolean incompleteInformation();

    /**
     * Takes text that is already resolved, not a resource id.
     */
    void toastError(String msg);

    /**
     * 获取报名表信息
     *
     * @return 各组信息
     */
    List<RegistrationInfoGroup> getForm();

    /**
     * 添加照片
     */
    void addPictures(List<ReplyFile> picList);

    /**
     * 添加一张照片
     */
    void addPicture(ReplyFile picture);

    /**
     * 身份证号校验成功
     */
    void checkIdNumberSuccessAndSubmit();

    /**
     * 身份证验证错误
     */
    void identifyIdNumErr(int code);

    /**
     * 修改表单成功
     */
    void modifyFormSuccess();
}
