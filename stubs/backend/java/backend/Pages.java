package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The H5 pages the app opens in its WebViews, and the small
 * JSON calls those pages' scripts make back to this server. The pages talk to the app through the
 * JS bridge the app registers (WebViewJavascriptBridge: callHandler to the app's handlers,
 * registerHandler for the ones the app calls: createLeave, saveLeaveDraft, createMessage,
 * saveMessageDraft).
 */
final class Pages {

    /** Waits for the bridge the app injects, then hands it to the page's code. */
    private static final String BRIDGE_JS = "function withBridge(cb){if(window.WebViewJavascriptBridge){cb(WebViewJavascriptBridge);}"
            + "else{document.addEventListener('WebViewJavascriptBridgeReady',function(){cb(WebViewJavascriptBridge);},false);}}\n"
            + "withBridge(function(b){try{b.init(function(m,r){if(r){r('');}});}catch(e){}});\n"
            + "function call(name,data,cb){withBridge(function(b){b.callHandler(name,data,cb||function(){});});}\n"
            + "function post(url,params,done){var x=new XMLHttpRequest();x.open('POST',url,true);"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onreadystatechange=function(){if(x.readyState==4){var r={code:-1};try{r=JSON.parse(x.responseText);}catch(e){}done(r);}};"
            + "var q=[];for(var k in params){q.push(encodeURIComponent(k)+'='+encodeURIComponent(params[k]));}x.send(q.join('&'));}\n";

    private Pages() {
    }

    static void register(Backend b) {
        b.get("/leave/parents/new", Pages::leaveNew);
        b.get("/leave/parents/{id}/edit", Pages::leaveDetail);
        b.post("/leave/parents", Pages::leaveCreate);
        b.post("/leave/parents/{id}/cancel", Pages::leaveCancel);
        b.get("/invited/parents/{id}/edit", Pages::invitedDetail);
        b.post("/invited/parents/{id}/reply", Pages::invitedReply);
        b.get("/services/focus-teach/electron/message/new", Pages::messageNew);
        b.post("/services/focus-teach/electron/message/create", Pages::messageCreate);
        b.get("/services/focus-teach/electron/message/{id}", Pages::messageDetail);
        b.get("/app/dynamic/info", Pages::dynamicDetail);
        b.get("/h5/apps/{app}", Pages::htmlApp);
        b.get("/app/notice/info", Pages::noticePage);
        b.get("/app/notice/questionnaire", Pages::noticePage);
        b.get("/app/enroll/sign-up", Pages::signUpPage);
        b.get("/assets/h5-mobile", Pages::h5Mobile);
        b.get("/course-resources/download-html", CourseApi::itemHtml);
        b.get("/assets/image/app/launcher_logo_parent.png", r -> Backend.Resp.bytes("image/png", Png.solid(96, 96, "#3a8ee6")));
        // The real MathQuill stylesheet has many rules that lay out rendered math, such as
        // fractions, roots and superscripts. This one only sets an italic serif font on
        // .mq-math-mode, so formulas will not be laid out as MathQuill would lay them out.
        b.get("/assets/css/compressed-file/mathquill.css", r -> Backend.Resp.status(200, "text/css",
                ".mq-math-mode{font-family:serif;font-style:italic}\n"));
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    static Backend.Resp page(String title, String body, String script) {
        return Backend.Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body>"
                + body + "<script>" + BRIDGE_JS + (script == null ? "" : script) + "</script></body></html>");
    }

    /** A page call's answer: {code, msg}. */
    private static Backend.Resp answer(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return Backend.Resp.json(o);
    }

    /** The token's parent, or an "invalid login" page. */
    private static Parent pageParent(Req r) throws Backend.ApiError {
        Parent p = r.parentOrNull();
        if (p == null) {
            throw new Backend.ApiError(10005);
        }
        return p;
    }

    private static Backend.Resp loginPage() {
        return page("登录失效", "<p id=\"error\">登录已失效，请重新登录。</p>", null);
    }

    // ------------------------------------------------------------------ leave

