/*
 * Serves notice lists, details, questionnaire checks and answers, and the offline state log from
 * the data set's notices, working out each parent's receipts from the children that parent shares
 * with a notice; the handlers that read or change the set hold its lock while they do.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notices and questionnaires and the offline read-state log.
 * A notice of the data set goes to the children it names; each parent of those children has one
 * receipt of it, recId = noticeId + "_" + parent id. Questionnaire answers are kept per child
 * (the first child the parent shares with the notice), so the child's other parents see them.
 */
final class NoticeApi {

    static final int NOTICE_TYPE_QUESTIONNAIRE = 2;

    /** Offline log states: 1 read, 2 withdrawn, 3 finished, 4 unfinished. */
    static final int LOG_READ = 1;
    static final int LOG_WITHDRAWN = 2;
    static final int LOG_FINISHED = 3;
    static final int LOG_UNFINISHED = 4;

    private NoticeApi() {
    }

    static void register(Backend b) {
        b.get("/services/focus-teach/announcement/parent/index", NoticeApi::index);
        b.get("/services/focus-teach/announcement/check", NoticeApi::check);
        b.get("/services/focus-teach/announcement/{recId}", NoticeApi::detail);
        b.post("/services/focus-teach/announcement", NoticeApi::submit);
        b.get("/services/focus-teach/offline/list", NoticeApi::offline);
    }

    // ------------------------------------------------------------------ receipts

    static String recId(JSONObject item, String idKey, Parent p) {
        return item.getString(idKey) + "_" + p.getId();
    }

