/*
 * Immutable event holding one login error code, fixed at construction.
 */
package com.prirator.android.mt.parent.bean.event;

/**
 * 功能描述：登录失败事件，携带SDK返回的错误码(-1 登录超时)
 */
public class LoginFailEvent {

    private final int code;

    public LoginFailEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
