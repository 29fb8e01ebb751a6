/*
 * Lists the QR code kinds with the int codes that ScanResult carries; the codes are 0, 1 and 3,
 * and no constant has code 2.
 */
package com.prirator.android.mt.parent.bean.qrscan;

/**
 * 功能描述：二维码的种类
 */
public enum ScanType {

    /**
     * 无法识别
     */
    UNKNOWN(0),
    /**
     * 网址
     */
    URL(1),
    /**
     * 文件打印
     */
    FILE_PRINT(3);

    private final int code;

    ScanType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
