package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/** Stand-in for the Xiaomi push SDK's message (not served): the extras a push carries. */
public class MiPushMessage implements Serializable {
    private final Map<String, String> extra;

    public MiPushMessage(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
