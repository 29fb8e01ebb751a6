/*
 * Collects details about the running device into one shared instance: whether it is a tablet, an
 * identifier, the model and the OS release, plus a user agent string that is set from outside.
 * Callers get the instance through getInstance and must call initDevice with a context before
 * reading the getters. Until then every field keeps its Java default, which is 0 (meaning phone)
 * for the type and null for the strings.
 */
package com.prirator.android.mt.parent.util.crash;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

/**
 * 记录客户端设备信息
 */
public class Device implements Serializable {

	private static Device instance;

	/**
	 * Creates the instance lazily on the first call, with no locking. initDevice still has to be
	 * called on it before the getters return real values.
	 */
	public static Device getInstance() {
		if (instance == null) {
			instance = new Device();
		}
		return instance;
	}

	/**
	 * 手机设备
	 */
	private static final int PHONE_DEVICE = 0;

	/**
	 * 平板设备
	 */
	private static final int TABLET_DEVICE = 1;
	/**
	 * 设备类型
	 */
	private int deviceType;

	/**
	 * 设备标识Id
	 */
	private String deviceId;

	/**
	 * 设备型号
	 */
	private String deviceModel;

	/**
	 * 设备操作系统版本号
	 */
	private String deviceOsVersion;

	/**
	 * 用户代理
	 */
	private String userAgent;

	public void initDevice(Context mContext) {

		// 初始化设备信息
		TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		deviceType = getDeviceType(mContext);
		try {
			// Uses the telephony subscriber id when it is not null. When it is null, or when the
			// call throws (for example without phone-state permission), ANDROID_ID is used
			// instead.
			deviceId = mTm.getSubscriberId() == null ? Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) : mTm.getSubscriberId();
		} catch (Exception e) {
			deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} finally {
			// The finally block runs after either branch, so if both sources give null or empty
			// the fixed placeholder text is stored and deviceId is never left empty.
			if (StringUtils.isEmpty(deviceId)) {
				deviceId = "NOT GET DEVICE ID";
			}
		}

		deviceModel = android.os.Build.MODEL;
		deviceOsVersion = android.os.Build.VERSION.RELEASE;

	}


	/**
	 * Returns TABLET_DEVICE only on Honeycomb or later when the configuration reports at least an
	 * extra-large screen layout. On older systems, or if the reflective call fails, it returns
	 * PHONE_DEVICE.
	 */
	private int getDeviceType(Context mContext) {

		int deviceType = PHONE_DEVICE;
		Boolean bIsTabletDevice = Boolean.valueOf(false);

		if (android.os.Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {

			Configuration objCon = mContext.getResources().getConfiguration();

			try {

				// Looks up isLayoutSizeAtLeast(int) by reflection and calls it with the
				// extra-large size constant. Any exception is only printed, which leaves the phone
				// default.
				Method objMethod = objCon.getClass().getMethod("isLayoutSizeAtLeast", new Class[] { int.class });
				bIsTabletDevice = (Boolean) objMethod.invoke(objCon, Configuration.SCREENLAYOUT_SIZE_XLARGE);

				if (true == bIsTabletDevice.booleanValue())
					deviceType = TABLET_DEVICE;
			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		return deviceType;

	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceOsVersion() {
		return deviceOsVersion;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
