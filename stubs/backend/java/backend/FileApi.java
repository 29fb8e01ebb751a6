/*
 * Binds the file, preview, scan-to-print, feedback, log-upload and upgrade routes in register to
 * handlers that read the request and keep uploaded files, print jobs, problem reports and log
 * records in the request's Data set.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Files: upload, download, preview, print by QR; problem feedback;
 * the mtURl calls: log upload and the upgrade check.
 */
final class FileApi {

    private FileApi() {
    }

    static void register(Backend b) {
        b.post("/services/files/upload/range", FileApi::upload);
        b.get("/services/files/{fileId}", FileApi::download);
        b.get("/services/image/utils/{fileId}", FileApi::download);
        b.get("/services/preview/prefix", r -> Backend.Resp.json("{server}/services/preview/view?file="));
        b.get("/services/preview/view", FileApi::previewPage);
        b.post("/services/print/confirm", FileApi::printConfirm);
        b.post("/feed-back/new", FileApi::problemFeedback);
        b.post("/tm/log/file/upload", FileApi::logUpload);
        b.get("/tm/upgrade.json", FileApi::upgradeCheck);
        b.get("/tm/upgrade/advise.json", FileApi::upgradeAdvise);
        b.get("/tm/upgrade/download", FileApi::upgradeDownload);
        b.post("/tm/upgrade/complete", r -> Backend.Resp.json(new JSONObject()));
    }

    /** Multipart: token, type, file part "upload" -> flat {code, fileId}. */
    private static Object upload(Req r) {
        JSONObject o = new JSONObject(true);
        if (r.parentOrNull() == null) {
            o.put("code", 10005);
            return Backend.Resp.json(o);
        }
        Req.Part part = r.files.get("upload");
        if (part == null) {
            o.put("code", 10002);
            return Backend.Resp.json(o);
        }
        o.put("code", 0);
        o.put("fileId", r.data.storeFile(part.fileName, part.contentType, part.bytes));
        return Backend.Resp.json(o);
    }

    /**
     * The file's bytes (any ?type=; an "itemId=<id>.jpg" form names the same file); 404 when unknown.
     * Pictures come without a token; a call that carries one (voice, DownloadManage) needs a live one: 403.
     */
    private static Object download(Req r) {
        if (r.has("token") && r.parentOrNull() == null) {
            return Backend.Resp.status(403, "text/plain", "token invalid");
        }
        String id = r.var("fileId");
        if (id.endsWith(".jpg") || id.endsWith(".png")) {
            id = id.substring(0, id.length() - 4);
        }
        Data.StoredFile f = r.data.file(id);
        if (f == null && r.has("itemId")) {
            String item = r.str("itemId");
            f = r.data.file(item.contains(".") ? item.substring(0, item.lastIndexOf('.')) : item);
        }
        if (f == null) {
            return Backend.Resp.status(404, "text/plain", "no such file: " + id);
        }
        Backend.Resp resp = Backend.Resp.bytes(f.contentType == null ? "application/octet-stream" : f.contentType, f.bytes);
        if (f.name != null) {
            resp.headers.put("Content-Disposition", "inline; filename=\"" + f.name + "\"");
        }
        return resp;
    }

