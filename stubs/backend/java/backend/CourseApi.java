package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Courses: teaching snapshots of a child's lessons, the calendar of days with lessons, the
 * resources of a lesson (records) and the class exercises' items.
 */
final class CourseApi {

    private CourseApi() {
    }

    static void register(Backend b) {
        b.get("/services/focus-teach/teaching-snapshots", CourseApi::snapshots);
        b.get("/services/focus-teach/teaching-snapshots/calendar", CourseApi::calendar);
        b.get("/services/focus-teach/teaching-snapshots/records", CourseApi::records);
        b.get("/services/focus-teach/teaching-snapshots/record-details", CourseApi::recordDetails);
    }

    /** The child's lessons, newest first. */
    private static List<JSONObject> lessonsOf(Data data, JSONObject child) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : data.list("snapshots")) {
            JSONArray ids = s.getJSONArray("children");
            JSONArray classes = s.getJSONArray("classes");
            if ((ids != null && ids.contains(child.getString("id")))
                    || (classes != null && classes.contains(child.getString("clazzCode")))) {
                out.add(s);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return out;
    }

    private static JSONObject courseInfo(JSONObject s) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"teachingSnapshotId", "courseName", "subjectName", "teacherName", "unitName",
                "startTime", "endTime", "jxhd", "wlzy", "plcy", "vote", "feud", "swty"}) {
            if (s.containsKey(k)) {
                o.put(k, s.get(k));
            }
        }
        return o;
    }

    /**
     * [childId, currentPage, perPageInt, currentDay yyyy-MM-dd] -> {childId, childName, list:[CourseInfo]}.
     * Without childId: the first page of the first child. 20005 when there is no such child.
     */
    private static Object snapshots(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject child;
            if (r.has("childId")) {
                child = SchoolLifeApi.childOf(data, p, r.str("childId"));
            } else {
                List<JSONObject> children = data.childrenOf(p);
                child = children.isEmpty() ? null : children.get(0);
            }
            if (child == null) {
                throw new Backend.ApiError(20005);
            }
            List<JSONObject> lessons = lessonsOf(data, child);
            if (r.has("currentDay")) {
                long day;
                try {
                    day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(r.str("currentDay")).getTime();
                } catch (ParseException e) {
                    throw new Backend.ApiError(10002);
                }
                List<JSONObject> that = new ArrayList<JSONObject>();
                for (JSONObject s : lessons) {
                    if (SchoolLifeApi.dayStart(s.getLongValue("startTime")) == day) {
                        that.add(s);
                    }
                }
                Collections.reverse(that);
                lessons = that;
            }
            int page = Math.max(1, r.intParam("currentPage", 1));
            int size = r.intParam("perPageInt", 10);
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < lessons.size() && i < page * size; i++) {
                list.add(courseInfo(lessons.get(i)));
            }
            JSONObject o = new JSONObject(true);
            o.put("childId", child.getString("id"));
            o.put("childName", child.getString("name"));
            o.put("list", list);
            return o;
        }
    }

    /** childId, dates[] ("yyyy-M", month 0 and 13 roll over) -> {list:[{year, months, days:[int]}]}. */
    private static Object calendar(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject child = SchoolLifeApi.childOf(data, p, r.str("childId"));
            if (child == null) {
                throw new Backend.ApiError(20005);
            }
            List<String> months = new ArrayList<String>(r.params("dates[]"));
            months.addAll(r.params("dates"));
            JSONArray list = new JSONArray();
            for (String ym : months) {
                String[] parts = ym.trim().split("-");
                if (parts.length != 2) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                List<Integer> days = new ArrayList<Integer>();
                for (JSONObject s : lessonsOf(data, child)) {
                    Calendar t = Calendar.getInstance();
                    t.setTimeInMillis(s.getLongValue("startTime"));
                    if (t.get(Calendar.YEAR) == year && t.get(Calendar.MONTH) == month
                            && !days.contains(t.get(Calendar.DAY_OF_MONTH))) {
                        days.add(t.get(Calendar.DAY_OF_MONTH));
                    }
                }
                Collections.sort(days);
                JSONObject o = new JSONObject(true);
                o.put("year", String.valueOf(year));
                o.put("months", String.valueOf(month + 1));
                o.put("days", days);
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("list", list);
            return o;
        }
    }

    private static JSONObject lessonOf(Data data, Parent p, String snapshotId, String childId) throws Backend.ApiError {
        JSONObject child = SchoolLifeApi.childOf(data, p, childId);
        if (child == null) {
            throw new Backend.ApiError(20005);
        }
        for (JSONObject s : lessonsOf(data, child)) {
            if (s.getString("teachingSnapshotId").equals(snapshotId)) {
                return s;
            }
        }
        throw new Backend.ApiError(10002);
    }

    /** teachingSnapshotId, childId -> JSON array text of the lesson's records as the child took part. */
    private static Object records(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String childId = r.str("childId");
            JSONObject s = lessonOf(data, p, r.str("teachingSnapshotId"), childId);
            JSONArray out = new JSONArray();
            JSONArray records = s.getJSONArray("records");
            for (int i = 0; records != null && i < records.size(); i++) {
                JSONObject rec = records.getJSONObject(i);
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"teachingSnapshotRecordId", "recordType", "contentType", "resourceName",
                        "resourceUrl", "previewUrl", "documentSize", "images", "isQuestion", "avgRate", "startTime", "endTime"}) {
                    if (rec.containsKey(k)) {
                        o.put(k, rec.get(k));
                    }
                }
                JSONArray joined = rec.getJSONArray("joined");
                o.put("isJoin", joined != null && joined.contains(childId) ? "1" : "0");
                JSONObject self = rec.getJSONObject("selfRates");
                o.put("selfRate", self == null ? "" : self.getString(childId));
                out.add(o);
            }
            return out.toJSONString();
        }
    }

    /**
     * teachingSnapshotRecordId, childId -> {list:[{enItemId, itemType, result ("1" right, "0" wrong
     * or not answered), userAnswer, correctAnswer, difficultyName, itemAnalysis, klName,
     * basicSkills, images, questions}]}: the items of an exercise, or the pages of a courseware.
     */
    private static Object recordDetails(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String childId = r.str("childId");
            if (SchoolLifeApi.childOf(data, p, childId) == null) {
                throw new Backend.ApiError(20005);
            }
            JSONObject rec = recordById(data, r.str("teachingSnapshotRecordId"));
            if (rec == null) {
                throw new Backend.ApiError(10002);
            }
            JSONObject answers = rec.getJSONObject("userAnswers") == null ? null
                    : rec.getJSONObject("userAnswers").getJSONObject(childId);
            JSONArray list = new JSONArray();
            JSONArray details = rec.getJSONArray("details");
            for (int i = 0; details != null && i < details.size(); i++) {
                JSONObject d = details.getJSONObject(i);
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"enItemId", "itemType", "correctAnswer", "difficultyName", "itemAnalysis",
                        "klName", "basicSkills", "images"}) {
                    if (d.containsKey(k)) {
                        o.put(k, d.get(k));
                    }
                }
                String given = answers == null ? null : answers.getString(d.getString("enItemId"));
                o.put("userAnswer", given == null ? "" : given);
                o.put("result", given != null && !given.isEmpty() && given.equals(d.getString("correctAnswer")) ? "1" : "0");
                o.put("questions", d.getJSONArray("questions") == null ? new JSONArray() : d.getJSONArray("questions"));
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("list", list);
            return o;
        }
    }

    private static JSONObject recordById(Data data, String recordId) {
        for (JSONObject s : data.list("snapshots")) {
            JSONArray records = s.getJSONArray("records");
            for (int i = 0; records != null && i < records.size(); i++) {
                if (records.getJSONObject(i).getString("teachingSnapshotRecordId").equals(recordId)) {
                    return records.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** itemId -> the exercise item's HTML (saved by the app and shown offline); 404 when unknown. */
    static Object itemHtml(Req r) {
        String itemId = r.str("itemId");
        synchronized (r.data) {
            for (JSONObject s : r.data.list("snapshots")) {
                JSONArray records = s.getJSONArray("records");
                for (int i = 0; records != null && i < records.size(); i++) {
                    JSONArray details = records.getJSONObject(i).getJSONArray("details");
                    for (int j = 0; details != null && j < details.size(); j++) {
                        JSONObject d = details.getJSONObject(j);
                        if (itemId.equals(d.getString("enItemId"))) {
                            return Backend.Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                                    + "<link rel=\"stylesheet\" href=\"/assets/css/compressed-file/mathquill.css\"></head><body>"
                                    + (d.getString("html") != null ? d.getString("html") : "<p>" + Pages.esc(itemId) + "</p>")
                                    + "</body></html>");
                        }
                    }
                }
            }
        }
        // questions of practices and of the mistake book
        synchronized (r.data) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject cp : r.data.list("practices")) {
                JSONArray list = cp.getJSONArray("items");
                for (int i = 0; list != null && i < list.size(); i++) {
                    items.add(list.getJSONObject(i));
                }
            }
            for (JSONObject m : r.data.list("mistakes")) {
                items.add(m.getJSONObject("item"));
            }
            for (JSONObject item : items) {
                if (item != null && itemId.equals(item.getString("itemId"))) {
                    return Backend.Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                            + (item.getString("html") != null ? item.getString("html") : "<p>" + Pages.esc(itemId) + "</p>")
                            + "</body></html>");
                }
            }
        }
        return Backend.Resp.status(404, "text/html", "<html><body>no such item</body></html>");
    }
}
