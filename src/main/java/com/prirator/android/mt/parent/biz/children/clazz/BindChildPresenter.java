/*
 * Binds a child, by name, to a class identified by a code, and drives the view through the
 * server's replies. bindChildToClazz checks the name and the network, builds one of several
 * parameter sets and posts them. On success it records the child in the cached UserExt, tells the
 * view and posts BIND_CHILD_SUCCESSFUL; failures are mapped by result code to messages or, for two
 * codes, to follow-up prompts built from the response. continueBindChildToServer and
 * chooseNumberChildBindToServer resend the request with the goon flag or a chosen number. The
 * fields carry state between these rounds: mNumber feeds later requests, and the others are filled
 * on code 20018 for getSuggestion and getShowContent.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.clazz.AddChildResp;
import com.prirator.android.mt.parent.bean.children.clazz.Child;
import com.prirator.android.mt.parent.bean.children.clazz.ParentPhone;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BindChildPresenter extends BasePresenter<IBindChildView> {
    /**
     * Number sent with a bind; set by chooseNumberChildBindToServer or setmNumber and cleared
     * after any failure except code 20018.
     */
    private String mNumber = "";
    /**
     * Student id from the latest code-20018 reply; stays empty until such a reply arrives.
     */
    private String mStudentId = "";
    private List<String> mOtherParentPhones = new ArrayList<>();//其他家长的手机号
    private String mChildName = "";


    public BindChildPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    public String getmStudentId() {
        return mStudentId;
    }

    public void setmNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    /**
     * 绑定孩子到班级
     *
     * @param isIn2FangCheng2Version 是否继续绑定（附带 goon 参数）
     * @param childName           孩子名
     */
    public void bindChildToClazz(final String extraCode, final String childName, final boolean isIn2FangCheng2Version, final boolean hasNumber) {
        // A null or empty name stops here, before the network check or the confirming prompt.
        if (GeneralUtils.isNullOrEmpty(childName)) {
            if (mvpView != null) {
                mvpView.showErrorMsg(R.string.toast_input_child_name);
            }
            return;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.showNetNullToast(R.string.common_toast_net_null);
            }
            return;
        }

        if (mvpView != null) {
            mvpView.showConfirmingChildName(R.string.confirm_child_from_server);
        }

        String url;
        Param[] params;
        Param token = new Param("token", mUserSession.getEduToken());
        Param clazzCodeParam = new Param("code", extraCode);
        Param studentNameParam = new Param("studentName", childName);

        // hasNumber wins over the goon flag. For example chooseNumberChildBindToServer("7", code,
        // name) sends token, code, studentName and number=7; continueBindChildToServer sends
        // token, code, studentName and goon, adding number only if mNumber is still non-empty; a
        // plain call sends just the first three.
        if (hasNumber) {
            params = new Param[]{token, clazzCodeParam, studentNameParam, new Param("number", mNumber)};
        } else if (isIn2FangCheng2Version) {
            Param goOnParam = new Param("goon", "goon");
            if (GeneralUtils.isNotNullOrEmpty(mNumber)) {
                params = new Param[]{token, clazzCodeParam, studentNameParam, goOnParam, new Param("number", mNumber)};
            } else {
                params = new Param[]{token, clazzCodeParam, studentNameParam, goOnParam};
            }

        } else {
            params = new Param[]{token, clazzCodeParam, studentNameParam};
        }

        url = APPConfiguration.getBindChildToClazzUrl();

        mOkHttpManager.requestAsyncPostByTag(url, getName(), new ITRequestResult<AddChildResp>() {
            @Override
            public void onSuccessful(AddChildResp result) {
                //添加成功
                addChildToMemoryAfterBindSuccess(result, extraCode, childName);

                if (mvpView != null) {
                    mvpView.bindSuccess(R.string.focus_success);
                }
                // 更新列表
                EventBus.getDefault().post(Event.BIND_CHILD_SUCCESSFUL);
            }


            @Override
            public void onFailure(String errorMsg, int resultCode, AddChildResp result) {
                // Keeping mNumber on 20018 lets a following continueBindChildToServer still carry
                // the chosen number, while any other failure resets it so a retry starts without
                // one; the reset happens even when no view is attached.
                if (resultCode != 20018) {
                    setmNumber("");
                }
                if (mvpView == null) return;
                switch (resultCode) {
                    case 10014:
                    case 20015:
                        mvpView.showErrorMsg(R.string.name_no_exist);
                        break;
                    case 20001:
                        mvpView.showErrorMsg(R.string.focus_child_full);
                        break;
                    case 20013:
                        mvpView.showErrorMsg(R.string.not_bind_again);
                        break;
                    case 20017:
                        // Code 20017 hands the reply's children to the view so the parent can
                        // choose among same-named children; 20018 goes through dealTipToShow,
                        // which also stores the fields used by the prompt texts.
                        BindChildPresenter.this.dealSameNameChildrenInClazz(result, childName);
                        break;
                    case 20018:
                        //该学生已被绑定，尝试继续绑定，给家长出提示框
                        dealTipToShow(result, childName);
                        break;
                    case 20019:
                        mvpView.showErrorMsg(R.string.child_is_binded_full);
                        break;
                    default:
                        mvpView.showErrorMsg(R.string.focus_fail);
                        break;
                }
            }

            @Override
            public void onCompleted() {

            }
        }, AddChildResp.class, params);
    }

    /**
     * Updates the children of the UserExt held by mUserSession, the same list
     * ClazzManagePresenter.checkHasClazzs inspects. The class code is what goes into clazzId, so a
     * non-empty code makes that check see a child placed in a class. Nothing is recorded when the
     * reply or the UserExt is null.
     */
    private void addChildToMemoryAfterBindSuccess(AddChildResp result, String clazzCode, String childName) {
        if (result == null) {
            return;
        }
        UserExt userExt = mUserSession.getUserExt();
        if (userExt != null) {
            List<UserExt.Child> children = userExt.getChildren();
            if (userExt.getChildren() == null) {
                // A missing list is created and attached to userExt so that the insertion below is
                // kept.
                children = new ArrayList<>();
                userExt.setChildren(children);
            }
            UserExt.Child child = new UserExt.Child();
            child.setClazzId(clazzCode);
            child.setName(childName);
            child.setId(result.getStudentId());
            // Index 0 puts the newest bound child first.
            children.add(0, child);
        }
    }

    /**
     * A null reply shows the generic failure; a null or empty children list shows nothing at all.
     */
    private void dealSameNameChildrenInClazz(AddChildResp result, String childName) {
        if (result == null) {
            if (mvpView != null) {
                mvpView.showErrorMsg(R.string.focus_fail);
            }
            return;
        }

        List<Child> classChildren = result.getChildren();
        if (classChildren != null && !classChildren.isEmpty()) {
            if (mvpView != null) {
                mvpView.clazzHasSameNameChild(classChildren, childName);
            }
        }
    }

    /**
     * 处理孩子已被其他家长绑定的提示
     *
     * @param bindStatusBean 接口返回数据
     */
    private void dealTipToShow(AddChildResp bindStatusBean, String childName) {
        if (bindStatusBean == null) {
            if (mvpView != null) {
                mvpView.showErrorMsg(R.string.focus_fail);
            }
            return;
        }

        String mChildId = bindStatusBean.getStudentId();
        String mShowContent = bindStatusBean.getTip();

        // Keeps only non-empty phone numbers from the reply's parents; a null or empty parent list
        // leaves the list empty.
        List<String> phones = new ArrayList<>();
        if (bindStatusBean.getParents() != null && !bindStatusBean.getParents().isEmpty()) {
            for (ParentPhone item : bindStatusBean.getParents()) {
                if (GeneralUtils.isNotNullOrEmpty(item.getPhone())) {
                    phones.add(item.getPhone());
                }
            }
            //mOtherParentPhones和mChildName这两个成员变量是给getSuggestion和getShowContent用的
        }

        // Stored because getSuggestion and getShowContent read these fields later instead of
        // taking arguments.
        mStudentId = mChildId;
        mOtherParentPhones = phones;
        mChildName = childName;

        if (mvpView != null) {
            mvpView.childHasBindOther(mChildId, mShowContent, phones, childName);
        }
    }

    /**
     * 继续绑定数据
     */
    public void continueBindChildToServer(String extraCode, String childName) {
        // Resends with goon and no explicit number; whether number is also sent depends on mNumber
        // surviving the last failure.
        bindChildToClazz(extraCode, childName, true, false);
    }

    public void chooseNumberChildBindToServer(String number, String extraCode, String childName) {
        // Stored in the field because bindChildToClazz reads mNumber rather than an argument.
        mNumber = number;
        bindChildToClazz(extraCode, childName, false, true);
    }

    /**
     * Meaningful only after dealTipToShow has run; before that both the phone text and the name
     * are empty.
     */
    public String getSuggestion() {
        String otherPhoneFormatStr = getOtherPhoneFormatStr(mOtherParentPhones);
        return String.format(mAppContext.getString(R.string.feed_back_model), otherPhoneFormatStr, mChildName);
    }

    public String getShowContent() {
        String otherPhoneFormatStr = getOtherPhoneFormatStr(mOtherParentPhones);
        // Uses the same inputs as getSuggestion but in name-then-phones order, and the formatted
        // text is then passed through GeneralUtils.ToDBC.
        String s = String.format(mAppContext.getString(R.string.child_bind_other_notice), mChildName, otherPhoneFormatStr);
        String result = GeneralUtils.ToDBC(s);
        return result;
    }

    /**
     * 获取其他家长手机号格式化字符串，用于显示
     *
     * @param otherPhones 其他家长手机号
     * @return 格式化字符串
     */
    private String getOtherPhoneFormatStr(List<String> otherPhones) {
        // Masks and joins the phones. An 11-character entry such as 12312345678 becomes
        // 「123****5678」, keeping the first three and last four characters; a 13-character entry
        // keeps the first five and last four; other lengths pass through unchanged. Entries are
        // joined with " 、" and the last gets "、", which the final substring strips, so
        // [12312345678, 45612345678] gives 「123****5678」 、「456****5678」. Null or empty entries are
        // skipped, and if nothing is appended an empty string is returned.
        if (otherPhones != null && !otherPhones.isEmpty()) {
            String result = "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < otherPhones.size(); i++) {
                if (otherPhones.get(i) != null && !"".equals(otherPhones.get(i))) {
                    String singlePhone = otherPhones.get(i);
                    //判断是否是手机号
                    if (singlePhone.length() == 11) {
                        String firstPart = singlePhone.substring(0, 3);
                        String lastPart = singlePhone.substring(7, 11);
                        singlePhone = "「" + firstPart + "****" + lastPart + "」";
                    } else if (singlePhone.length() == 13) { //拼上+86等标示符
                        String firstPart = singlePhone.substring(0, 5);
                        String lastPart = singlePhone.substring(9, 13);
                        singlePhone = "「" + firstPart + "****" + lastPart + "」";
                    }
                    if (i == otherPhones.size() - 1) {
                        builder.append(singlePhone + "、");
                    } else {
                        builder.append(singlePhone + " 、");
                    }
                }
            }
            result = builder.toString();
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            } else {
                return "";
            }
            return result;
        }
        return "";
    }

}
