/*
 * Checks a child's identity number and name locally, then asks the server to validate them for a
 * school, and reports every outcome as an EventBus event instead of a return value.
 * validateIdentifyInfo runs the checks and hands off to validateIdInfo2Net only when all of them
 * pass. On success the parsed RegisterBaseInfo is stored in this object before CHILD_REGISTERED is
 * posted, so subscribers can read it through getmBaseInfo.
 */
package com.prirator.android.mt.parent.biz;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.RegisterBaseInfo;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.util.OkHttpManager;
import com.prirator.android.mt.parent.util.OkHttpManager.IRequestResult;
import com.prirator.android.mt.parent.util.OkHttpManager.Param;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class FillIdentifyInfoBiz {
    
    private static final String TAG = FillIdentifyInfoBiz.class.getSimpleName();
    
    private RegisterBaseInfo mBaseInfo;

    /**
     * Each failed check hides the TurnMessageUtil progress message and shows a toast; the path
     * that reaches the network request leaves that message showing here.
     */
    public void validateIdentifyInfo(String mSchoolId, String id,String name) {
        // 检查是否为空
        if(TextUtils.isEmpty(id)
                || TextUtils.isEmpty(name)){
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(MTApplication.getContext(), R.string.id_or_name_null);
            return;
        }
        // 检查长度
        if(id.length()<18){ 
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(MTApplication.getContext(), R.string.id_is_error);
            return;
        }
        // 无网络
        if(!NetworkUtil.isNetworkAvailable(MTApplication.getContext())){
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(MTApplication.getContext(), R.string.net_error_load_fail);
            return;
        }
        
        validateIdInfo2Net(mSchoolId,id,name);
    }

    private void validateIdInfo2Net(String mSchoolId, String id, String name) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getValidateChildInfoUrl(), new IRequestResult() {
            
            @Override
            public void otherCodeWithValue(int code, String value) {
                // Server codes 30006, 30007 and 30008 each map to their own event; any other code
                // that reaches this method posts REGISTER_INFO_VALIDATE_FAIL.
                switch(code){
                case 30006:
                    EventBus.getDefault().post(Event.REGISTER_INFO_NAME_ERROR);
                    break;
                case 30007:
                    EventBus.getDefault().post(Event.CHILD_NO_REGISTERED);
                    break;
                case 30008:
                    EventBus.getDefault().post(Event.REGISTER_INFO_ID_REGISTERED);
                    break;
                default:
                    EventBus.getDefault().post(Event.REGISTER_INFO_VALIDATE_FAIL);
                    break;
                }
            }
            
            @Override
            public void onSuccessful(String value) {
                mBaseInfo = JSONObject.parseObject(value,RegisterBaseInfo.class);
                setmBaseInfo(mBaseInfo);
                EventBus.getDefault().post(Event.CHILD_REGISTERED);
                return;
            }
            
            @Override
            public void httpCodeError(int code) {
                // An HTTP status error and a transport failure post the same generic failure
                // event; only the transport failure is logged.
                EventBus.getDefault().post(Event.REGISTER_INFO_VALIDATE_FAIL);
            }
            
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.LOGE(TAG, request.toString(), e);
                EventBus.getDefault().post(Event.REGISTER_INFO_VALIDATE_FAIL);
            }
        }, new Param("token", MTApplication.getModel().getEduToken()),
        new Param("schoolId", mSchoolId),
        new Param("idNumber", id),
        new Param("userName", name)
        );
    }

    public RegisterBaseInfo getmBaseInfo() {
        return mBaseInfo;
    }

    public void setmBaseInfo(RegisterBaseInfo mBaseInfo) {
        this.mBaseInfo = mBaseInfo;
    }

}
