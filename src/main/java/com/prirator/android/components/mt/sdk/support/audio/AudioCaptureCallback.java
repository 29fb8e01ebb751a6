package com.prirator.android.components.mt.sdk.support.audio;

import java.io.File;

/**
 * 音频采集控制回调 1.捕获到某次音频数据 ：onAudioComplete(String uuid, File recodeFile,
 * long startTimeStamp, long holdTime) ; <br/>
 * 2.采集过程发生了异常： onError(String uuid, Throwable error) ; <br/>
 * <br/>
 */
public interface AudioCaptureCallback {
	/**
	 * Failures come in two forms: integer what/extra codes, or a Throwable; uuid names the
	 * affected capture.
	 */
	void onError(String uuid, int what, int extra);

	void onError(String uuid, Throwable error);

	void onPrepareSuccessful(String uuid);

	void onSamplingOfDB(String uuid, double soundAmplitude);

	void onAudioComplete(String uuid, File recodeFile, long startTimeStamp, long holdTime);
}
