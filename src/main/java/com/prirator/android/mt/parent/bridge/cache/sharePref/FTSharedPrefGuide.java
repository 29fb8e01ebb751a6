/*
 * Keeps two things in one preference file: whether the guide pages were viewed, as a boolean, and
 * which guide version was recorded, as a string.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

/**
 * 记录用户的指导页浏览记录
 */
public class FTSharedPrefGuide extends BaseSharedPreference {

    public FTSharedPrefGuide(Context context, String prefName) {
        super(context, prefName);
    }

    /**
     * Stored apart from the guide version, so setting one leaves the other as it was.
     */
    public void setGuideRecord(boolean b) {
        saveBoolean("guide", b);
    }

    /**
     * 获取是否已经浏览过指导页
     *
     * @return true:浏览过指导页；false:未浏览过；默认false
     */
    public boolean getGuideRecord() {
        return getBoolean("guide", false);
    }

    public void setGuideVersion(String guideVersion) {
        saveString("guideVersion", guideVersion);
    }

    public String getGuideVersion() {
        // Falls back to an empty string, not null, when no version has been saved.
        return getString("guideVersion","");
    }
}