    /**
     * New leave: the child comes from the app (selectLeaver); the app's submit button calls
     * createLeave, going back calls saveLeaveDraft. Answers {result: success | error | message}.
     */
    private static Object leaveNew(Req r) {
        Parent p = r.parentOrNull();
        if (p == null) {
            return loginPage();
        }
        String token = r.str("token");
        JSONObject draft = null;
        synchronized (r.data) {
            for (JSONObject l : r.data.list("leaves")) {
                if (p.getId().equals(l.getString("parentId")) && l.getBooleanValue("draft")) {
                    draft = l;
                }
            }
        }
        String body = "<h3>请假申请</h3>"
                + "<p>请假学生：<span id=\"child\">" + (draft == null ? "" : esc(r.data.child(draft.getJSONArray("children").getString(0)).getString("name")))
                + "</span> <button id=\"pick\" onclick=\"pick()\">选择</button></p>"
                + "<p>开始：<input id=\"start\" type=\"datetime-local\"></p><p>结束：<input id=\"end\" type=\"datetime-local\"></p>"
                + "<p>事由：<textarea id=\"reason\" oninput=\"check()\">" + (draft == null ? "" : esc(draft.getString("reason"))) + "</textarea></p>";
        String script = "var studentId='" + (draft == null ? "" : esc(draft.getJSONArray("children").getString(0))) + "';\n"
                + "function pick(){call('selectLeaver','',function(d){var c=JSON.parse(d);studentId=c.userId;"
                + "document.getElementById('child').innerText=c.userName;check();});}\n"
                + "function val(id){return document.getElementById(id).value;}\n"
                + "function ms(id){var v=val(id);return v?new Date(v).getTime():'';}\n"
                + "function check(){call(studentId&&val('reason')?'submitHighlight':'submitDisabled','');}\n"
                + "function form(draft){return {token:'" + esc(token) + "',studentId:studentId,startTime:ms('start'),endTime:ms('end'),reason:val('reason'),draft:draft};}\n"
                + "withBridge(function(b){\n"
                + " b.registerHandler('createLeave',function(d,cb){call('formLoading','');post('/leave/parents',form(false),function(r){"
                + "cb(JSON.stringify({result:r.code==0?'success':(r.msg||'error')}));});});\n"
                + " b.registerHandler('saveLeaveDraft',function(d,cb){post('/leave/parents',form(true),function(r){cb(JSON.stringify({result:r.code==0?'success':'error'}));});});\n"
                + " check();});\n";
        return page("请假", body, script);
    }

    /** token, studentId, startTime, endTime, reason, draft: a new leave (or the parent's draft). */
    private static Object leaveCreate(Req r) throws Backend.ApiError {
        Parent p = pageParent(r);
        Data data = r.data;
        synchronized (data) {
            JSONObject child = SchoolLifeApi.childOf(data, p, r.str("studentId"));
            boolean draft = r.boolParam("draft");
            if (child == null || !SchoolLifeApi.hasPerm(child, "anbao")) {
                return answer(20005, "请选择请假的孩子");
            }
            long start = r.longParam("startTime", 0);
            long end = r.longParam("endTime", 0);
            String reason = r.str("reason").trim();
            if (!draft && (start <= 0 || end <= start || reason.isEmpty())) {
                return answer(10002, "请填写请假时间和事由");
            }
            JSONObject clazz = data.clazz(child.getString("clazzCode"));
            if (!draft && (clazz == null || clazz.getString("masterTeacher") == null)) {
                return answer(20014, "班级没有班主任，无法请假");
            }
            JSONObject leave = null;
            for (JSONObject l : data.list("leaves")) {
                if (p.getId().equals(l.getString("parentId")) && l.getBooleanValue("draft")) {
                    leave = l;
                }
            }
            if (leave == null) {
                leave = new JSONObject(true);
                leave.put("leaveId", data.newId("lv"));
                leave.put("parentId", p.getId());
                data.add("leaves", leave);
            }
            JSONArray children = new JSONArray();
            children.add(child.getString("id"));
            leave.put("children", children);
            leave.put("title", child.getString("name") + "的请假申请");
            leave.put("summary", time(start) + " 至 " + time(end) + "  " + reason);
            leave.put("startTime", start);
            leave.put("endTime", end);
            leave.put("reason", reason);
            leave.put("status", 1);
            leave.put("draft", draft);
            leave.put("updateTime", data.now());
            NoticeApi.markSeen(data, leave, p);
            return answer(0, "");
        }
    }

