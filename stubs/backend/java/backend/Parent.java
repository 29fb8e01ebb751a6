package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A parent account of the stand-in backend. It is a view on the parent's record in the data set
 * (one object of "parents" in the data file), so a change made here is what every call reads.
 * Use it only while holding the {@link Data} lock (the Data methods take it themselves).
 */
public class Parent {

    final JSONObject json;

    Parent(JSONObject json) {
        this.json = json;
        if (json.getJSONArray("children") == null) {
            json.put("children", new JSONArray());
        }
    }

    /** Stable user id: the answers' addUserId, a questionnaire's latestUserId, the SDK user id. */
    public String getId() {
        return json.getString("id");
    }

    /** Mobile phone number, the usual login name. */
    public String getMobile() {
        return json.getString("mobile");
    }

    /** Account name, the other login name; may be changed once through PUT user-name. */
    public String getUserName() {
        return json.getString("userName");
    }

    /** The name teachers and other parents see, e.g. "王小明爸爸". */
    public String getRealName() {
        return json.getString("realName");
    }

    /** FATHER, MATHER or CUSTOM (the app's UserExt.Relation names). */
    public String getRelation() {
        return json.getString("relation");
    }

    public String getRelationName() {
        return json.getString("relationName");
    }

    /** File id of the head photo ("" when none). */
    public String getHeadId() {
        String id = json.getString("headId");
        return id == null ? "" : id;
    }

    public String getSignature() {
        String s = json.getString("signature");
        return s == null ? "" : s;
    }

    /** Ids of the children bound to this parent, newest binding first. */
    public List<String> getChildIds() {
        List<String> ids = new ArrayList<String>();
        for (Object o : json.getJSONArray("children")) {
            ids.add(String.valueOf(o));
        }
        return ids;
    }

    void setMobile(String mobile) {
        json.put("mobile", mobile);
    }

    void setPassword(String password) {
        json.put("password", password);
    }

    String getPassword() {
        return json.getString("password");
    }

    void setUserName(String userName) {
        json.put("userName", userName);
        json.put("userNameChanged", true);
    }

    void setRelation(String relation, String relationName) {
        json.put("relation", relation);
        json.put("relationName", relationName);
    }

    void setHeadId(String headId) {
        json.put("headId", headId);
    }

    void setSignatureValue(String signature) {
        json.put("signature", signature);
    }

    JSONArray children() {
        return json.getJSONArray("children");
    }

    @Override
    public String toString() {
        return "Parent[" + getId() + " " + getMobile() + "]";
    }
}
