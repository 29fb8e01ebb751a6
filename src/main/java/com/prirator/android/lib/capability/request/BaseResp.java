package com.prirator.android.lib.capability.request;

/**
 * The server's reply envelope {"code": .., "value": ..}. code is read as text ("0" is success);
 * value is usually JSON text, and subclasses may narrow it to a parsed type.
 */
public class BaseResp {

    private String code;
    private Object value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