    /**
     * One leave, read by the parent; a pending one can be withdrawn. The app gives a leave page (from=258) only
     * setTitleHeight, so the page shows the withdrawal's progress and result itself (the new state, or the message).
     */
    private static Object leaveDetail(Req r) {
        Parent p = r.parentOrNull();
        if (p == null) {
            return loginPage();
        }
        JSONObject leave;
        synchronized (r.data) {
            leave = r.data.find("leaves", "leaveId", r.var("id"));
            if (leave == null || NoticeApi.sharedChildren(r.data, leave, p).isEmpty()) {
                return page("请假", "<p id=\"error\">该请假记录不存在</p>", null);
            }
            NoticeApi.markSeen(r.data, leave, p);
        }
        String[] states = {"", "待处理", "已受理", "不受理", "老师没有审批权限", "已撤销"};
        int status = leave.getIntValue("status");
        String body = "<h3>" + esc(leave.getString("title")) + "</h3>"
                + "<p>时间：" + time(leave.getLongValue("startTime")) + " 至 " + time(leave.getLongValue("endTime")) + "</p>"
                + "<p>事由：" + esc(leave.getString("reason")) + "</p>"
                + "<p>状态：<span id=\"status\">" + (status < states.length ? states[status] : "") + "</span></p>"
                + (leave.getString("reply") != null ? "<p>老师回复：" + esc(leave.getString("reply")) + "</p>" : "")
                + (status == 1 ? "<button onclick=\"cancel()\">撤销请假</button><p id=\"msg\"></p>" : "");
        String script = "function cancel(){document.getElementById('msg').innerText='正在撤销…';post('/leave/parents/" + esc(leave.getString("leaveId"))
                + "/cancel',{token:'" + esc(r.str("token")) + "'},function(r){if(r.code==0){location.reload();}"
                + "else{document.getElementById('msg').innerText=r.msg||'撤销失败，请重试';}});}\n"
                + "call('setTitleHeight','',function(h){document.body.style.paddingTop=h+'px';});\n";
        return page("请假详情", body, script);
    }

    private static Object leaveCancel(Req r) throws Backend.ApiError {
        Parent p = pageParent(r);
        synchronized (r.data) {
            JSONObject leave = r.data.find("leaves", "leaveId", r.var("id"));
            if (leave == null || !p.getId().equals(leave.getString("parentId"))) {
                return answer(10002, "只能撤销自己的请假");
            }
            if (leave.getIntValue("status") != 1) {
                return answer(10002, "该请假已处理，不能撤销");
            }
            // withdrawn: its page says so (5), and it leaves the parent's list, whose rows know states 1 to 4
            leave.put("status", 5);
            leave.put("deleted", true);
            leave.put("updateTime", r.data.now());
            return answer(0, "");
        }
    }

    // ------------------------------------------------------------------ visit invitations

    /** An invitation to visit the school; a pending one is accepted or declined here. */
    private static Object invitedDetail(Req r) {
        Parent p = r.parentOrNull();
        if (p == null) {
            return loginPage();
        }
        JSONObject v;
        int status;
        synchronized (r.data) {
            v = r.data.find("invitations", "accessId", r.var("id"));
            if (v == null || NoticeApi.sharedChildren(r.data, v, p).isEmpty()) {
                return page("邀请函", "<p id=\"error\">该邀请不存在</p>", null);
            }
            NoticeApi.markSeen(r.data, v, p);
            status = SchoolLifeApi.currentInvitationStatus(r.data, v);
        }
        String[] states = {"", "待处理", "已接受", "已拒绝", "已到访", "已到访", "已过期"};
        String body = "<h3>" + esc(v.getString("title")) + "</h3><p>" + esc(v.getString("summary")) + "</p>"
                + "<p>到访时间：" + time(v.getLongValue("visitTime")) + "</p><p>访问码：<b>" + esc(v.getString("accessCode")) + "</b></p>"
                + "<p>状态：<span id=\"status\">" + states[status] + "</span></p>"
                + (status == 1 ? "<button onclick=\"reply('accept')\">接受</button> <button onclick=\"reply('decline')\">拒绝</button>" : "");
        String script = "function reply(a){call('formLoading','');post('/invited/parents/" + esc(v.getString("accessId"))
                + "/reply',{token:'" + esc(r.str("token")) + "',answer:a},function(r){call(r.code==0?'postInvitedSuccess':'postInvitedError','');});}\n"
                + "call('setTitleHeight','',function(h){document.body.style.paddingTop=h+'px';});\n";
        return page("邀请函", body, script);
    }

