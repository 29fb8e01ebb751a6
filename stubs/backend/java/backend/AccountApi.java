package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

/**
 * Accounts: register, passwords, SMS codes, phone change, personal info, relation, account name,
 * avatar, login captcha and the token check.
 */
final class AccountApi {

    /** Server-side password rule: 6 to 20 characters, no blanks, at least two of digits, upper, lower, symbols. */
    private static final String PASSWORD_RULE =
            "^(?=.{6,20}$)(?!.*\\s)(?:(?=.*[0-9])(?=.*[A-Za-z])|(?=.*[0-9])(?=.*[^A-Za-z0-9])|(?=.*[A-Za-z])(?=.*[^A-Za-z0-9])|(?=.*[A-Z])(?=.*[a-z])).*$";

    private AccountApi() {
    }

    static void register(Backend b) {
        b.post("/services/focus-teach/guardian", AccountApi::registerParent);
        b.delete("/services/focus-teach/guardian", AccountApi::cancelAccount);
        b.post("/services/focus-teach/password", AccountApi::resetPassword);
        b.put("/services/focus-teach/password", AccountApi::changePassword);
        b.post("/services/focus-teach/verify-password", AccountApi::verifyPassword);
        b.post("/services/focus-teach/sms", AccountApi::sms);
        b.get("/services/focus-teach/sms", AccountApi::sms);
        b.post("/services/focus-teach/mobile-exist", AccountApi::mobileExist);
        b.get("/services/focus-teach/mobile-exist", AccountApi::mobileExist);
        b.post("/services/focus-teach/verify-sms", AccountApi::verifySms);
        b.put("/services/focus-teach/change-mobile", AccountApi::changeMobile);
        b.post("/services/focus-teach/change-mobile", AccountApi::changeMobile);
        b.get("/services/focus-teach/personal-info", r -> userExt(r.data, r.parent()));
        b.put("/services/focus-teach/relation", AccountApi::relation);
        b.put("/services/focus-teach/user-name", AccountApi::userName);
        b.post("/services/focus-teach/avatar", AccountApi::avatar);
        b.get("/services/focus-teach/info-visible-scope", AccountApi::visibleScope);
        b.put("/services/focus-teach/info-visible-scope", AccountApi::visibleScope);
        b.get("/services/focus-teach/friends", AccountApi::friendMobiles);
        b.get("/services/smartsecurity/unread-parent", AccountApi::unreadParent);
        b.get("/im/identity", AccountApi::captcha);
    }

    /** UserExt: userName, userNameChanged, mobile, relation, relationName, children[]. */
    static JSONObject userExt(Data data, Parent p) {
        synchronized (data) {
            JSONObject o = new JSONObject(true);
            o.put("userId", p.getId());
            o.put("userName", p.getUserName());
            o.put("userNameChanged", p.json.getBooleanValue("userNameChanged"));
            o.put("mobile", p.getMobile());
            o.put("realName", p.getRealName());
            o.put("relation", p.getRelation());
            o.put("relationName", p.getRelationName());
            JSONArray children = new JSONArray();
            for (JSONObject c : data.childrenOf(p)) {
                children.add(childOfUser(data, c));
            }
            o.put("children", children);
            return o;
        }
    }

    /** UserExt.Child: clazzId carries the class code (InviteParents and ClazzInfo read it so). */
    static JSONObject childOfUser(Data data, JSONObject c) {
        JSONObject clazz = data.clazz(c.getString("clazzCode"));
        JSONObject o = new JSONObject(true);
        o.put("id", c.getString("id"));
        o.put("name", c.getString("name"));
        o.put("number", c.getString("number"));
        o.put("clazzId", c.getString("clazzCode"));
        o.put("clazzCode", c.getString("clazzCode"));
        o.put("className", clazz == null ? "" : clazz.getString("className"));
        JSONArray perm = new JSONArray();
        if (c.getJSONArray("extendPerm") != null) {
            perm.addAll(c.getJSONArray("extendPerm"));
        }
        if (clazz != null && clazz.getBooleanValue("brandClass") && !perm.contains("electron")) {
            // messages reach the child on the class board: only children of such classes get "electron"
            perm.add("electron");
        }
        o.put("extendPerm", perm);
        return o;
    }

    static boolean passwordFitsRule(String password) {
        return password != null && password.matches(PASSWORD_RULE);
    }

