/*
 * Waits out a countdown and then routes the launch screen to the guide, the main menu or the login
 * screen, finishing the current activity on every path. A stored flag first checks whether the
 * guide has been shown. Then the stored guide version is compared with the configured one, and the
 * stored login state is read only when the two match.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.prirator.android.mt.parent.activity.loading.GuideActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.MenuActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;

public class LoadingCountTime extends CountDownTimer{
	private Activity activity;
	public LoadingCountTime(Long timeCount, Activity activity){
		// timeCount is the total wait in milliseconds. Ticks come once a second, but onTick does
		// nothing, so only onFinish has any effect.
		super(timeCount, 1000);//设置 一次倒计时 为1秒
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		skipPosition();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}


	/**
	 * 程序开始的跳转 第一次安装启动向导 不是第一次启动 先验证是否有登录有登录跳转menu界面 没有则跳转登陆页面
	 * 
	 * 
	 */
	public void skipPosition() {
		Intent intent = new Intent();
        //是否第一次加载
        boolean open = PreferencesUtils.getBoolean(PreferencesUtils.PREFERENCE_GUIDE, "guide");
        if (!open) {//启动向导页
            Log.d("LoadingCountTime", "59");
            
            intent.setClass(activity, GuideActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
        	
        	if(open){
	        	/* 判断向导引导版本 是否和本地已经缓存的版本一致 */
	        	 
	        	// 当前配置的向导版本
	        	int guideVersion = Integer.parseInt(APPConfiguration.getGuideVersion());
	        	// 本地缓存的
	        	String gStr = PreferencesUtils.getString(PreferencesUtils.PREFERENCE_GUIDE, "guideVersion");
	        	
	        	Log.d("LoadingCountTime", "guideVersionString:"+gStr);
	        	// A missing or "null" stored version becomes -1, which forces the guide again
	        	// unless the configured version is also -1. For example, configured "2" with
	        	// stored "1" reopens the guide and passes 2 along. A non-numeric string makes
	        	// parseInt throw NumberFormatException.
	        	int guideVersionLeacl = gStr!= null&&!"null".equals(gStr)?Integer.parseInt(gStr):-1;
	        	if(guideVersionLeacl!=guideVersion){
	        		intent.setClass(activity, GuideActivity.class);
        			intent.putExtra("guideVersion", guideVersion);// 设置当前 向导的版本
        			activity.startActivity(intent);
        			activity.finish();
	        		return;
	        	}
        	}
            //已经使用过 验证是否有缓存登录
            boolean login = PreferencesUtils.getBoolean(PreferencesUtils.PREFERENCE_LOGIN, "loginState");
            
            if (login) {
            	intent.setClass(activity, MenuActivity.class);
            	activity.startActivity(intent);
            	activity.finish();
            } else {
            	intent.setClass(activity, LoginActivity.class);
            	activity.startActivity(intent);
                activity.finish();
			}
        }
	}

}
