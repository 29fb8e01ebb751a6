package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in backend's data: everything lives in memory, in the JSON document loaded from the
 * starting set (default {@value #DEFAULT_FILE}, or the file named by the System property
 * {@value #FILE_PROPERTY}). The HTTP side (package backend) and the long connection (package
 * backend.tcp) share one instance; every method that reads or changes it holds this object's lock,
 * and so must any code that walks its collections ({@code synchronized (data) {...}}).
 * <p>
 * Times in the file may be absolute milliseconds or relative to the load time: "-2d", "+3h",
 * "-30m", or a day offset with a clock time, "-1d 08:00".
 */
public class Data {

    public static final String DEFAULT_FILE = "stubs/backend/data/start.json";
    public static final String FILE_PROPERTY = "backend.data";

    /** What the long connection is told about (see {@link Listener}). */
    public static final String EVENT_HEAD = "HEAD";
    public static final String EVENT_SIGNATURE = "SIGNATURE";
    public static final String EVENT_STUDENT_INFO = "STUDENT_INFO";

    /** Changes the long connection reports to a logged-in parent (onMyHeadChanged, ...). */
    public interface Listener {
        void parentEvent(Parent parent, String type, JSONObject body);
    }

    /** A stored file: upload, avatar, or one named by the data file. */
    public static class StoredFile {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final int SMS_LIMIT = 10;
    private static final long CAPTCHA_LIFE_MS = 5 * 60 * 1000L;
    private static final Pattern RELATIVE_TIME = Pattern.compile("^([+-]\\d+)([dhm])(?: (\\d{1,2}):(\\d{2}))?$");

    private final JSONObject root;
    private final Map<String, Parent> parents = new HashMap<String, Parent>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, String> smsSent = new HashMap<String, String>();
    private final Map<String, Integer> smsCount = new HashMap<String, Integer>();
    private final Map<String, Object[]> captchas = new HashMap<String, Object[]>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    Data(JSONObject root, File baseDir) {
        this.root = root;
        long now = System.currentTimeMillis();
        resolveTimes(root, now);
        for (JSONObject p : list("parents")) {
            Parent parent = new Parent(p);
            parents.put(parent.getId(), parent);
        }
        for (JSONObject f : list("files")) {
            String id = f.getString("fileId");
            byte[] bytes;
            if (f.containsKey("color")) {
                bytes = Png.solid(f.getIntValue("width") > 0 ? f.getIntValue("width") : 64,
                        f.getIntValue("height") > 0 ? f.getIntValue("height") : 64, f.getString("color"));
            } else if (f.containsKey("text")) {
                bytes = f.getString("text").getBytes(StandardCharsets.UTF_8);
            } else {
                try {
                    bytes = Files.readAllBytes(new File(baseDir, f.getString("path")).toPath());
                } catch (IOException e) {
                    throw new IllegalStateException("data file names a missing file: " + f, e);
                }
            }
            files.put(id, new StoredFile(id, f.getString("name"), f.getString("contentType"), bytes));
        }
    }

    /** Loads the file named by the System property backend.data, else the default starting set. */
    public static Data load() {
        return load(System.getProperty(FILE_PROPERTY, DEFAULT_FILE));
    }

    public static Data load(String path) {
        File file = new File(path);
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject root = JSON.parseObject(text, Feature.OrderedField);
            return new Data(root, file.getAbsoluteFile().getParentFile());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend data " + file.getAbsolutePath(), e);
        }
    }

    // ------------------------------------------------------------------ accounts (also used by backend.tcp)

    /** The parent with this mobile number, or null. */
    public synchronized Parent findParentByPhone(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (Parent p : parents.values()) {
            if (mobile.trim().equals(p.getMobile())) {
                return p;
            }
        }
        return null;
    }

    /** The parent whose mobile number or account name is this login name, or null. */
    public synchronized Parent findParentByLogin(String loginName) {
        Parent p = findParentByPhone(loginName);
        if (p != null || loginName == null) {
            return p;
        }
        for (Parent q : parents.values()) {
            if (loginName.trim().equals(q.getUserName())) {
                return q;
            }
        }
        return null;
    }

    public synchronized Parent parentById(String id) {
        return id == null ? null : parents.get(id);
    }

    /** True when the plain password is this parent's password. */
    public synchronized boolean checkPassword(Parent parent, String password) {
        return parent != null && password != null && password.equals(parent.getPassword());
    }

    /** A new eduToken for the parent; the HTTP side accepts it as the token parameter. */
    public synchronized String issueToken(Parent parent) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        String token = sb.toString();
        tokens.put(token, parent.getId());
        return token;
    }

    /** The parent the token was issued to, or null (unknown token: the app gets 10005). */
    public synchronized Parent parentByToken(String token) {
        if (token == null) {
            return null;
        }
        String id = tokens.get(token.trim());
        return id == null ? null : parents.get(id);
    }

    /** Ends a session (logout). */
    public synchronized void revokeToken(String token) {
        if (token != null) {
            tokens.remove(token.trim());
        }
    }

    /** Ends every session of the parent (password changed elsewhere, account moved). */
    public synchronized void revokeTokens(Parent parent) {
        tokens.values().removeIf(id -> id.equals(parent.getId()));
    }

    /** Signature change over the long connection (asyncUpdateMySignature). */
    public void setSignature(Parent parent, String signature) {
        synchronized (this) {
            parent.setSignatureValue(signature == null ? "" : signature);
        }
        JSONObject body = new JSONObject();
        body.put("signature", parent.getSignature());
        fire(parent, EVENT_SIGNATURE, body);
    }

    /** The child records (id, name, clazzCode, number, extendPerm, ...) bound to the parent. */
    public synchronized List<JSONObject> childrenOf(Parent parent) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String id : parent.getChildIds()) {
            JSONObject c = child(id);
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void fire(Parent parent, String type, JSONObject body) {
        for (Listener l : listeners) {
            l.parentEvent(parent, type, body);
        }
    }

    // ------------------------------------------------------------------ SMS codes and captcha

    /**
     * The code the SMS gateway stand-in "sends" to the number: the data file's smsCode, logged to
     * stdout. Type: 1 register, 2 find password, 3 change phone. Null when the number has had
     * its {@value #SMS_LIMIT} codes for this run (the app gets 10025).
     */
    synchronized String sendSms(String mobile, int type) {
        Integer count = smsCount.get(mobile);
        if (count != null && count >= SMS_LIMIT) {
            return null;
        }
        smsCount.put(mobile, count == null ? 1 : count + 1);
        String code = root.getString("smsCode");
        smsSent.put(mobile, code);
        System.out.println("[backend] SMS to " + mobile + " (type " + type + "): " + code);
        return code;
    }

    /** True when an SMS went to the number and the code matches it. */
    synchronized boolean checkSms(String mobile, String code) {
        String sent = mobile == null ? null : smsSent.get(mobile);
        return sent != null && sent.equals(code);
    }

    /** The last code sent to the number, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsSent.get(mobile);
    }

    /** A new 4-digit login captcha for the login name (GET /im/identity); valid 5 minutes. */
    synchronized String newCaptcha(String loginName) {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(loginName == null ? "" : loginName.trim(), new Object[]{code, now() + CAPTCHA_LIFE_MS});
        return code;
    }

    /**
     * Login captcha check for the long connection: 0 right, 10021 wrong (or none was asked for),
     * 10022 expired. A captcha is used up by a right answer.
     */
    public synchronized int checkCaptcha(String loginName, String code) {
        Object[] c = captchas.get(loginName == null ? "" : loginName.trim());
        if (c == null || code == null || !code.trim().equals(c[0])) {
            return 10021;
        }
        if (now() > (Long) c[1]) {
            return 10022;
        }
        captchas.remove(loginName.trim());
        return 0;
    }

    /** The captcha text last shown for the login name, or null (for tests). */
    public synchronized String lastCaptcha(String loginName) {
        Object[] c = captchas.get(loginName == null ? "" : loginName.trim());
        return c == null ? null : (String) c[0];
    }

    // ------------------------------------------------------------------ records

    /** The logs the app has uploaded: {logId, version, fileId} (the zip: {@link #file}). */
    public synchronized List<JSONObject> logUploads() {
        return list("logUploads");
    }

    /** The objects of a top-level array of the data set (created empty when absent). */
    public synchronized List<JSONObject> list(String name) {
        JSONArray a = root.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            root.put(name, a);
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    public synchronized void add(String name, JSONObject item) {
        if (root.getJSONArray(name) == null) {
            root.put(name, new JSONArray());
        }
        root.getJSONArray(name).add(item);
    }

    synchronized boolean remove(String name, JSONObject item) {
        JSONArray a = root.getJSONArray(name);
        return a != null && a.remove(item);
    }

    /** The first object of the array whose key has this value (compared as text), or null. */
    synchronized JSONObject find(String name, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : list(name)) {
            if (String.valueOf(value).equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    synchronized JSONObject object(String name) {
        JSONObject o = root.getJSONObject(name);
        if (o == null) {
            o = new JSONObject(true);
            root.put(name, o);
        }
        return o;
    }

    synchronized JSONObject child(String id) {
        return find("children", "id", id);
    }

    synchronized JSONObject clazz(String clazzCode) {
        return find("classes", "clazzCode", clazzCode);
    }

    synchronized List<Parent> parents() {
        return new ArrayList<Parent>(parents.values());
    }

    synchronized void addParent(Parent parent) {
        add("parents", parent.json);
        parents.put(parent.getId(), parent);
    }

    synchronized void removeParent(Parent parent) {
        revokeTokens(parent);
        parents.remove(parent.getId());
        remove("parents", parent.json);
    }

    synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    long now() {
        return System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ files

    synchronized String storeFile(String name, String contentType, byte[] bytes) {
        String id = newId("f");
        files.put(id, new StoredFile(id, name, contentType, bytes));
        return id;
    }

    public synchronized StoredFile file(String id) {
        return id == null ? null : files.get(id);
    }

    // ------------------------------------------------------------------ loading helpers

    private static void resolveTimes(Object node, long now) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) {
                    Long t = relativeTime((String) v, now);
                    if (t != null) {
                        e.setValue(t);
                    }
                } else {
                    resolveTimes(v, now);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.size(); i++) {
                Object v = a.get(i);
                if (v instanceof String) {
                    Long t = relativeTime((String) v, now);
                    if (t != null) {
                        a.set(i, t);
                    }
                } else {
                    resolveTimes(v, now);
                }
            }
        }
    }

    static Long relativeTime(String text, long now) {
        Matcher m = RELATIVE_TIME.matcher(text);
        if (!m.matches()) {
            return null;
        }
        int n = Integer.parseInt(m.group(1).replace("+", ""));
        String unit = m.group(2);
        if (m.group(3) != null) {
            if (!"d".equals(unit)) {
                return null;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.add(Calendar.DAY_OF_MONTH, n);
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }
        long unitMs = "d".equals(unit) ? 86400000L : "h".equals(unit) ? 3600000L : 60000L;
        return now + n * unitMs;
    }
}
