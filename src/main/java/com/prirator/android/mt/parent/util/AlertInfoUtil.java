/*
 * Shows a dialog-style activity with a title, subtitle, up to three content lines and one or two
 * buttons. Both public entry points write every value into one static AlertInfoOptions instance
 * and then start AlertInfoActivity with an Intent that carries no extras, so the values reach the
 * activity only through getOptions. Each call overwrites what the previous call stored, so the
 * activity sees whatever the latest call left there.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.content.Intent;

import com.prirator.android.mt.parent.activity.AlertInfoActivity;

public class AlertInfoUtil {
	/**
	 * Created once with the class and never replaced; every alert refills this same object field
	 * by field.
	 */
	private static final AlertInfoOptions options = new AlertInfoOptions();


	/**
	 * Delegates with okOnRight fixed to true, so OK goes on the right unless the longer overload
	 * is used.
	 */
	public static void alertOk(Context context, String title, String subtitle,
			String[] contents, String okText, boolean onBackExit,
			AlertCallback callback, Object data) {
		alertOk(context, title, subtitle, contents, okText, true, onBackExit,
				callback, data);
	}

	/**
	 * cancelText is not written on this path, so it keeps whatever an earlier call or clear left
	 * in the shared options.
	 */
	public static void alertOk(Context context, String title, String subtitle,
			String[] contents, String okText, boolean okOnRight,
			boolean onBackExit, AlertCallback callback, Object data) {

		options.setIsSingleAction(true);
		options.setTitle(title);
		options.setSubtitle(subtitle);
		// contents may be null or hold up to three entries. Unused lines are set to "" so text
		// from an earlier alert does not show. An empty array is treated like null, so the three
		// lines are cleared.
		if (null != contents && contents.length > 0) {
			int lines = contents.length;
			// More than three entries throws before any line is set, though title, subtitle and
			// the single-action flag have already been overwritten by then.
			if (lines > 3) {
				throw new IllegalArgumentException(
						"the maximum of array of contents must be 3");
			}

			// Only one of these three checks can match because lines is fixed; e.g. {"A", "B"}
			// gives first "A", second "B" and third "".
			if (1 == lines) {
				options.setFirstLine(contents[0]);
				options.setSecondLine("");
				options.setThirdLine("");
			}
			if (2 == lines) {
				options.setFirstLine(contents[0]);
				options.setSecondLine(contents[1]);
				options.setThirdLine("");
			}
			if (3 == lines) {
				options.setFirstLine(contents[0]);
				options.setSecondLine(contents[1]);
				options.setThirdLine(contents[2]);
			}
		} else {
			options.setFirstLine("");
			options.setSecondLine("");
			options.setThirdLine("");
		}

		options.setOkText(okText);
		options.setCallback(callback);
		options.setData(data);
		options.setOkOnRight(okOnRight);
		options.setOnBackExit(onBackExit);
		// Every field must be stored before this call, since the started activity reads the shared
		// options rather than the Intent.
		alert(context);
	}

	/**
	 * Same flow as alertOk, except the single-action flag is cleared and cancelText is stored as
	 * well; contents follows the same three-line rules.
	 */
	public static void alertOKAndCancel(Context context, String title,
			String subtitle, String[] contents, String okText,
			String cancelText, boolean okOnRight, boolean onBackExit,
			AlertCallback callback, Object data) {
		options.setIsSingleAction(false);
		options.setTitle(title);
		options.setSubtitle(subtitle);
		if (null != contents && contents.length > 0) {
			int lines = contents.length;
			if (lines > 3) {
				throw new IllegalArgumentException(
						"the maximum of array of contents must be 3");
			}
			if (1 == lines) {
				options.setFirstLine(contents[0]);
				options.setSecondLine("");
				options.setThirdLine("");
			}
			if (2 == lines) {
				options.setFirstLine(contents[0]);
				options.setSecondLine(contents[1]);
				options.setThirdLine("");
			}
			if (3 == lines) {
				options.setFirstLine(contents[0]);
				options.setSecondLine(contents[1]);
				options.setThirdLine(contents[2]);
			}
		} else {
			options.setFirstLine("");
			options.setSecondLine("");
			options.setThirdLine("");
		}

		options.setOkText(okText);
		options.setCancelText(cancelText);
		options.setOkOnRight(okOnRight);
		options.setCallback(callback);
		options.setData(data);
		options.setOnBackExit(onBackExit);
		alert(context);
	}

	/**
	 * On Android, starting an activity from a Context that is not an Activity needs
	 * FLAG_ACTIVITY_NEW_TASK, which is not set here, so context should be an Activity.
	 */
	private static void alert(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AlertInfoActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Returns the live shared instance, not a copy, so edits made through it carry into the next
	 * alert.
	 */
	public static AlertInfoOptions getOptions() {
		return options;
	}

	/**
	 * alert对话框回调
	 */
	public interface AlertCallback {
		void onOKClicked();

		void onCancelClicked();
	}

	/**
	 * okOnRight and onBackExit start as true, isSingleAction as false and every other field as
	 * null.
	 */
	public static class AlertInfoOptions {
		private AlertCallback callback;
		private String okText;
		private String cancelText;
		private String title;
		private String firstLine;
		private String secondLine;
		private String thirdLine;
		private String subtitle;

		private boolean isSingleAction;
		private boolean okOnRight = true;
		private boolean onBackExit = true;
		private Object data;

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


		public void setData(Object data) {
			this.data = data;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public String getFirstLine() {
			return firstLine;
		}

		public void setFirstLine(String firstLine) {
			this.firstLine = firstLine;
		}

		public String getSecondLine() {
			return secondLine;
		}

		public void setSecondLine(String secondLine) {
			this.secondLine = secondLine;
		}

		public String getThirdLine() {
			return thirdLine;
		}

		public void setThirdLine(String thirdLine) {
			this.thirdLine = thirdLine;
		}

		/**
		 * Returns every field except onBackExit to its starting value; onBackExit keeps whatever
		 * was last set.
		 */
		public void clear() {
			this.callback = null;
			this.title = null;
			this.isSingleAction = false;
			this.okText = null;
			this.cancelText = null;
			this.okOnRight = true;
			this.data = null;
			this.subtitle = null;
			this.firstLine = null;
			this.secondLine = null;
			this.thirdLine = null;
		}

	}
}
