/*
 * Holds what comes back after mistakes are queued for printing: a download address and extra print
 * information. Both are strings that are set and read unchanged.
 */
package com.prirator.android.mt.parent.bean.mistakecollection;

import java.io.Serializable;

/**
 * Title:MistakeDepositValue
 * Description 错题存入打印队列后返回的打印信息
 */
public class MistakeDepositValue implements Serializable {

    /**
     * 打印文件的下载地址
     */
    private String url;
    /**
     * 打印附加信息
     */
    private String extra;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
