/*
 * Shows a full-screen waiting overlay with a spinning icon and a message on top of an activity's
 * content, and removes it again. The two show methods differ only in taking the text directly or
 * as a string resource. State is a single static view, so at most one overlay is tracked across
 * all activities, and isShowing reports whether it is set.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 等待窗口工具类
 *
 * @description 等待窗口显示和关闭工具类
 */
public class TurnMessageUtil {

    /**
     * Only the latest overlay is tracked. Showing again first removes the previous overlay,
     * so hideTurnMessage always removes the only one shown.
     */
    public static View view = null;

    /**
     * 显示等待窗口 相当于屏幕几乎全屏
     *
     * @description 显示带有动画的进度条提示框
     * @param message
     * @param activity
     */
    public static void showTurnMessage(String message, Activity activity) {
        // Removing the earlier overlay first keeps the static reference pointing at the only
        // attached one, even if that one sits in another activity.
        hideTurnMessage();
        view = LayoutInflater.from(activity).inflate(R.layout.item_common_turn_message, null);
        // addContentView places the overlay above the activity's existing content, filling the
        // window.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 拦截点击，阻止触发下层视图
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        ImageView ivProgress = (ImageView) view.findViewById(R.id.iv_progress);
        TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        // 显示动画
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_rote);
        ivProgress.startAnimation(rotateAnimation);
        tvProgress.setText(message);
    }

    /**
     * 显示等待窗口 相当于屏幕几乎全屏
     *
     * @description 显示带有动画的进度条提示框
     * @param stringId
     * @param activity
     */
    public static void showTurnMessage(int stringId, Activity activity) {
        hideTurnMessage();
        view = LayoutInflater.from(activity).inflate(R.layout.item_common_turn_message, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 拦截点击，阻止触发下层视图
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        ImageView ivProgress = (ImageView) view.findViewById(R.id.iv_progress);
        TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        // 显示动画
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_rote);
        ivProgress.startAnimation(rotateAnimation);
        // The resource id is resolved through the activity passed in.
        tvProgress.setText(activity.getString(stringId));
    }

    public static void hideTurnMessage() {
        if (view != null) {
            // The parent is the content container that addContentView attached the overlay to.
            // Clearing the field afterwards makes isShowing false and turns a second call into a
            // no-op.
            ViewGroup contentLayout = (ViewGroup) view.getParent();
            contentLayout.removeView(view);
            view = null;
        }
    }

    public static boolean isShowing() {
        return view != null;
    }
}
