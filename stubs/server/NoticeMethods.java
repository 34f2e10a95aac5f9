/*
 * Part of the gateway stand-in (see Gateway): notices and bill messages. Both lists (seed-notices.json)
 * belong to a supplier: a user sees those of the supplier the user works for, newest first, a page at a
 * time. A page past the end carries no list, which the app reads as "no more".
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.Map;

class NoticeMethods {
    static final int PAGE_SIZE = 10;

    static void register(Map<String, Gateway.Method> m) {
        // stock messages of the pending-install warehouses, asked for by login name
        m.put("DAIAN_STORE_LISTEN_MESSAGE_QUERY", (g, r, login) -> {
            JSONObject p = r.getJSONObject("DAIAN_STORE_LISTEN_MESSAGE_QUERY_PARAM");
            String name = Gateway.empty(p.getString("LOGIN_NAME")) ? login : p.getString("LOGIN_NAME");
            JSONObject user = name == null ? null : g.user(name);
            if (user == null) {
                return Gateway.status(Gateway.STATUS_BAD_TICKET, "请先登录");
            }
            int pageNo = Gateway.pageNo(p.getString("PAGE_NO"));
            int[] pageCount = new int[1];
            JSONArray page = Gateway.page(ofSupplier(g.list("listenMessages"), "GHSDM", user), pageNo, PAGE_SIZE, pageCount);
            JSONObject result = Gateway.obj("PAGE_NO", String.valueOf(pageNo), "PAGE_COUNT", String.valueOf(pageCount[0]));
            if (pageNo == 1 || !page.isEmpty()) {
                result.put("LISTEN_MESSAGES", page);
            }
            return Gateway.ok("DAIAN_STORE_LISTEN_MESSAGE_QUERY_RESULT", result);
        });
        // bill (invoice-list) messages of the user who sent the ticket
        m.put("APP_BILL_MESSAGE_QUERY", (g, r, login) -> {
            JSONObject user = login == null ? null : g.user(login);
            if (user == null) {
                return Gateway.status(Gateway.STATUS_BAD_TICKET, "请先登录");
            }
            JSONObject p = r.getJSONObject("BILL_MESSAGE_QUERY_PARAM");
            int pageNo = Gateway.pageNo(p == null ? null : p.getString("PAGE_NO"));
            JSONArray page = Gateway.page(ofSupplier(g.list("billMessages"), "SUPP_CODE", user), pageNo, PAGE_SIZE, new int[1]);
            JSONObject result = new JSONObject();
            if (pageNo == 1 || !page.isEmpty()) {
                result.put("BILL_MESSAGES", page);
            }
            return Gateway.ok("BILL_MESSAGE_QUERY_RESULT", result);
        });
    }

    /** The messages whose supplier field names the user's supplier, newest first. */
    private static JSONArray ofSupplier(JSONArray all, String field, JSONObject user) {
        JSONArray mine = new JSONArray();
        for (Object o : all) {
            JSONObject msg = (JSONObject) o;
            if (!Gateway.empty(user.getString("supplier")) && user.getString("supplier").equals(msg.getString(field))) {
                mine.add(msg);
            }
        }
        mine.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("CREATE_TIME")).reversed());
        return mine;
    }
}
