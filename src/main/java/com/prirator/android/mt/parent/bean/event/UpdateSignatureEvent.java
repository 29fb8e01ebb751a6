/*
 * Immutable event carrying the new signature text, set once in the constructor and read through
 * signature().
 */
package com.prirator.android.mt.parent.bean.event;

/**
 * 功能描述：用户签名修改成功事件
 */
public class UpdateSignatureEvent {

    private final String signature;

    public UpdateSignatureEvent(String signature) {
        this.signature = signature;
    }

    public String signature() {
        return signature;
    }
}