    private static Object invitedReply(Req r) throws Backend.ApiError {
        Parent p = pageParent(r);
        synchronized (r.data) {
            JSONObject v = r.data.find("invitations", "accessId", r.var("id"));
            if (v == null || NoticeApi.sharedChildren(r.data, v, p).isEmpty()) {
                return answer(10002, "该邀请不存在");
            }
            if (SchoolLifeApi.currentInvitationStatus(r.data, v) != 1) {
                return answer(10002, "该邀请已处理");
            }
            String a = r.str("answer");
            if (!"accept".equals(a) && !"decline".equals(a)) {
                return answer(10002, "answer?");
            }
            v.put("status", "accept".equals(a) ? 2 : 3);
            v.put("repliedBy", p.getId());
            v.put("updateTime", r.data.now());
            return answer(0, "");
        }
    }

    // ------------------------------------------------------------------ school-home messages

    /** A new message to the class board: child by selectMessage; createMessage / saveMessageDraft from the app. */
    private static Object messageNew(Req r) {
        Parent p = r.parentOrNull();
        if (p == null) {
            return loginPage();
        }
        // the app lists the children last first; the first of them whose class has a class board
        String first = "";
        String firstName = "";
        for (JSONObject c : r.data.childrenOf(p)) {
            JSONObject clazz = r.data.clazz(c.getString("clazzCode"));
            if (clazz != null && clazz.getBooleanValue("brandClass")) {
                first = c.getString("id");
                firstName = c.getString("name");
            }
        }
        String body = "<h3>给孩子留言</h3><p>留言给：<span id=\"child\">" + esc(firstName) + "</span> <button onclick=\"pick()\">选择</button></p>"
                + "<p>标题：<input id=\"title\" oninput=\"check()\"></p><p>内容：<textarea id=\"content\" oninput=\"check()\"></textarea></p>";
        String script = "var studentId='" + esc(first) + "';\n"
                + "function pick(){call('selectMessage',JSON.stringify({userId:studentId}),function(d){var c=JSON.parse(d);studentId=c.userId;"
                + "document.getElementById('child').innerText=c.userName;check();});}\n"
                + "function val(id){return document.getElementById(id).value;}\n"
                + "function check(){call(studentId&&val('title')&&val('content')?'submitHighlight':'submitDisabled','');}\n"
                + "function form(draft){return {token:'" + esc(r.str("token")) + "',studentId:studentId,msgTitle:val('title'),msgContent:val('content'),draft:draft};}\n"
                + "withBridge(function(b){\n"
                + " b.registerHandler('createMessage',function(d,cb){call('formLoading','');post('/services/focus-teach/electron/message/create',form(false),"
                + "function(r){cb(JSON.stringify({result:r.code==0?'success':'error'}));});});\n"
                + " b.registerHandler('saveMessageDraft',function(d,cb){post('/services/focus-teach/electron/message/create',form(true),"
                + "function(r){cb(JSON.stringify({result:r.code==0?'success':'error'}));});});\n"
                + " check();});\n";
        return page("写留言", body, script);
    }

    /** token, studentId, msgTitle, msgContent, draft: needs a child in a class with a class board. */
    private static Object messageCreate(Req r) throws Backend.ApiError {
        Parent p = pageParent(r);
        Data data = r.data;
        synchronized (data) {
            JSONObject child = SchoolLifeApi.childOf(data, p, r.str("studentId"));
            if (child == null) {
                return answer(20005, "请选择孩子");
            }
            JSONObject clazz = data.clazz(child.getString("clazzCode"));
            if (clazz == null || !clazz.getBooleanValue("brandClass")) {
                return answer(40061, "孩子所在班级没有电子班牌");
            }
            boolean draft = r.boolParam("draft");
            String title = r.str("msgTitle").trim();
            String content = r.str("msgContent").trim();
            if (!draft && (title.isEmpty() || content.isEmpty())) {
                return answer(10002, "请填写标题和内容");
            }
            JSONObject m = new JSONObject(true);
            m.put("id", data.newId("em"));
            m.put("parentId", p.getId());
            JSONArray children = new JSONArray();
            children.add(child.getString("id"));
            m.put("children", children);
            m.put("msgTitle", title);
            m.put("msgContent", content);
            m.put("msgMarks", 0);
            m.put("draft", draft);
            m.put("senderTime", data.now());
            m.put("expireTime", data.now() + 7 * 86400000L);
            NoticeApi.markSeen(data, m, p);
            data.add("electronMessages", m);
            return answer(0, "");
        }
    }

