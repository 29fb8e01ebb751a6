/*
 * Shows a centered recording popup for voice input and counts elapsed seconds on a background
 * thread. show resets the count, starts a fresh counting thread and sets the hint text. After 50
 * seconds the thread posts the seconds left to a handler on the thread that built the window. That
 * handler switches to a countdown display at 10 and shows a too-long message at 0. dismiss hides
 * the popup and clears the running flag, so the thread's loop ends at its next check.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.util.ActivityUtil;

public class VoicePopupWindow {
	private Context context;
	private View view;
	private ImageView iv_voice_left,iv_voice_right;
	private LinearLayout mShowTimell;
	private TextView mCountDownTime;
	private TextView tv_toast;
	private PopupWindow popupWindow;
	/**
	 * Holds whole seconds since the last show. show sets it on the caller's thread and the
	 * counting thread increments it.
	 */
	private int recoTime = 0;
	private final int MAX_TIME = 60;
	private volatile boolean threadIsRuning = false;
	private volatile MyThread myThread;
	/**
	 * Created on the thread that constructs this window, so it runs there. msg.arg1 is the seconds
	 * left, counting down from 10 to 0.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int time = msg.arg1;
			if (10 == time) {
				mShowTimell.setVisibility(View.GONE);
				mCountDownTime.setVisibility(View.VISIBLE);
			}
			Log.d("VoicePopupWindow", "time:" + time);
			mCountDownTime.setText("" + time);
			if (time == 0) {
				Log.d("VoicePopupWindow", context.getString(R.string.say_time_long));
				tv_toast.setText(context.getString(R.string.say_time_long));
			}
		};
	};
	/* 全局 作为单例管理 */
	static public PopupWindow instance;

	public VoicePopupWindow(Context context, View view) {
		this.context = context;
		this.view = view;
		// 获取布局文件
		View voiceView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.activity_voicetoast, null);
		//声音图标
		iv_voice_left = (ImageView) voiceView.findViewById(R.id.iv_voice_left);
		iv_voice_right = (ImageView) voiceView.findViewById(R.id.iv_voice_right);
		mShowTimell = (LinearLayout) voiceView.findViewById(R.id.show_voice_ll);
		mCountDownTime = (TextView) voiceView.findViewById(R.id.count_down_time_tv);
		tv_toast = (TextView) voiceView.findViewById(R.id.tv_toast);
		// The final argument, true, makes the popup focusable.
		popupWindow = new PopupWindow(voiceView, (int) ActivityUtil.dip2px(context.getApplicationContext(), 200), (int) ActivityUtil.dip2px(context.getApplicationContext(), 152), true);
		instance = popupWindow;
	}

	/**
	 * 显示popupwindow
	 */
	public void show() {
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		recoTime = 0;
		tv_toast.setText(context.getText(R.string.smooth_up_cancle_record));
		// Swapping myThread before the new thread starts makes the old thread's identity check
		// fail, so the old loop stops at its next check.
		MyThread oldThread = myThread;
		myThread = new MyThread();
		threadIsRuning = true;
		if (oldThread != null && oldThread.isAlive()) {
			// interrupt only cuts the current sleep short. The loop exits when threadIsRuning
			// is false, the count reaches 60, or a newer thread has replaced it.
			oldThread.interrupt();
		}
		myThread.start();
		mShowTimell.setVisibility(View.VISIBLE);
		mCountDownTime.setVisibility(View.GONE);
	}

	/**
	 * 退出popupwindow
	 */
	public void dismiss() {
		popupWindow.dismiss();
		threadIsRuning = false;
	}
	
	public void setLeftImageResource(int rid){
		iv_voice_left.setImageResource(rid);
	}
	
	public void setRightImageResource(int rid){
		iv_voice_right.setImageResource(rid);
	}
	
	public void showMessage(String message){
		tv_toast.setText(message);
	}

	/**
	 * 多线程，用来控制时间
	 * 
	 */
	class MyThread extends Thread {

		public void run() {
			super.run();
			// Each pass adds one second and then sleeps 1000 ms. The loop also ends when dismiss
			// clears the flag or a newer thread replaces this one.
			while (threadIsRuning && myThread == this) {
				recoTime += 1;
				// From second 50 on, the remaining time is sent. At 50 the message carries 10,
				// which switches the display; at 60 it carries 0, and the loop then breaks.
				if (recoTime >= 50) {
					Message msg = new Message();
					msg.arg1 = MAX_TIME - recoTime;
					if (msg.arg1 >= 0)
						mHandler.sendMessage(msg);
				}
				if (recoTime >= MAX_TIME) {
					break;
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
