/*
 * Shows a title-and-buttons alert through AlertActivity in one-button or two-button form. The many
 * overloads only fill in defaults and funnel into two full methods, which write every value into
 * one static AlertOptions instance and then start the activity with an Intent that carries no
 * extras, so the values reach it only through getOptions. Each call overwrites what the previous
 * call stored. Default button texts come from the dialog_text_sure and dialog_text_cancel strings
 * of the application context.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.AlertActivity;

public class AlertUtil {
	/**
	 * Created once with the class and refilled by every alert; never replaced.
	 */
	private static final AlertOptions options = new AlertOptions();




	/**
	 * Shortest one-button form: data is null, OK text is the dialog_text_sure string, OK goes on
	 * the right and onBackExit is true.
	 */
	public static void alertOk(Context context, String title,
			AlertCallback callback) {
		alertOk(context, title, callback, null);
	}

	/**
	 * Same defaults as the shortest form, but the caller chooses onBackExit.
	 */
	public static void alertOk(Context context, String title, boolean onBackExit,
			AlertCallback callback) {
		alertOk(context, title,onBackExit, callback, null);
	}

	public static void alertOk(Context context, String title,
			AlertCallback callback, Object data) {
		alertOk(context, title, MTApplication.getContext().getString(R.string.dialog_text_sure),
				callback, data);
	}
	public static void alertOk(Context context, String title, boolean onBackExit,
			AlertCallback callback, Object data) {
		alertOk(context, title, MTApplication.getContext().getString(R.string.dialog_text_sure),
				true,onBackExit,callback, data);
	}
	/**
	 * Fixes okOnRight and onBackExit to true while the caller supplies the OK text.
	 */
	public static void alertOk(Context context, String title, String okText,
			AlertCallback callback, Object data) {
		alertOk(context, title, okText, true,true, callback, data);
	}



	/**
	 * content is cleared here, so a single-button alert never carries content stored by an
	 * earlier two-button call.
	 */
	public static void alertOk(Context context, String title, String okText,	boolean okOnRight,boolean onBackExit,
			AlertCallback callback, Object data) {
		options.setContent(null);
		options.setIsSingleAction(true);
		options.setTitle(title);
		options.setOkText(okText);
		options.setCallback(callback);
		options.setData(data);
		options.setOkOnRight(okOnRight);
		options.setOnBackExit(onBackExit);
		alert(context);
	}







	/**
	 * Shortest two-button form: no content, dialog_text_sure and dialog_text_cancel as button
	 * texts, OK on the right, onBackExit true and data null.
	 */
	public static void alertOKAndCancel(Context context, String title,
			AlertCallback callback) {
		alertOKAndCancel(context, title, callback, null);
	}
	public static void alertOKAndCancel(Context context, String title, boolean onBackExit,
										AlertCallback callback) {
		alertOKAndCancel(context, title, onBackExit, callback, null);
	}
	public static void alertOKAndCancel(Context context, String title,
			AlertCallback callback, Object data) {
		alertOKAndCancel(context, title,null ,
				MTApplication.getContext().getString(R.string.dialog_text_sure),
				MTApplication.getContext().getString(R.string.dialog_text_cancel),
				true, true,callback, data);
	}
	public static void alertOKAndCancel(Context context, String title, boolean onBackExit,
			AlertCallback callback, Object data) {
		alertOKAndCancel(context, title,null ,
				MTApplication.getContext().getString(R.string.dialog_text_sure),
				MTApplication.getContext().getString(R.string.dialog_text_cancel),
                true,onBackExit,callback, data);
	}
	/**
	 * Keeps content null and onBackExit true while the caller picks both texts and the button
	 * side.
	 */
	public static void alertOKAndCancel(Context context, String title,
			String okText, String cancelText, boolean okOnRight, AlertCallback callback,
			Object data) {
		alertOKAndCancel(context, title,null, okText, cancelText, okOnRight, true,callback, data);
	}

	/**
	 * Only overload that sets content; every shorter alertOKAndCancel passes null here, which
	 * clears any content stored by an earlier call.
	 */
	public static void alertOKAndCancel(Context context, String title,String content,
			String okText, String cancelText, boolean okOnRight,boolean onBackExit,
			AlertCallback callback, Object data) {
		options.setContent(content);
		options.setIsSingleAction(false);
		options.setTitle(title);
		options.setOkText(okText);
		options.setCancelText(cancelText);
		options.setOkOnRight(okOnRight);
		options.setCallback(callback);
		options.setData(data);
		options.setOnBackExit(onBackExit);
		alert(context);
	}

	/**
	 * context must be an Activity: after startActivity it is cast to apply a fade-in enter
	 * animation with no exit animation, so another Context type throws ClassCastException once the
	 * activity has already been started.
	 */
	private static void alert(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AlertActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.activity_fade_in, 0);
	}



	/**
	 * Returns the live shared instance, not a copy.
	 */
	public static AlertOptions getOptions() {
		return options;
	}
	/**
	 * alert对话框回调
	 */
	public interface AlertCallback{
		public void onOKClicked();
		public void onCancelClicked();
	}

	/**
	 * okOnRight and onBackExit start as true, isSingleAction as false and the remaining fields as
	 * null.
	 */
	public static class AlertOptions {
		private AlertCallback callback;
		private String okText;
		private String cancelText;
		private String title;
		private boolean isSingleAction;
		private boolean okOnRight = true;
		private Object data;
		private String content;
		private boolean onBackExit = true;
		public AlertCallback getCallback() {
			return callback;
		}
		public void setCallback(AlertCallback callback) {
			this.callback = callback;
		}
		public String getTitle() {
			return title;
		}
		public boolean isOnBackExit() {
			return onBackExit;
		}

		public void setOnBackExit(boolean onBackExit) {
			this.onBackExit = onBackExit;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		public boolean isSingleAction() {
			return isSingleAction;
		}
		public void setIsSingleAction(boolean isSingleAction) {
			this.isSingleAction = isSingleAction;
		}
		public String getOkText() {
			return okText;
		}
		public void setOkText(String okText) {
			this.okText = okText;
		}
		public String getCancelText() {
			return cancelText;
		}
		public void setCancelText(String cancelText) {
			this.cancelText = cancelText;
		}
		public boolean isOkOnRight() {
			return okOnRight;
		}
		public void setOkOnRight(boolean okOnRight) {
			this.okOnRight = okOnRight;
		}
		/**
		 * The caller's chosen type T is not checked here, so a mismatch surfaces as
		 * ClassCastException where the result is assigned.
		 */
		@SuppressWarnings("unchecked")
		public <T> T getData() {
			return (T) data;
		}
		public void setData(Object data) {
			this.data = data;
		}
		/**
		 * Resets callback, title, both flags, both texts and data, but leaves content and
		 * onBackExit as they were.
		 */
		public void clear(){
			this.callback = null;
			this.title = null;
			this.isSingleAction = false;
			this.okText = null;
			this.cancelText = null;
			this.okOnRight = true;
			this.data = null;
		}
		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
