/*
 * Starts LogUploadService with a bundle holding the configured upload URL, the given log id and a
 * fixed version string. Any failure, including an empty log id rejected by fetchUserLog, is only
 * printed, and the call returns normally.
 */
package com.prirator.android.mt.parent.util.uploadlog;

import android.content.Context;
import android.content.Intent;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.constant.APPConfiguration;

/**
 * Log Upload manager
 */

public class LogUploadManager {

	/**
	 * notify asynchronous task
	 */
	public static void notifyLogUpload(String logId) {
		try {
			String url = APPConfiguration.getUploadUserLogURL();
			Context context = MTApplication.getContext();
			Intent intent = new Intent(context, LogUploadService.class);
			intent.putExtras(LogUploadBundleFormat.fetchUserLog(url, logId, "2.9.0.4"));
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
