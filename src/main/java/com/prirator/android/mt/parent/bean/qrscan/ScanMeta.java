/*
 * Holds the extra data of a scanned QR code, which here is only a printer session token.
 */
package com.prirator.android.mt.parent.bean.qrscan;

import java.io.Serializable;

/**
 * 功能描述：二维码附带的业务信息
 */
public class ScanMeta implements Serializable {

    /**
     * 打印机的会话token
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
