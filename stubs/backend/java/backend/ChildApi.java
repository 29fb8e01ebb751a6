package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Children and classes: class codes, binding a child (same names, children
 * bound by other parents, limits), unbinding, the child's face photo, and the appeal ("feedback")
 * a parent sends about a binding or a notice.
 */
final class ChildApi {

    /** Children one parent may follow (20001 beyond). */
    static final int MAX_CHILDREN = 5;
    /** Parents one child may have unless the child record says "maxParents" (20019 beyond). */
    static final int MAX_PARENTS = 4;

    private ChildApi() {
    }

    static void register(Backend b) {
        b.get("/services/focus-teach/child-classes", ChildApi::childClasses);
        b.put("/services/focus-teach/unbind-child", ChildApi::unbind);
        b.get("/services/focus-teach/code-exist", ChildApi::codeExist);
        b.post("/services/focus-teach/children", ChildApi::bind);
        b.get("/services/focus-teach/clazzs", ChildApi::clazzs);
        b.get("/services/focus-teach/query-child-bind-status", ChildApi::bindStatus);
        b.post("/services/focus-teach/feedback", ChildApi::feedback);
        b.post("/services/focus-teach/face", ChildApi::face);
    }

    static String schoolName(Data data, JSONObject clazz) {
        if (clazz != null && clazz.getString("schoolName") != null) {
            return clazz.getString("schoolName");
        }
        return data.object("school").getString("schoolName");
    }

    /** The parents who follow the child. */
    static List<Parent> parentsOf(Data data, String childId) {
        List<Parent> out = new ArrayList<Parent>();
        for (Parent p : data.parents()) {
            if (p.getChildIds().contains(childId)) {
                out.add(p);
            }
        }
        return out;
    }

