/*
 * Builds and reads the Bundle that carries a log-upload request. fetchUserLog packs the url, log
 * id and version under the key names held in the static fields. toString renders the recognised
 * keys for logging, and bundleToKeyValue turns the form fields into KeyValue pairs for the upload.
 * The key fields are public and non-final, so reassigning one changes the key that every method
 * here uses.
 */
package com.prirator.android.mt.parent.util.uploadlog;

import android.os.Bundle;

import com.prirator.android.lib.capability.request.file.upload.KeyValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class LogUploadBundleFormat {

	public static String url = "url";
	
	public static String logId = "logId";

	public static String version = "version";

	public static String userName = "userName";

	public static String domain = "domain";

	public static String equipment = "equipment";

	public static String desc = "desc";
	
	/**
	 * fetch user log
	 * 
	 * @param url
	 * @param logIdValue
	 * @param lastVersion
	 * @return
	 */
	public static Bundle fetchUserLog(String url, String logIdValue, String lastVersion) {
		// All three arguments must be non-empty. StringUtils.isEmpty treats null and "" alike, and
		// any failure throws rather than returning a partial bundle.
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(logIdValue) || StringUtils.isEmpty(lastVersion)) {
			throw new RuntimeException("parameter is null");
		}
		Bundle bundle = new Bundle();
		bundle.putString(LogUploadBundleFormat.url, url);
		bundle.putString(LogUploadBundleFormat.logId, logIdValue);
		bundle.putString(LogUploadBundleFormat.version, lastVersion);
		return bundle;
	}

	public static String toString(Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		StringBuilder text = new StringBuilder();
		text.append("{");
		for (String key : bundle.keySet()) {
			if (isValidKey(key)) {
				// The cast assumes every recognised key holds a String; any other type under one
				// of these keys throws ClassCastException.
				String value = (String)bundle.get(key);
				text.append(key).append(":").append(value).append(",");
			}
		}
		text.append("}");
		// Drops the trailing comma before the closing brace, so "{logId:7,version:v,}" becomes
		// "{logId:7,version:v}". With no recognised keys the text is "{}", the character before
		// "}" is "{", and nothing is removed.
		if (text.charAt(text.lastIndexOf("}") - 1) == (',')) {
			text.deleteCharAt(text.lastIndexOf("}") - 1);
		}

		return text.toString();
	}

	public static List<KeyValue> bundleToKeyValue(Bundle bundle) {
		List<KeyValue> values = new ArrayList<KeyValue>();
		String value;
		for (String key : bundle.keySet()) {
			// url is left out here because LogUploadService passes it separately as the upload
			// target. isValidKey below differs only by also accepting url.
			if (isValidParams(key)) {
				value = (String)bundle.get(key);
				values.add(new KeyValue(key, value));
			}
		}
		// Returns null rather than an empty list when no form keys are present, as happens for a
		// bundle holding only url.
		if (values.size() == 0) {
			return null;
		}

		return values;
	}

	private static boolean isValidParams(String key) {
		if (key.equals(logId) || key.equals(userName) || key.equals(version) || key.equals(domain)
				|| key.equals(equipment) || key.equals(desc)) {
			return true;
		}

		return false;
	}

	private static boolean isValidKey(String key) {
		if (key.equals(logId) || key.equals(userName) || key.equals(version) || key.equals(domain)
				|| key.equals(equipment) || key.equals(desc) || key.equals(url)) {
			return true;
		}

		return false;
	}

}
