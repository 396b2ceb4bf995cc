// Stand-in for the survey web servers (survey.example and the other *.example hosts under /server/ws/):
// keeps users, tasks, templates, messages, follow-ups, cases, backups and uploaded files in memory,
// seeded from stubs/server/seed.json, and answers the app's JSON calls in its {"code","errmsg","body"} envelope.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SurveyApi {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject db;
    final JsonArray users, tasks, msgs, follows, cases, backups, feedback = new JsonArray();
    final Map<String, ByteArrayOutputStream> files = new HashMap<>();
    final Set<String> loggedOut = new HashSet<>();
    long seq = 100000;

    SurveyApi(String seed) throws Exception {
        db = fixDates(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8))).getAsJsonObject();
        users = db.getAsJsonArray("users");
        tasks = db.getAsJsonArray("tasks");
        msgs = db.getAsJsonArray("messages");
        follows = db.getAsJsonArray("follows");
        cases = db.getAsJsonArray("cases");
        backups = db.getAsJsonArray("backups");
        for (int i = tasks.size() - 1; i >= 0; i--) // a seed task with "copies": N stands for N tasks, sid and name counted up
            for (int c = 1; c < n(tasks.get(i).getAsJsonObject(), "copies"); c++) {
                JsonObject o = tasks.get(i).getAsJsonObject().deepCopy();
                o.addProperty("sid", n(o, "sid") + c);
                o.addProperty("names", s(o, "names") + c);
                tasks.add(o);
            }
    }

    /** Seed dates written "@N rest" mean today plus N days, then rest ("@-2 10:30:00"). */
    static JsonElement fixDates(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(fixDates(en.getValue()));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, fixDates(a.get(i))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("@-?\\d+.*")) {
            String v = e.getAsString(); int sp = v.indexOf(' ');
            long n = Long.parseLong(sp < 0 ? v.substring(1) : v.substring(1, sp));
            return new JsonPrimitive(LocalDate.now().plusDays(n) + (sp < 0 ? "" : v.substring(sp)));
        }
        return e;
    }

    // ---- small helpers ----
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static double d(JsonObject o, String k) { try { return Double.parseDouble(s(o, k).trim()); } catch (Exception e) { return 0; } }
    static long n(JsonObject o, String k) { return (long) d(o, k); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }
    static JsonObject ok(String msg, JsonElement body) { JsonObject o = obj("code", 0, "errmsg", msg); if (body != null) o.add("body", body); return o; }
    static JsonObject err(int code, String msg) { return obj("code", code, "errmsg", msg); }
    static String md5(String v) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }
    static String dec(String v) { try { return URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; } }
    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), k).equals(v)) return e.getAsJsonObject();
        return null;
    }
    static JsonArray page(List<JsonObject> l, JsonObject p, int defSize) {
        int size = (int) n(p, "pageSize"), idx = (int) Math.max(1, n(p, "pageIndex"));
        if (size <= 0) size = defSize;
        JsonArray a = new JsonArray();
        for (int i = (idx - 1) * size; i < Math.min(l.size(), idx * size); i++) a.add(l.get(i));
        return a;
    }
    static boolean words(String q, JsonObject o, String... keys) {
        StringBuilder t = new StringBuilder();
        for (String k : keys) t.append(s(o, k)).append(' ');
        for (String w : q.trim().split("\\s+")) if (!w.isEmpty() && t.indexOf(w) < 0) return false;
        return true;
    }
    JsonObject user(String login) { return find(users, "loginName", login); }
    String token(JsonObject u) { return md5(s(u, "loginName") + s(u, "password") + "@token"); }
    int state(String key) { return (int) n(find(db.getAsJsonArray("states"), "key", key), "code"); }
    void setState(JsonObject t, String key) {
        t.addProperty("stateCode", state(key));
        t.addProperty("stateName", s(find(db.getAsJsonArray("states"), "key", key), "name"));
    }
    boolean in(JsonObject t, String... keys) {
        for (String k : keys) if (t.get("stateCode") != null && n(t, "stateCode") == state(k)) return true;
        return false;
    }
    JsonObject task(JsonObject p) { return find(tasks, "sid", String.valueOf(n(p, "sid"))); }
    boolean party(JsonObject t, String me) {
        for (String k : new String[]{"userId", "createUserId", "assignUserId", "workers", "transmitUserId"}) if (me.equals(s(t, k))) return true;
        return false;
    }

    /** The form of a task or type: template sections with the task's stored values filled in. */
    JsonObject template(int typeCode, JsonObject t) {
        JsonObject tp = find(db.getAsJsonArray("templates"), "typeCode", String.valueOf(typeCode));
        if (tp == null) tp = db.getAsJsonArray("templates").get(0).getAsJsonObject();
        JsonObject vals = t != null && t.has("values") ? t.getAsJsonObject("values") : new JsonObject();
        JsonArray form = new JsonArray();
        for (JsonElement key : tp.getAsJsonArray("sections")) {
            JsonObject sec = db.getAsJsonObject("sections").getAsJsonObject(key.getAsString()), items = null;
            JsonArray v = sec.getAsJsonArray("v").deepCopy();
            for (JsonElement it : v) {
                items = it.getAsJsonObject();
                for (String k : "c f g i m n r s t u v".split(" ")) if (!items.has(k)) items.addProperty(k, k.equals("r") ? "0" : "");
                if (vals.has(s(items, "n"))) items.addProperty("s", s(vals, s(items, "n")));
            }
            form.add(obj("n", key.getAsString(), "c", s(sec, "c"), "d", "", "l", "", "v", v.toString()));
        }
        String custom = t != null && !s(t, "customFields").isEmpty() ? s(t, "customFields") : form.toString();
        return obj("code", 0, "errmsg", "", "btsId", n(tp, "btsId"), "bankBtsId", n(tp, "bankBtsId"),
                "photoTypes", s(tp, "photoTypes"), "photoTypeMap", s(tp, "photoTypeMap"), "customFields", custom);
    }

    // ---- the /server/ws/ calls ----
    synchronized JsonObject ws(String op, byte[] raw, String ctype) {
        JsonObject req;
        byte[] upload = null;
        if (ctype != null && ctype.startsWith("multipart")) {
            String b = ctype.substring(ctype.indexOf("boundary=") + 9), t = new String(raw, StandardCharsets.ISO_8859_1);
            int ds = t.indexOf("\r\n\r\n", t.indexOf("name=\"data\"")) + 4, fs = t.indexOf("\r\n\r\n", t.indexOf("name=\"files\"")) + 4;
            req = JsonParser.parseString(new String(raw, ds, t.indexOf("--" + b, ds) - ds, StandardCharsets.UTF_8).trim()).getAsJsonObject();
            upload = java.util.Arrays.copyOfRange(raw, fs, Math.max(fs, t.lastIndexOf("\r\n--" + b)));
        } else {
            String t = new String(raw, StandardCharsets.UTF_8).trim();
            req = t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
        }
        JsonObject p = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
        op = op.replaceAll("/+$", "");
        if (op.startsWith("login/")) return login(req, p);
        JsonObject u = null;
        for (JsonElement e : users) if (token(e.getAsJsonObject()).equals(s(req, "token"))) u = e.getAsJsonObject();
        if (u == null || loggedOut.contains(s(u, "loginName"))) return err(4009, "登录已失效，请重新登录");
        String me = s(u, "loginName"), arg = op.startsWith("datacenter/") && op.split("/").length == 3 ? op.substring(op.lastIndexOf('/') + 1) : "";
        if (!arg.isEmpty()) op = op.substring(0, op.lastIndexOf('/'));
        JsonObject t = task(p);
        switch (op) {
            case "logout": loggedOut.add(me); return ok("已退出登录", null);
            case "msg/bind": u.addProperty("clientId", s(p, "clientId")); return ok("推送绑定成功", null);
            case "backup/get_newly_vision": return ok("", db.get("version"));
            case "user/update_pwd":
                if (!s(u, "password").equals(s(p, "oldUserPwd")) || s(p, "userPwd").isEmpty()) return err(4001, "原密码错误");
                u.addProperty("password", s(p, "userPwd"));
                return ok("密码修改成功", null);
            case "user/get_surveyors": case "user/get_salesman": {
                JsonArray a = new JsonArray();
                for (JsonElement e : users) {
                    JsonObject o = e.getAsJsonObject();
                    if (n(o, "fxtCompanyId") == n(p, "fxtCompanyId") && s(o, "roleIds").contains(op.endsWith("surveyors") ? "1" : "2")
                            && (n(p, "cityId") <= 0 || n(p, "cityId") == n(o, "cityId")))
                        a.add(obj("key", s(o, "loginName"), "value", s(o, "userName"), "telNo", s(o, "mobile")));
                }
                return ok("", a);
            }
            case "user/upload_avatar": {
                String path = "avatar/" + me + "_" + dec(s(p, "fileName"));
                files.put(path, bytes(upload));
                u.addProperty("avatar", path);
                return ok("头像上传成功", obj("uploadedSize", upload.length, "avatar", path));
            }
            case "datacenter/get_cities": case "datacenter/get_areas": {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonArray(op.endsWith("cities") ? "cities" : "areas")) {
                    JsonObject o = e.getAsJsonObject();
                    if (arg.isEmpty() || arg.equals("0") || arg.equals(s(o, op.endsWith("cities") ? "provinceid" : "cityid"))) a.add(o);
                }
                return ok("", a);
            }
            case "gjb/customer_list": return ok("", db.get("customers"));
            case "gjb/subcustomer_list": {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("branches"))
                    if (n(e.getAsJsonObject(), "parentid") == n(p, "branchid")) a.add(e);
                return ok("", a);
            }
            case "gjb/customer_ulist": {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("contacts"))
                    if (n(e.getAsJsonObject(), "subcompanyid") == n(p, "subCompanyId")) a.add(e);
                return ok("", a);
            }
            case "gjb/get_estimate_purpose_list": return ok("", db.get("estimatePurposes"));
            case "gjb/ypinfo": {
                JsonArray a = new JsonArray();
                for (String id : s(p, "entrustids").split(",")) {
                    JsonObject o = id.trim().isEmpty() ? null : find(tasks, "entrustID", id.trim());
                    if (o != null && d(o, "totalPrice") > 0)
                        a.add(obj("istoreport", s(o, "isReport").equals("true"), "entrustid", n(o, "entrustID"), "totalprice", d(o, "totalPrice"), "valuationdate", s(o, "yuPingTime")));
                }
                return ok("", a);
            }
            case "survey/query_list": return ok("", queryList(p, me));
            case "survey/new": {
                JsonObject o = p.deepCopy();
                o.addProperty("sid", ++seq);
                o.addProperty("fxtCompanyId", n(o, "fxtCompanyId") > 0 ? n(o, "fxtCompanyId") : n(u, "fxtCompanyId"));
                if (s(o, "createUserId").isEmpty()) { o.addProperty("createUserId", me); o.addProperty("createUserName", s(u, "userName")); }
                o.addProperty("createTime", now());
                o.addProperty("isNew", false);
                if (s(o, "typeName").isEmpty()) o.addProperty("typeName", s(find(db.getAsJsonArray("types"), "code", s(o, "typeCode")), "name"));
                setState(o, s(o, "userId").isEmpty() ? "wait_assign" : "wait");
                if (!s(o, "userId").isEmpty()) o.addProperty("assignDate", now());
                tasks.add(o);
                return ok("任务创建成功", obj("sid", seq));
            }
            case "survey/get_tpldata": return t == null && n(p, "typeCode") == 0 ? err(4004, "任务不存在") : ok("", template((int) (t != null ? n(t, "typeCode") : n(p, "typeCode")), t));
            case "survey/get_offtpldata": return ok("", template((int) n(p, "typeCode"), null));
            case "survey/feedback": feedback.add(obj("from", me, "time", now(), "title", s(p, "title"), "receiverMails", s(p, "receiverMails"), "content", s(p, "content"))); return ok("反馈已提交", null);
            case "msg/msg_list": return ok("", conversations(me, p));
            case "msg/chat_list": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : msgs) if (s(e.getAsJsonObject(), "sid").equals(s(p, "sid"))) l.add(e.getAsJsonObject());
                l.sort(Comparator.comparing((JsonObject o) -> s(o, "msgTime")).reversed());
                JsonArray a = page(l, p, 20), r = new JsonArray();
                for (JsonElement e : a) {
                    JsonObject m = e.getAsJsonObject();
                    read(m, me);
                    JsonObject sender = user(s(m, "senderId"));
                    r.add(obj("senderId", s(m, "senderId"), "senderName", sender == null ? s(m, "senderId") : s(sender, "userName"),
                            "receiverAvatar", sender == null ? "" : s(sender, "avatar"), "content", s(m, "content"), "msgTime", s(m, "msgTime")));
                }
                return ok("", r);
            }
            case "msg/send_msg":
                if (s(p, "content").isEmpty()) return err(4005, "消息内容为空");
                msgs.add(obj("sid", s(p, "sid"), "senderId", me, "receiverId", "", "content", s(p, "content"), "msgTime", now(), "readBy", new String[]{me}));
                return ok("发送成功", null);
            case "msg/update_allmsg_read":
                for (JsonElement e : msgs) if (visible(e.getAsJsonObject(), me)) read(e.getAsJsonObject(), me);
                return ok("全部已读", null);
            case "survey/statistics": return ok("", statistics(me));
            case "survey/weekly_statistics": return ok("", weekly(p));
            case "survey/get_track": {
                JsonArray a = new JsonArray();
                for (JsonElement e : follows) if (n(e.getAsJsonObject(), "objectId") == n(p, "objectId")) a.add(e);
                return ok("", a);
            }
            case "survey/add_follow": {
                JsonObject o = find(tasks, "sid", String.valueOf(n(p, "sid")));
                follows.add(obj("followUpId", ++seq, "objectId", n(p, "sid"), "businessTypeCode", n(p, "stateCode"), "cityId", o == null ? 0 : n(o, "cityId"),
                        "content", s(p, "content"), "createDate", now(), "createUserId", me, "createUserName", s(u, "userName"), "fxtCompanyId", n(p, "fxtCompanyId")));
                return ok("跟进记录已保存", null);
            }
            case "survey/case/query": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : cases) {
                    JsonObject o = e.getAsJsonObject();
                    if (n(o, "fxtCompanyId") == n(p, "fxtCompanyId") && (n(p, "typeCode") <= 0 || n(p, "typeCode") == n(o, "typeCode"))
                            && words(s(p, "key"), o, "names", "address", "remarks")) l.add(o);
                }
                return ok("", page(l, p, 20));
            }
            case "survey/case/save": case "survey/case/update": case "survey/case/delete": {
                JsonObject c = s(p, "caseId").isEmpty() ? null : find(cases, "caseId", s(p, "caseId"));
                if (c == null && !op.endsWith("save")) return err(4127, "案例不存在");
                if (op.endsWith("delete")) { cases.remove(c); return ok("案例已删除", null); }
                if (c == null) { c = new JsonObject(); cases.add(c); c.addProperty("caseId", s(p, "caseId").isEmpty() ? "C" + ++seq : s(p, "caseId")); }
                for (Map.Entry<String, JsonElement> en : p.entrySet()) if (!en.getKey().equals("caseId")) c.add(en.getKey(), en.getValue());
                c.addProperty("userId", me);
                c.addProperty("userName", s(u, "userName"));
                return ok("案例已保存", obj("caseId", s(c, "caseId")));
            }
            case "backup/upload":
                for (JsonElement e : p.getAsJsonArray("backups")) {
                    JsonObject b = e.getAsJsonObject().deepCopy(), old = null;
                    b.addProperty("owner", me);
                    for (JsonElement x : backups) if (s(x.getAsJsonObject(), "owner").equals(me) && s(x.getAsJsonObject(), "sid").equals(s(b, "sid"))) old = x.getAsJsonObject();
                    backups.remove(old);
                    backups.add(b);
                }
                return ok("备份成功", null);
            case "backup/get": {
                JsonArray a = new JsonArray();
                for (JsonElement e : backups) {
                    JsonObject b = e.getAsJsonObject(), o = find(tasks, "sid", String.valueOf(n(b, "sid")));
                    if (!s(b, "owner").equals(s(p, "userId").isEmpty() ? me : s(p, "userId"))) continue;
                    a.add(obj("sid", n(b, "sid"), "names", o == null ? s(b, "surveykey") : s(o, "names"), "templateId", n(b, "templateId"), "photoTemplateId", n(b, "templateId"),
                            "phototype", s(b, "phototype"), "customFields", s(b, "customFields"), "surveyRemarks", s(b, "surveyRemarks"), "x", d(b, "x"), "y", d(b, "y"),
                            "loclat", d(b, "loclat"), "loclng", d(b, "loclng"), "mapSearchRadius", n(b, "mapSearchRadius"), "mapLevel", n(b, "mapLevel")));
                }
                return ok("", a);
            }
            case "file/check_file": {
                ByteArrayOutputStream f = files.get("upload/" + n(p, "sid") + "/" + dec(s(p, "fileName")));
                return ok("", obj("length", f == null ? 0 : f.size()));
            }
            case "file/upload": {
                String name = dec(s(p, "fileName")), path = "upload/" + n(p, "sid") + "/" + name;
                ByteArrayOutputStream f = files.get(path);
                if (f == null || !s(p, "isBreakPoint").equals("true") || f.size() >= n(p, "fileSize")) files.put(path, f = new ByteArrayOutputStream());
                f.write(upload, 0, upload.length);
                if (t != null && f.size() >= n(p, "fileSize") && find(t.has("photos") ? t.getAsJsonArray("photos") : new JsonArray(), "path", path) == null) {
                    if (!t.has("photos")) t.add("photos", new JsonArray());
                    t.getAsJsonArray("photos").add(obj("id", ++seq, "objectId", n(t, "sid"), "name", name, "path", path, "smallImgPath", path, "fileSize", f.size(),
                            "imageType", s(p, "imageType"), "mediaType", s(p, "mediaType"), "createUserId", me));
                }
                return ok("上传成功", obj("uploadedSize", f.size(), "fileSize", n(p, "fileSize")));
            }
        }
        // calls on one task
        if (t == null) return err(4004, "任务不存在");
        switch (op) {
            case "survey/get_survey_detail": { JsonObject o = t.deepCopy(); o.addProperty("customFields", s(template((int) n(t, "typeCode"), t), "customFields")); return ok("", o); }
            case "file/get_file_image": {
                JsonArray a = new JsonArray();
                if (t.has("photos")) for (JsonElement e : t.getAsJsonArray("photos")) {
                    JsonObject f = e.getAsJsonObject();
                    a.add(obj("createUserId", s(f, "createUserId"), "fxtCompanyId", n(t, "fxtCompanyId"), "imageName", s(f, "name"), "path", s(f, "path"),
                            "sid", s(t, "sid"), "subCompanyId", n(t, "subCompanyId")));
                }
                return ok("", a);
            }
            case "survey/update":
                if (p.has("schedules")) t.addProperty("itineraryTime", s(p, "schedules"));
                if (p.has("appToWxStatus")) t.addProperty("appToWxStatus", s(p, "appToWxStatus"));
                return ok("已更新", null);
            case "survey/update_typecode": {
                JsonObject ty = find(db.getAsJsonArray("types"), "code", String.valueOf(n(p, "typeCode")));
                if (ty == null) return err(4005, "用途类型不存在");
                t.addProperty("typeCode", n(p, "typeCode"));
                t.addProperty("typeName", s(ty, "name"));
                return ok("用途已修改", null);
            }
            case "survey/allocate":
                if (in(t, "did", "revork")) return err(4002, "任务已结束，不能分配");
                t.addProperty("userId", s(p, "userId"));
                t.addProperty("userName", s(p, "userName"));
                t.addProperty("assignUserId", me);
                t.addProperty("assignUserName", s(u, "userName"));
                t.addProperty("assignPhone", s(p, "assignPhone"));
                t.addProperty("assignDate", now());
                setState(t, "wait");
                return ok("任务已分配", null);
            case "survey/revoke":
                if (in(t, "did", "revork")) return err(4002, "任务已结束，不能撤销");
                setState(t, "revork");
                t.addProperty("cancelUserId", me);
                t.addProperty("cancelUserName", s(u, "userName"));
                t.addProperty("cancelDate", now());
                return ok("任务已撤销", null);
        }
        if (op.equals("survey/check_status") && (in(t, "revork") || !me.equals(s(t, "userId")))) return err(in(t, "revork") ? 4127 : 4129, "查勘已撤销或已被重新分配");
        if (in(t, "revork")) return err(4002, "任务已撤销");
        if (in(t, "did")) return err(4002, "任务已完成");
        switch (op) {
            case "survey/add_transmit":
                if (!me.equals(s(t, "userId"))) return err(4002, "只能转交自己的任务");
                if (user(s(p, "transmitUserId")) == null) return err(4004, "转交人不存在");
                t.addProperty("transmitUserId", s(p, "transmitUserId"));
                return ok("已转交，等待对方确认", null);
            case "survey/repeal_transmit": case "survey/refuse_transmit": case "survey/confirm_transmit":
                if (s(t, "transmitUserId").isEmpty() || (op.endsWith("repeal_transmit") ? !me.equals(s(t, "userId")) : !me.equals(s(t, "transmitUserId"))))
                    return err(4120, "转交已被处理");
                if (op.endsWith("confirm_transmit")) { t.addProperty("userId", me); t.addProperty("userName", s(u, "userName")); }
                t.addProperty("transmitUserId", "");
                return ok(op.endsWith("confirm_transmit") ? "已接收任务" : op.endsWith("refuse_transmit") ? "已拒绝转交" : "已撤回转交", null);
        }
        if (!me.equals(s(t, "userId"))) return err(4002, "任务不属于当前用户");
        switch (op) {
            case "survey/start_survey":
                if (s(t, "beginTime").isEmpty()) t.addProperty("beginTime", now());
                setState(t, "working");
                return ok("开始查勘", null);
            case "survey/check_status": return ok("任务状态正常，开始上传", null);
            case "survey/upload_survey_data":
                for (String k : new String[]{"customFields", "remarks", "x", "y", "loclat", "loclng", "signTime", "mapSearchRadius", "mapLevel", "cityId", "subCompanyId"})
                    if (p.has(k)) t.add(k, p.get(k));
                setState(t, "working");
                return ok("表单上传成功", null);
            case "survey/complete_survey":
                setState(t, "did");
                t.addProperty("completeTime", now());
                t.addProperty("imageCount", t.has("photos") ? t.getAsJsonArray("photos").size() : 0);
                if (!s(p, "businessuserid").isEmpty())
                    msgs.add(obj("sid", s(t, "sid"), "senderId", s(p, "senduserid"), "receiverId", s(p, "businessuserid"), "content", s(p, "sendmsg"), "msgTime", now(), "readBy", new String[]{me}));
                return ok("任务已完成", null);
        }
        return err(4006, "未知的接口");
    }

    static ByteArrayOutputStream bytes(byte[] b) { ByteArrayOutputStream o = new ByteArrayOutputStream(); o.write(b, 0, b.length); return o; }

    JsonObject login(JsonObject req, JsonObject p) {
        JsonObject u = user(s(req, "loginName"));
        if (u == null || !md5(s(u, "password") + "evleno@survey").equalsIgnoreCase(s(req, "password"))) return err(4001, "用户名或密码有误");
        loggedOut.remove(s(u, "loginName"));
        u.addProperty("clientId", s(p, "clientId"));
        JsonObject b = u.deepCopy();
        b.remove("password");
        b.addProperty("token", token(u));
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("launch").entrySet()) b.add(e.getKey(), e.getValue());
        b.addProperty("systemDate", now());
        return ok("登录成功", b);
    }

    JsonArray queryList(JsonObject p, String me) {
        String type = s(p, "taskType"), uid = s(p, "userId"), cu = s(p, "createUserId"), tu = s(p, "transmitUserId");
        if (uid.isEmpty() && cu.isEmpty() && tu.isEmpty()) uid = me;
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            if ((n(p, "fxtCompanyId") > 0 && n(p, "fxtCompanyId") != n(t, "fxtCompanyId")) || (!uid.isEmpty() && !uid.equals(s(t, "userId")))
                    || (!cu.isEmpty() && !cu.equals(s(t, "createUserId"))) || (!tu.isEmpty() && !tu.equals(s(t, "transmitUserId")))
                    || (!type.isEmpty() && !type.equals("all") && !in(t, type)) || (n(p, "typeCode") > 0 && n(p, "typeCode") != n(t, "typeCode"))
                    || (n(p, "stateCode") > 0 && n(p, "stateCode") != n(t, "stateCode"))
                    || !words(s(p, "names"), t, "names", "address", "projectName", "contactName", "userName", "bankCompanyName", "typeName"))
                continue;
            l.add(t);
        }
        Comparator<JsonObject> c = s(p, "orderBy").equalsIgnoreCase("BeginTime") ? Comparator.comparing((JsonObject o) -> s(o, "beginTime")) : Comparator.comparing((JsonObject o) -> -n(o, "sid"));
        l.sort(n(p, "sort") == 1 ? c.reversed() : c);
        return page(l, p, 20);
    }

    boolean visible(JsonObject m, String me) {
        JsonObject t = find(tasks, "sid", s(m, "sid"));
        return me.equals(s(m, "senderId")) || me.equals(s(m, "receiverId")) || (s(m, "receiverId").isEmpty() && t != null && party(t, me));
    }
    static void read(JsonObject m, String me) {
        if (!m.has("readBy")) m.add("readBy", new JsonArray());
        if (!m.getAsJsonArray("readBy").contains(new JsonPrimitive(me))) m.getAsJsonArray("readBy").add(me);
    }

    JsonArray conversations(String me, JsonObject p) {
        Map<String, JsonObject> bySid = new HashMap<>();
        for (JsonElement e : msgs) {
            JsonObject m = e.getAsJsonObject(), c = bySid.get(s(m, "sid"));
            if (!visible(m, me)) continue;
            if (c == null) {
                JsonObject t = find(tasks, "sid", s(m, "sid"));
                bySid.put(s(m, "sid"), c = obj("sid", s(m, "sid"), "names", t == null ? "" : s(t, "names"), "unread", 0, "lastSendTime", ""));
            }
            if (s(m, "msgTime").compareTo(s(c, "lastSendTime")) >= 0) {
                c.addProperty("lastMsg", s(m, "content"));
                c.addProperty("lastSenderId", s(m, "senderId"));
                c.addProperty("lastSendTime", s(m, "msgTime"));
            }
            if (!m.has("readBy") || !m.getAsJsonArray("readBy").contains(new JsonPrimitive(me))) c.addProperty("unread", n(c, "unread") + 1);
        }
        List<JsonObject> l = new ArrayList<>(bySid.values());
        l.sort(Comparator.comparing((JsonObject o) -> s(o, "lastSendTime")).reversed());
        return page(l, p, 20);
    }

    JsonObject statistics(String me) {
        String today = now().substring(0, 10);
        int day = 0, month = 0, year = 0, total = 0;
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            if (!me.equals(s(t, "userId")) || !in(t, "did")) continue;
            String c = s(t, "completeTime");
            total++;
            if (c.startsWith(today.substring(0, 4))) year++;
            if (c.startsWith(today.substring(0, 7))) month++;
            if (c.startsWith(today)) day++;
        }
        return obj("nowNum", day, "complete", year, "monthNum", month, "totalNum", total);
    }

    /** Completed tasks of a user between two dates ("yyyy-M-d", inclusive) and the user's rank in the company. */
    JsonObject weekly(JsonObject p) {
        String from = norm(s(p, "startPartTime")), to = norm(s(p, "endPartTime")) + " 99";
        Map<String, Integer> count = new HashMap<>();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            String c = s(t, "completeTime");
            if (!in(t, "did") || c.compareTo(from) < 0 || c.compareTo(to) > 0 || (n(p, "fxtCompanyId") > 0 && n(p, "fxtCompanyId") != n(t, "fxtCompanyId"))) continue;
            count.merge(s(t, "userId"), 1, Integer::sum);
            if (s(t, "userId").equals(s(p, "userId"))) mine.add(t);
        }
        mine.sort(Comparator.comparing((JsonObject o) -> s(o, "completeTime")));
        JsonArray parts = new JsonArray();
        for (JsonObject t : mine) parts.add(obj("imageCount", n(t, "imageCount"), "x", d(t, "x"), "y", d(t, "y")));
        int sort = 0, total = 0;
        for (JsonElement e : users) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "roleIds").contains("1") || (n(p, "fxtCompanyId") > 0 && n(p, "fxtCompanyId") != n(o, "fxtCompanyId"))) continue;
            total++;
            if (count.getOrDefault(s(o, "loginName"), 0) > mine.size()) sort++;
        }
        return obj("partList", parts, "sort", mine.isEmpty() ? 0 : sort + 1, "timeFlag", s(p, "timeFlag"), "totalSort", total);
    }
    static String norm(String date) {
        String[] a = date.trim().split("[-/ ]");
        return a.length < 3 ? date : String.format("%s-%02d-%02d", a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }
}