    private static Object messageDetail(Req r) {
        Parent p = r.parentOrNull();
        if (p == null) {
            return loginPage();
        }
        JSONObject m;
        synchronized (r.data) {
            m = r.data.find("electronMessages", "id", r.var("id"));
            if (m == null || !p.getId().equals(m.getString("parentId"))) {
                return page("留言", "<p id=\"error\">该留言不存在</p>", null);
            }
            NoticeApi.markSeen(r.data, m, p);
        }
        String[] marks = {"未查看", "已查看", "已过期"};
        String body = "<h3>" + esc(m.getString("msgTitle")) + "</h3><p>" + esc(m.getString("msgContent")) + "</p>"
                + "<p>发送时间：" + time(m.getLongValue("senderTime")) + "</p><p>状态：" + marks[SchoolLifeApi.electronMarks(r.data, m)] + "</p>"
                + (m.getString("reply") != null ? "<p>孩子回复：" + esc(m.getString("reply")) + "</p>" : "");
        return page("留言详情", body, "call('setTitleHeight','',function(h){document.body.style.paddingTop=h+'px';});\n");
    }

    // ------------------------------------------------------------------ dynamics and H5 apps

    /** id, [token] (marks it read; the shared link has none), json (device): the dynamic's page; pictures via openPhoto. */
    private static Object dynamicDetail(Req r) {
        JSONObject d = r.data.find("dynamics", "dynamicId", r.str("id"));
        if (d == null || d.getBooleanValue("deleted")) {
            return page("动态", "<p id=\"error\">该动态已被删除</p>", null);
        }
        Parent p = r.parentOrNull();
        if (p != null) {
            synchronized (r.data) {
                NoticeApi.markSeen(r.data, d, p);
            }
        }
        JSONArray pics = d.getJSONArray("picIds") == null ? new JSONArray() : d.getJSONArray("picIds");
        StringBuilder body = new StringBuilder("<h3>").append(esc(d.getString("title"))).append("</h3><p>")
                .append(esc(d.getString("publishName"))).append(" ").append(time(d.getLongValue("publishTime"))).append("</p><div>")
                .append(esc(d.get("content") instanceof String ? d.getString("content") : d.getString("detail"))).append("</div>");
        for (int i = 0; i < pics.size(); i++) {
            body.append("<img style=\"width:30%\" src=\"/services/files/").append(esc(pics.getString(i)))
                    .append("?type=1\" onclick=\"photo(").append(i).append(")\">");
        }
        String script = "var ids=" + pics.toJSONString() + ";\n"
                + "function photo(i){call('openPhoto',JSON.stringify({currentIndex:''+i,imgIds:JSON.stringify(ids)}));}\n"
                + "call('setTitleHeight','',function(h){document.body.style.paddingTop=h+'px';});\n";
        return page(d.getString("title"), body.toString(), script);
    }

    /** An H5 workbench app (HtmlAppActivity): asks the app for its token and sets the title. */
    private static Object htmlApp(Req r) {
        JSONObject cell = null;
        for (JSONObject c : r.data.list("workbench")) {
            if (("/h5/apps/" + r.var("app")).equals(c.getString("url"))) {
                cell = c;
            }
        }
        if (cell == null) {
            return Backend.Resp.status(404, "text/html", "<html><body>no such app</body></html>");
        }
        String body = "<h3>" + esc(cell.getString("title")) + "</h3><p>" + esc(cell.getString("description")) + "</p>"
                + "<p id=\"who\"></p><button onclick=\"call('closePage','false')\">关闭</button>";
        String script = "call('setPageTitle','" + esc(cell.getString("title")) + "');\n"
                + "call('getAppToken','',function(t){var x=new XMLHttpRequest();x.open('GET','/services/focus-teach/personal-info?token='+encodeURIComponent(t),true);"
                + "x.onreadystatechange=function(){if(x.readyState==4){try{var v=JSON.parse(JSON.parse(x.responseText).value);"
                + "document.getElementById('who').innerText=v.realName;}catch(e){call('showToast','加载失败');}}};x.send();});\n";
        return page(cell.getString("title"), body, script);
    }

    // ------------------------------------------------------------------ H5 notice, sign-up, account cancellation