    static String maskPhone(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** {list:[{studentId, studentName, className, clazzCode, schoolName, face, faceStatus, faceFfsId}]}; 20005 no child. */
    private static Object childClasses(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> children = data.childrenOf(p);
            if (children.isEmpty()) {
                throw new Backend.ApiError(20005);
            }
            JSONArray list = new JSONArray();
            for (JSONObject c : children) {
                JSONObject clazz = data.clazz(c.getString("clazzCode"));
                JSONObject o = new JSONObject(true);
                o.put("studentId", c.getString("id"));
                o.put("studentName", c.getString("name"));
                o.put("clazzId", clazz == null ? "" : clazz.getString("clazzId"));
                o.put("clazzCode", c.getString("clazzCode"));
                o.put("className", clazz == null ? "" : clazz.getString("className"));
                o.put("schoolName", schoolName(data, clazz));
                o.put("face", c.getBooleanValue("face"));
                o.put("faceStatus", c.getString("faceStatus") == null ? "1" : c.getString("faceStatus"));
                o.put("faceFfsId", c.getString("faceFfsId"));
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("list", list);
            return o;
        }
    }

    /** childId: the parent stops following the child; 20005 when it is not one of theirs. */
    private static Object unbind(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        String childId = r.str("childId");
        synchronized (data) {
            if (data.child(childId) == null || !p.children().remove(childId)) {
                throw new Backend.ApiError(20005);
            }
        }
        data.fire(p, Data.EVENT_STUDENT_INFO, studentEvent(childId, "UNBIND"));
        return "";
    }

    /** clazzCode: code 0 when the class exists, 1 when not. */
    private static Object codeExist(Req r) throws Backend.ApiError {
        r.parent();
        if (r.data.clazz(r.str("clazzCode").trim()) == null) {
            throw new Backend.ApiError(1);
        }
        return "";
    }

    /**
     * code (class code), studentName, [number], [goon]: follow a pupil of the class.
     * 20014 no such class, 20015 no such pupil, 20017 several of that name (value.children),
     * 20013 already followed, 20001 too many children, 20019 the pupil's parents are full,
     * 20018 other parents follow the pupil (value.parents, tip; goon goes ahead and tells them).
     */
    private static Object bind(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        JSONObject chosen;
        List<Parent> others;
        synchronized (data) {
            String code = r.str("code").trim();
            String name = r.str("studentName").trim();
            JSONObject clazz = data.clazz(code);
            if (clazz == null) {
                throw new Backend.ApiError(20014);
            }
            List<JSONObject> sameName = new ArrayList<JSONObject>();
            for (JSONObject c : data.list("children")) {
                if (code.equals(c.getString("clazzCode")) && name.equals(c.getString("name"))) {
                    sameName.add(c);
                }
            }
            if (sameName.isEmpty()) {
                throw new Backend.ApiError(20015);
            }
            chosen = null;
            if (r.has("number")) {
                for (JSONObject c : sameName) {
                    if (r.str("number").equals(c.getString("number"))) {
                        chosen = c;
                    }
                }
                if (chosen == null) {
                    throw new Backend.ApiError(20015);
                }
            } else if (sameName.size() > 1) {
                JSONArray list = new JSONArray();
                for (JSONObject c : sameName) {
                    JSONObject o = new JSONObject(true);
                    o.put("name", c.getString("name"));
                    o.put("number", c.getString("number"));
                    list.add(o);
                }
                JSONObject value = new JSONObject(true);
                value.put("children", list);
                throw new Backend.ApiError(20017, value);
            } else {
                chosen = sameName.get(0);
            }
            String childId = chosen.getString("id");
            if (p.getChildIds().contains(childId)) {
                throw new Backend.ApiError(20013);
            }
            if (p.getChildIds().size() >= MAX_CHILDREN) {
                throw new Backend.ApiError(20001);
            }
            others = parentsOf(data, childId);
            int max = chosen.containsKey("maxParents") ? chosen.getIntValue("maxParents") : MAX_PARENTS;
            if (others.size() >= max) {
                throw new Backend.ApiError(20019);
            }
            if (!others.isEmpty() && !r.has("goon")) {
                JSONArray phones = new JSONArray();
                StringBuilder masked = new StringBuilder();
                for (Parent o : others) {
                    JSONObject ph = new JSONObject(true);
                    ph.put("phone", maskPhone(o.getMobile()));
                    phones.add(ph);
                    masked.append(masked.length() > 0 ? "、" : "").append(maskPhone(o.getMobile()));
                }
                JSONObject value = new JSONObject(true);
                value.put("studentId", childId);
                value.put("parents", phones);
                value.put("tip", chosen.getString("name") + "已被其他家长（" + masked + "）关注，确认是孩子的家长后可继续关注。");
                throw new Backend.ApiError(20018, value);
            }
            p.children().add(0, childId);
            if (!others.isEmpty()) {
                tellOtherParents(data, p, chosen, others);
            }
        }
        data.fire(p, Data.EVENT_STUDENT_INFO, studentEvent(chosen.getString("id"), "BIND"));
        JSONObject o = new JSONObject(true);
        o.put("studentId", chosen.getString("id"));
        return o;
    }

    /** A system notice to the parents already following the pupil, with a "feedback" button (SFWebView's handler). */
    private static void tellOtherParents(Data data, Parent newParent, JSONObject child, List<Parent> others) {
        long now = data.now();
        String text = "手机号为" + maskPhone(newParent.getMobile()) + "的家长关注了" + child.getString("name")
                + "。如果这不是孩子的家长，请点击下方按钮反馈。";
        JSONObject n = new JSONObject(true);
        n.put("noticeId", data.newId("n"));
        n.put("noticeType", 3);
        n.put("title", "孩子关注提醒");
        n.put("senderName", "系统消息");
        n.put("publishTime", now);
        n.put("updateTime", now);
        n.put("noticeText", text);
        n.put("noticeHtml", "<p>" + Pages.esc(text) + "</p><p><button onclick=\"feedback()\">反馈</button></p>"
                + "<script>function feedback(){window.WebViewJavascriptBridge&&WebViewJavascriptBridge.callHandler("
                + "'feedback','" + Pages.esc(child.getString("name")) + "不是该家长的孩子，请核实。',function(){});}</script>");
        JSONArray children = new JSONArray();
        children.add(child.getString("id"));
        n.put("children", children);
        JSONArray to = new JSONArray();
        for (Parent o : others) {
            to.add(o.getId());
        }
        n.put("parents", to);
        data.add("notices", n);
    }

    /** {list:[{clazzId, clazzCode, className, schoolName}]}: the classes of the parent's children. */
    private static Object clazzs(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> children = data.childrenOf(p);
            if (children.isEmpty()) {
                throw new Backend.ApiError(20005);
            }
            JSONArray list = new JSONArray();
            List<String> seen = new ArrayList<String>();
            for (JSONObject c : children) {
                JSONObject clazz = data.clazz(c.getString("clazzCode"));
                if (clazz == null || seen.contains(clazz.getString("clazzCode"))) {
                    continue;
                }
                seen.add(clazz.getString("clazzCode"));
                JSONObject o = new JSONObject(true);
                o.put("clazzId", clazz.getString("clazzId"));
                o.put("clazzCode", clazz.getString("clazzCode"));
                o.put("className", clazz.getString("className"));
                o.put("schoolName", schoolName(data, clazz));
                list.add(o);
            }
            if (list.isEmpty()) {
                throw new Backend.ApiError(20016);
            }
            JSONObject o = new JSONObject(true);
            o.put("list", list);
            return o;
        }
    }

