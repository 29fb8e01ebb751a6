/*
 * Builds the Intent that opens WorkReplyActivity: builder() returns a WorkReplyBuilder, type and
 * recId store extras in its Bundle, and start or getIntent put them on the Intent.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * 用于构造作业回复界面跳转的WorkReply工具类
 */
public class WorkReply {


    /**
     * Masking to 16 bits keeps the code in the range that support-library activities accept for
     * startActivityForResult.
     */
    public static int REQUEST_CODE = "WorkReply".hashCode() & 0xffff;

    public static WorkReplyBuilder builder() {
        return new WorkReplyBuilder();
    }


    public static class WorkReplyBuilder {
        private Bundle mOptionsBundle;
        /**
         * A single Intent is reused, so each getIntent call returns the same object with the
         * latest extras added.
         */
        private Intent mIntent;

        public WorkReplyBuilder() {
            mOptionsBundle = new Bundle();
            mIntent = new Intent();
        }

        public WorkReplyBuilder type(int type) {
            mOptionsBundle.putInt("launchType", type);
            return this;
        }

        public WorkReplyBuilder recId(String recId) {
            mOptionsBundle.putString("recId", recId);
            return this;
        }

        /**
         * 执行跳转
         *
         * @param activity 启动跳转activity
         * @param requestCode 请求码
         */
        public void start(@NonNull Activity activity, int requestCode) {
            activity.startActivityForResult(getIntent(activity), requestCode);
        }

        /**
         * 可通过此方法获取Intent，用于外部进行startActivityForResult调用
         *
         * @param context 上下文
         *
         * @return 跳转作业回复界面的Intent
         */
        public Intent getIntent(@NonNull Context context) {
            mIntent.setClass(context, WorkReplyActivity.class);
            mIntent.putExtras(mOptionsBundle);
            return mIntent;
        }
    }
}
