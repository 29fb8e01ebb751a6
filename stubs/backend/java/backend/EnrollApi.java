package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * New-pupil enrolment: schools by code, their batches and form fields, the
 * parent's sign-up records. A record holds the field values the form sent; the fields whose
 * settingKey is userIdNumber, userName and sex name the child.
 */
final class EnrollApi {

    private EnrollApi() {
    }

    static void register(Backend b) {
        b.get("/services/focus-teach/enroll-code", EnrollApi::schoolByCode);
        b.get("/services/focus-teach/enroll-schools", EnrollApi::mySchools);
        b.get("/services/focus-teach/enroll-validatehasbatch", EnrollApi::hasBatch);
        b.get("/services/focus-teach/enroll-create", EnrollApi::openBatches);
        b.get("/services/focus-teach/enroll-student", EnrollApi::lookUpStudent);
        b.post("/services/focus-teach/enroll-student", EnrollApi::submit);
        b.get("/services/focus-teach/enroll-validatestudent", EnrollApi::validateStudent);
        b.get("/services/focus-teach/enroll-elements", EnrollApi::elements);
        b.get("/services/focus-teach/enroll-validatebatch", EnrollApi::validateBatch);
        b.post("/services/focus-teach/enroll-email", EnrollApi::sendFormToEmail);
    }

    /** GB 11643 check of an 18-character identity number. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String check = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return check.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static JSONObject school(Data data, String schoolId) {
        return data.find("enrollSchools", "schoolId", schoolId);
    }

    private static JSONObject batch(JSONObject school, String batchId) {
        JSONArray batches = school.getJSONArray("batches");
        for (int i = 0; batches != null && i < batches.size(); i++) {
            if (batches.getJSONObject(i).getString("enrollBatchId").equals(batchId)) {
                return batches.getJSONObject(i);
            }
        }
        return null;
    }

    /** 0 when a batch is open now; else 30010 no batch, 30003 none started yet, 30004 all ended. */
    private static int batchState(Data data, JSONObject school) {
        JSONArray batches = school.getJSONArray("batches");
        if (batches == null || batches.isEmpty()) {
            return 30010;
        }
        long now = data.now();
        boolean future = false;
        for (int i = 0; i < batches.size(); i++) {
            JSONObject b = batches.getJSONObject(i);
            if (now >= b.getLongValue("startTime") && now <= b.getLongValue("endTime")) {
                return 0;
            }
            future |= now < b.getLongValue("startTime");
        }
        return future ? 30003 : 30004;
    }

    private static JSONObject schoolView(Data data, JSONObject s) {
        long end = -1;
        JSONArray batches = s.getJSONArray("batches");
        for (int i = 0; batches != null && i < batches.size(); i++) {
            end = Math.max(end, batches.getJSONObject(i).getLongValue("endTime"));
        }
        JSONObject o = new JSONObject(true);
        o.put("schoolId", s.getString("schoolId"));
        o.put("schoolName", s.getString("schoolName"));
        o.put("endTime", String.valueOf(end));
        o.put("code", s.getLongValue("code"));
        o.put("strCode", s.getString("code"));
        o.put("hasBrochure", s.getBooleanValue("hasBrochure"));
        o.put("brochureTitle", s.getString("brochureTitle"));
        o.put("brochureContent", s.getString("brochureContent"));
        return o;
    }

