/*
 * Tracks whether the teacher's course updates have unseen changes. It keeps two static values
 * mirrored in preferences: the newest update time the user has viewed and whether the update icon
 * should show. Constructing an instance reloads both statics from preferences. A newer server time
 * raises the sign through dealLocalUpdateSignByServerTime without moving localEndTime, so the sign
 * stays up until the course detail page calls dealUpdateSignByTimeOnCourseDetailUrl, which stores
 * the new time and lowers the sign.
 */
package com.prirator.android.mt.parent.biz;

import android.content.Context;

import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mycourse.CourseInfo;
import com.prirator.android.mt.parent.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：课程一起学更新的处理相关
 * 
 */
public class CourseNewUpdateBiz {

    private static String TAG = "CourseNewUpdateBiz";

    /** 本地保存的老师一起学课程的更新时间 */
    public static long localEndTime = 0L;

    /** 是否有课程更新标记 */
    public static boolean hasCourseUpdateSign = false;

    private List<CourseInfo> mCourseInfos = new ArrayList<CourseInfo>();

    public Context mContext;

    public CourseNewUpdateBiz(Context context) {
        this.mContext = context;
        // 获取本地保存的endTime
        localEndTime = PreferencesUtils.getLong(mContext, PreferencesUtils.LOCAL_COURSE_END_TIME);
        // 获取是否有课程更新标记
        hasCourseUpdateSign =
            PreferencesUtils.getBoolean(PreferencesUtils.PREFERENCE_NAME,
                PreferencesUtils.COURSE_UPDATE_SIGN_SHOW);
    }

    /**
     * 根据服务器返回的课程更新时间 处理更新信息
     * 
     * @param endTime
     *            服务器返回的更新时间点
     */
    public static void dealLocalUpdateSignByServerTime(long endTime) {
        // Example: with localEndTime 100, a server time of 150 sets the sign and posts the event;
        // a second call with 150 finds the sign already set and does nothing more.
        if (endTime > localEndTime) {
            // 如果更新则标记显示并发送通知更新课程通知icon显示
            if (hasCourseUpdateSign) {
                // 已显示则不做处理
            }
            else {
                // 未显示则标记显示
                setLocalCourseUpdateSign(true);
                EventBus.getDefault().post(Event.COURSE_NOTICE_UPDATED);
            }
        }
    }

    /**
     * 课程详情中 处理更新信息
     * 
     * @param endTime
     *            服务器返回的更新时间点
     */
    public static void dealUpdateSignByTimeOnCourseDetailUrl(Context context, long endTime) {
        // Continuing the example: a detail page with 150 stores 150 and clears the sign with one
        // event; later server times of 150 no longer raise it.
        if (endTime > localEndTime) {
            // 有更新则替换当前更新的时间点为新的更新时间点
            PreferencesUtils.putLong(context, PreferencesUtils.LOCAL_COURSE_END_TIME, endTime);
            // The static is updated along with preferences so later comparisons in this process
            // see the new time without reloading.
            localEndTime = endTime;

            // 更新local的标记信息
            if (hasCourseUpdateSign) {
                // 已显示则去掉 并发送通知更新课程通知icon显示
                setLocalCourseUpdateSign(false);
                EventBus.getDefault().post(Event.COURSE_NOTICE_UPDATED);
            }
            else {
                // 未显示则不做处理，仅替换了更新的时间点
            }
        }
    }

    /**
     * 方法属性：设置并保存当前课程更新标记
     * 
     * @return false 更新内容已阅  true 有未读更新
     */
    public static boolean setLocalCourseUpdateSign(boolean isNeedShowIcon) {
        // 保存是否需要更新课程标志位信息
        PreferencesUtils.putBoolean(PreferencesUtils.COURSE_UPDATE_SIGN_SHOW, isNeedShowIcon,
            PreferencesUtils.PREFERENCE_NAME);
        // Persists first, then updates the static, and returns the value it was given.
        hasCourseUpdateSign = isNeedShowIcon;
        return hasCourseUpdateSign;
    }
}
