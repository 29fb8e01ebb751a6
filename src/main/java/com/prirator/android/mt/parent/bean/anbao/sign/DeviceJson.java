/*
 * Extends Device with an appType value. The copy constructor copies the eight shared fields from
 * an existing Device; appType is not taken from it and stays an empty string rather than null
 * until setAppType is called.
 */
package com.prirator.android.mt.parent.bean.anbao.sign;

import com.prirator.android.lib.util.device.Device;

/**
 * Device info with an additional appType field.
 */
public class DeviceJson extends Device {

    private String appType = "";

    public DeviceJson() {
    }

    public DeviceJson(Device device) {
        this.setAppVersion(device.getAppVersion());
        this.setBrand(device.getBrand());
        this.setChannel(device.getChannel());
        this.setDeviceModel(device.getDeviceModel());
        this.setDeviceModelDetail(device.getDeviceModelDetail());
        this.setDeviceOsVersion(device.getDeviceOsVersion());
        this.setMyUUID(device.getMyUUID());
        this.setUserAgent(device.getUserAgent());
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppType() {
        return appType;
    }
}
