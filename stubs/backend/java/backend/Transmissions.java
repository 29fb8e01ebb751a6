package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in backend: the business messages the server sends over the long connection (a Communication's content,
 * JSON) for one of the app's APP_CMD types, built from an item of the data, in the fields the app's transmissions
 * (function/communicate/nty and the beans beside them) read.
 */
public final class Transmissions {

    private Transmissions() {
    }

    /**
     * The content of an APP_CMD message to the parent about the item with this id: a notice or homework id (new,
     * remind), an answer id (excellent work, comment), an e-message, invitation or leave id, a pupil id
     * (attendance, practice, face notice), a course choice id, a dynamic id or a lesson's teaching snapshot id
     * (dynamic). Null when the data has no such item for the parent.
     */
    public static String build(Data data, Parent p, String type, String id) {
        JSONObject o = new JSONObject(true);
        synchronized (data) {
            JSONObject item;
            switch (type) {
                case "NEW_NOTICE":
                case "NOTICE_REMIND":
                case "NEW_WORK":
                case "WORK_REMIND": {
                    boolean notice = type.contains("NOTICE");
                    String idKey = notice ? "noticeId" : "homeworkId";
                    item = data.find(notice ? "notices" : "homework", idKey, id);
                    if (item == null) {
                        return null;
                    }
                    String text = item.getString(notice ? "title" : "subject");
                    if (type.startsWith("NEW")) {
                        o.put("m", text);
                        o.put("n", NoticeApi.recId(item, idKey, p));
                        o.put("sn", item.getString("senderName"));
                        o.put("t", 1);
                    } else {
                        o.put("recId", NoticeApi.recId(item, idKey, p));
                        o.put("remindTxt", item.getString("senderName") + "：" + text);
                    }
                    break;
                }
                case "EXCELL_WORK":
                case "WORK_COMMENT":
                    item = data.find("answers", "answerId", id);
                    JSONObject work = item == null ? null : data.find("homework", "homeworkId", item.getString("homeworkId"));
                    if (work == null) {
                        return null;
                    }
                    o.put("n", NoticeApi.recId(work, "homeworkId", p));
                    o.put("m", work.getString("subject") + "：" + item.getString(
                            type.equals("WORK_COMMENT") ? "commentContent" : "answerName"));
                    o.put("childId", item.getString("childId"));
                    break;
                case "ELECTRON_MSG":
                    item = data.find("electronMessages", "id", id);
                    if (item == null) {
                        return null;
                    }
                    o.put("id", id);
                    o.put("msgContent", item.getString("msgContent"));
                    break;
                case "SECURITY_INVITE":
                case "SECURITY_LEAVE":
                    item = type.equals("SECURITY_INVITE") ? data.find("invitations", "accessId", id)
                            : data.find("leaves", "leaveId", id);
                    if (item == null) {
                        return null;
                    }
                    o.put("id", id);
                    o.put("content", item.getString("title"));
                    o.put("time", item.getLongValue("updateTime"));
                    break;
                case "SECURITY_ATTENDANCE":
                case "COM_PRACTICE":
                case "FACE_NOTICE":
                    item = data.child(id);
                    if (item == null || !p.getChildIds().contains(id)) {
                        return null;
                    }
                    if (type.equals("SECURITY_ATTENDANCE")) {
                        o.put("id", id);
                        o.put("content", item.getString("name") + "的考勤有新记录");
                        o.put("time", System.currentTimeMillis());
                    } else if (type.equals("COM_PRACTICE")) {
                        o.put("childId", id);
                        o.put("msg", item.getString("name") + "有新的补偿练习");
                    } else {
                        o.put("recipientId", id);
                        o.put("content", item.getString("name") + "的人脸照片已审核");
                    }
                    break;
                case "COURSE_CHOICE":
                    item = data.find("courseChoices", "courseChoiceId", id);
                    List<JSONObject> pupils = item == null ? null : NoticeApi.sharedChildren(data, item, p);
                    if (pupils == null || pupils.isEmpty()) {
                        return null;
                    }
                    o.put("childId", pupils.get(0).getString("id"));
                    o.put("courseChoiceId", id);
                    o.put("content", item.getString("courseChoiceName"));
                    break;
                case "DYNAMIC":
                    item = data.find("dynamics", "dynamicId", id);
                    if (item != null) {
                        o.put("dynamicId", id);
                        o.put("content", item.getString("title"));
                        break;
                    }
                    item = data.find("snapshots", "teachingSnapshotId", id);
                    pupils = item == null ? null : NoticeApi.sharedChildren(data, item, p);
                    if (pupils == null || pupils.isEmpty()) {
                        return null;
                    }
                    JSONObject lesson = new JSONObject(true);
                    lesson.put("childId", pupils.get(0).getString("id"));
                    for (String key : new String[]{"teachingSnapshotId", "subjectName", "courseName", "teacherName", "startTime", "endTime"}) {
                        lesson.put(key, item.get(key));
                    }
                    o.put("content", item.getString("courseName") + "开始上课了");
                    o.put("businessParam", lesson);
                    break;
                default:
                    return null;
            }
        }
        return o.toJSONString();
    }
}
