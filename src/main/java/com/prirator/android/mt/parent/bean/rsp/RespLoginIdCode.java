/*
 * Holds a login captcha as a pair: the code to send back at login and the image to show, which
 * must be decoded from Base64 before it can be drawn.
 */
package com.prirator.android.mt.parent.bean.rsp;

import java.io.Serializable;

/**
 * 功能描述：登录验证码
 */
public class RespLoginIdCode implements Serializable {

    /**
     * 验证码标识，登录时随 LoginData 回传
     */
    private String code;
    /**
     * 验证码图片(Base64)
     */
    private String imageData;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
