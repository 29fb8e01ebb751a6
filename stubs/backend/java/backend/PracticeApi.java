package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compensation practice and the mistake book. A child takes part when its
 * extendPerm holds "cp" (else 40061, "no service"). Wrong answers of a sent practice go to the
 * child's mistake book, per subject.
 */
final class PracticeApi {

    private PracticeApi() {
    }

    static void register(Backend b) {
        b.get("/services/cp/list", PracticeApi::list);
        b.get("/services/cp/setting", PracticeApi::setting);
        b.post("/services/cp/setting", PracticeApi::saveSetting);
        b.get("/services/cp/{cpId}", PracticeApi::detail);
        b.post("/services/cp/{cpId}", PracticeApi::answer);
        b.get("/services/mistake/index", PracticeApi::mistakeIndex);
        b.get("/services/mistake/items", PracticeApi::mistakeItems);
        b.delete("/services/mistake/remove", PracticeApi::mistakeRemove);
        b.put("/services/mistake/deposit", PracticeApi::mistakeDeposit);
    }

    /** The parent's child taking part in practice; 20005 not theirs, 40061 (value {userId}) no service. */
    private static JSONObject cpChild(Data data, Parent p, String childId) throws Backend.ApiError {
        JSONObject child = SchoolLifeApi.childOf(data, p, childId);
        if (child == null) {
            throw new Backend.ApiError(20005);
        }
        if (!SchoolLifeApi.hasPerm(child, "cp")) {
            JSONObject v = new JSONObject(true);
            v.put("userId", childId);
            throw new Backend.ApiError(40061, v);
        }
        return child;
    }

    static int unreadPractice(Data data, Parent p) {
        int n = 0;
        for (JSONObject cp : data.list("practices")) {
            if (p.getChildIds().contains(cp.getString("studentId")) && !cp.getBooleanValue("join")) {
                n++;
            }
        }
        return n;
    }

