/*
 * Keeps the session's children as a reversed list and drives the message-creation view from it. A
 * GET_PERSON_INFO_SUCCESS event rebuilds the list and pushes it to the view. selectChild and
 * onItemSelected turn a child id or a position into a highlighted index or a userId/userName JSON
 * string, and checkSaveDraft saves a draft only when there is exactly one child. refreshWebView
 * lets the page load start only when the network is up. The other methods read the children field
 * as the last rebuild left it, and selectChild and checkSaveDraft do nothing while it is still
 * null.
 */
package com.prirator.android.mt.parent.biz.electronmessage;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ElectronMsgCreatePresenter extends BasePresenter<IElectronMsgCreateView> {

    /**
     * Assigned only in getElectronChildren, so it stays null until that method first runs.
     */
    private List<UserExt.Child> children;

    public ElectronMsgCreatePresenter(boolean register) {
        super(register);
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case GET_PERSON_INFO_SUCCESS:
                // 获取学生信息成功
                getElectronChildren();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新 wap 内容
     */
    public void refreshWebView() {
        // When offline, the network-error foreground is shown and the method returns without
        // calling onLoading, so no page load starts.
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
            }
            return;
        }
        if (mvpView != null) {
            mvpView.onLoading(mUserSession.getEduToken());
        }
    }

    /**
     * 获取学生信息
     */
    public void getElectronChildren() {
        // Round-trips the session's children through JSON and then reverses them, so session order
        // A, B, C reaches the view as C, B, A. An empty JSON string falls back to a new empty
        // list, so the view still gets a non-null list.
        String json = GsonHelper.toJson(mUserSession.getUserExt().getChildren());
        if (GeneralUtils.isNotNullOrEmpty(json)) {
            children = GsonHelper.toArray(json, UserExt.Child.class);
            // NOTE:反向排序
            Collections.reverse(children);
        } else {
            children = new ArrayList<>();
        }
        if (mvpView != null) {
            mvpView.getElectronPermChildren(children);
        }
    }

    /**
     * 通过 child id 获取 child 在 children 中的位置
     *
     * @param childId child id
     * @return 位置，未找到时为 0
     */
    private int getChildIndex(String childId) {
        if (GeneralUtils.isNotNullOrZeroSize(children)) {
            for (UserExt.Child child : children) {
                if (child.getId().equals(childId)) {
                    return children.indexOf(child);
                }
            }
        }
        // An id that matches no child falls through to 0, so an unknown id selects the first entry
        // of the reversed list.
        return 0;
    }

    public void selectChild(String id) {
        if (GeneralUtils.isNotNullOrZeroSize(children)) {
            int position = getChildIndex(id);
            mvpView.showPermissionChildrenAndIndex(children, position);
        }
    }

    public void onItemSelected(int position) {
        // Builds a two-key JSON object of the form {"userId": ..., "userName": ...} from the child
        // at position, which must be a valid index into the current list.
        JSONObject childJson = new JSONObject();
        childJson.put("userId", children.get(position).getId());
        childJson.put("userName", children.get(position).getName());
        mvpView.processSelectChildObjString(childJson.toJSONString());
    }

    /**
     * 如果只有一个小孩，直接保存草稿箱
     */
    public void checkSaveDraft() {
        // With zero children, or with more than one, no draft is saved here.
        if (children != null && children.size() == 1) {
            mvpView.saveDraft();
        }
    }
}