    /** noticeId: "unAppeal", "appeal" or "dealWith" for the parent's feedback about that notice. */
    private static Object bindStatus(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String status = "unAppeal";
            for (JSONObject f : data.list("feedbacks")) {
                if (p.getId().equals(f.getString("parentId")) && r.str("noticeId").equals(f.getString("noticeId"))) {
                    status = f.getString("status");
                }
            }
            return status;
        }
    }

    /**
     * studentId, isFromNotice, content, noticeId. 20005 no such child, 20014 its class is gone,
     * 20019 nobody else follows the child (nothing to appeal against), 20003 no parent.
     */
    private static Object feedback(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject child = data.child(r.str("studentId"));
            if (child == null) {
                throw new Backend.ApiError(20005);
            }
            if (data.clazz(child.getString("clazzCode")) == null) {
                throw new Backend.ApiError(20014);
            }
            List<Parent> others = parentsOf(data, child.getString("id"));
            others.remove(p);
            if (others.isEmpty()) {
                throw new Backend.ApiError(20019);
            }
            if (r.str("content").trim().isEmpty()) {
                throw new Backend.ApiError(10002);
            }
            JSONObject f = new JSONObject(true);
            f.put("feedbackId", data.newId("fb"));
            f.put("parentId", p.getId());
            f.put("studentId", child.getString("id"));
            f.put("isFromNotice", r.boolParam("isFromNotice"));
            f.put("noticeId", r.str("noticeId"));
            f.put("content", r.str("content"));
            f.put("status", "appeal");
            f.put("time", data.now());
            data.add("feedbacks", f);
            return "";
        }
    }

    /** childId, ffsId (an uploaded picture): the face photo goes to review (faceStatus 2). */
    private static Object face(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        String childId = r.str("childId");
        synchronized (data) {
            JSONObject child = data.child(childId);
            if (child == null || !p.getChildIds().contains(childId)) {
                throw new Backend.ApiError(20005);
            }
            if (!child.getBooleanValue("face")) {
                throw new Backend.ApiError(40061);
            }
            if (data.file(r.str("ffsId")) == null) {
                throw new Backend.ApiError(10002);
            }
            child.put("faceFfsId", r.str("ffsId"));
            child.put("faceStatus", "2");
        }
        data.fire(p, Data.EVENT_STUDENT_INFO, studentEvent(childId, "FACE"));
        return "";
    }

    static JSONObject studentEvent(String childId, String change) {
        JSONObject o = new JSONObject(true);
        o.put("studentId", childId);
        o.put("change", change);
        return o;
    }
}
