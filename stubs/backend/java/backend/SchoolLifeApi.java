package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Workbench, safety: attendance, leave, visit invitations, school-home messages,
 * school dynamics and course choice.
 */
final class SchoolLifeApi {

    private SchoolLifeApi() {
    }

    static void register(Backend b) {
        b.get("/services/workbench/parent", SchoolLifeApi::workbench);
        b.get("/services/smartsecurity/student-attendance", SchoolLifeApi::attendance);
        b.get("/services/smartsecurity/parent-leave", SchoolLifeApi::leaves);
        b.get("/services/smartsecurity/parent-invited", SchoolLifeApi::invitations);
        b.get("/services/focus-teach/electron/message", SchoolLifeApi::electronMessages);
        b.get("/services/dynamic/parent/list", SchoolLifeApi::dynamics);
        b.get("/services/focus-teach/coursechoice/list", SchoolLifeApi::courseChoices);
        b.get("/services/focus-teach/coursechoice/detail", SchoolLifeApi::courseChoiceDetail);
        b.post("/services/focus-teach/coursechoice/save", SchoolLifeApi::courseChoiceSave);
    }

    // ------------------------------------------------------------------ shared

    static boolean hasPerm(JSONObject child, String perm) {
        JSONArray perms = child.getJSONArray("extendPerm");
        return perms != null && perms.contains(perm);
    }

    /** The parent's child with this id, or null. */
    static JSONObject childOf(Data data, Parent p, String childId) {
        return childId != null && p.getChildIds().contains(childId) ? data.child(childId) : null;
    }

