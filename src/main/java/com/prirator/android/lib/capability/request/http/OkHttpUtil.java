package com.prirator.android.lib.capability.request.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers.
 */
public class OkHttpUtil {

    private static final OkHttpUtil INSTANCE = new OkHttpUtil();

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Appends the params as a URL-encoded query: "u" with (a,1),(b,x y) gives "u?a=1&b=x+y"; a URL
     * that already has a query gets "&" instead of "?".
     */
    public String constructUrl(String url, Param... params) {
        if (params == null || params.length == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') >= 0 ? '&' : '?');
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(encode(params[i].getKey())).append('=').append(encode(params[i].getValue()));
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
