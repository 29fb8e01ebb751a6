package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.TextViewUtil;

/**
 * 列表加载  空页面状态 View
 */
public class LoadStateView {

    /**
     * 
     * @Title: initLoaddingView
     * @Description: 模块正在加载中
     * @param @param context
     * @param @param container
     * @param @return
     * @return View 视图没有加入到父布局 需要将视图添加到根布局
     */
    public static View initLoaddingView (Context context, ViewGroup container ) {
        /* 获取LayoutInflater实例 */
        LayoutInflater inflater = LayoutInflater.from(context);
        /* 调用inflate方法加载布局 */
        View v = inflater.inflate(R.layout.common_loadding, container, false);
        /* 获取layout layout/common_loadding.xml里边的控件 */
        ImageView iv_loadding = (ImageView) v.findViewById(R.id.iv_loadding);
        TextView tv_loadding = (TextView) v.findViewById(R.id.tv_loadding);
        /* 获取ImageView的背景 帧动画 */
        AnimationDrawable anim = (AnimationDrawable) iv_loadding.getBackground();
        // The cast above requires the iv_loadding background to be an AnimationDrawable, otherwise
        // it throws ClassCastException.
        anim.start();// 启动动画

        // 正在加载数据 文字会动
        String message[] = new String[] { "努力加载中.  ", "努力加载中.. ","努力加载中...","努力加载中   " };
        // Every frame is padded to eight characters, so the text width stays fixed while the dots
        // change.
        TextViewUtil.playTextView(tv_loadding, message);

        // The view was inflated with attachToRoot false. The caller must add it to a parent, and
        // container only supplies layout params.
        return v;
    }

    /**
     * @Title: getInfoView
     * @Description: 提示信息
     * @param @param context
     * @param @param container
     * @param @return
     * @return View
     */
    public static View getInfoView (Context context, ViewGroup container, String message) {

        /* 获取LayoutInflater实例 */
        LayoutInflater inflater = LayoutInflater.from(context);
        /* 调用inflate方法加载布局 */
        View view = inflater.inflate(R.layout.common_data_null, container, false);
        TextView tv_data_null = (TextView) view.findViewById(R.id.tv_data_null);
        // The message is shown exactly as passed, and no default text is applied.
        tv_data_null.setText(message);
        return view;
    }

    /**
     * 获取 加载失败的View
     * 
     * @Title: getLoadFailView
     * @param @param context 上下文
     * @param @param container 根ViewGroup
     * @param @param listener 刷新按钮监听
     * @param @return
     * @return View
     */
    public static View getLoadFailView (Context context, ViewGroup container, View.OnClickListener listener) {
        /* 获取LayoutInflater实例 */
        LayoutInflater inflater = LayoutInflater.from(context);
        /* 调用inflate方法加载布局 */
        View v = inflater.inflate(R.layout.common_load_fail, container, false);
        // 加载视图监听
        v.findViewById(R.id.load_fail_view).setOnClickListener(listener);
        // The listener is on the child load_fail_view, not on the returned root, so only taps on
        // that child trigger a refresh.
        return v;
    }

    /**
     * 页面添加 wifi 没有打开提示
     * @Title: addWifiOffView
     * @param @param container
     * @param @return
     * @return View
     */
    public static View addWifiOffView (Context context, ViewGroup container, View.OnClickListener onClickListener) {

        /* 获取LayoutInflater实例 */
        LayoutInflater inflater = LayoutInflater.from(context);
        /* 调用inflate方法加载布局 */
        View v = inflater.inflate(R.layout.common_wifi_off, container, false);
        // Here the whole returned view takes the click, unlike in getLoadFailView.
        v.setOnClickListener(onClickListener);
        return v;
    }

}