    /** What the preview WebView shows for prefix + fileUrl: the picture or the text of the file. */
    private static Object previewPage(Req r) {
        String id = r.str("file");
        Data.StoredFile f = r.data.file(id);
        if (f == null) {
            return Backend.Resp.status(404, "text/html", "<html><body>文件不存在</body></html>");
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(Pages.esc(f.name)).append("</title></head><body><h3>").append(Pages.esc(f.name)).append("</h3>");
        if (f.contentType != null && f.contentType.startsWith("image/")) {
            html.append("<img style=\"max-width:100%\" src=\"/services/files/").append(Pages.esc(id)).append("?type=1\">");
        } else if (f.contentType != null && f.contentType.startsWith("text/")) {
            html.append("<pre>").append(Pages.esc(new String(f.bytes, java.nio.charset.StandardCharsets.UTF_8))).append("</pre>");
        } else {
            html.append("<a href=\"/services/files/").append(Pages.esc(id)).append("\">下载 (").append(f.bytes.length)
                    .append(" 字节)</a>");
        }
        return Backend.Resp.html(html.append("</body></html>").toString());
    }

    /**
     * Scan-to-print: url (file), extra (what is printed), token (from the printer's QR code).
     * 1 code already used, 50000 expired or unknown, 50001 the homework was withdrawn.
     */
    private static Object printConfirm(Req r) throws Backend.ApiError {
        Data data = r.data;
        synchronized (data) {
            JSONObject printer = data.find("printTokens", "token", r.param("token"));
            if (printer == null || data.now() > printer.getLongValue("expireTime")) {
                throw new Backend.ApiError(50000);
            }
            if (printer.getBooleanValue("used")) {
                throw new Backend.ApiError(1);
            }
            String extra = r.str("extra");
            JSONObject h = data.find("homework", "homeworkId", extra);
            if (h != null && (h.getBooleanValue("withdrawn") || h.getBooleanValue("deleted"))) {
                throw new Backend.ApiError(50001);
            }
            // In this stub, confirming only marks the printer token used and records the job in
            // the data set; nothing is sent to a printer.
            printer.put("used", true);
            JSONObject job = new JSONObject(true);
            job.put("token", r.param("token"));
            job.put("url", r.str("url"));
            job.put("extra", extra);
            job.put("time", data.now());
            data.add("printJobs", job);
            return "";
        }
    }

    /** Problem report: [token], deviceModel, appVersion, osVersion, zipFfsId, json {phone, problemDes, ffsIds, ...}. */
    private static Object problemFeedback(Req r) throws Backend.ApiError {
        Object json = r.json("json");
        if (!(json instanceof JSONObject)) {
            throw new Backend.ApiError(10002);
        }
        JSONObject report = (JSONObject) json;
        if (report.getString("problemDes") == null || report.getString("problemDes").trim().isEmpty()) {
            throw new Backend.ApiError(10002);
        }
        Parent p = r.parentOrNull();
        JSONObject o = new JSONObject(true);
        o.put("parentId", p == null ? null : p.getId());
        o.put("deviceModel", r.str("deviceModel"));
        o.put("appVersion", r.str("appVersion"));
        o.put("osVersion", r.str("osVersion"));
        o.put("zipFfsId", r.str("zipFfsId"));
        o.put("report", report);
        o.put("time", r.data.now());
        r.data.add("problemReports", o);
        return "";
    }

    /** Log zip pulled over the long connection: file part "file", logId, version -> flat {code, fileId}. */
    private static Object logUpload(Req r) {
        JSONObject o = new JSONObject(true);
        Req.Part part = r.files.get("file");
        if (part == null) {
            o.put("code", 10002);
            return Backend.Resp.json(o);
        }
        String id = r.data.storeFile(part.fileName, part.contentType, part.bytes);
        JSONObject log = new JSONObject(true);
        log.put("logId", r.str("logId"));
        log.put("version", r.str("version"));
        log.put("fileId", id);
        r.data.add("logUploads", log);
        o.put("code", 0);
        o.put("fileId", id);
        return Backend.Resp.json(o);
    }

    /** Flat {upgradeAction, validTime, token, upgradeVersion, desc} against the data set's "upgrade". */
    private static Object upgradeCheck(Req r) {
        JSONObject up = r.data.object("upgrade");
        JSONObject o = new JSONObject(true);
        String latest = up.getString("version");
        if (latest == null || compareVersions(r.str("currentVersion"), latest) >= 0) {
            o.put("upgradeAction", "NONE");
            return Backend.Resp.json(o);
        }
        o.put("upgradeAction", up.getString("action") == null ? "ADVISE_UPGRADE" : up.getString("action"));
        o.put("validTime", r.data.now() + 86400000L);
        o.put("token", "upgrade-" + latest);
        o.put("upgradeVersion", latest);
        o.put("desc", up.getString("desc"));
        return Backend.Resp.json(o);
    }

    private static Object upgradeAdvise(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("download", "{server}/tm/upgrade/download?token=" + r.str("token"));
        o.put("policy", "IMMEDIATE");
        return Backend.Resp.json(o);
    }

    private static Object upgradeDownload(Req r) {
        JSONObject up = r.data.object("upgrade");
        if (!("upgrade-" + up.getString("version")).equals(r.str("token"))) {
            return Backend.Resp.status(404, "text/plain", "no such package");
        }
        // The body here is a short UTF-8 text naming the version, served under the Android package
        // content type; it is not an installable package, unlike an upgrade service, which serves
        // the package file.
        return Backend.Resp.bytes("application/vnd.android.package-archive",
                ("stand-in package " + up.getString("version")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
