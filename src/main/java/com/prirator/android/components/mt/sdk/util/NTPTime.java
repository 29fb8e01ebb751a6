package com.prirator.android.components.mt.sdk.util;

/**
 * The server's clock, as learned from the long connection's NTP answer: the device clock plus the offset measured
 * at the last sync. Before the first sync it is the device clock.
 */
public class NTPTime {

    private static volatile long offset = 0;
    private static volatile boolean synced = false;

    private NTPTime() {
    }

    /**
     * Milliseconds of the server's clock.
     */
    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Takes the server time of an answer; the request left at sentAt and the answer came at receivedAt (device
     * clock), so the server time is taken to belong to the middle of that round trip.
     */
    public static void sync(long serverTime, long sentAt, long receivedAt) {
        offset = serverTime - (sentAt + (receivedAt - sentAt) / 2);
        synced = true;
    }

    public static boolean isSynced() {
        return synced;
    }
}
