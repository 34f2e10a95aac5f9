/*
 * Stand-in for the app's API gateway ("gopapi"), which is not reachable here. Both of the app's HTTP
 * clients post form fields (biz_method, biz_param, ticket, ...); this server dispatches on biz_method and
 * answers {"response":{"status","message","uuid","data":{...}}} computed from its data, which it loads from
 * a seed file and keeps in memory: credentials are checked, queries filter and page, actions change state.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Gateway implements HttpHandler {
    /** Gateway status for an unknown or expired ticket; the app logs out on it. */
    public static final String STATUS_BAD_TICKET = "1211";

    /** The folder of the seed files (seed*.json): their top-level entries are merged into the data. */
    private final File seedDir;
    private final Random random = new Random();
    /** The data, as loaded from the seed and changed by requests. */
    JSONObject data;
    /** ticket -> login name */
    final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** phone -> the last verification code sent to it (no SMS service here: it is printed) */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** phones whose last code was checked (APP_VALIDATE): only these may set a new password */
    final java.util.Set<String> verified = ConcurrentHashMap.newKeySet();

    Gateway(File seedDir) throws IOException {
        this.seedDir = seedDir;
        reset();
    }

    public synchronized void reset() throws IOException {
        data = new JSONObject();
        File[] seeds = seedDir.listFiles((dir, name) -> name.startsWith("seed") && name.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            data.putAll(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        }
        tickets.clear();
        codes.clear();
        verified.clear();
    }

    /** The newest app version the update check offers ("app" in the data: versionCode, message, file). */
    public synchronized JSONObject app() {
        return data.getJSONObject("app");
    }

    /** The last verification code "texted" to this phone number. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        String method = form.get("biz_method");
        JSONObject reply;
        try {
            reply = dispatch(method, form);
        } catch (Exception e) {
            e.printStackTrace();
            reply = status("9999", "服务器内部错误: " + e);
        }
        byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized JSONObject dispatch(String method, Map<String, String> form) {
        JSONObject param = JSON.parseObject(form.getOrDefault("biz_param", "{}"));
        JSONObject request = param == null ? new JSONObject() : param.getJSONObject("request");
        String ticket = form.get("ticket");
        String login = null;
        if (ticket != null && !ticket.isEmpty()) {
            login = tickets.get(ticket);
            if (login == null) {
                return status(STATUS_BAD_TICKET, "登录已失效，请重新登录");
            }
        }
        Method m = METHODS.get(method);
        if (m == null) {
            return status("404", "未知的业务方法: " + method);
        }
        return m.answer(this, request == null ? new JSONObject() : request, login);
    }

    interface Method {
        JSONObject answer(Gateway g, JSONObject request, String login);
    }

    static final Map<String, Method> METHODS = new HashMap<>();

    // ---------------------------------------------------------------- helpers

    static JSONObject status(String status, String message) {
        JSONObject response = new JSONObject();
        response.put("status", status);
        response.put("message", message);
        response.put("uuid", UUID.randomUUID().toString());
        JSONObject reply = new JSONObject();
        reply.put("response", response);
        return reply;
    }

    static JSONObject ok(String key, Object result) {
        JSONObject reply = status("0", "成功");
        JSONObject data = new JSONObject();
        data.put(key, result);
        reply.getJSONObject("response").put("data", data);
        return reply;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    JSONArray list(String name) {
        return data.getJSONArray(name);
    }

    JSONObject user(String login) {
        for (Object o : list("users")) {
            if (((JSONObject) o).getString("login").equals(login)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The user with this IM id, or null: the IM stand-in checks its logins against it. */
    public synchronized JSONObject imUser(String imId) {
        for (Object o : list("users")) {
            if (((JSONObject) o).getString("imId").equals(imId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int pageNo(Object value) {
        try {
            return Math.max(1, Integer.parseInt(String.valueOf(value)));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The page (1-based) of the list, and the page count. */
    static JSONArray page(JSONArray all, int pageNo, int pageSize, int[] pageCount) {
        pageCount[0] = (all.size() + pageSize - 1) / pageSize;
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // ---------------------------------------------------------------- accounts

    /** The login result that the app stores as its ticket (RegisterBean.DataEntity, APP_PARAM_RESULT). */
    JSONObject session(JSONObject user) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, user.getString("login"));
        return obj("STATUS", user.getString("status"), "USER_NAME", user.getString("name"),
                "IM_ID", user.getString("imId"), "IM_TOKEN", imToken(user),
                "USER_FLAG", user.getString("userFlag"), "PUBLIC_FLAG", user.getString("publicFlag"),
                "TICKET", ticket, "TOKEN_VALIDITY", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
    }

    /** The IM token of a user: the IM stand-in accepts exactly this token for that IM id. */
    public static String imToken(JSONObject user) {
        return md5("im:" + user.getString("imId") + ":" + user.getString("login"));
    }

    private JSONObject sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        verified.remove(phone);
        System.out.println("[gateway] SMS to " + phone + ": 验证码 " + code);
        return ok("APP_PARAM_RESULT", obj("STATUS", "0"));
    }

    static {
        OrderMethods.register(METHODS);
        DaiAnMethods.register(METHODS);
        NoticeMethods.register(METHODS);
        ReportMethods.register(METHODS);
        ServiceMethods.register(METHODS);
        METHODS.put("APP_LOGIN", (g, r, login) -> {
            JSONObject p = r.getJSONObject("GOP_APP_LOGIN_PARAM");
            JSONObject user = g.user(p.getString("LOGIN_NAME"));
            if (user == null || !user.getString("password").equals(p.getString("PASSWORD"))) {
                return status("1001", "用户名或密码错误");
            }
            return ok("APP_PARAM_RESULT", g.session(user));
        });
        METHODS.put("APP_REQUEST_VALIDATE_CODE", (g, r, login) -> {
            String phone = r.getJSONObject("APP_REQUEST_SECURITY_PARAM").getString("LOGIN_NAME");
            if (g.user(phone) != null) {
                return status("1002", "该手机号已注册");
            }
            return g.sendCode(phone);
        });
        METHODS.put("APP_REGISTRY", (g, r, login) -> {
            JSONObject p = r.getJSONObject("GOP_APP_REGISTRY_PARAM");
            String phone = p.getString("LOGIN_NAME");
            if (g.user(phone) != null) {
                return status("1002", "该手机号已注册");
            }
            if (empty(p.getString("VALIDATE_CODE")) || !p.getString("VALIDATE_CODE").equals(g.codes.get(phone))) {
                return status("1003", "验证码错误");
            }
            JSONObject supplier = null;
            for (Object o : g.list("suppliers")) {
                if (((JSONObject) o).getString("registryCode").equals(p.getString("REGISTRY_CODE"))) {
                    supplier = (JSONObject) o;
                }
            }
            if (supplier == null) {
                return status("1004", "注册码无效");
            }
            g.codes.remove(phone);
            int imId = 10000 + g.list("users").size() + 1;
            JSONObject user = obj("login", phone, "password", p.getString("PASSWORD"), "name", phone,
                    "supplier", supplier.getString("code"), "imId", String.valueOf(imId), "status", "0",
                    "userFlag", "0", "publicFlag", "1");
            g.list("users").add(user);
            return ok("APP_PARAM_RESULT", g.session(user));
        });
        METHODS.put("APP_REQUEST_SECURITY", (g, r, login) -> {
            String phone = r.getJSONObject("APP_REQUEST_SECURITY_PARAM").getString("LOGIN_NAME");
            if (g.user(phone) == null) {
                return status("1005", "该手机号未注册");
            }
            return g.sendCode(phone);
        });
        METHODS.put("APP_VALIDATE", (g, r, login) -> {
            JSONObject p = r.getJSONObject("APP_VALIDATE_PARAM");
            String code = g.codes.get(p.getString("LOGIN_NAME"));
            if (code == null || !code.equals(p.getString("VALIDATE_CODE"))) {
                return status("1003", "验证码错误");
            }
            g.verified.add(p.getString("LOGIN_NAME"));
            return ok("APP_PARAM_RESULT", obj("STATUS", "0"));
        });
        METHODS.put("APP_SUBMIT_PASSWORD", (g, r, login) -> {
            JSONObject p = r.getJSONObject("APP_SUBMIT_PASSWORD_PARAM");
            JSONObject user = g.user(p.getString("LOGIN_NAME"));
            if (user == null || !g.verified.remove(p.getString("LOGIN_NAME"))) {
                return status("1003", "请先验证手机号");
            }
            g.codes.remove(user.getString("login"));
            user.put("password", p.getString("NEW_PASSWORD"));
            g.tickets.values().removeIf(user.getString("login")::equals);
            return ok("APP_PARAM_RESULT", obj("STATUS", "0"));
        });
        METHODS.put("APP_GET_IM_TOKEN", (g, r, login) -> {
            String imId = r.getJSONObject("IM_TOKEN_PARAM").getString("USER_ID");
            for (Object o : g.list("users")) {
                JSONObject u = (JSONObject) o;
                if (u.getString("imId").equals(imId)) {
                    return ok("IM_TOKEN_RESULT", obj("IM_TOKEN", imToken(u), "USER_ID", imId,
                            "USER_NAME", u.getString("name"), "PHONE_NUMBER", u.getString("login"),
                            "TOKEN_VALIDITY", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
                }
            }
            return status("1006", "用户不存在");
        });

        // ------------------------------------------------------------ start and main screen
        METHODS.put("APP_APK_UPDATE", (g, r, login) -> {
            JSONObject p = r.getJSONObject("APP_APK_UPDATE_PARAM");
            JSONObject app = g.data.getJSONObject("app");
            int sent = p.getIntValue("APP_VERSION_CODE");
            boolean latest = sent >= app.getIntValue("versionCode");
            return ok("APP_APK_UPDATE_RESULT", obj("RESULT", latest ? "S" : "F", "DATA",
                    obj("APP_MESSAGE", latest ? "当前已是最新版本" : app.getString("message"),
                            "APP_DOWNLOAD_URL", latest ? "" : "https://gw.example/download/" + app.getString("file"))));
        });
        METHODS.put("REPORT_MAIN_REGION", (g, r, login) ->
                ok("MAIN_REGION_RESULT", obj("REGIONITEMS", g.list("regions"), "CLASSITEMS", g.list("categories"))));
        METHODS.put("APP_ORDER_STATUS_NUM_QUERY", (g, r, login) -> {
            JSONObject user = g.user(r.getJSONObject("APP_REQUEST_PARAM").getString("LOGIN_NAME"));
            String supp = user == null ? "" : user.getString("supplier");
            // counts per (model, order type, status) of this supplier's orders
            Map<String, JSONObject> counts = new java.util.LinkedHashMap<>();
            if (user != null) {
                // the two lines the app reads (purchase orders to confirm, orders waiting to ship) are
                // always sent, with NUM 0 when the supplier has no such order
                line(counts, "CX", "10", "10", supp);
                line(counts, "DA", "10", "0", supp);
            }
            for (Object o : g.list("cxOrders")) {
                JSONObject order = (JSONObject) o;
                if (order.getString("SUPPLIER_CODE").equals(supp)) {
                    count(counts, "CX", "10", order.getString("ORDER_STATUS"), supp);
                }
            }
            for (Object o : g.list("daOrders")) {
                JSONObject order = (JSONObject) o;
                if (supp.equals(g.daSupplier(order))) {
                    // per order type (FLAG) and order status; status "0" (待发货) waits for the supplier to ship
                    count(counts, "DA", order.getString("FLAG"), order.getString("ORDER_STATUS"), supp);
                }
            }
            return ok("APP_STATUS_NUM_PARAM_RESULT", obj("ORDER_STATUS_NUMS", new JSONArray(new java.util.ArrayList<>(counts.values()))));
        });
    }

    private static void count(Map<String, JSONObject> counts, String model, String type, String status, String supp) {
        JSONObject c = line(counts, model, type, status, supp);
        c.put("NUM", c.getIntValue("NUM") + 1);
    }

    private static JSONObject line(Map<String, JSONObject> counts, String model, String type, String status, String supp) {
        return counts.computeIfAbsent(model + type + "/" + status,
                k -> obj("MODEL", model, "ORDER_TYPE", type, "STATUS", status, "NUM", 0, "SUPP_CODE", supp));
    }

    /** The supplier of a pending-install order: that of its items. */
    String daSupplier(JSONObject order) {
        JSONArray items = order.getJSONArray("ORDER_ITEMS");
        return items == null || items.isEmpty() ? "" : items.getJSONObject(0).getString("SUPP_CODE");
    }

    /** The actions a pending-install order allows in its status (comma-separated codes). */
    String actions(JSONObject order) {
        JSONObject byStatus = data.getJSONObject("daActions");
        String a = byStatus.getString(order.getString("ORDER_STATUS"));
        return a == null ? "" : a;
    }
}
