package com.prirator.tm.components.oneway.util;

import android.util.Log;

import com.prirator.tm.components.oneway.net.Server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * @description
 *      选择最快的服务器: each server of the list is probed with a plain TCP connect, and the one that answers
 *      fastest wins. A list of one is returned without a probe.
 */
public class BestHost {

    private static final String TAG = BestHost.class.getSimpleName();

    /** milliseconds a probe may take */
    private static final int PROBE_TIMEOUT = 3000;

    private static final BestHost instance = new BestHost();

    private BestHost() {
    }

    public static BestHost getInstance() {
        return instance;
    }

    /**
     * When no server answers, the first of the list is returned, so the caller's connect reports the failure.
     * Throws IllegalStateException for an empty list.
     */
    public Server getBestServer(List<Server> servers) {
        if (servers == null || servers.isEmpty()) {
            throw new IllegalStateException("no server configured");
        }
        if (servers.size() == 1) {
            return servers.get(0);
        }
        Server best = null;
        long bestTime = Long.MAX_VALUE;
        for (Server server : servers) {
            long time = probe(server);
            Log.d(TAG, "probe " + server + ": " + time);
            if (time >= 0 && time < bestTime) {
                bestTime = time;
                best = server;
            }
        }
        return best != null ? best : servers.get(0);
    }

    /**
     * Milliseconds a TCP connect took, or -1 if it failed.
     */
    private long probe(Server server) {
        long start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), PROBE_TIMEOUT);
            return System.currentTimeMillis() - start;
        } catch (IOException e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
