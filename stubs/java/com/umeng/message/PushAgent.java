package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's agent (the served com.umeng.umsdk:push has another API and needs its native
 * libraries; no Umeng server is reachable here). One agent per process, as the real one; it records each
 * start of the app that a page reports, which the real agent sends to Umeng's statistics.
 */
public class PushAgent {

    private static PushAgent instance;

    private int appStarts;
    private long lastAppStart;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public synchronized void onAppStart() {
        appStarts++;
        lastAppStart = System.currentTimeMillis();
    }
}
