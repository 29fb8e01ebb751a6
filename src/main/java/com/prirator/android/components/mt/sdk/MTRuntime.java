package com.prirator.android.components.mt.sdk;

import com.prirator.tm.components.oneway.net.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>SDK运行时: the network state and the SDK's settings.</p>
 * Settings are System properties, which constant/APPConfiguration.init loads from the asset mt-sdk-publish.conf and
 * which a start command or a test may set:
 * <ul>
 * <li>mt.sdk.servers - the long connection's servers, "host:port[,host:port...]" (required to connect)</li>
 * <li>mt.sdk.mode - "publish" (default) or "dev"</li>
 * <li>mt.sdk.support - the name the SDK registers push aliases under (default "MT")</li>
 * <li>mt.sdk.heartbeat - heartbeat interval in ms (default 30000)</li>
 * <li>mt.sdk.options.* - what is synchronised after a login, "true"/"false" (see the options methods)</li>
 * </ul>
 */
public class MTRuntime {

    public enum Network {
        NULL, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_UNKNOWN
    }

    private static volatile Network network = Network.NULL;

    private MTRuntime() {
    }

    public static Network getNetwork() {
        return network;
    }

    public static void setNetWork(Network net) {
        network = net;
    }

    /**
     * Servers named by mt.sdk.servers; empty when the setting is absent.
     */
    public static List<Server> getServers() {
        List<Server> servers = new ArrayList<Server>();
        String value = System.getProperty("mt.sdk.servers", "");
        for (String part : value.split(",")) {
            if (part.trim().length() > 0) {
                servers.add(Server.parse(part));
            }
        }
        return servers;
    }

    /**
     * Where a file of the server is downloaded (mt.sdk.file.url, the server's HTTP base): type 1 pictures, 3 voice.
     */
    public static String getFileURL(String fileId, int type) {
        return System.getProperty("mt.sdk.file.url", "") + "/services/files/" + fileId + "?type=" + type;
    }

    public static long getHeartbeatInterval() {
        return Long.parseLong(System.getProperty("mt.sdk.heartbeat", "30000"));
    }

    public static boolean isPublish() {
        return "publish".equals(System.getProperty("mt.sdk.mode", "publish"));
    }

    public static String getMTSupport() {
        return System.getProperty("mt.sdk.support", "MT");
    }

    /** Log greenDAO's SQL (mt.sdk.options.sql). */
    public static boolean optionsSQL() {
        return option("sql", false);
    }

    /** Publish the friends stored on the device after a login. */
    public static boolean optionsLocalFriends() {
        return option("local.friends", false);
    }

    public static boolean optionsLocalGroups() {
        return option("local.groups", false);
    }

    public static boolean optionsLocalDiscussions() {
        return option("local.discussions", false);
    }

    public static boolean optionsLocalConversations() {
        return option("local.conversations", false);
    }

    /** Fetch the user's settings from the server after a login. */
    public static boolean optionsRemoteSettings() {
        return option("remote.settings", false);
    }

    public static boolean optionsRemoteFriends() {
        return option("remote.friends", false);
    }

    public static boolean optionsRemoteGroups() {
        return option("remote.groups", false);
    }

    public static boolean optionsRemoteDiscussions() {
        return option("remote.discussions", false);
    }

    /** Fetch the system notifications after a login. */
    public static boolean optionsRemoteSys() {
        return option("remote.sys", false);
    }

    /** Fetch the messages that came while offline, optionsRemoteMessagesDelay() seconds after a login. */
    public static boolean optionsRemoteMessages() {
        return option("remote.messages", false);
    }

    public static int optionsRemoteMessagesDelay() {
        return Integer.parseInt(System.getProperty("mt.sdk.options.remote.messages.delay", "5"));
    }

    private static boolean option(String name, boolean defaultValue) {
        return Boolean.parseBoolean(System.getProperty("mt.sdk.options." + name, String.valueOf(defaultValue)));
    }
}