    private static Object registerParent(Req r) throws Backend.ApiError {
        Data data = r.data;
        String mobile = r.str("mobile").trim();
        synchronized (data) {
            if (!data.checkSms(mobile, r.str("smsCode").trim())) {
                throw new Backend.ApiError(10013);
            }
            if (data.findParentByLogin(mobile) != null) {
                throw new Backend.ApiError(10024);
            }
            String password = Signing.decryptAes(r.param("password"), Signing.KEY_SET_PASSWORD);
            if (!passwordFitsRule(password)) {
                throw new Backend.ApiError(90001);
            }
            JSONObject json = new JSONObject(true);
            json.put("id", mobile);
            json.put("mobile", mobile);
            json.put("password", password);
            json.put("userName", mobile);
            json.put("userNameChanged", false);
            json.put("realName", mobile);
            json.put("relation", "CUSTOM");
            json.put("relationName", "家长");
            json.put("headId", "");
            json.put("signature", "");
            json.put("imei", r.str("imei"));
            json.put("children", new JSONArray());
            data.addParent(new Parent(json));
            return "";
        }
    }

    /** Account cancellation (after verify-password): the parent and its sessions are gone. */
    private static Object cancelAccount(Req r) throws Backend.ApiError {
        r.data.removeParent(r.parent());
        return "";
    }

    /** Find-back or forced change: mobile + SMS code + the new password twice. */
    private static Object resetPassword(Req r) throws Backend.ApiError {
        Data data = r.data;
        String mobile = r.str("mobile").trim();
        synchronized (data) {
            Parent p = data.findParentByPhone(mobile);
            if (p == null) {
                throw new Backend.ApiError(10031);
            }
            if (!data.checkSms(mobile, r.str("smsCode").trim())) {
                throw new Backend.ApiError(10013);
            }
            String password = Signing.decryptAes(r.param("password"), Signing.KEY_SET_PASSWORD);
            String confirm = Signing.decryptAes(r.param("confirmPassword"), Signing.KEY_SET_PASSWORD);
            if (!passwordFitsRule(password) || (r.param("confirmPassword") != null && !password.equals(confirm))) {
                throw new Backend.ApiError(90001);
            }
            p.setPassword(password);
            return "";
        }
    }

    private static Object changePassword(Req r) throws Backend.ApiError {
        Data data = r.data;
        Parent p = r.parent();
        synchronized (data) {
            String old = Signing.decryptAes(r.param("oldPassword"), Signing.KEY_SET_PASSWORD);
            if (!data.checkPassword(p, old)) {
                throw new Backend.ApiError(10001);
            }
            String password = Signing.decryptAes(r.param("newPassword"), Signing.KEY_SET_PASSWORD);
            if (!passwordFitsRule(password)) {
                throw new Backend.ApiError(90001);
            }
            p.setPassword(password);
            return "";
        }
    }

    /** code 0 when the password (SettingPresenter's or PersonalInfoPresenter's key) is right. */
    private static Object verifyPassword(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        String password = Signing.decryptAes(r.param("password"), Signing.KEY_SETTING, Signing.KEY_PERSONAL_INFO);
        if (!r.data.checkPassword(p, password)) {
            throw new Backend.ApiError(10001);
        }
        return "";
    }

