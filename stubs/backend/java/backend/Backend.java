package backend;

import backend.tcp.TcpServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in backend's HTTP side: the app's JSON calls ({code, value} envelope, token parameter),
 * file upload and download, and the H5 pages the app opens. It listens on 127.0.0.1 only.
 * <pre>
 *   Backend backend = new Backend(Data.load());
 *   backend.start(18931);   // 0 = any free port, see getPort()
 *   ...
 *   backend.stop();
 * </pre>
 */
public class Backend {

    /** The port src/main/assets/mt-sdk-publish.conf points the app at. */
    public static final int DEFAULT_PORT = 18931;

    /** Placeholder for this server's base URL in data and pages (see withServer). */
    static final String SERVER = "{server}";

    /** Handles one call; returns a {@link Resp} or any value that goes into a success envelope. */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.handler = handler;
        }

        /** Path variables when the path matches ({name} parts), else null. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final Data data;
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;
    private RawUrlFront front;
    private ExecutorService executor;

    public Backend(Data data) {
        this.data = data;
        AccountApi.register(this);
        NoticeApi.register(this);
        WorkApi.register(this);
        ChildApi.register(this);
        EnrollApi.register(this);
        CourseApi.register(this);
        PracticeApi.register(this);
        SchoolLifeApi.register(this);
        FileApi.register(this);
        Pages.register(this);
    }

    /** The data this server works on; the long connection (backend.tcp) is handed the same object. */
    public Data getData() {
        return data;
    }

    public synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        front = new RawUrlFront(port, server.getAddress().getPort());
    }

    public synchronized void stop() {
        if (server != null) {
            front.stop();
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port listened on (useful after start(0)). */
    public synchronized int getPort() {
        return front.getPort();
    }

    /** http://127.0.0.1:port, the base to give app.server.url and the other URL settings. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    void get(String pattern, Handler h) {
        routes.add(new Route("GET", pattern, h));
    }

    void post(String pattern, Handler h) {
        routes.add(new Route("POST", pattern, h));
    }

    void put(String pattern, Handler h) {
        routes.add(new Route("PUT", pattern, h));
    }

    void delete(String pattern, Handler h) {
        routes.add(new Route("DELETE", pattern, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req(ex, data, readAll(ex.getRequestBody()));
            resp = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.status(500, "text/plain", "server error: " + e);
        }
        byte[] body = resp.body;
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(body);
            }
        }
    }

    /**
     * Data and pages name this server as "{server}" (its address is only known at run time); it
     * becomes http://host:port as the request reached it.
     */
    private byte[] withServer(Resp resp, String host) {
        if (!resp.contentType.startsWith("application/json") && !resp.contentType.startsWith("text/")) {
            return resp.body;
        }
        String text = new String(resp.body, StandardCharsets.UTF_8);
        if (!text.contains(SERVER)) {
            return resp.body;
        }
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        return text.replace(SERVER, base).getBytes(StandardCharsets.UTF_8);
    }

    private Resp dispatch(Req req) throws Exception {
        String[] path = req.path.substring(1).split("/");
        String method = "HEAD".equals(req.method) ? "GET" : req.method;
        for (Route r : routes) {
            Map<String, String> vars = r.match(method, path);
            if (vars != null) {
                req.vars.putAll(vars);
                Resp resp;
                try {
                    if (Signing.isSigned(req.path) && Signing.mustUpgrade(data, req)) {
                        throw new ApiError(60000);
                    }
                    Object out = r.handler.handle(req);
                    resp = out instanceof Resp ? (Resp) out : Resp.ok(out);
                } catch (ApiError e) {
                    resp = Resp.fail(e.code, e.value);
                }
                resp.body = withServer(resp, req.header("Host"));
                if (Signing.isSigned(req.path)) {
                    Signing.sign(resp, req.path);
                }
                return resp;
            }
        }
        return Resp.status(404, "text/plain", "no such page: " + req.method + " " + req.path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An error answer: the envelope gets this code, and value (may be null) as its value. */
    static class ApiError extends Exception {
        final int code;
        final Object value;

        ApiError(int code) {
            this(code, null);
        }

        ApiError(int code, Object value) {
            super("code " + code);
            this.code = code;
            this.value = value;
        }
    }

    /** One HTTP answer. */
    static class Resp {
        int status = 200;
        String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Resp status(int status, String contentType, String text) {
            Resp r = new Resp();
            r.status = status;
            r.contentType = contentType + "; charset=utf-8";
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        /** {"code":0,"value":"..."}: value is the JSON text of the object, or the string itself. */
        static Resp ok(Object value) {
            return envelope(0, value);
        }

        static Resp fail(int code, Object value) {
            return envelope(code, value);
        }

        static Resp envelope(int code, Object value) {
            JSONObject env = new JSONObject(true);
            env.put("code", code);
            env.put("value", valueText(value));
            return json(env);
        }

        /** A JSON answer without envelope (upload, captcha, upgrade check). */
        static Resp json(Object body) {
            return status(200, "application/json", JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect));
        }

        static Resp html(String html) {
            return status(200, "text/html", html);
        }

        static Resp bytes(String contentType, byte[] bytes) {
            Resp r = new Resp();
            r.contentType = contentType;
            r.body = bytes;
            return r;
        }

        static String valueText(Object value) {
            if (value == null) {
                return "";
            }
            if (value instanceof String) {
                return (String) value;
            }
            return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
        }
    }

    /** Starts the server: [port [data file]]; the port also comes from -Dbackend.port. */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("backend.port", DEFAULT_PORT);
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        Data data = args.length > 1 ? Data.load(args[1]) : Data.load();
        Backend backend = new Backend(data);
        backend.start(port);
        System.out.println("[backend] HTTP on " + backend.getBaseUrl());
        TcpServer tcp = new TcpServer();
        tcp.start(Integer.getInteger("backend.tcp.port", TcpServer.DEFAULT_PORT), data);
        System.out.println("[backend] long connection on " + tcp.getHostAndPort());
    }
}
