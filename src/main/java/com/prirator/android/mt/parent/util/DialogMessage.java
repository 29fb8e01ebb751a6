/*
 * Shows short custom toasts: each method inflates a toast layout, puts the message into its text
 * view, builds a new Toast around that view and shows it. Variants inflate either common_toast or
 * common_toast_ok, and most sit near the top of the screen with a 140-pixel offset. The static
 * toast field holds only the most recent Toast; these methods never cancel earlier ones.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;

public class DialogMessage {
	
	/**
	 * Replaced on every call; null until the first toast is shown.
	 */
	public static Toast toast = null;

	/**
	 * 黑色toast,activity
	 * @param activity 上下文
	 * @param message 信息
	 */
	public static void showToast(final Activity activity, final int message){
		// message is a string resource id, since TextView.setText(int) looks the text up rather
		// than printing the number.
		View view = LayoutInflater.from(activity).inflate(R.layout.common_toast, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(message);
		toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Anchored at the top, 140 pixels down from the edge.
		toast.setGravity(Gravity.TOP, 0, 140);
		toast.setView(view);
		toast.show();
	}
	/**
	 * 黑色toast,context
	 * @param context 上下文
	 * @param message 信息
	 */
	public static void showToast(final Context context, final int message){
		View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(message);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 140);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 注册成功提示
	 * @param activity
	 * @param message
	 */
	public static void showRegSuccessToast(Activity activity, int message){
		View view = LayoutInflater.from(activity).inflate(R.layout.item_set_password_reg_success, null);
		TextView tvRegMessage = (TextView) view.findViewById(R.id.tv_reg_message);
		tvRegMessage.setText(message);
		LinearLayout llReg = (LinearLayout) view.findViewById(R.id.ll_reg);
		// Alpha 200 of 255 leaves the background about 78% opaque. No gravity is set, so this
		// toast uses the platform's default position, and it lasts LENGTH_LONG.
		llReg.getBackground().setAlpha(200);
		toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
	/**
	 * 黑色toast,activity
	 * @param activity 上下文
	 * @param message 信息
	 */
	public static void showToast(final Activity activity, final String message){
		View view = LayoutInflater.from(activity).inflate(R.layout.common_toast, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(message);
		toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 140);
		toast.setView(view);
		toast.show();
	}

    /**
     * 黑色toast,activity
     * @param activity 上下文
     * @param message 信息
     */
    public static void showToastBottom(final Activity activity, final String message){
        View view = LayoutInflater.from(activity).inflate(R.layout.common_toast, null);
        TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
        tvToast.setText(message);
        toast = new Toast(activity);
        // Anchored at the bottom, 20 pixels up, unlike the top-anchored variants.
        toast.setGravity(Gravity.BOTTOM, 0, 20);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }


	/**
	 * 绿色 toast
	 */
	public static void showToastOK(final Activity activity, final int message){
		View view = LayoutInflater.from(activity).inflate(R.layout.common_toast_ok, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(message);
		toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 140);
		toast.setView(view);
		toast.show();
	}
	/**
	 * 绿色 toast
	 */
	public static void showToastOK(final Activity activity, final String message){
		View view = LayoutInflater.from(activity).inflate(R.layout.common_toast_ok, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(message);
		toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 140);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * 黑色toast,activity
	 * @param activity 上下文
	 * @param message 信息
	 */
	public static void showToastFail(final Activity activity, final int message){
		// Same layout, placement and duration as showToast(Activity, int).
		View view = LayoutInflater.from(activity).inflate(R.layout.common_toast, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(message);
		toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 140);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 绿色 toast
	 */
	public static void showToast(final Context context, final String message){
		// Unlike the other showToast overloads, this one inflates common_toast_ok, so passing a
		// String rather than an int resource id through a Context changes the layout used.
		View view = LayoutInflater.from(context).inflate(R.layout.common_toast_ok, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(message);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 140);
		toast.setView(view);
		toast.show();
	}


}