    /** type 1 register, 2 find password, 3 change phone (with token). */
    private static Object sms(Req r) throws Backend.ApiError {
        Data data = r.data;
        String mobile = r.str("mobile").trim();
        int type = r.intParam("type", 1);
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.ApiError(10031);
        }
        synchronized (data) {
            Parent owner = data.findParentByLogin(mobile);
            boolean exists = owner != null;
            if (type == 2 && !exists) {
                throw new Backend.ApiError(10029);
            }
            // changing the number: a code to the account's own number (verifying it) or to a free one
            Parent me = type == 3 ? r.parent() : null;
            if (type == 1 && exists || type == 3 && exists && owner != me) {
                throw new Backend.ApiError(10024);
            }
            if (data.sendSms(mobile, type) == null) {
                throw new Backend.ApiError(10025);
            }
            return "";
        }
    }

    /** value "true" when the number belongs to an account, else "false". */
    private static Object mobileExist(Req r) {
        return r.data.findParentByLogin(r.str("mobile").trim()) != null ? "true" : "false";
    }

    private static Object verifySms(Req r) throws Backend.ApiError {
        if (!r.data.checkSms(r.str("mobile").trim(), r.str("smsCode").trim())) {
            throw new Backend.ApiError(10013);
        }
        return "";
    }

    private static Object changeMobile(Req r) throws Backend.ApiError {
        Data data = r.data;
        Parent p = r.parent();
        String mobile = r.str("mobile").trim();
        synchronized (data) {
            // the current app proves the old number by an SMS code instead of the password
            String password = r.param("password");
            String plain = password == null ? null : Signing.decryptAes(password, Signing.KEY_SETTING, Signing.KEY_PERSONAL_INFO,
                    Signing.KEY_MODIFY_INPUT, Signing.KEY_SET_PASSWORD);
            if (password != null && !data.checkPassword(p, password) && !data.checkPassword(p, plain)) {
                throw new Backend.ApiError(10001);
            }
            if (!data.checkSms(mobile, r.str("smsCode").trim())) {
                throw new Backend.ApiError(10013);
            }
            Parent other = data.findParentByLogin(mobile);
            if (other != null && other != p) {
                throw new Backend.ApiError(10024);
            }
            p.setMobile(mobile);
            return "";
        }
    }

    /** relation 1 = custom (relationName), 2 = father, 3 = mother -> {nickName}. */
    private static Object relation(Req r) throws Backend.ApiError {
        Data data = r.data;
        Parent p = r.parent();
        synchronized (data) {
            String relation;
            String name;
            switch (r.intParam("relation", 0)) {
                case 1:
                    relation = "CUSTOM";
                    name = r.str("relationName").trim();
                    if (name.isEmpty()) {
                        throw new Backend.ApiError(90001);
                    }
                    break;
                case 2:
                    relation = "FATHER";
                    name = "爸爸";
                    break;
                case 3:
                    relation = "MATHER";
                    name = "妈妈";
                    break;
                default:
                    throw new Backend.ApiError(90001);
            }
            p.setRelation(relation, name);
            String nick = nickName(data, p);
            p.json.put("realName", nick);
            JSONObject o = new JSONObject(true);
            o.put("nickName", nick);
            return o;
        }
    }

    /** The first child's name followed by the relation name, e.g. "王小明爸爸". */
    static String nickName(Data data, Parent p) {
        java.util.List<JSONObject> children = data.childrenOf(p);
        String prefix = children.isEmpty() ? "" : children.get(0).getString("name");
        return prefix + p.getRelationName();
    }

    /** Account name, once: 10001 wrong password, 10010 taken, 10012 already changed, 90001 bad form. */
    private static Object userName(Req r) throws Backend.ApiError {
        Data data = r.data;
        Parent p = r.parent();
        synchronized (data) {
            String password = Signing.decryptAes(r.param("password"), Signing.KEY_MODIFY_INPUT);
            if (!data.checkPassword(p, password)) {
                throw new Backend.ApiError(10001);
            }
            if (p.json.getBooleanValue("userNameChanged")) {
                throw new Backend.ApiError(10012);
            }
            String name = r.str("userName").trim();
            if (name.isEmpty() || Character.isDigit(name.charAt(0)) || name.contains(" ")) {
                throw new Backend.ApiError(90001);
            }
            Parent other = data.findParentByLogin(name);
            if (other != null && other != p) {
                throw new Backend.ApiError(10010);
            }
            p.setUserName(name);
            return "";
        }
    }

    /**
     * Who may see the parent's information (the older settings screen): PUT scope (1 everyone, 2 only teachers) keeps
     * it; both answer the scope kept (1 before any).
     */
    private static Object visibleScope(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        synchronized (r.data) {
            String scope = r.param("scope");
            if (scope != null) {
                if (!"1".equals(scope) && !"2".equals(scope)) {
                    throw new Backend.ApiError(90001);
                }
                p.json.put("infoVisibleScope", Integer.parseInt(scope));
            }
            return p.json.containsKey("infoVisibleScope") ? p.json.getIntValue("infoVisibleScope") : 1;
        }
    }

    /** The mobile numbers of the parents named by userIds (the older contact list): [{userId, mobile}]. */
    private static Object friendMobiles(Req r) throws Backend.ApiError {
        r.parent();
        JSONArray list = new JSONArray();
        synchronized (r.data) {
            for (String id : r.params("userIds")) {
                Parent friend = r.data.parentById(id);
                if (friend != null) {
                    JSONObject o = new JSONObject(true);
                    o.put("userId", friend.getId());
                    o.put("mobile", friend.getMobile());
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** Multipart avatarImg; the new head id goes out over the long connection (onMyHeadChanged). */
    private static Object avatar(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        Req.Part part = r.files.get("avatarImg");
        if (part == null || part.bytes.length == 0) {
            throw new Backend.ApiError(10003);
        }
        String id = r.data.storeFile(part.fileName, part.contentType, part.bytes);
        synchronized (r.data) {
            p.setHeadId(id);
        }
        JSONObject body = new JSONObject(true);
        body.put("headType", "CUSTOM");
        body.put("headId", id);
        r.data.fire(p, Data.EVENT_HEAD, body);
        return "";
    }

    /** Token check of LoginManager; also the unread counts of the safety modules. */
    private static Object unreadParent(Req r) throws Backend.ApiError {
        Parent p = r.parent();
        return SchoolLifeApi.unreadCounts(r.data, p);
    }

    /** Flat {code, imageData}: a new captcha picture for the login name. */
    private static Object captcha(Req r) {
        String code = r.data.newCaptcha(r.str("userName"));
        JSONObject o = new JSONObject(true);
        o.put("code", "0");
        o.put("imageData", Base64.getEncoder().encodeToString(Png.digits(code, 6)));
        return Backend.Resp.json(o);
    }
}