    /**
     * The children of the item that are bound to the parent: those its "children" list names and
     * those in a class its "classes" list names.
     */
    static List<JSONObject> sharedChildren(Data data, JSONObject item, Parent p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray ids = item.getJSONArray("children");
        JSONArray classes = item.getJSONArray("classes");
        for (JSONObject c : data.childrenOf(p)) {
            if ((ids != null && ids.contains(c.getString("id")))
                    || (classes != null && classes.contains(c.getString("clazzCode")))) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * The items of the array sent to the parent's children, newest first. An item with a
     * "parents" list goes only to those parents.
     */
    static List<JSONObject> received(Data data, String array, Parent p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : data.list(array)) {
            JSONArray only = n.getJSONArray("parents");
            if (only != null && !only.contains(p.getId())) {
                continue;
            }
            if (!n.getBooleanValue("deleted") && !sharedChildren(data, n, p).isEmpty()) {
                out.add(n);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getLongValue("publishTime"), a.getLongValue("publishTime")));
        return out;
    }

    /** The item whose receipt this is, when it is the parent's; else null. */
    static JSONObject byRecId(Data data, String array, String idKey, String recId, Parent p) {
        if (recId == null) {
            return null;
        }
        for (JSONObject n : received(data, array, p)) {
            if (recId.equals(recId(n, idKey, p))) {
                return n;
            }
        }
        return null;
    }

    static boolean isReadBy(JSONObject item, Parent p) {
        JSONObject read = item.getJSONObject("readBy");
        return read != null && read.containsKey(p.getId());
    }

    /** Marks the item read by the parent; true when it was unread. */
    static boolean markSeen(Data data, JSONObject item, Parent p) {
        if (item.getJSONObject("readBy") == null) {
            item.put("readBy", new JSONObject(true));
        }
        if (isReadBy(item, p)) {
            return false;
        }
        item.getJSONObject("readBy").put(p.getId(), data.now());
        return true;
    }

    /** Marks a notice (offlineType 1) or homework (2) receipt read, with its offline log entry. */
    static void markRead(Data data, JSONObject item, String idKey, Parent p, int offlineType) {
        if (markSeen(data, item, p)) {
            log(data, p, offlineType, recId(item, idKey, p), LOG_READ);
        }
    }

    static JSONArray appUsers(List<JSONObject> children) {
        JSONArray a = new JSONArray();
        for (JSONObject c : children) {
            JSONObject u = new JSONObject(true);
            u.put("userId", c.getString("id"));
            u.put("userRealName", c.getString("name"));
            a.add(u);
        }
        return a;
    }

    static String names(List<JSONObject> children) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject c : children) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(c.getString("name"));
        }
        return sb.toString();
    }

    /** Adds an entry to the offline state log of the parent. */
    static void log(Data data, Parent p, int offlineType, String recId, int state) {
        JSONObject e = new JSONObject(true);
        e.put("parentId", p.getId());
        e.put("offlineType", offlineType);
        e.put("recId", recId);
        e.put("s", state);
        e.put("time", data.now());
        data.add("offlineLog", e);
    }

    // ------------------------------------------------------------------ questionnaire answers

    private static JSONObject answersOf(JSONObject notice, String childId) {
        JSONObject all = notice.getJSONObject("answers");
        return all == null ? null : all.getJSONObject(childId);
    }

    private static String familyChild(Data data, JSONObject notice, Parent p) {
        List<JSONObject> shared = sharedChildren(data, notice, p);
        return shared.isEmpty() ? null : shared.get(0).getString("id");
    }

    private static boolean isOverDue(Data data, JSONObject notice) {
        return notice.getIntValue("noticeType") == NOTICE_TYPE_QUESTIONNAIRE
                && notice.getLongValue("endTime") > 0 && data.now() > notice.getLongValue("endTime");
    }

    // ------------------------------------------------------------------ calls

    private static JSONObject listItem(Data data, JSONObject n, Parent p) {
        List<JSONObject> children = sharedChildren(data, n, p);
        JSONObject answers = answersOf(n, children.get(0).getString("id"));
        JSONObject o = new JSONObject(true);
        o.put("recId", recId(n, "noticeId", p));
        o.put("noticeId", n.getString("noticeId"));
        o.put("publishTime", n.getLongValue("publishTime"));
        if (n.containsKey("endTime")) {
            o.put("endTime", n.getLongValue("endTime"));
        }
        o.put("noticeType", n.getIntValue("noticeType"));
        o.put("title", n.getString("title"));
        o.put("senderName", n.getString("senderName"));
        o.put("noticeText", n.getString("noticeText"));
        o.put("descImg", n.getString("descImg"));
        o.put("appUsers", names(children));
        o.put("role", n.getString("role"));
        o.put("read", isReadBy(n, p));
        o.put("join", answers != null);
        o.put("overDue", isOverDue(data, n));
        o.put("withdrawn", n.getBooleanValue("withdrawn"));
        JSONArray files = n.getJSONArray("fileIds");
        o.put("existPic", files != null && !files.isEmpty());
        o.put("existAudio", n.getString("mediaFileId") != null && !n.getString("mediaFileId").isEmpty());
        o.put("hasAunnex", n.getBooleanValue("hasAunnex"));
        o.put("flag", n.getIntValue("flag"));
        return o;
    }

    static int unreadNotices(Data data, Parent p) {
        int n = 0;
        for (JSONObject notice : received(data, "notices", p)) {
            if (!notice.getBooleanValue("withdrawn") && !isReadBy(notice, p)) {
                n++;
            }
        }
        return n;
    }

    /** {unreadNotice, unreadHomeWork, existMore, notices[]}. */
    private static Object index(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            Paging page = Paging.page(receiptsOf(data, p), "recId", r.param("fromId"), r.param("toId"),
                    r.intParam("row", 15));
            JSONObject o = new JSONObject(true);
            o.put("unreadNotice", unreadNotices(data, p));
            o.put("unreadHomeWork", WorkApi.unreadHomework(data, p));
            o.put("unreadHomework", WorkApi.unreadHomework(data, p));
            o.put("existMore", page.existMore);
            o.put("notices", page.items);
            return o;
        }
    }

    private static List<JSONObject> receiptsOf(Data data, Parent p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : received(data, "notices", p)) {
            out.add(listItem(data, n, p));
        }
        return out;
    }

    /** Detail; marks the receipt read. 10004 when withdrawn, deleted or not the parent's. */
    private static Object detail(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject n = byRecId(data, "notices", "noticeId", r.var("recId"), p);
            if (n == null || n.getBooleanValue("withdrawn")) {
                throw new Backend.ApiError(10004);
            }
            markRead(data, n, "noticeId", p, 1);
            List<JSONObject> children = sharedChildren(data, n, p);
            String family = children.get(0).getString("id");
            JSONObject answers = answersOf(n, family);
            JSONObject o = new JSONObject(true);
            o.put("recId", recId(n, "noticeId", p));
            o.put("noticeId", n.getString("noticeId"));
            o.put("title", n.getString("title"));
            o.put("senderName", n.getString("senderName"));
            o.put("publishTime", n.getLongValue("publishTime"));
            o.put("endTime", n.getLongValue("endTime"));
            // Answers sent by the family change the detail too, so its cached copy is replaced.
            o.put("updateTime", Math.max(n.getLongValue("updateTime"), answers == null ? 0 : answers.getLongValue("time")));
            o.put("noticeType", n.getIntValue("noticeType"));
            o.put("noticeHtml", n.getString("noticeHtml"));
            o.put("fileIds", n.getJSONArray("fileIds") == null ? new JSONArray() : n.getJSONArray("fileIds"));
            o.put("mediaFileId", n.getString("mediaFileId"));
            o.put("appUsers", appUsers(children));
            o.put("latestUserId", answers == null ? "" : answers.getString("userId"));
            o.put("latestUserPhone", answers == null ? "" : answers.getString("phone"));
            o.put("overDue", isOverDue(data, n));
            o.put("read", true);
            o.put("join", answers != null);
            JSONArray questions = new JSONArray();
            JSONArray qs = n.getJSONArray("questions");
            if (qs != null) {
                for (int i = 0; i < qs.size(); i++) {
                    JSONObject q = qs.getJSONObject(i).clone();
                    q.put("answers", answerOf(answers, q.getString("questionId")));
                    JSONArray options = new JSONArray();
                    for (int k = 0; q.getJSONArray("options") != null && k < q.getJSONArray("options").size(); k++) {
                        // Option picture size in dp, "0" when the option has none.
                        JSONObject op = q.getJSONArray("options").getJSONObject(k).clone();
                        op.putIfAbsent("width", "0");
                        op.putIfAbsent("height", "0");
                        options.add(op);
                    }
                    q.put("options", options);
                    questions.add(q);
                }
            }
            o.put("questions", questions);
            return o;
        }
    }

    private static JSONArray answerOf(JSONObject answers, String questionId) {
        if (answers != null) {
            JSONArray list = answers.getJSONArray("noticeQuestions");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject a = list.getJSONObject(i);
                if (questionId.equals(a.getString("questionId"))) {
                    return a.getJSONArray("answers");
                }
            }
        }
        return new JSONArray();
    }

    /**
     * Before a questionnaire is sent: 10004 gone, 20012 deadline passed, 20011 (value: text to
     * confirm) when another parent of the child sent the latest answers, else 0.
     */
    private static Object check(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject n = byRecId(data, "notices", "noticeId", r.param("recId"), p);
            if (n == null || n.getBooleanValue("withdrawn")) {
                throw new Backend.ApiError(10004);
            }
            if (isOverDue(data, n)) {
                throw new Backend.ApiError(20012);
            }
            JSONObject answers = answersOf(n, familyChild(data, n, p));
            if (answers != null && !p.getId().equals(answers.getString("userId"))) {
                throw new Backend.ApiError(20011, answers.getString("userName") + "（" + answers.getString("phone") + "）");
            }
            return "";
        }
    }

    /** json = {recId, noticeQuestions:[{questionId, answers:[{optionId, answer}]}]}. */
    private static Object submit(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        Object json = r.json("json");
        if (!(json instanceof JSONObject)) {
            throw new Backend.ApiError(10002);
        }
        JSONObject submit = (JSONObject) json;
        synchronized (data) {
            JSONObject n = byRecId(data, "notices", "noticeId", submit.getString("recId"), p);
            if (n == null || n.getBooleanValue("withdrawn")) {
                throw new Backend.ApiError(10004);
            }
            if (n.getIntValue("noticeType") != NOTICE_TYPE_QUESTIONNAIRE) {
                throw new Backend.ApiError(10002);
            }
            if (isOverDue(data, n)) {
                throw new Backend.ApiError(20012);
            }
            JSONArray given = submit.getJSONArray("noticeQuestions");
            if (given == null || given.isEmpty()) {
                throw new Backend.ApiError(10002);
            }
            String family = familyChild(data, n, p);
            boolean first = answersOf(n, family) == null;
            JSONObject answers = new JSONObject(true);
            answers.put("userId", p.getId());
            answers.put("userName", p.getRealName());
            answers.put("phone", p.getMobile());
            answers.put("time", data.now());
            answers.put("noticeQuestions", given);
            if (n.getJSONObject("answers") == null) {
                n.put("answers", new JSONObject(true));
            }
            n.getJSONObject("answers").put(family, answers);
            if (first) {
                for (Parent other : data.parents()) {
                    if (other.getChildIds().contains(family)) {
                        log(data, other, 1, recId(n, "noticeId", other), LOG_FINISHED);
                    }
                }
            }
            return "";
        }
    }

    /**
     * {log:[{b: recId, s: state}]}: what changed for the parent's notices (offlineType 1) or
     * homework (2) after time (ms).
     */
    private static Object offline(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        long since = r.longParam("time", 0);
        int type = r.intParam("offlineType", 1);
        synchronized (data) {
            JSONArray log = new JSONArray();
            String array = type == 2 ? "homework" : "notices";
            String idKey = type == 2 ? "homeworkId" : "noticeId";
            for (JSONObject n : received(data, array, p)) {
                if (n.getBooleanValue("withdrawn") && n.getLongValue("withdrawnTime") > since) {
                    log.add(entry(recId(n, idKey, p), LOG_WITHDRAWN));
                }
            }
            for (JSONObject e : data.list("offlineLog")) {
                if (p.getId().equals(e.getString("parentId")) && e.getIntValue("offlineType") == type
                        && e.getLongValue("time") > since) {
                    log.add(entry(e.getString("recId"), e.getIntValue("s")));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("log", log);
            return o;
        }
    }

    private static JSONObject entry(String recId, int state) {
        JSONObject o = new JSONObject(true);
        o.put("b", recId);
        o.put("s", state);
        return o;
    }
}
