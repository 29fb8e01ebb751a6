/*
 * Static logging helpers over SLF4J that share one logger field. The tagged overloads replace that
 * field with the logger for their tag on every call. The untagged overloads create a logger named
 * "default:" only while the field is still null, so after any tagged call they log under the last
 * tag used.
 */
package com.prirator.android.mt.parent.util;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {

	public static Logger logger;

	public static void LOGD(String msg) {
		if (null == logger) {
			initLogger();
		}

		if (logger.isDebugEnabled()) {
			logger.info(msg);
		}
	}

	public static void LOGE(String msg) {
		if (null == logger) {
			initLogger();
		}

		if (logger.isErrorEnabled()) {
			logger.error(msg);
		}
	}

	public static void LOGW(String msg) {
		if (null == logger) {
			initLogger();
		}

		if (logger.isWarnEnabled()) {
			logger.warn(msg);
		}
	}

	public static void LOGI(String TAG, String msg) {
		logger = LoggerFactory.getLogger(TAG);
		if (logger.isInfoEnabled()) {
			logger.info(msg);
		}
	}

	public static void LOGD(String TAG, String msg) {
		logger = LoggerFactory.getLogger(TAG);
		if (logger.isDebugEnabled()) {
			logger.info(msg);
		}
	}

	public static void LOGE(String TAG, String msg) {
		logger = LoggerFactory.getLogger(TAG);
		if (logger.isErrorEnabled()) {
			logger.error(msg);
		}
	}

	public static void LOGE(String TAG, String msg, Throwable throwable) {
		logger = LoggerFactory.getLogger(TAG);
		if (logger.isErrorEnabled()) {
			logger.error(msg, throwable);
		}
	}

	/**
	 * Logs the objects serialized by createParam as the message, with the throwable attached.
	 */
	public static void LOGE(String TAG, Throwable throwable, Object... param) {
		logger = LoggerFactory.getLogger(TAG);
		if (logger.isErrorEnabled()) {
			logger.error(createParam(param), throwable);
		}
	}

	public static void LOGW(String TAG, String msg) {
		logger = LoggerFactory.getLogger(TAG);

		if (logger.isWarnEnabled()) {
			logger.warn(msg);
		}
	}

	private static void initLogger() {
		logger = LoggerFactory.getLogger("default:");
	}

	/**
	 * Each argument is preceded by a newline and then, unless it is null, followed by its fastjson
	 * text. For example, (null, "x") gives "\n\n\"x\"", and a null array gives an empty string.
	 */
	public static String createParam(Object... param) {
		StringBuilder sb = new StringBuilder();
		if (null != param) {
			for (Object p : param) {
				sb.append("\n");

				if (null == p) {
					continue;
				}

				String json = JSONObject.toJSONString(p);
				sb.append(json);
			}
			return sb.toString();
		}

		return "";
	}

}
