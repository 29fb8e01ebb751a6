package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Homework: receipts like the notices' (recId = homeworkId + "_" + parent id),
 * answers per child, so all parents of the child see them; teacher comments and "excellent" marks
 * come from the data set.
 */
final class WorkApi {

    private WorkApi() {
    }

    static void register(Backend b) {
        b.get("/services/focus-teach/home-work/parent/index", WorkApi::index);
        b.get("/services/focus-teach/home-work/excell/{recId}", WorkApi::excellent);
        b.get("/services/focus-teach/home-work/{recId}", WorkApi::detail);
        b.post("/services/focus-teach/home-work", WorkApi::answer);
        b.delete("/services/focus-teach/home-work", WorkApi::deleteAnswer);
    }

    static int unreadHomework(Data data, Parent p) {
        int n = 0;
        for (JSONObject h : NoticeApi.received(data, "homework", p)) {
            if (!h.getBooleanValue("withdrawn") && !NoticeApi.isReadBy(h, p)) {
                n++;
            }
        }
        return n;
    }

    /** Answers to the homework by these children, oldest first. */
    private static List<JSONObject> answersOf(Data data, JSONObject h, List<JSONObject> children) {
        List<String> ids = new ArrayList<String>();
        for (JSONObject c : children) {
            ids.add(c.getString("id"));
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : data.list("answers")) {
            if (h.getString("homeworkId").equals(a.getString("homeworkId")) && ids.contains(a.getString("childId"))) {
                out.add(a);
            }
        }
        Collections.sort(out, (x, y) -> Long.compare(x.getLongValue("publishTime"), y.getLongValue("publishTime")));
        return out;
    }

