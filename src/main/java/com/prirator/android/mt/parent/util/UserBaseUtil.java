/*
 * Builds a UserBase from a JSON string with fastjson, copying the plain string fields by key,
 * mapping the head-type text onto the protobuf enum, and parsing the nested statusData and ext
 * strings into their own classes.
 */
package com.prirator.android.mt.parent.util;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.status.UserStatusData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class UserBaseUtil {

    public static UserBase getUserBase(String userBaseStr) {
        UserBase userBase = new UserBase();
        JSONObject jsonObject = JSONObject.parseObject(userBaseStr);
        userBase.setUserName(jsonObject.getString("userName"));
        userBase.setUserId(jsonObject.getString("userId"));
        String headType = jsonObject.getString("userHeadType");
        // A missing userHeadType is treated as unrecognised. Unrecognised values
        // fall back to CUSTOM.
        switch (headType == null ? "" : headType) {
            case "CUSTOM":
                userBase.setUserHeadType(Messages.HeadType.CUSTOM);
                break;
            case "SYSTEM":
                userBase.setUserHeadType(Messages.HeadType.SYSTEM);
                break;
            default:
                userBase.setUserHeadType(Messages.HeadType.CUSTOM);
                break;
        }
        userBase.setUserSignature(jsonObject.getString("userSignature"));
        userBase.setUserNickName(jsonObject.getString("userNickName"));
        userBase.setUserHeadId(jsonObject.getString("userHeadId"));
        // Unlike ext below, statusData is parsed without first checking that the key holds a
        // value.
        UserStatusData statusData = JSONObject.parseObject(jsonObject.getString("statusData"), UserStatusData.class);
        userBase.setStatusData(statusData);
        // ext is set only when the key holds a value, so a missing ext leaves whatever default
        // UserBase has.
        if (jsonObject.getString("ext") != null) {
            UserExt userExt = JSONObject.parseObject(jsonObject.getString("ext"), UserExt.class);
            userBase.setExt(userExt);
        }
        return userBase;
    }
}
