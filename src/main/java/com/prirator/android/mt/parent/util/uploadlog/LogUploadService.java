/*
 * Handles each upload request on the IntentService worker thread: it zips the version log
 * directory into the zips cache directory, then uploads that zip using the bundle's url and form
 * fields. ZipTask reports back through the listener callbacks, which set zipFile and zipSuccess.
 * Because ZipTask.start calls them synchronously, onHandleIntent can test zipSuccess right after
 * startZipTask returns. A failed zip is retried once through onZipError, and the three fields are
 * reset for each intent so that one request's outcome does not carry into the next.
 */
package com.prirator.android.mt.parent.util.uploadlog;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.file.upload.RangeUploadTask;
import com.prirator.android.lib.capability.request.file.upload.TaskCallback;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log upload service
 */

public class LogUploadService extends IntentService implements ZipTask.ZipTaskListener {

	private Logger logger = LoggerFactory.getLogger(LogUploadService.class);
	
	private File zipFile; 
	
	private boolean zipSuccess = false;

	private boolean zipRetried = false;

	public LogUploadService() {
		super("LogUploadService");
	}

	public LogUploadService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (logger.isInfoEnabled()) {
			logger.info(LogFormat.format(LogFormat.LogModule.SERVICE, LogFormat.Operation.INVOKE, "bundle:"
					+ LogUploadBundleFormat.toString(bundle)));
		}
		Log.d("test", LogFormat.format(LogFormat.LogModule.SERVICE, LogFormat.Operation.INVOKE, "bundle:"
				+ LogUploadBundleFormat.toString(bundle)));
		zipSuccess = false;
		zipFile = null;
		zipRetried = false;
		startZipTask();
		// zipSuccess stays false, and nothing is uploaded, when the storage bridge is missing,
		// when no non-empty log file exists, or when both zip attempts fail.
		if(zipSuccess){
			startUploadTask(bundle);
		}
	}
	
	private void startZipTask(){
		// Returns without zipping when the bridge is unavailable, which leaves zipSuccess false.
		LocalFileStorageManager localFileStorageManager = (LocalFileStorageManager)BridgeFactory.getBridge("com.prirator.android.mt.parent.LOCAL_FILE_STORAGE", this);
		if(localFileStorageManager==null){
			return;
		}
		File logFileDirs = new File(localFileStorageManager.getVersionLogPath());
		File zipFileDirs = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.ZIPS);
		// Creating the directory turns a missing folder into an empty one, so hasFile below ends
		// the run instead of ZipTask failing on a path that does not exist.
		if(!logFileDirs.exists()){
			logFileDirs.mkdirs();
		}
		if (!hasFile(logFileDirs)){
			return;
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("zipLogTask start");
		}
		ZipTask zipTask = new ZipTask(logFileDirs, zipFileDirs);
		zipTask.setZipTaskListener(LogUploadService.this);
		zipTask.start();
		
	}
	
	private void startUploadTask(final Bundle bundle){
		if (logger.isInfoEnabled()) {
			logger.info("uploadLogTask start :" + LogUploadBundleFormat.toString(bundle));
		}
		try {
			// zipFile is non-null here, because this point is reached only after onZipSuccess has
			// set it. The callbacks only log, so a failed upload is neither retried nor reported
			// to the caller.
			TaskUtil.execute(new RangeUploadTask(System.currentTimeMillis(), bundle
					.getString(LogUploadBundleFormat.url), zipFile.getPath(), "file",
							LogUploadBundleFormat.bundleToKeyValue(bundle), new TaskCallback() {

								@Override
								public void onSuccessful(long taskId, String response) {
									if (logger.isInfoEnabled()) {
										logger.info("uploadLogTask success");
									}
								}

								@Override
								public void onFailure(long taskId, Throwable error) {
									if (logger.isInfoEnabled()) {
										logger.info("uploadLogTask failure");
									}
								}

								@Override
								public void onProcess(long taskId, long total, long complete) {
									if (logger.isInfoEnabled()) {
										logger.info("uploadLogTask onProcess taskId=" + taskId + "total="
												+ total + "complete=" + complete);
									}
								}
					}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a directory that directly contains at least one regular file longer than zero
	 * bytes; subdirectories are not searched.
	 */
	private boolean hasFile(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isFile() && file.length() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onZipSuccess(File file) {
		this.zipFile = file;
		this.zipSuccess = true;
		if (logger.isInfoEnabled()) {
			logger.info("zipLogTask success " + file.getPath());
		}
	}

	@Override
	public void onZipError() {
		if (logger.isInfoEnabled()) {
			logger.info("zipLogTask failed");
		}
		// retry zipping once
		if (!zipRetried) {
			zipRetried = true;
			startZipTask();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (logger.isInfoEnabled()) {
			logger.info("Intent Service onDestroy");
		}
	}

}
