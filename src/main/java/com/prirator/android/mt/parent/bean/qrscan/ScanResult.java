/*
 * Maps the JSON content of a QR code into a kind code and a ScanMeta payload.
 */
package com.prirator.android.mt.parent.bean.qrscan;

import java.io.Serializable;

/**
 * 功能描述：二维码内容(JSON)：{scanType, meta}
 */
public class ScanResult implements Serializable {

    /**
     * 种类，见 {@link ScanType}
     */
    private int scanType;
    private ScanMeta meta;

    /**
     * A raw int, so it is compared with ScanType.getCode(); an unset value reads 0, which is the
     * same as the code of UNKNOWN.
     */
    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public ScanMeta getMeta() {
        return meta;
    }

    public void setMeta(ScanMeta meta) {
        this.meta = meta;
    }
}
