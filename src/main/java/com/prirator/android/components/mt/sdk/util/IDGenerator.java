package com.prirator.android.components.mt.sdk.util;

import java.util.UUID;

/**
 * Ids made on the device.
 */
public class IDGenerator {

    private IDGenerator() {
    }

    /**
     * A new id, unique on this device and across devices, for a message or request made locally (32 hex digits).
     */
    public static String getLocalMessageId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
