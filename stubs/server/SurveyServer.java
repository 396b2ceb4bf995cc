// Stand-in for the survey web servers (*.example), the OCR server (ocr.example), the third-party app
// servers named in the login reply (apps.example) and the Baidu web APIs (api.map.baidu.com) the app calls.
// HTTPS on 127.0.0.1:443 (self-signed certificate stubs/server/server.p12) and HTTP on 127.0.0.1:80; the
// host names reach it through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). Data: stubs/server/seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static server.SurveyApi.*;

public class SurveyServer {
    static final String DIR = "stubs/server/";
    static final char[] PASSWORD = "changeit".toCharArray();
    private static boolean started;
    static SurveyApi api;
    static final Map<String, Long> ocrTokens = new HashMap<>();
    static final Map<Long, JsonObject> ocrLogs = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Starts the stand-in once; if the ports are already served (another class loader or process), does nothing. */
    public static synchronized void start() {
        if (started) return;
        HttpsServer https = null;
        try {
            api = new SurveyApi(DIR + "seed.json");
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(DIR + "server.p12")) { ks.load(in, PASSWORD); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            HttpServer[] both = {https, http};
            // started from a daemon thread so that the servers' own threads are daemons and never keep a JVM alive
            Thread starter = new Thread(() -> {
                for (HttpServer s : both) {
                    s.createContext("/", SurveyServer::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "survey-stand-in"); t.setDaemon(true); return t; }));
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (BindException e) {
            started = true;
            if (https != null) https.stop(0);
        } catch (Exception e) {
            throw new IllegalStateException("survey server stand-in failed to start", e);
        }
    }

    static void handle(HttpExchange x) {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = dec(x.getRequestURI().toString().replaceFirst("\\?.*$", "").replaceFirst("^https?://[^/]+", "").replace("+", "%2B"));
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            byte[] in = x.getRequestBody().readAllBytes();
            if (path.startsWith("/server/ws/")) json(x, api.ws(path.substring(11), in, x.getRequestHeaders().getFirst("Content-Type")));
            else if (host.equals("ocr.example")) json(x, ocr(path, parse(in)));
            else if (host.equals("apps.example")) json(x, app(parse(in)));
            else if (path.equals("/location/ip")) json(x, q.containsKey("ak") ? location() : obj("status", 101, "message", "AK参数不存在"));
            else if (path.equals("/staticimage")) {
                // Baidu's static map service returns a rendered map around the given centre, but
                // this stub returns a plain PNG. Its colour depends only on the hash of the centre
                // string, and it has a red square in the middle. Width and height are clamped to
                // 1–1024, and 400 by 300 is used when a value is missing or unparsable.
                send(x, 200, "image/png", png(size(q.get("width"), 400), size(q.get("height"), 300), q.getOrDefault("center", "").hashCode(), true));
            } else if (path.equals("/direction"))
                html(x, 200, "路线规划", "<p>起点：" + q.get("origin") + "</p><p>终点：" + q.get("destination") + "</p><p>方式：" + q.get("mode") + "，城市：" + q.get("region") + "</p>");
            else get(x, host, path.replaceAll("^/+", ""), q);
        } catch (Exception e) {
            e.printStackTrace();
            try { json(x, err(-1, "系统繁忙")); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    /** Stored uploads, the update APK, seeded pages, the footprint page; anything else on an image host is a generated PNG. */
    static void get(HttpExchange x, String host, String path, Map<String, String> q) throws Exception {
        ByteArrayOutputStream f;
        synchronized (api) { f = api.files.get(path); }
        JsonObject pages = api.db.getAsJsonObject("pages");
        if (f != null) send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f.toByteArray());
        else if (path.endsWith(".apk")) send(x, 200, "application/vnd.android.package-archive", apk());
        else if (pages.has(path)) html(x, 200, s(pages.getAsJsonObject(path), "title"), s(pages.getAsJsonObject(path), "html"));
        else if (path.endsWith("footStatistics")) html(x, 200, "我的足迹", footprint(q.get("userId")));
        else if (host.matches("(files|images|img|avatar-host|cloud|files\\.valuation)\\.example")) send(x, 200, "image/png", png(240, 180, path.hashCode(), false));
        else html(x, 404, "404", "<p>页面不存在：" + path + "</p>");
    }

    static String footprint(String user) {
        StringBuilder sb = new StringBuilder("<table border=1><tr><th>任务</th><th>完成时间</th><th>经度</th><th>纬度</th></tr>");
        synchronized (api) {
            for (JsonElement e : api.tasks) {
                JsonObject t = e.getAsJsonObject();
                if (s(t, "userId").equals(user) && api.in(t, "did"))
                    sb.append("<tr><td>").append(s(t, "names")).append("</td><td>").append(s(t, "completeTime")).append("</td><td>")
                            .append(d(t, "x")).append("</td><td>").append(d(t, "y")).append("</td></tr>");
            }
        }
        return sb.append("</table>").toString();
    }

    static JsonObject location() {
        JsonObject l = api.db.getAsJsonObject("location");
        return obj("status", 0, "address", "CN|" + s(l, "province") + "|" + s(l, "city") + "|None|None|0|0",
                "content", obj("address", s(l, "province") + s(l, "city"), "point", obj("x", s(l, "x"), "y", s(l, "y")),
                        "address_detail", obj("province", s(l, "province"), "city", s(l, "city"), "city_code", n(l, "cityCode"), "district", "", "street", "", "street_number", "")));
    }

    // ---- OCR server: envelope {"resultCode":1|1015|…,"msg","data"} ----
    static synchronized JsonObject ocr(String path, JsonObject r) {
        JsonObject cfg = api.db.getAsJsonObject("ocr"), b = r.has("body") ? r.getAsJsonObject("body") : r;
        if (path.equals("/OAuth/Token")) {
            if (!s(r, "appId").equals(s(cfg, "appId")) || !s(r, "appSecret").equals(s(cfg, "appSecret"))
                    || !md5(s(r, "timestamp") + s(cfg, "appSecret") + s(cfg, "signKey")).equalsIgnoreCase(s(r, "signature")))
                return obj("resultCode", 1001, "msg", "应用认证失败");
            String tok = md5(s(r, "appId") + System.nanoTime());
            ocrTokens.put(tok, System.currentTimeMillis() + 7200_000L);
            return obj("resultCode", 1, "msg", "成功", "data", obj("accessToken", tok, "expiresIn", 7200));
        }
        Long exp = ocrTokens.get(s(r, "accessToken"));
        if (exp == null || exp < System.currentTimeMillis() || !md5(s(r, "timestamp") + s(r, "accessToken") + s(cfg, "signKey")).equalsIgnoreCase(s(r, "signature")))
            return obj("resultCode", 1015, "msg", "token已过期");
        JsonArray cities = cfg.getAsJsonArray("cities"), out = new JsonArray();
        JsonObject city = null;
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "cityId").equals(s(b, "cityName")) || s(c, "cityName").equals(s(b, "cityName").replaceFirst("市$", ""))) city = c;
        }
        switch (path) {
            case "/City/CityList":
                for (JsonElement e : cities) out.add(obj("cityId", s(e.getAsJsonObject(), "cityId"), "cityName", s(e.getAsJsonObject(), "cityName"),
                        "templateCount", e.getAsJsonObject().getAsJsonArray("templates").size()));
                return obj("resultCode", 1, "msg", "成功", "data", out);
            case "/OCR/GetTemplate":
                if (city == null) return obj("resultCode", 1004, "msg", "该城市没有模板");
                return obj("resultCode", 1, "msg", "成功", "data", city.getAsJsonArray("templates"));
            case "/OCR/ImgRecognition": case "/OCR/Auto": {
                if (city == null) return obj("resultCode", 1004, "msg", "请先选择城市");
                double[] crop = crop(b);
                JsonObject tp = null;
                for (JsonElement e : city.getAsJsonArray("templates")) {
                    JsonObject c = e.getAsJsonObject();
                    if (tp == null || Math.abs(d(c, "width") / d(c, "height") - crop[0] / crop[1]) < Math.abs(d(tp, "width") / d(tp, "height") - crop[0] / crop[1])) tp = c;
                }
                double scale = crop[0] / d(tp, "width");
                long id = ocrLogs.size() + 1;
                ocrLogs.put(id, obj("templateId", n(tp, "templateId"), "city", s(city, "cityName")));
                for (JsonElement e : tp.getAsJsonArray("fields")) {
                    JsonObject f = e.getAsJsonObject();
                    out.add(obj("fieldName", s(f, "fieldName"), "fieldValue", "", "x", d(f, "left") * scale, "y", d(f, "top") * scale,
                            "w", d(f, "width") * scale, "h", d(f, "height") * scale, "fieldImg", ""));
                }
                if (path.endsWith("ImgRecognition")) return obj("resultCode", 1, "msg", "识别成功", "data", out);
                return obj("resultCode", 1, "msg", "识别成功", "data", obj("cropWidth", crop[0], "cropHeight", crop[1], "matchScale", scale, "usedLogId", id, "fields", out));
            }
            case "/OCR/ConfirmResult": {
                JsonObject log = ocrLogs.get(n(b, "usedLogId"));
                if (log == null) return obj("resultCode", 1004, "msg", "识别记录不存在");
                log.add("resultFields", b.get("resultFields"));
                return obj("resultCode", 1, "msg", "确认成功");
            }
        }
        return obj("resultCode", 1004, "msg", "接口不存在");
    }

    /** Width and height of the document: from the four corner points, else from the image, else 1000x700. */
    static double[] crop(JsonObject b) {
        if (b.has("point1")) {
            double[][] p = new double[4][];
            for (int i = 0; i < 4; i++) { JsonObject o = b.getAsJsonObject("point" + (i + 1)); p[i] = new double[]{d(o, "x"), d(o, "y")}; }
            return new double[]{Math.max(dist(p[0], p[1]), dist(p[3], p[2])), Math.max(dist(p[0], p[3]), dist(p[1], p[2]))};
        }
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s(b, "imgData").replaceAll("^data:[^,]*,", ""))));
            if (im != null) return new double[]{im.getWidth(), im.getHeight()};
        } catch (Exception ignored) { }
        return new double[]{1000, 700};
    }
    static double dist(double[] a, double[] b) { return Math.max(1, Math.hypot(a[0] - b[0], a[1] - b[1])); }

    // ---- third-party app servers: {"info":"<json>","sinfo":"<json>"} → {"returntype":1,"returntext","data":"<json string>"} ----
    static JsonObject app(JsonObject r) {
        JsonObject info = parse(s(r, "info").getBytes(StandardCharsets.UTF_8)), si = parse(s(r, "sinfo").getBytes(StandardCharsets.UTF_8));
        JsonObject ui = info.getAsJsonObject("uinfo"), fi = info.has("funinfo") ? info.getAsJsonObject("funinfo") : new JsonObject();
        synchronized (api) {
            JsonObject app = null, u = api.user(s(ui, "username"));
            for (JsonElement e : api.users)
                if (e.getAsJsonObject().has("thirdpartyData")) for (JsonElement a : e.getAsJsonObject().getAsJsonObject("thirdpartyData").getAsJsonArray("apps"))
                    if (s(a.getAsJsonObject(), "appid").equals(s(si, "appid")) && s(a.getAsJsonObject(), "apppwd").equals(s(si, "apppwd"))) app = a.getAsJsonObject();
            String[] parts = {s(si, "appid"), s(si, "apppwd"), s(si, "signname"), s(si, "time"), s(si, "functionname")};
            Arrays.sort(parts);
            if (app == null || u == null || !md5(String.join("", parts) + s(app, "appkey")).equalsIgnoreCase(s(si, "code"))
                    || !s(u.getAsJsonObject("thirdpartyData"), "token").equals(s(ui, "token")))
                return obj("code", 4005, "errmsg", "签名验证失败", "returntype", 0, "returntext", "签名验证失败");
            JsonElement data;
            String key = dec(s(fi, "key")), fn = s(si, "functionname");
            if (fn.equals("ulist")) {
                JsonArray sl = new JsonArray(), ul = new JsonArray();
                for (JsonElement e : api.users) {
                    JsonObject o = e.getAsJsonObject();
                    if (n(o, "fxtCompanyId") != n(ui, "fxtcompanyid")) continue;
                    JsonObject row = obj("userid", s(o, "loginName"), "username", s(o, "userName"), "mobile", s(o, "mobile"),
                            "subcompanyid", s(o, "subCompanyId"), "subcompanyname", s(o, "subcompanyname"));
                    if (s(o, "roleIds").contains("1")) sl.add(row);
                    if (s(o, "roleIds").contains("2")) ul.add(row);
                }
                data = obj("surveylist", sl, "salelist", ul);
            } else {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : api.db.getAsJsonArray("projects")) {
                    JsonObject pr = e.getAsJsonObject();
                    if (n(pr, "cityid") != n(fi, "cityid")) continue;
                    if (fn.equals("projectdropdownlist")) { if (s(pr, "projectname").contains(key)) rows.add(pr); continue; }
                    if (fn.equals("queryautobuildinginfolist") && !s(pr, "projectid").equals(s(fi, "projectid"))) continue;
                    for (JsonElement be : pr.getAsJsonArray("buildings")) {
                        JsonObject bd = be.getAsJsonObject();
                        if (fn.equals("queryautobuildinginfolist")) { if (s(bd, "buildingname").contains(key)) rows.add(bd); continue; }
                        if (!s(bd, "buildingid").equals(s(fi, "buildingid"))) continue;
                        for (int fl = 1; fl <= n(bd, "floors"); fl++) {
                            if (fn.equals("queryhousefloorlist") && String.valueOf(fl).contains(key)) rows.add(obj("floorno", String.valueOf(fl)));
                            if (fn.equals("queryautohouselist") && String.valueOf(fl).equals(s(fi, "floorno")))
                                for (JsonElement h : bd.getAsJsonArray("houses")) if ((fl + h.getAsString()).contains(key)) rows.add(obj("housename", fl + h.getAsString()));
                        }
                    }
                }
                data = GSON.toJsonTree(rows);
            }
            return obj("returntype", 1, "returntext", "成功", "data", data.toString());
        }
    }

    // ---- plumbing ----
    static JsonObject parse(byte[] in) {
        String t = new String(in, StandardCharsets.UTF_8).trim();
        return t.startsWith("{") ? JsonParser.parseString(t).getAsJsonObject() : new JsonObject();
    }
    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) { int i = kv.indexOf('='); m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1))); }
        return m;
    }
    static int size(String v, int def) { try { return Math.max(1, Math.min(1024, Integer.parseInt(v))); } catch (Exception e) { return def; } }

    static void json(HttpExchange x, JsonObject o) throws Exception { send(x, 200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
    static void html(HttpExchange x, int code, String title, String body) throws Exception {
        send(x, code, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
    /** Sends bytes; honours "Range: bytes=N-" so interrupted downloads resume. */
    static void send(HttpExchange x, int code, String type, byte[] b) throws Exception {
        String range = x.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (code == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Math.min(b.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
            code = 206;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length - from == 0 ? -1 : b.length - from);
        if (b.length > from) x.getResponseBody().write(b, from, b.length - from);
    }

    static final int[] COLORS = {0x4A90D9, 0x7CB342, 0xF5A623, 0x9B59B6, 0x26A69A, 0xE57373};

    /** A solid PNG in a colour picked by key; with a marker, a red square in the middle (map centre). */
    static byte[] png(int w, int h, int key, boolean marker) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, COLORS[Math.floorMod(key, COLORS.length)]);
        im.setRGB(0, 0, w, h, px, 0, w);
        if (marker) for (int y = Math.max(0, h / 2 - 6); y < Math.min(h, h / 2 + 6); y++) for (int xx = Math.max(0, w / 2 - 6); xx < Math.min(w, w / 2 + 6); xx++) im.setRGB(xx, y, 0xD0021B);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }

    /** The update package: a zip naming the version it stands for. */
    static byte[] apk() throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(s(api.db.getAsJsonObject("version"), "versionNo").getBytes(StandardCharsets.UTF_8));
        }
        return o.toByteArray();
    }
}
