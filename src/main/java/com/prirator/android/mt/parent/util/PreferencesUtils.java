/*
 * Static helpers that read and write one value at a time in named private SharedPreferences files.
 * Most helpers open the file through the application context from MTApplication. The long helpers
 * take an explicit Context and are tied to the "settings" file. Each write uses commit(), so it
 * finishes on disk before returning and reports whether it succeeded.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirator.android.mt.parent.MTApplication;

/**
 * SharedPreferences 读写工具：登录、引导页等各自一个文件，按文件名和键读写
 */
public class PreferencesUtils {

    /**
     * 通用设置
     */
    public static final String PREFERENCE_NAME = "settings";
    /**
     * 登录信息
     */
    public static final String PREFERENCE_LOGIN = "login";
    /**
     * 引导页与启动信息
     */
    public static final String PREFERENCE_GUIDE = "guide";

    public static final String LOGIN_ACCOUNT = "account";
    public static final String LOGIN_PSD = "password";
    public static final String LOGIN_PSD_ENCRYPT = "password_encrypt";
    public static final String LOCAL_COURSE_END_TIME = "local_course_end_time";
    public static final String COURSE_UPDATE_SIGN_SHOW = "course_update_sign_show";

    private PreferencesUtils() {
    }

    /**
     * Each call opens the file by name; the same name always gives the same preferences object, so
     * writes through one helper are visible to reads through another.
     */
    private static SharedPreferences preferences(Context context, String preferenceName) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Helpers without a Context rely on MTApplication.getContext() already being available when
     * they are called.
     */
    private static SharedPreferences preferences(String preferenceName) {
        return preferences(MTApplication.getContext(), preferenceName);
    }

    /**
     * Argument order differs from getString: key and value come first and the file name comes
     * last. Mixing them up writes to the wrong file without any error.
     */
    public static boolean putString(String key, String value, String preferenceName) {
        return preferences(preferenceName).edit().putString(key, value).commit();
    }

    /**
     * @return 保存的值，没有时为 null
     */
    public static String getString(String preferenceName, String key) {
        return preferences(preferenceName).getString(key, null);
    }

    public static boolean putBoolean(String key, boolean value, String preferenceName) {
        return preferences(preferenceName).edit().putBoolean(key, value).commit();
    }

    /**
     * @return 保存的值，没有时为 false
     */
    public static boolean getBoolean(String preferenceName, String key) {
        return preferences(preferenceName).getBoolean(key, false);
    }

    /**
     * 写入通用设置（PREFERENCE_NAME）
     */
    public static boolean putLong(Context context, String key, long value) {
        // putLong and getLong always use the "settings" file, unlike the other helpers, which take
        // the file name as an argument.
        return preferences(context, PREFERENCE_NAME).edit().putLong(key, value).commit();
    }

    /**
     * 读取通用设置（PREFERENCE_NAME）
     *
     * @return 保存的值，没有时为 -1
     */
    public static long getLong(Context context, String key) {
        return preferences(context, PREFERENCE_NAME).getLong(key, -1);
    }
}