    private static List<JSONObject> excellentOf(Data data, JSONObject h) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : data.list("answers")) {
            if (h.getString("homeworkId").equals(a.getString("homeworkId")) && a.getBooleanValue("excellent")) {
                out.add(answerView(a));
            }
        }
        return out;
    }

    /** WorkAnswerEntity: the stored answer without the server's own keys. */
    private static JSONObject answerView(JSONObject a) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"answerId", "addUserId", "answerName", "childId", "publishTime", "answerContent",
                "fileIds", "commentContent", "commentFileIds", "commentTeacher", "commentTime"}) {
            if (a.containsKey(k)) {
                o.put(k, a.get(k));
            }
        }
        if (!o.containsKey("fileIds")) {
            o.put("fileIds", new JSONArray());
        }
        JSONArray commentFiles = a.getJSONArray("commentFileIds");
        o.put("comment", a.getLongValue("commentTime") > 0 && (a.getString("commentContent") != null
                && !a.getString("commentContent").isEmpty() || commentFiles != null && !commentFiles.isEmpty()));
        o.put("excellent", a.getBooleanValue("excellent"));
        return o;
    }

    private static JSONObject listItem(Data data, JSONObject h, Parent p) {
        List<JSONObject> children = NoticeApi.sharedChildren(data, h, p);
        JSONArray files = h.getJSONArray("fileIds");
        JSONArray annex = h.getJSONArray("annexFiles");
        JSONObject o = new JSONObject(true);
        o.put("recId", NoticeApi.recId(h, "homeworkId", p));
        o.put("homeworkId", h.getString("homeworkId"));
        o.put("subjectName", h.getString("subjectName"));
        o.put("publishTime", h.getLongValue("publishTime"));
        o.put("senderName", h.getString("senderName"));
        o.put("homeworkText", h.getString("homeworkText"));
        o.put("descImg", h.getString("descImg"));
        o.put("appUsers", NoticeApi.names(children));
        o.put("read", NoticeApi.isReadBy(h, p));
        o.put("join", !answersOf(data, h, children).isEmpty());
        o.put("hasWord", h.getString("homeworkText") != null && !h.getString("homeworkText").isEmpty());
        o.put("hasPic", files != null && !files.isEmpty());
        o.put("hasMedia", h.getBooleanValue("hasMedia"));
        o.put("existPic", files != null && !files.isEmpty());
        o.put("existAudio", h.getBooleanValue("hasMedia"));
        o.put("withdrawn", h.getBooleanValue("withdrawn"));
        o.put("hasAunnex", annex != null && !annex.isEmpty());
        if (annex != null && !annex.isEmpty()) {
            o.put("aunnexFileId", annex.getJSONObject(0).getString("fileId"));
            o.put("suffix", annex.getJSONObject(0).getString("suffix"));
        }
        o.put("flag", h.getIntValue("flag"));
        return o;
    }

    /** {unreadHomeWork, unreadNotice, existMore, homeworks[]}. */
    private static Object index(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject h : NoticeApi.received(data, "homework", p)) {
                items.add(listItem(data, h, p));
            }
            Paging page = Paging.page(items, "recId", r.param("fromId"), r.param("toId"), r.intParam("row", 15));
            JSONObject o = new JSONObject(true);
            o.put("unreadHomeWork", unreadHomework(data, p));
            o.put("unreadNotice", NoticeApi.unreadNotices(data, p));
            o.put("existMore", page.existMore);
            o.put("homeworks", page.items);
            return o;
        }
    }

    private static JSONObject homeworkOf(Data data, String recId, Parent p) throws Backend.ApiError {
        JSONObject h = NoticeApi.byRecId(data, "homework", "homeworkId", recId, p);
        if (h == null || h.getBooleanValue("withdrawn")) {
            throw new Backend.ApiError(10004);
        }
        return h;
    }

    private static JSONObject detailOf(Data data, JSONObject h, Parent p) {
        List<JSONObject> children = NoticeApi.sharedChildren(data, h, p);
        List<JSONObject> excellent = excellentOf(data, h);
        JSONArray excellList = new JSONArray();
        for (JSONObject a : excellent) {
            JSONObject child = data.child(a.getString("childId"));
            JSONObject s = new JSONObject(true);
            s.put("userId", a.getString("childId"));
            s.put("userRealName", child == null ? "" : child.getString("name"));
            excellList.add(s);
        }
        JSONArray answers = new JSONArray();
        for (JSONObject a : answersOf(data, h, children)) {
            answers.add(answerView(a));
        }
        JSONObject o = new JSONObject(true);
        o.put("recId", NoticeApi.recId(h, "homeworkId", p));
        o.put("homeworkId", h.getString("homeworkId"));
        o.put("subject", h.getString("subject") != null ? h.getString("subject") : h.getString("subjectName"));
        o.put("senderName", h.getString("senderName"));
        o.put("publishTime", h.getLongValue("publishTime"));
        o.put("updateTime", h.getLongValue("updateTime"));
        o.put("homeworkHtml", h.getString("homeworkHtml"));
        o.put("fileIds", h.getJSONArray("fileIds") == null ? new JSONArray() : h.getJSONArray("fileIds"));
        o.put("mediaFileId", h.getString("mediaFileId"));
        o.put("hasMedia", h.getBooleanValue("hasMedia"));
        JSONArray annex = h.getJSONArray("annexFiles");
        o.put("hasAunnex", annex != null && !annex.isEmpty());
        o.put("annexFiles", annex == null ? new JSONArray() : annex);
        o.put("url", h.getString("url"));
        o.put("previewUrl", h.getString("previewUrl"));
        o.put("ifhttps", h.getBooleanValue("ifhttps"));
        o.put("appUsers", NoticeApi.appUsers(children));
        o.put("excellCount", excellent.size());
        o.put("excellList", excellList);
        o.put("answer", answers);
        return o;
    }

    /** Detail; marks the receipt read. 10004 when withdrawn, deleted or not the parent's. */
    private static Object detail(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject h = homeworkOf(data, r.var("recId"), p);
            NoticeApi.markRead(data, h, "homeworkId", p, 2);
            return detailOf(data, h, p);
        }
    }

    /** {list:[answer]}: the answers the teacher marked excellent. */
    private static Object excellent(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject h = homeworkOf(data, r.var("recId"), p);
            JSONObject o = new JSONObject(true);
            o.put("list", excellentOf(data, h));
            return o;
        }
    }

    /** json = {recId, fileIds:[{fileId, fileType, second, ...}], homeworkContent}: a new answer for the child. */
    private static Object answer(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        Object json = r.json("json");
        if (!(json instanceof JSONObject)) {
            throw new Backend.ApiError(10002);
        }
        JSONObject reply = (JSONObject) json;
        synchronized (data) {
            JSONObject h = homeworkOf(data, reply.getString("recId"), p);
            List<JSONObject> children = NoticeApi.sharedChildren(data, h, p);
            JSONArray files = new JSONArray();
            JSONArray given = reply.getJSONArray("fileIds");
            for (int i = 0; given != null && i < given.size(); i++) {
                JSONObject f = given.getJSONObject(i);
                if (data.file(f.getString("fileId")) == null) {
                    throw new Backend.ApiError(10002);
                }
                JSONObject kept = new JSONObject(true);
                kept.put("fileId", f.getString("fileId"));
                kept.put("fileType", f.getIntValue("fileType"));
                kept.put("second", f.getIntValue("second"));
                files.add(kept);
            }
            String content = reply.getString("homeworkContent");
            if ((content == null || content.trim().isEmpty()) && files.isEmpty()) {
                throw new Backend.ApiError(10002);
            }
            boolean first = answersOf(data, h, children).isEmpty();
            JSONObject a = new JSONObject(true);
            a.put("answerId", data.newId("a"));
            a.put("homeworkId", h.getString("homeworkId"));
            a.put("childId", children.get(0).getString("id"));
            a.put("addUserId", p.getId());
            a.put("answerName", p.getRealName());
            a.put("publishTime", data.now());
            a.put("answerContent", content == null ? "" : content);
            a.put("fileIds", files);
            data.add("answers", a);
            if (first) {
                logFamily(data, h, children.get(0).getString("id"), NoticeApi.LOG_FINISHED);
            }
            return detailOf(data, h, p);
        }
    }

    /** answerId: only the author deletes; 10004 when the homework is gone. */
    private static Object deleteAnswer(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject a = data.find("answers", "answerId", r.param("answerId"));
            if (a == null) {
                throw new Backend.ApiError(10002);
            }
            JSONObject h = data.find("homework", "homeworkId", a.getString("homeworkId"));
            if (h == null || h.getBooleanValue("withdrawn") || h.getBooleanValue("deleted")) {
                throw new Backend.ApiError(10004);
            }
            if (!p.getId().equals(a.getString("addUserId"))) {
                throw new Backend.ApiError(10003);
            }
            data.remove("answers", a);
            List<JSONObject> left = new ArrayList<JSONObject>();
            for (JSONObject x : data.list("answers")) {
                if (h.getString("homeworkId").equals(x.getString("homeworkId"))
                        && a.getString("childId").equals(x.getString("childId"))) {
                    left.add(x);
                }
            }
            if (left.isEmpty()) {
                logFamily(data, h, a.getString("childId"), NoticeApi.LOG_UNFINISHED);
            }
            return "";
        }
    }

    /** Offline log entry for every parent of the child who has the homework. */
    private static void logFamily(Data data, JSONObject h, String childId, int state) {
        for (Parent other : data.parents()) {
            if (other.getChildIds().contains(childId)) {
                NoticeApi.log(data, other, 2, NoticeApi.recId(h, "homeworkId", other), state);
            }
        }
    }
}
