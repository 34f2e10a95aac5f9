/*
 * Part of the stand-in for the IM back end (not reachable here): its HTTP API under /gomeplus-im-api/,
 * as the client's MsgApi calls it. Every call but the server time carries appId, userId and timestamp in
 * the query and the header signature = md5("appId|token|userId|timestamp") with the user's IM token;
 * a wrong signature is answered with 403 (the client's "token expired"). JSON answers use the envelope
 * {"code","message","data"}; the pull calls answer with a raw protobuf UserData.
 */
package server.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ImHttp implements HttpHandler {
    static final String PREFIX = "/gomeplus-im-api/";

    private final ImServer im;

    ImHttp(ImServer im) {
        this.im = im;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
            if (path.equals("user/getTime.json")) {
                // the client reads code and data.timestamp from the envelope's data (ImBusiness.getServerTime)
                Map<String, Object> time = new LinkedHashMap<>();
                time.put("code", 0);
                time.put("data", Collections.singletonMap("timestamp", System.currentTimeMillis()));
                json(ex, 0, "成功", time);
                return;
            }
            long uid = parseLong(query.get("userId"));
            String token = im.token(uid);
            String signature = ex.getRequestHeaders().getFirst("signature");
            if (token == null || signature == null || !signature.equals(
                    ImServer.md5(query.get("appId") + "|" + token + "|" + uid + "|" + query.get("timestamp")))) {
                send(ex, 403, "text/plain", "token error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ImData data = im.data;
            switch (path) {
                case "address/getAddress.json":
                    json(ex, 0, "成功", addresses());
                    return;
                case "pull/listGroup.json":
                    bytes(ex, data.conversations(uid, body.getLongValue("time")));
                    return;
                case "pull/pullMsg.json":
                    bytes(ex, data.page(uid, body.getString("groupId"), body.getLongValue("msgSeqId"), body.getIntValue("pageSize")));
                    return;
                case "pull/pullOfflineNoticeMsg.json":
                    bytes(ex, data.notices(uid, body.getLongValue("time"), body.getIntValue("pageSize")));
                    return;
                case "group/stickieGroup.json":
                    done(ex, data.pin(uid, body.getString("groupId"), body.getIntValue("stickie") == 1));
                    return;
                case "group/shieldGroup.json":
                    done(ex, data.shield(uid, body.getString("groupId"), body.getIntValue("isShield")));
                    return;
                case "group/getIsStickieByGroupIds.json":
                    json(ex, 0, "成功", data.settings(uid, groupIds(body), true));
                    return;
                case "group/getGroupShieldsByGroupIds.json":
                    json(ex, 0, "成功", data.settings(uid, groupIds(body), false));
                    return;
                default:
                    send(ex, 404, "text/plain", ("not served: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, "服务器内部错误: " + e, "");
        }
    }

    /**
     * Where the client finds the IM socket and the large-file socket (the address im.example resolves to,
     * and their ports) and the file and channel servers (this HTTPS server; channel calls are not served yet).
     */
    private static Map<String, Object> addresses() throws IOException {
        Map<String, Object> im = new LinkedHashMap<>();
        im.put("ip", ImServer.address().getHostAddress());
        im.put("port", ImServer.TCP_PORT);
        Map<String, Object> https = new LinkedHashMap<>();
        https.put("protocal", "https");
        https.put("ip", ImServer.HOST);
        https.put("port", 443);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("imServerUrl", im);
        a.put("fileServerUrl", https);
        a.put("loadFileUrl", https);
        a.put("channelServerUrl", https);
        Map<String, Object> large = new LinkedHashMap<>();
        large.put("ip", ImServer.address().getHostAddress());
        large.put("port", FileServer.PORT);
        a.put("largeFileUrl", large);
        return a;
    }

    private static List<String> groupIds(JSONObject body) {
        JSONArray ids = body.getJSONArray("groupIds");
        return ids == null ? Collections.emptyList() : ids.toJavaList(String.class);
    }

    private static void done(HttpExchange ex, boolean ok) throws IOException {
        json(ex, ok ? 0 : 2, ok ? "成功" : "会话不存在", "");
    }

    private static void json(HttpExchange ex, int code, String message, Object data) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(HttpExchange ex, MessageLite body) throws IOException {
        send(ex, 200, "application/octet-stream", body.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