    /** code -> School; 30002 no school with that code, else the batchState codes. */
    private static Object schoolByCode(Req r) throws Backend.ApiError {
        r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject s = data.find("enrollSchools", "code", r.str("code").trim());
            if (s == null) {
                throw new Backend.ApiError(30002);
            }
            int state = batchState(data, s);
            if (state != 0) {
                throw new Backend.ApiError(state);
            }
            return schoolView(data, s);
        }
    }

    static List<JSONObject> recordsOf(Data data, Parent p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject rec : data.list("enrollRecords")) {
            if (p.getId().equals(rec.getString("parentId"))) {
                out.add(rec);
            }
        }
        return out;
    }

    /** {list:[{idNumber, userName, schools:[School]}]}: the children the parent signed up, and where. */
    private static Object mySchools(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONArray list = new JSONArray();
            for (JSONObject rec : recordsOf(data, p)) {
                JSONObject entry = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.getJSONObject(i).getString("idNumber").equals(rec.getString("userIdNumber"))) {
                        entry = list.getJSONObject(i);
                    }
                }
                if (entry == null) {
                    entry = new JSONObject(true);
                    entry.put("idNumber", rec.getString("userIdNumber"));
                    entry.put("userName", rec.getString("userName"));
                    entry.put("schools", new JSONArray());
                    list.add(entry);
                }
                JSONObject s = school(data, rec.getString("schoolId"));
                if (s != null) {
                    entry.getJSONArray("schools").add(schoolView(data, s));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("list", list);
            return o;
        }
    }

    private static Object hasBatch(Req r) throws Backend.ApiError {
        r.parent();
        synchronized (r.data) {
            JSONObject s = school(r.data, r.str("schoolId"));
            if (s == null) {
                throw new Backend.ApiError(30002);
            }
            int state = batchState(r.data, s);
            if (state != 0) {
                throw new Backend.ApiError(state);
            }
            return "";
        }
    }

    private static JSONArray groupsOf(JSONObject batch, JSONObject record) {
        JSONArray out = new JSONArray();
        JSONArray groups = batch.getJSONArray("groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            JSONObject g = groups.getJSONObject(i);
            JSONObject og = new JSONObject(true);
            og.put("groupId", g.getString("groupId"));
            og.put("groupName", g.getString("groupName"));
            JSONArray fields = new JSONArray();
            JSONArray data = g.getJSONArray("data");
            for (int j = 0; data != null && j < data.size(); j++) {
                JSONObject f = data.getJSONObject(j).clone();
                if (record != null) {
                    JSONObject v = valueOf(record, f.getString("settingId"));
                    if (v != null) {
                        f.put("fieldValue", v.getString("fieldValue"));
                        f.put("recId", v.getString("recId"));
                    }
                }
                fields.add(f);
            }
            og.put("data", fields);
            out.add(og);
        }
        return out;
    }

    private static JSONObject valueOf(JSONObject record, String fieldId) {
        JSONArray values = record.getJSONArray("values");
        for (int i = 0; values != null && i < values.size(); i++) {
            if (fieldId.equals(values.getJSONObject(i).getString("fieldId"))) {
                return values.getJSONObject(i);
            }
        }
        return null;
    }

    /** schoolId -> JSON array text of the open batches with their form field groups. */
    private static Object openBatches(Req r) throws Backend.ApiError {
        r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject s = school(data, r.str("schoolId"));
            if (s == null) {
                throw new Backend.ApiError(30002);
            }
            JSONArray out = new JSONArray();
            JSONArray batches = s.getJSONArray("batches");
            long now = data.now();
            for (int i = 0; batches != null && i < batches.size(); i++) {
                JSONObject b = batches.getJSONObject(i);
                if (now < b.getLongValue("startTime") || now > b.getLongValue("endTime")) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("enrollBatchId", b.getString("enrollBatchId"));
                o.put("batchName", b.getString("batchName"));
                o.put("code", s.getString("code"));
                o.put("startTime", b.getLongValue("startTime"));
                o.put("endTime", b.getLongValue("endTime"));
                o.put("enrollGroupDtoList", groupsOf(b, null));
                out.add(o);
            }
            return out.toJSONString();
        }
    }

    /** A record for this id number at the school, other than recordId, or null. */
    private static JSONObject otherRecord(Data data, String schoolId, String idNumber, String recordId) {
        for (JSONObject rec : data.list("enrollRecords")) {
            if (rec.getString("schoolId").equals(schoolId) && idNumber.equalsIgnoreCase(rec.getString("userIdNumber"))
                    && !rec.getString("recordId").equals(recordId)) {
                return rec;
            }
        }
        return null;
    }

    /**
     * schoolId, idNumber, userName -> {idNumber, userName} of a pupil already known by that number
     * elsewhere; 30008 signed up at this school, 30006 the number is known with another name,
     * 30007 not known (the app opens an empty form).
     */
    private static Object lookUpStudent(Req r) throws Backend.ApiError {
        r.parent();
        Data data = r.data;
        synchronized (data) {
            String idNumber = r.str("idNumber").trim();
            if (otherRecord(data, r.str("schoolId"), idNumber, "") != null) {
                throw new Backend.ApiError(30008);
            }
            for (JSONObject rec : data.list("enrollRecords")) {
                if (idNumber.equalsIgnoreCase(rec.getString("userIdNumber"))) {
                    if (!r.str("userName").trim().equals(rec.getString("userName"))) {
                        throw new Backend.ApiError(30006);
                    }
                    JSONObject o = new JSONObject(true);
                    o.put("idNumber", rec.getString("userIdNumber"));
                    o.put("userName", rec.getString("userName"));
                    return o;
                }
            }
            throw new Backend.ApiError(30007);
        }
    }

    /** idNumber, schoolId, recordId, change: 30005 bad number, 30008 already signed up there. */
    private static Object validateStudent(Req r) throws Backend.ApiError {
        r.parent();
        synchronized (r.data) {
            String idNumber = r.str("idNumber").trim();
            if (!validIdNumber(idNumber)) {
                throw new Backend.ApiError(30005);
            }
            if (otherRecord(r.data, r.str("schoolId"), idNumber, r.str("recordId")) != null) {
                throw new Backend.ApiError(30008);
            }
            return "";
        }
    }

    /**
     * studentJson = {recordId, schoolId, enrollBatchId, enrollFieldDtoList:[{groupId, fieldId,
     * fieldValue, recId, type}]}, change. 30011 batch gone or closed, 30005 bad id number,
     * 30008 signed up already, 30012 the record may not change any more, 10002 a required field is empty.
     */
    private static Object submit(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        Object json = r.json("studentJson");
        if (!(json instanceof JSONObject)) {
            throw new Backend.ApiError(10002);
        }
        JSONObject form = (JSONObject) json;
        synchronized (data) {
            JSONObject s = school(data, form.getString("schoolId"));
            JSONObject b = s == null ? null : batch(s, form.getString("enrollBatchId"));
            long now = data.now();
            if (b == null || now < b.getLongValue("startTime") || now > b.getLongValue("endTime")) {
                throw new Backend.ApiError(30011);
            }
            JSONArray given = form.getJSONArray("enrollFieldDtoList");
            String idNumber = null;
            String name = null;
            String sex = null;
            JSONArray values = new JSONArray();
            JSONArray groups = b.getJSONArray("groups");
            for (int i = 0; i < groups.size(); i++) {
                JSONArray fields = groups.getJSONObject(i).getJSONArray("data");
                for (int j = 0; j < fields.size(); j++) {
                    JSONObject f = fields.getJSONObject(j);
                    String value = "";
                    String recId = "";
                    for (int k = 0; given != null && k < given.size(); k++) {
                        if (f.getString("settingId").equals(given.getJSONObject(k).getString("fieldId"))) {
                            value = given.getJSONObject(k).getString("fieldValue");
                            value = value == null ? "" : value.trim();
                            recId = given.getJSONObject(k).getString("recId") == null ? "" : given.getJSONObject(k).getString("recId");
                        }
                    }
                    if (f.getIntValue("mustType") == 1 && value.isEmpty()) {
                        throw new Backend.ApiError(10002);
                    }
                    if ("userIdNumber".equals(f.getString("settingKey"))) {
                        idNumber = value;
                    } else if ("userName".equals(f.getString("settingKey"))) {
                        name = value;
                    } else if ("sex".equals(f.getString("settingKey"))) {
                        sex = value;
                    }
                    JSONObject v = new JSONObject(true);
                    v.put("groupId", groups.getJSONObject(i).getString("groupId"));
                    v.put("fieldId", f.getString("settingId"));
                    v.put("fieldValue", value);
                    // An edited field keeps its entry id; a new one gets one.
                    v.put("recId", recId.isEmpty() ? data.newId("rv") : recId);
                    v.put("type", f.getIntValue("type"));
                    values.add(v);
                }
            }
            if (!validIdNumber(idNumber)) {
                throw new Backend.ApiError(30005);
            }
            String recordId = form.getString("recordId") == null ? "" : form.getString("recordId");
            JSONObject record = recordId.isEmpty() ? null : data.find("enrollRecords", "recordId", recordId);
            if (record != null && (!p.getId().equals(record.getString("parentId")) || record.getIntValue("verifyType") == 1)) {
                throw new Backend.ApiError(30012);
            }
            if (otherRecord(data, s.getString("schoolId"), idNumber, recordId) != null) {
                throw new Backend.ApiError(30008);
            }
            if (record == null) {
                record = new JSONObject(true);
                record.put("recordId", data.newId("er"));
                record.put("parentId", p.getId());
                record.put("fromType", 1);
                data.add("enrollRecords", record);
            }
            record.put("schoolId", s.getString("schoolId"));
            record.put("enrollBatchId", b.getString("enrollBatchId"));
            record.put("userIdNumber", idNumber.toUpperCase());
            record.put("userName", name);
            record.put("userSex", "1".equals(sex) ? 1 : 0);
            record.put("verifyType", 0);
            record.put("verifyReason", "");
            record.put("values", values);
            record.put("updateTime", now);
            return "";
        }
    }

    /**
     * schoolId, idNumber -> JSON array text of the school's batches; the one the child signed up
     * in has hasValue and the record (its field values, audit state, printable form).
     */
    private static Object elements(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            JSONObject s = school(data, r.str("schoolId"));
            if (s == null) {
                throw new Backend.ApiError(30002);
            }
            JSONObject record = null;
            for (JSONObject rec : recordsOf(data, p)) {
                if (rec.getString("schoolId").equals(s.getString("schoolId"))
                        && rec.getString("userIdNumber").equalsIgnoreCase(r.str("idNumber").trim())) {
                    record = rec;
                }
            }
            JSONArray out = new JSONArray();
            JSONArray batches = s.getJSONArray("batches");
            for (int i = 0; batches != null && i < batches.size(); i++) {
                JSONObject b = batches.getJSONObject(i);
                boolean has = record != null && b.getString("enrollBatchId").equals(record.getString("enrollBatchId"));
                JSONObject o = new JSONObject(true);
                o.put("enrollBatchId", b.getString("enrollBatchId"));
                o.put("batchName", b.getString("batchName"));
                o.put("code", s.getString("code"));
                o.put("startTime", b.getLongValue("startTime"));
                o.put("endTime", b.getLongValue("endTime"));
                o.put("enrollSchoolId", s.getString("schoolId"));
                o.put("hasValue", has);
                o.put("isPublish", b.getIntValue("isPublish"));
                o.put("isNpfls", b.getBooleanValue("isNpfls"));
                JSONArray recs = new JSONArray();
                if (has) {
                    JSONObject rv = new JSONObject(true);
                    rv.put("recordId", record.getString("recordId"));
                    rv.put("fromType", record.getIntValue("fromType"));
                    rv.put("userIdNumber", record.getString("userIdNumber"));
                    rv.put("userName", record.getString("userName"));
                    rv.put("userSex", record.getIntValue("userSex"));
                    rv.put("hasTemple", b.getBooleanValue("hasTemple"));
                    rv.put("verifyType", record.getIntValue("verifyType"));
                    rv.put("verifyReason", record.getString("verifyReason"));
                    rv.put("previewUrl", Backend.SERVER + "/services/preview/prefix");
                    rv.put("url", Backend.SERVER + "/services/print/confirm");
                    rv.put("ifhttps", false);
                    JSONObject file = new JSONObject(true);
                    file.put("fileName", record.getString("userName") + "报名表.txt");
                    file.put("fileSizeName", "1K");
                    file.put("fileUrl", formFile(data, record));
                    file.put("extra", record.getString("recordId"));
                    rv.put("fileDto", file);
                    rv.put("groups", groupsOf(b, record));
                    recs.add(rv);
                }
                o.put("enrollRecordDtoList", recs);
                out.add(o);
            }
            return out.toJSONString();
        }
    }

    /** The printable sign-up form of the record (a text file), made once per change. */
    static String formFile(Data data, JSONObject record) {
        if (record.getString("formFileId") != null && record.getLongValue("formFileTime") == record.getLongValue("updateTime")) {
            return record.getString("formFileId");
        }
        StringBuilder sb = new StringBuilder("报名表\n");
        JSONArray values = record.getJSONArray("values");
        for (int i = 0; values != null && i < values.size(); i++) {
            sb.append(values.getJSONObject(i).getString("fieldId")).append(": ")
                    .append(values.getJSONObject(i).getString("fieldValue")).append("\n");
        }
        String id = data.storeFile(record.getString("userName") + ".txt", "text/plain; charset=utf-8",
                sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        record.put("formFileId", id);
        record.put("formFileTime", record.getLongValue("updateTime"));
        return id;
    }

    /** idNumber, enrollBatchId: may the record change? 30005 bad number, 30011 no such record or batch, 30012 audited or closed. */
    private static Object validateBatch(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        synchronized (data) {
            String idNumber = r.str("idNumber").trim();
            if (!validIdNumber(idNumber)) {
                throw new Backend.ApiError(30005);
            }
            JSONObject record = null;
            for (JSONObject rec : recordsOf(data, p)) {
                if (rec.getString("enrollBatchId").equals(r.str("enrollBatchId"))
                        && rec.getString("userIdNumber").equalsIgnoreCase(idNumber)) {
                    record = rec;
                }
            }
            JSONObject s = record == null ? null : school(data, record.getString("schoolId"));
            JSONObject b = s == null ? null : batch(s, r.str("enrollBatchId"));
            if (b == null) {
                throw new Backend.ApiError(30011);
            }
            if (record.getIntValue("verifyType") == 1 || data.now() > b.getLongValue("endTime")) {
                throw new Backend.ApiError(30012);
            }
            return "";
        }
    }

    /**
     * address, recId (record id): mails the record's sign-up form (kept in "enrollEmails").
     * 90006 no address, 90007 bad address, 90008 within a minute of the parent's last mail,
     * 30011 no such record.
     */
    private static Object sendFormToEmail(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Data data = r.data;
        String address = r.str("address").trim();
        if (address.isEmpty()) {
            throw new Backend.ApiError(90006);
        }
        if (!address.matches("[^@\\s]{1,64}@[^@\\s]+\\.[^@\\s]+")) {
            throw new Backend.ApiError(90007);
        }
        synchronized (data) {
            JSONObject record = null;
            for (JSONObject rec : recordsOf(data, p)) {
                if (rec.getString("recordId").equals(r.str("recId"))) {
                    record = rec;
                }
            }
            if (record == null) {
                throw new Backend.ApiError(30011);
            }
            for (JSONObject sent : data.list("enrollEmails")) {
                if (p.getId().equals(sent.getString("parentId")) && data.now() - sent.getLongValue("time") < 60000L) {
                    throw new Backend.ApiError(90008);
                }
            }
            // This stub sends no mail: it only appends the request, with the form's file id and
            // the time, to enrollEmails, which is also what the one-minute check above reads.
            JSONObject mail = new JSONObject(true);
            mail.put("parentId", p.getId());
            mail.put("recordId", record.getString("recordId"));
            mail.put("address", address);
            mail.put("fileId", formFile(data, record));
            mail.put("time", data.now());
            data.add("enrollEmails", mail);
            return "";
        }
    }
}