    /** Items of the array about the parent's children, newest first by the time key. */
    static List<JSONObject> forParent(Data data, String array, Parent p, String timeKey) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : data.list(array)) {
            if (!o.getBooleanValue("deleted") && !NoticeApi.sharedChildren(data, o, p).isEmpty()) {
                out.add(o);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getLongValue(timeKey), a.getLongValue(timeKey)));
        return out;
    }

    /** Unread items of the array for the parent (messages: only the parent's own). */
    static int unread(Data data, String array, Parent p) {
        int n = 0;
        for (JSONObject o : forParent(data, array, p, "updateTime")) {
            if (o.containsKey("parentId") && "electronMessages".equals(array) && !p.getId().equals(o.getString("parentId"))) {
                continue;
            }
            if (!o.getBooleanValue("draft") && !NoticeApi.isReadBy(o, p)) {
                n++;
            }
        }
        return n;
    }

    /** Unread counts of the safety and message modules (value of unread-parent). */
    static JSONObject unreadCounts(Data data, Parent p) {
        synchronized (data) {
            JSONObject o = new JSONObject(true);
            o.put("leave", unread(data, "leaves", p));
            o.put("invited", unread(data, "invitations", p));
            o.put("electronMessage", unread(data, "electronMessages", p));
            o.put("attendance", abnormalAttendance(data, p));
            return o;
        }
    }

    private static int abnormalAttendance(Data data, Parent p) {
        int n = 0;
        for (JSONObject a : data.list("attendance")) {
            if (p.getChildIds().contains(a.getString("studentId")) && a.getIntValue("status") == 0
                    && !NoticeApi.isReadBy(a, p)) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ workbench

    /**
     * [{typeId, title, icon, showType, unreadNum, groupName, url}] in display order (WorkbenchPresenter):
     * a native cell's typeId is its WorkbenchModule name (from "nativeName" in the data), an H5 cell has a url on
     * this server, any other cell is unsupported. A cell needs a child with its "perm" when it names one.
     */
    private static Object workbench(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> children = data.childrenOf(p);
            JSONArray list = new JSONArray();
            if (!children.isEmpty()) {
                for (JSONObject cell : data.list("workbench")) {
                    String perm = cell.getString("perm");
                    boolean allowed = perm == null;
                    for (JSONObject c : children) {
                        allowed |= perm != null && hasPerm(c, perm);
                    }
                    if (!allowed) {
                        continue;
                    }
                    JSONObject o = cell.clone();
                    o.remove("perm");
                    o.remove("appType");
                    if (o.containsKey("nativeName")) {
                        o.put("typeId", o.remove("nativeName"));
                    }
                    o.put("unreadNum", unreadOf(data, p, cell.getString("nativeName")));
                    list.add(o);
                }
            }
            return list;
        }
    }

    private static int unreadOf(Data data, Parent p, String module) {
        if (module == null) {
            return 0;
        }
        switch (module) {
            case "PARENT_NOTICE_LIST":
                return NoticeApi.unreadNotices(data, p);
            case "PARENT_WORK_LIST":
                return WorkApi.unreadHomework(data, p);
            case "LEAVE":
                return unread(data, "leaves", p);
            case "INVITED":
                return unread(data, "invitations", p);
            case "ELECTRONMESSAGE":
                return unread(data, "electronMessages", p);
            case "ATTENDANCEERROR":
                return abnormalAttendance(data, p);
            case "DYNAMIC":
                return unreadDynamics(data, p);
            case "CP_EXERCISE":
                return PracticeApi.unreadPractice(data, p);
            default:
                return 0;
        }
    }

    // ------------------------------------------------------------------ attendance

    /**
     * studentId, fromTime ("" = today), containsToday (1: days up to fromTime's day, 2: days before
     * it) -> {EOF, messages:[{uploadTime: day, list:[{attendanceActionType, uploadTimeData, status}]}]},
     * 15 days a page, newest day first. 20005 when the child is not the parent's or has no "anbao".
     */
    private static Object attendance(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject child = childOf(data, p, r.str("studentId"));
            if (child == null || !hasPerm(child, "anbao")) {
                throw new Backend.ApiError(20005);
            }
            long from = r.longParam("fromTime", 0);
            boolean inclusive = r.intParam("containsToday", 1) != 2;
            long limit = from <= 0 ? Long.MAX_VALUE : dayStart(from);
            List<Long> days = new ArrayList<Long>();
            List<JSONObject> records = new ArrayList<JSONObject>();
            for (JSONObject a : data.list("attendance")) {
                if (child.getString("id").equals(a.getString("studentId"))) {
                    records.add(a);
                    long day = dayStart(a.getLongValue("time"));
                    if ((inclusive ? day <= limit : day < limit) && !days.contains(day)) {
                        days.add(day);
                    }
                }
            }
            Collections.sort(days, Collections.reverseOrder());
            Collections.sort(records, (x, y) -> Long.compare(x.getLongValue("time"), y.getLongValue("time")));
            JSONArray messages = new JSONArray();
            for (int i = 0; i < days.size() && i < 15; i++) {
                JSONArray list = new JSONArray();
                for (JSONObject a : records) {
                    if (dayStart(a.getLongValue("time")) == days.get(i)) {
                        JSONObject act = new JSONObject(true);
                        act.put("attendanceActionType", a.getIntValue("type"));
                        act.put("uploadTimeData", a.getLongValue("time"));
                        act.put("status", a.getIntValue("status"));
                        list.add(act);
                        NoticeApi.markSeen(data, a, p);
                    }
                }
                JSONObject info = new JSONObject(true);
                info.put("uploadTime", days.get(i));
                info.put("list", list);
                messages.add(info);
            }
            JSONObject o = new JSONObject(true);
            o.put("EOF", days.size() <= 15);
            o.put("messages", messages);
            return o;
        }
    }

    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ------------------------------------------------------------------ leave and invitations

    /** fromTime, latest (1 newer, 0 older) -> {EOF, unreadCount, messages:[{leaveId, title, summary, status, isRead, updateTime}]}. */
    private static Object leaves(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject l : forParent(data, "leaves", p, "updateTime")) {
                if (l.getBooleanValue("draft")) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("leaveId", l.getString("leaveId"));
                o.put("title", l.getString("title"));
                o.put("summary", l.getString("summary"));
                o.put("status", l.getIntValue("status"));
                o.put("isRead", NoticeApi.isReadBy(l, p) ? 1 : 0);
                o.put("updateTime", l.getLongValue("updateTime"));
                items.add(o);
            }
            return timePage(r, items, unread(data, "leaves", p));
        }
    }

    /** Like the leave list: {EOF, unreadCount, messages:[{accessId, accessCode, title, summary, status, isRead, updateTime}]}. */
    private static Object invitations(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject v : forParent(data, "invitations", p, "updateTime")) {
                JSONObject o = new JSONObject(true);
                o.put("accessId", v.getString("accessId"));
                o.put("accessCode", v.getString("accessCode"));
                o.put("title", v.getString("title"));
                o.put("summary", v.getString("summary"));
                o.put("status", currentInvitationStatus(data, v));
                o.put("isRead", NoticeApi.isReadBy(v, p) ? 1 : 0);
                o.put("updateTime", v.getLongValue("updateTime"));
                items.add(o);
            }
            return timePage(r, items, unread(data, "invitations", p));
        }
    }

    /** Status 1 pending, 2 accepted, 3 declined, 4/5 arrived, 6 past its time without an answer. */
    static int currentInvitationStatus(Data data, JSONObject v) {
        int status = v.getIntValue("status");
        if (status == 1 && v.getLongValue("visitTime") > 0 && data.now() > v.getLongValue("visitTime")) {
            return 6;
        }
        return status;
    }

    private static JSONObject timePage(Req r, List<JSONObject> items, int unreadCount) {
        Paging page = Paging.byTime(items, "updateTime", r.longParam("fromTime", 0), r.intParam("latest", 1) == 1, 15);
        JSONObject o = new JSONObject(true);
        o.put("EOF", !page.existMore);
        o.put("unreadCount", unreadCount);
        o.put("messages", page.items);
        return o;
    }

    // ------------------------------------------------------------------ school-home messages

    /**
     * fromId (a rownum), latest (1 newer, 0 older) -> {unreadCount, EOF, extendDto{checkBrandClass},
     * messages:[{id, rownum, msgTitle, msgContent, msgMarks, msgStatus, senderTime, changeTime}]}.
     */
    private static Object electronMessages(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            for (JSONObject m : forParent(data, "electronMessages", p, "senderTime")) {
                if (!p.getId().equals(m.getString("parentId")) || m.getBooleanValue("draft")) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("id", m.getString("id"));
                o.put("rownum", m.getString("id"));
                o.put("msgTitle", m.getString("msgTitle"));
                o.put("msgContent", m.getString("msgContent"));
                o.put("msgMarks", electronMarks(data, m));
                o.put("msgStatus", NoticeApi.isReadBy(m, p) ? 1 : 0);
                o.put("senderTime", f.format(new Date(m.getLongValue("senderTime"))));
                o.put("changeTime", m.getLongValue("changeTime") > 0 ? f.format(new Date(m.getLongValue("changeTime"))) : "");
                items.add(o);
            }
            int latest = r.intParam("latest", 1);
            String fromId = r.param("fromId");
            Paging page = latest == 1 ? Paging.page(items, "id", fromId, null, 15) : Paging.page(items, "id", null, fromId, 15);
            boolean brand = false;
            for (JSONObject c : data.childrenOf(p)) {
                JSONObject clazz = data.clazz(c.getString("clazzCode"));
                brand |= clazz != null && clazz.getBooleanValue("brandClass");
            }
            JSONObject ext = new JSONObject(true);
            ext.put("checkBrandClass", brand);
            JSONObject o = new JSONObject(true);
            o.put("unreadCount", unread(data, "electronMessages", p));
            o.put("EOF", !page.existMore);
            o.put("extendDto", ext);
            o.put("messages", page.items);
            return o;
        }
    }

    /** 0 not yet seen at the class board, 1 seen, 2 past its showing time unseen. */
    static int electronMarks(Data data, JSONObject m) {
        if (m.getIntValue("msgMarks") == 1) {
            return 1;
        }
        if (m.getLongValue("expireTime") > 0 && data.now() > m.getLongValue("expireTime")) {
            return 2;
        }
        return 0;
    }

    // ------------------------------------------------------------------ dynamics

    static int unreadDynamics(Data data, Parent p) {
        int n = 0;
        for (JSONObject d : forParent(data, "dynamics", p, "updateTimeStamp")) {
            if (!NoticeApi.isReadBy(d, p)) {
                n++;
            }
        }
        return n;
    }

    /**
     * fromTime (newer than) or toTime (older than), both by updateTimeStamp ->
     * {existMore, unreadCount, lists:[{dynamicId, publishName, publishTime, updateTimeStamp, type,
     * headId, title, content, picIds, isDetail, shareWeixin}]}, 10 a page. Type 14 (excellent work)
     * and 15 (a course) carry JSON content made for the parent.
     */
    private static Object dynamics(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject d : forParent(data, "dynamics", p, "updateTimeStamp")) {
                items.add(dynamicView(data, d, p));
            }
            Paging page;
            if (r.has("toTime")) {
                page = Paging.byTime(items, "updateTimeStamp", r.longParam("toTime", 0), false, 10);
            } else {
                page = Paging.byTime(items, "updateTimeStamp", r.longParam("fromTime", 0), true, 10);
            }
            JSONObject o = new JSONObject(true);
            o.put("existMore", page.existMore);
            o.put("unreadCount", unreadDynamics(data, p));
            o.put("lists", page.items);
            return o;
        }
    }

    private static JSONObject dynamicView(Data data, JSONObject d, Parent p) {
        JSONObject o = new JSONObject(true);
        o.put("dynamicId", d.getString("dynamicId"));
        o.put("publishName", d.getString("publishName"));
        o.put("publishTime", d.getLongValue("publishTime"));
        o.put("updateTimeStamp", d.getLongValue("updateTimeStamp"));
        o.put("type", d.getIntValue("type"));
        o.put("headId", d.getString("headId"));
        o.put("title", d.getString("title"));
        List<JSONObject> children = NoticeApi.sharedChildren(data, d, p);
        int type = d.getIntValue("type");
        if (type == 14) {
            JSONObject content = new JSONObject(true);
            JSONObject h = data.find("homework", "homeworkId", d.getString("homeworkId"));
            content.put("businessId", h == null ? "" : NoticeApi.recId(h, "homeworkId", p));
            content.put("content", d.getString("content"));
            o.put("content", content.toJSONString());
        } else if (type == 15) {
            JSONObject s = data.find("snapshots", "teachingSnapshotId", d.getString("teachingSnapshotId"));
            JSONObject content = new JSONObject(true);
            content.put("childId", children.isEmpty() ? "" : children.get(0).getString("id"));
            content.put("teachingSnapshotId", d.getString("teachingSnapshotId"));
            if (s != null) {
                content.put("subjectName", s.getString("subjectName"));
                content.put("courseName", s.getString("courseName"));
                content.put("teacherName", s.getString("teacherName"));
                content.put("startTime", s.getLongValue("startTime"));
                content.put("endTime", s.getLongValue("endTime"));
            }
            o.put("content", content.toJSONString());
        } else if (d.get("content") instanceof JSONObject) {
            o.put("content", d.getJSONObject("content").toJSONString());
        } else {
            o.put("content", d.getString("content"));
        }
        o.put("picIds", d.getJSONArray("picIds") == null ? new JSONArray() : d.getJSONArray("picIds"));
        o.put("isDetail", d.getBooleanValue("isDetail"));
        o.put("shareWeixin", d.getIntValue("shareWeixin"));
        return o;
    }

    // ------------------------------------------------------------------ course choice

    /**
     * [fromId, latest (1 newer, 0 older)], pageSize -> {EOF, messages:[{courseChoiceId,
     * courseChoiceName, courseChoiceType (from the dates and the child's selection), endTime,
     * studentId, studentName}]}: one item per choice and child it is for, newest first.
     */
    private static Object courseChoices(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject cc : forParent(data, "courseChoices", p, "sendTime")) {
                for (JSONObject c : NoticeApi.sharedChildren(data, cc, p)) {
                    JSONObject o = new JSONObject(true);
                    o.put("courseChoiceId", cc.getString("courseChoiceId"));
                    o.put("courseChoiceName", cc.getString("courseChoiceName"));
                    o.put("courseChoiceType", choiceType(data, cc, c.getString("id")));
                    o.put("endTime", cc.getLongValue("endTime"));
                    o.put("studentId", c.getString("id"));
                    o.put("studentName", c.getString("name"));
                    items.add(o);
                }
            }
            int size = r.intParam("pageSize", 15);
            String fromId = r.param("fromId");
            Paging page = "1".equals(r.str("latest")) || !r.has("latest")
                    ? Paging.page(items, "courseChoiceId", fromId, null, size)
                    : Paging.page(items, "courseChoiceId", null, fromId, size);
            JSONObject o = new JSONObject(true);
            o.put("EOF", !page.existMore);
            o.put("messages", page.items);
            return o;
        }
    }

    /** 1 not started, 2 open, 3 open and chosen for the child, 4 ended (SelectCourseListAdapter). */
    private static int choiceType(Data data, JSONObject cc, String studentId) {
        if (data.now() < cc.getLongValue("startTime")) {
            return 1;
        }
        if (data.now() > cc.getLongValue("endTime")) {
            return 4;
        }
        return selectionOf(cc, studentId) == null ? 2 : 3;
    }

    private static JSONObject choiceOf(Data data, Parent p, Req r) throws Backend.ApiError {
        JSONObject cc = data.find("courseChoices", "courseChoiceId", r.param("courseChoiceId"));
        if (cc == null || cc.getBooleanValue("deleted")) {
            throw new Backend.ApiError(20020);
        }
        JSONObject child = childOf(data, p, r.str("studentId"));
        if (child == null || !NoticeApi.sharedChildren(data, cc, p).contains(child)) {
            throw new Backend.ApiError(10002);
        }
        return cc;
    }

    private static JSONObject selectionOf(JSONObject cc, String studentId) {
        JSONObject all = cc.getJSONObject("selections");
        return all == null ? null : all.getJSONObject(studentId);
    }

    private static int chosenCount(JSONObject cc, String courseId) {
        int n = 0;
        JSONObject all = cc.getJSONObject("selections");
        if (all != null) {
            for (String k : all.keySet()) {
                if (all.getJSONObject(k).getJSONArray("courseIds").contains(courseId)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * courseChoiceId, studentId -> {courseChoiceName, studentName, startTime, endTime, sendTime,
     * limitSize, overdue, lastSelectParent, courseChoiceRuleList, courseDetailList[]}; 20020 deleted.
     */
    private static Object courseChoiceDetail(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject cc = choiceOf(data, p, r);
            JSONObject child = data.child(r.str("studentId"));
            JSONObject sel = selectionOf(cc, child.getString("id"));
            JSONArray details = new JSONArray();
            for (Object x : cc.getJSONArray("courses")) {
                JSONObject course = ((JSONObject) x).clone();
                String id = course.getString("courseId");
                course.put("choiceStudentNum", course.getIntValue("choiceStudentNum") + chosenCount(cc, id));
                course.put("selected", sel != null && sel.getJSONArray("courseIds").contains(id));
                details.add(course);
            }
            JSONArray rules = new JSONArray();
            JSONArray ruleIds = cc.getJSONArray("rules");
            for (int i = 0; ruleIds != null && i < ruleIds.size(); i++) {
                JSONArray group = new JSONArray();
                for (Object id : ruleIds.getJSONArray(i)) {
                    JSONObject course = courseOf(cc, String.valueOf(id));
                    JSONObject rule = new JSONObject(true);
                    rule.put("courseId", String.valueOf(id));
                    rule.put("courseName", course == null ? "" : course.getString("courseName"));
                    group.add(rule);
                }
                rules.add(group);
            }
            JSONObject o = new JSONObject(true);
            o.put("courseChoiceId", cc.getString("courseChoiceId"));
            o.put("courseChoiceName", cc.getString("courseChoiceName"));
            o.put("studentId", child.getString("id"));
            o.put("studentName", child.getString("name"));
            o.put("startTime", cc.getLongValue("startTime"));
            o.put("endTime", cc.getLongValue("endTime"));
            o.put("sendTime", cc.getLongValue("sendTime"));
            o.put("limitSize", cc.getIntValue("limitSize"));
            o.put("overdue", data.now() > cc.getLongValue("endTime"));
            o.put("lastSelectParent", sel == null ? "" : sel.getString("parentName"));
            o.put("courseChoiceRuleList", rules);
            o.put("courseDetailList", details);
            return o;
        }
    }

    private static JSONObject courseOf(JSONObject cc, String courseId) {
        for (Object x : cc.getJSONArray("courses")) {
            if (courseId.equals(((JSONObject) x).getString("courseId"))) {
                return (JSONObject) x;
            }
        }
        return null;
    }

    /**
     * courseChoiceId, concatCourseId ("A,B,"), studentId, goon. 20021 not open (over or not
     * started), 20020 deleted, 20022 number of courses wrong, 20023 (value: text) another parent
     * of the child chose already and goon is not true; 10002 a full course or clashing courses.
     */
    private static Object courseChoiceSave(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject cc = choiceOf(data, p, r);
            long now = data.now();
            if (now > cc.getLongValue("endTime") || now < cc.getLongValue("startTime")) {
                throw new Backend.ApiError(20021);
            }
            List<String> ids = new ArrayList<String>();
            for (String id : r.str("concatCourseId").split(",")) {
                if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
            int limit = cc.getIntValue("limitSize") == 0 ? cc.getJSONArray("courses").size() : cc.getIntValue("limitSize");
            if (ids.isEmpty() || ids.size() > limit) {
                throw new Backend.ApiError(20022);
            }
            String studentId = r.str("studentId");
            JSONObject sel = selectionOf(cc, studentId);
            for (String id : ids) {
                JSONObject course = courseOf(cc, id);
                if (course == null) {
                    throw new Backend.ApiError(20020);
                }
                boolean mine = sel != null && sel.getJSONArray("courseIds").contains(id);
                if (!mine && course.getIntValue("choiceStudentNum") + chosenCount(cc, id) >= course.getIntValue("userNum")) {
                    throw new Backend.ApiError(10002);
                }
            }
            JSONArray rules = cc.getJSONArray("rules");
            for (int i = 0; rules != null && i < rules.size(); i++) {
                int inGroup = 0;
                for (Object id : rules.getJSONArray(i)) {
                    inGroup += ids.contains(String.valueOf(id)) ? 1 : 0;
                }
                if (inGroup > 1) {
                    throw new Backend.ApiError(10002);
                }
            }
            if (sel != null && !p.getId().equals(sel.getString("parentId")) && !r.boolParam("goon")) {
                StringBuilder names = new StringBuilder();
                for (Object id : sel.getJSONArray("courseIds")) {
                    JSONObject course = courseOf(cc, String.valueOf(id));
                    names.append(names.length() > 0 ? "、" : "").append(course == null ? id : course.getString("courseName"));
                }
                throw new Backend.ApiError(20023, sel.getString("parentName") + "已为孩子选择了：" + names
                        + "。继续提交将替换为您的选择。");
            }
            JSONObject chosen = new JSONObject(true);
            chosen.put("courseIds", new JSONArray(new ArrayList<Object>(ids)));
            chosen.put("parentId", p.getId());
            chosen.put("parentName", p.getRealName());
            chosen.put("time", now);
            if (cc.getJSONObject("selections") == null) {
                cc.put("selections", new JSONObject(true));
            }
            cc.getJSONObject("selections").put(studentId, chosen);
            return "";
        }
    }
}
