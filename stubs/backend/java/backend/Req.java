package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: its parameters come from the query string, a form body (urlencoded or multipart,
 * for every method) and, for the signed calls, from request headers too.
 */
class Req {

    /** A file part of a multipart body. */
    static class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    final Data data;
    final HttpExchange exchange;
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final Map<String, Part> files = new LinkedHashMap<String, Part>();
    final Map<String, String> vars = new LinkedHashMap<String, String>();

    Req(HttpExchange ex, Data data, byte[] body) {
        this.exchange = ex;
        this.data = data;
        this.method = ex.getRequestMethod();
        String p = ex.getRequestURI().getRawPath();
        this.path = decode(p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p);
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(type, body);
            } else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    /** The parameter's value (query, body, and for the signed calls request headers), or null. */
    String param(String name) {
        List<String> v = params.get(name);
        if (v != null && !v.isEmpty()) {
            return v.get(0);
        }
        return Signing.isSigned(path) ? exchange.getRequestHeaders().getFirst(name) : null;
    }

    /** Every value of a repeated parameter (e.g. dates[]). */
    List<String> params(String name) {
        List<String> v = params.get(name);
        return v == null ? new ArrayList<String>() : v;
    }

    /** The parameter, "" when absent. */
    String str(String name) {
        String v = param(name);
        return v == null ? "" : v;
    }

    boolean has(String name) {
        return !str(name).isEmpty();
    }

    long longParam(String name, long def) {
        try {
            return Long.parseLong(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    boolean boolParam(String name) {
        return "true".equalsIgnoreCase(str(name).trim());
    }

    /** A parameter holding JSON text, parsed (fastjson JSONObject / JSONArray), or null. */
    Object json(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        return JSON.parse(v);
    }

    String var(String name) {
        return vars.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The parent of the token parameter; an unknown or missing token answers 10005. */
    Parent parent() throws Backend.ApiError {
        Parent p = data.parentByToken(param("token"));
        if (p == null) {
            throw new Backend.ApiError(10005);
        }
        return p;
    }

    /** The parent of the token parameter, or null when there is none (calls that work logged out). */
    Parent parentOrNull() {
        return data.parentByToken(param("token"));
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            addParam(k, v);
        }
    }

    private void addParam(String k, String v) {
        List<String> list = params.get(k);
        if (list == null) {
            list = new ArrayList<String>();
            params.put(k, list);
        }
        list.add(v);
    }

    /** URL-decodes; text that is not valid percent-encoding (the old helper sent it raw) stays as it is. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                addPart(headers, content);
            }
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) {
        String name = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, new Part(name, fileName, type, content));
        } else {
            addParam(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
