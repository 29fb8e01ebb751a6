/*
 * Persists the login history list as one JSON string under login_info. GsonHelper serializes the
 * list on write and parses it back into a list on read.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;

import java.util.ArrayList;
import java.util.List;

public class FTSharedPrefLogin extends BaseSharedPreference {

    public FTSharedPrefLogin(Context context, String prefName) {
        super(context, prefName);
    }

    public void setLoginInfo(List<HistoryLoginInfo> info) {
        // A null list is stored as an empty string, which getLoginInfo later reads back as an
        // empty list.
        if (info == null) {
            saveString("login_info", "");
            return;
        }
        saveString("login_info", GsonHelper.toJson(info));
    }

    /**
     * 获取历史登录信息。
     */
    public List<HistoryLoginInfo> getLoginInfo() {
        String jsonStr = getString("login_info", "");
        // Returns a new empty list instead of null when the entry is missing or empty, so callers
        // can iterate over the result at once.
        if (GeneralUtils.isNullOrEmpty(jsonStr)) {
            return new ArrayList<HistoryLoginInfo>();
        }
        return GsonHelper.toArray(jsonStr, HistoryLoginInfo.class);
    }
}