    /** userId (child), fromTime = 0 newest / toTime older than -> {userId, cps:[{cpId, subjectName, cplTime, itemCount, join}]}. */
    private static Object list(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String childId = r.str("userId");
            cpChild(data, p, childId);
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject cp : data.list("practices")) {
                if (childId.equals(cp.getString("studentId"))) {
                    JSONObject o = new JSONObject(true);
                    o.put("cpId", cp.getString("cpId"));
                    o.put("subjectName", cp.getString("subjectName"));
                    o.put("cplTime", cp.getLongValue("cplTime"));
                    o.put("itemCount", cp.getJSONArray("items").size());
                    o.put("join", cp.getBooleanValue("join"));
                    items.add(o);
                }
            }
            Collections.sort(items, (a, b) -> Long.compare(b.getLongValue("cplTime"), a.getLongValue("cplTime")));
            Paging page = r.has("toTime")
                    ? Paging.byTime(items, "cplTime", r.longParam("toTime", 0), false, 15)
                    : Paging.byTime(items, "cplTime", r.longParam("fromTime", 0), true, 15);
            JSONObject o = new JSONObject(true);
            o.put("userId", childId);
            o.put("cps", page.items);
            return o;
        }
    }

    /** userId -> {cp (1 push on), type (1 daily, 2 weekly), day (1..7 for weekly)}. */
    private static Object setting(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject child = cpChild(data, p, r.str("userId"));
            JSONObject s = child.getJSONObject("cpSetting");
            JSONObject o = new JSONObject(true);
            o.put("cp", s == null ? 0 : s.getIntValue("cp"));
            o.put("type", s == null ? 1 : s.getIntValue("type"));
            o.put("day", s == null ? 0 : s.getIntValue("day"));
            return o;
        }
    }

    private static Object saveSetting(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject child = cpChild(data, p, r.str("userId"));
            int cp = r.intParam("cp", -1);
            int type = r.intParam("type", -1);
            int day = type == 2 ? r.intParam("day", 0) : 0;
            if ((cp != 0 && cp != 1) || (type != 1 && type != 2) || (type == 2 && (day < 1 || day > 7))) {
                throw new Backend.ApiError(10002);
            }
            JSONObject s = new JSONObject(true);
            s.put("cp", cp);
            s.put("type", type);
            s.put("day", day);
            child.put("cpSetting", s);
            return "";
        }
    }

    private static JSONObject practiceOf(Data data, Parent p, String cpId) throws Backend.ApiError {
        JSONObject cp = data.find("practices", "cpId", cpId);
        if (cp == null || !p.getChildIds().contains(cp.getString("studentId"))) {
            throw new Backend.ApiError(10002);
        }
        cpChild(data, p, cp.getString("studentId"));
        return cp;
    }

    /** The practice with the child's answers; the right answers and analysis once it was sent. */
    private static Object detail(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject cp = practiceOf(data, p, r.var("cpId"));
            return practiceView(cp, cp.getJSONArray("items"), cp.getBooleanValue("join"));
        }
    }

    static JSONObject practiceView(JSONObject cp, JSONArray items, boolean join) {
        JSONArray out = new JSONArray();
        int right = 0;
        int wrong = 0;
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"cpItemId", "itemId", "itemType", "options", "difficultyName",
                    "itemScreenShotId", "fileId", "klNames", "basicSkills", "updateTime"}) {
                if (it.containsKey(k)) {
                    o.put(k, it.get(k));
                }
            }
            String answer = it.getString("answer") == null ? "" : it.getString("answer");
            o.put("answer", answer);
            JSONArray answers = new JSONArray();
            for (String a : answer.split(",")) {
                if (!a.isEmpty()) {
                    answers.add(a);
                }
            }
            o.put("answers", answers);
            if (join) {
                boolean ok = answer.equals(it.getString("correctAnswer"));
                o.put("answerState", ok ? 1 : 2);
                o.put("correctAnswer", it.getString("correctAnswer"));
                o.put("itemAnalysis", it.getString("itemAnalysis"));
                if (ok) {
                    right++;
                } else {
                    wrong++;
                }
            } else {
                o.put("answerState", 0);
            }
            out.add(o);
        }
        JSONObject v = new JSONObject(true);
        v.put("cpId", cp.getString("cpId"));
        v.put("subjectName", cp.getString("subjectName"));
        v.put("join", join);
        v.put("rightCount", right);
        v.put("wrongCount", wrong);
        v.put("editCpItemId", cp.getString("editCpItemId") == null ? "" : cp.getString("editCpItemId"));
        v.put("lastUpdateTime", cp.getLongValue("lastUpdateTime"));
        v.put("items", out);
        return v;
    }

    /**
     * json = [{itemId, cpItemId, answer ("A,C")}], draft, editCpItemId. A draft keeps the answers;
     * a final send marks them (70000 when already sent) and puts wrong items in the mistake book.
     */
    private static Object answer(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject cp = practiceOf(data, p, r.var("cpId"));
            if (cp.getBooleanValue("join")) {
                throw new Backend.ApiError(70000);
            }
            Object json = r.json("json");
            if (!(json instanceof JSONArray)) {
                throw new Backend.ApiError(10002);
            }
            JSONArray given = (JSONArray) json;
            JSONArray items = cp.getJSONArray("items");
            for (int i = 0; i < given.size(); i++) {
                JSONObject a = given.getJSONObject(i);
                for (int j = 0; j < items.size(); j++) {
                    JSONObject it = items.getJSONObject(j);
                    if (it.getString("cpItemId").equals(a.getString("cpItemId"))) {
                        it.put("answer", a.getString("answer") == null ? "" : a.getString("answer"));
                        it.put("updateTime", data.now());
                    }
                }
            }
            cp.put("editCpItemId", r.str("editCpItemId"));
            cp.put("lastUpdateTime", data.now());
            if (!r.boolParam("draft")) {
                cp.put("join", true);
                for (int j = 0; j < items.size(); j++) {
                    JSONObject it = items.getJSONObject(j);
                    String answer = it.getString("answer") == null ? "" : it.getString("answer");
                    if (!answer.equals(it.getString("correctAnswer"))) {
                        addMistake(data, cp, it);
                    }
                }
            }
            return "";
        }
    }

    private static void addMistake(Data data, JSONObject cp, JSONObject item) {
        for (JSONObject m : data.list("mistakes")) {
            if (m.getString("studentId").equals(cp.getString("studentId"))
                    && m.getJSONObject("item").getString("itemId").equals(item.getString("itemId"))) {
                m.put("item", item.clone());
                return;
            }
        }
        JSONObject m = new JSONObject(true);
        m.put("studentId", cp.getString("studentId"));
        m.put("subjectId", cp.getString("subjectId"));
        m.put("subjectName", cp.getString("subjectName"));
        m.put("eduLevelId", cp.getString("eduLevelId"));
        m.put("eduLevelName", cp.getString("eduLevelName"));
        m.put("item", item.clone());
        data.add("mistakes", m);
    }

    private static List<JSONObject> mistakesOf(Data data, String studentId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : data.list("mistakes")) {
            if (studentId.equals(m.getString("studentId"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** studentId -> {list:[{eduLevelId, eduLevelName, subjects:[{subjectId, subjectName, mistakeCount}]}]}. */
    private static Object mistakeIndex(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String studentId = r.str("studentId");
            cpChild(data, p, studentId);
            JSONArray levels = new JSONArray();
            for (JSONObject m : mistakesOf(data, studentId)) {
                JSONObject level = null;
                for (int i = 0; i < levels.size(); i++) {
                    if (levels.getJSONObject(i).getString("eduLevelId").equals(m.getString("eduLevelId"))) {
                        level = levels.getJSONObject(i);
                    }
                }
                if (level == null) {
                    level = new JSONObject(true);
                    level.put("eduLevelId", m.getString("eduLevelId"));
                    level.put("eduLevelName", m.getString("eduLevelName"));
                    level.put("subjects", new JSONArray());
                    levels.add(level);
                }
                JSONArray subjects = level.getJSONArray("subjects");
                JSONObject subject = null;
                for (int i = 0; i < subjects.size(); i++) {
                    if (subjects.getJSONObject(i).getString("subjectId").equals(m.getString("subjectId"))) {
                        subject = subjects.getJSONObject(i);
                    }
                }
                if (subject == null) {
                    subject = new JSONObject(true);
                    subject.put("subjectId", m.getString("subjectId"));
                    subject.put("subjectName", m.getString("subjectName"));
                    subject.put("mistakeCount", 0);
                    subjects.add(subject);
                }
                subject.put("mistakeCount", subject.getIntValue("mistakeCount") + 1);
            }
            JSONObject o = new JSONObject(true);
            o.put("list", levels);
            return o;
        }
    }

    /** studentId, subjectId -> the subject's wrong items, with right answers and analysis. */
    private static Object mistakeItems(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String studentId = r.str("studentId");
            cpChild(data, p, studentId);
            JSONArray items = new JSONArray();
            String subjectName = "";
            for (JSONObject m : mistakesOf(data, studentId)) {
                if (r.str("subjectId").equals(m.getString("subjectId"))) {
                    items.add(m.getJSONObject("item"));
                    subjectName = m.getString("subjectName");
                }
            }
            JSONObject cp = new JSONObject(true);
            cp.put("cpId", "");
            cp.put("subjectName", subjectName);
            return practiceView(cp, items, true);
        }
    }

    /** studentId, itemId: the item leaves the mistake book. */
    private static Object mistakeRemove(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String studentId = r.str("studentId");
            cpChild(data, p, studentId);
            for (JSONObject m : mistakesOf(data, studentId)) {
                if (r.str("itemId").equals(m.getJSONObject("item").getString("itemId"))) {
                    data.remove("mistakes", m);
                    return "";
                }
            }
            throw new Backend.ApiError(10002);
        }
    }

    /**
     * itemIds (comma list), studentId -> {url, extra}: the chosen items become a printable file;
     * url is where the scan-to-print confirmation goes, extra names the file.
     */
    private static Object mistakeDeposit(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String studentId = r.str("studentId");
            cpChild(data, p, studentId);
            StringBuilder text = new StringBuilder("错题本\n");
            int n = 0;
            for (String id : r.str("itemIds").split(",")) {
                for (JSONObject m : mistakesOf(data, studentId)) {
                    JSONObject item = m.getJSONObject("item");
                    if (id.trim().equals(item.getString("itemId"))) {
                        n++;
                        text.append(n).append(". ").append(m.getString("subjectName")).append(" ")
                                .append(item.getString("itemId")).append(" 正确答案：")
                                .append(item.getString("correctAnswer")).append("\n");
                    }
                }
            }
            if (n == 0) {
                throw new Backend.ApiError(10002);
            }
            String fileId = data.storeFile("mistakes.txt", "text/plain; charset=utf-8",
                    text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JSONObject o = new JSONObject(true);
            o.put("url", Backend.SERVER + "/services/print/confirm");
            o.put("extra", fileId);
            return o;
        }
    }
}
