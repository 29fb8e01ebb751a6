/*
 * An immutable server host and port, built directly or parsed from "host:port" text, and printed
 * back in that same form.
 */
package com.prirator.tm.components.oneway.net;

/**
 * @description
 *      服务器地址
 */
public class Server {

    private final String ip;
    private final int port;

    public Server(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Reads "host:port"; throws IllegalArgumentException for anything else.
     */
    public static Server parse(String hostAndPort) {
        // Null is treated as empty text, which has no colon and so throws, with "null" in the
        // message.
        String text = hostAndPort == null ? "" : hostAndPort.trim();
        // lastIndexOf takes the final colon, so "a:b:80" gives host "a:b" and port 80. A missing
        // colon, a colon first (":80") or a colon last ("host:") is rejected.
        int colon = text.lastIndexOf(':');
        if (colon <= 0 || colon == text.length() - 1) {
            throw new IllegalArgumentException("not host:port: " + hostAndPort);
        }
        // A non-numeric port makes Integer.parseInt throw NumberFormatException. The number is not
        // range-checked, so "h:99999" is accepted.
        return new Server(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