    /** recId, token (HtmlNoticeActivity): the notice, or the questionnaire's questions, as a page; marks it read. */
    private static Object noticePage(Req r) {
        Parent p = r.parentOrNull();
        if (p == null) {
            return loginPage();
        }
        JSONObject n;
        synchronized (r.data) {
            n = NoticeApi.byRecId(r.data, "notices", "noticeId", r.str("recId"), p);
            if (n == null || n.getBooleanValue("withdrawn")) {
                return page("公告", "<p id=\"error\">该公告已被撤回或删除</p>", null);
            }
            NoticeApi.markRead(r.data, n, "noticeId", p, 1);
        }
        // noticeHtml names pictures relative to the server root
        StringBuilder body = new StringBuilder("<base href=\"/\"><h3>").append(esc(n.getString("title"))).append("</h3><p>")
                .append(esc(n.getString("senderName"))).append(" ").append(time(n.getLongValue("publishTime"))).append("</p><div>")
                .append(n.getString("noticeHtml") == null ? "" : n.getString("noticeHtml")).append("</div>");
        JSONArray qs = n.getJSONArray("questions");
        for (int i = 0; qs != null && i < qs.size(); i++) {
            body.append("<p>").append(i + 1).append(". ").append(esc(qs.getJSONObject(i).getString("title"))).append("</p>");
        }
        return page(n.getString("title"), body.toString(), "call('setPageTitle','" + esc(n.getString("title")) + "');\n");
    }

    /**
     * token (StudentSignUpActivity, interface "web_js_bridge"): the parent's sign-up records; a
     * record's print button hands it to the app's scanner (codeToPrint); pictures come back
     * through showSetPicFilePath.
     */
    private static Object signUpPage(Req r) {
        Parent p = r.parentOrNull();
        if (p == null) {
            return loginPage();
        }
        JSONArray prints = new JSONArray();
        StringBuilder body = new StringBuilder("<h3>新生报名</h3>");
        synchronized (r.data) {
            for (JSONObject rec : EnrollApi.recordsOf(r.data, p)) {
                JSONObject s = r.data.find("enrollSchools", "schoolId", rec.getString("schoolId"));
                JSONObject file = new JSONObject(true);
                file.put("fileUrl", EnrollApi.formFile(r.data, rec));
                file.put("extra", rec.getString("recordId"));
                JSONObject print = new JSONObject(true);
                print.put("url", Backend.SERVER + "/services/print/confirm");
                print.put("ifhttps", false);
                print.put("fileDto", file);
                body.append("<p>").append(esc(rec.getString("userName"))).append(" ").append(esc(s == null ? "" : s.getString("schoolName")))
                        .append(" <button onclick=\"print(").append(prints.size()).append(")\">扫码打印</button></p>");
                prints.add(print);
            }
        }
        if (prints.isEmpty()) {
            body.append("<p id=\"empty\">暂无报名记录</p>");
        }
        body.append("<p id=\"pics\"></p><button onclick=\"web_js_bridge.showSelectPicture(0,9)\">选择照片</button>");
        String script = "var prints=" + prints.toJSONString() + ";\n"
                + "function print(i){web_js_bridge.codeToPrint(JSON.stringify(prints[i]));}\n"
                + "function showCodePrint(){if(prints.length){print(0);}}\n"
                + "function showSetPicFilePath(ids){document.getElementById('pics').innerText+=ids+' ';}\n"
                + "web_js_bridge.setRootPage(true);web_js_bridge.showDownLoadBtn(prints.length?'2':'1');\n";
        return page("新生报名", body.toString(), script);
    }

    /** The H5 app's account-cancellation agreement (CancelAccountActivity; route and phone are in the hash). */
    private static Object h5Mobile(Req r) {
        String body = "<h3>注销协议</h3><p>注销后，账号的资料、孩子绑定与消息记录将被删除且不可恢复。</p>"
                + "<p>手机号：<span id=\"phone\"></span></p><input id=\"pw\" type=\"password\" placeholder=\"登录密码\">"
                + "<p id=\"error\"></p><button onclick=\"web_js_bridge.cancelAccount(phone,document.getElementById('pw').value)\">确认注销</button>"
                + "<button onclick=\"web_js_bridge.closeAccountDialog()\">取消</button>";
        String script = "var m=/[?&]phone=([^&]*)/.exec(location.hash);var phone=m?decodeURIComponent(m[1]):'';\n"
                + "document.getElementById('phone').innerText=phone;\n"
                + "function showError(t){document.getElementById('error').innerText=t;}\n";
        return page("注销账号", body, script);
    }
}
