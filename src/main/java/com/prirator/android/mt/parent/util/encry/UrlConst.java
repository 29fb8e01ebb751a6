/*
 * Holds the response header names that the signature check in TRequestWithHeadCallBack reads, and
 * a list of service paths.
 */
package com.prirator.android.mt.parent.util.encry;

import java.util.ArrayList;
import java.util.List;

public class UrlConst {

    public static String REQUEST_ID = "reqid";
    public static String REQUEST_TIMESTAMP = "reqtimestamp";
    public static String REQUEST_RANDOM = "reqrandom";
    public static String REQUEST_DEVICE = "reqdevice";
    public static String REQUEST_URL = "requrl";

    /**
     * Filled by the instance initializer of an anonymous ArrayList subclass; the entries are
     * paths, not full URLs.
     */
    public static List<String> NEED_INTERCEPT_URL_LIST = new ArrayList<String>() {{
        add("/services/focus-teach/password");
        add("/services/focus-teach/guardian");
        add("/services/focus-teach/verify-sms");
        add("/services/focus-teach/change-mobile");
        add("/services/focus-teach/verify-password");
    }};
}
