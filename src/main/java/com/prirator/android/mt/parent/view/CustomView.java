/*
 * Static factories that inflate shared placeholder views: a loading view, an empty-data view, a
 * no-network view and a load-failure view. Each one inflates with attachToRoot set to false, so
 * the given parent only supplies layout parameters and the caller must add the returned view
 * itself. The loading view starts its animations at once. The no-network and load-failure views
 * forward clicks on the whole view to the given listener.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 *
 * 自定义公共View
 *
 */
public class CustomView {

    /**
     * 添加加载框
     */
    public static View addLoaddingView(Context context, ViewGroup viewGroup) {
        final String[] ss = {"努力加载中.  ", "努力加载中.. ", "努力加载中...", "努力加载中   "};
        View view = LayoutInflater.from(context).inflate(R.layout.common_loadding, viewGroup, false);
        ImageView iv_loadding = (ImageView) view.findViewById(R.id.iv_loadding);
        TextView tv_loadding = (TextView)view.findViewById(R.id.tv_loadding);
        AnimationDrawable anim = (AnimationDrawable) iv_loadding.getBackground();
        anim.start();
        // This text cycle keeps reposting until TextViewUtil.stopPlayTv is called, and removing
        // the view does not stop it. The handler holds the label only through a weak reference.
        TextViewUtil.playTextView(tv_loadding, ss);
        return view;
    }

    /**
     * 添加数据为空提示框
     */
    public static View addDataNullView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_data_null, viewGroup, false);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_data_null);
        tv_message.setText(R.string.work_null);
        return view;
    }
    
    
    /**
     * Uses the same layout as the other overload, but shows caller-supplied text instead of the
     * fixed work_null string.
     */
    public static View addDataNullView(Context context,ViewGroup viewGroup, String text){
	    View view = LayoutInflater.from(context).inflate(R.layout.common_data_null, viewGroup, false);
	    TextView tv_message = (TextView) view.findViewById(R.id.tv_data_null);
	    tv_message.setText(text);
	    return view;
    }

    /**
     * 添加无网络提示框
     */
    public static View addWifiOffView(Context context, ViewGroup viewGroup, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_wifi_off, viewGroup, false);
        view.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * 添加加载数据失败提示
     */
    public static View addLoadDataFailView(Context context, ViewGroup viewGroup, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_load_data_fail, viewGroup, false);
        view.setOnClickListener(onClickListener);
        return view;
    }
}
