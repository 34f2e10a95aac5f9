/*
 * Part of the gateway stand-in (see Gateway): help/FAQ and the customer-service agent.
 * Questions (seed-service.json "questions", each with its QUESTION_TYPE) are served a page at a time in
 * their stored order; a page past the end is empty, which ends the app's paging. An agent is a user with
 * "agent": true; "agentStatus" holds each agent's state by IM id: "online" takes customers, "busy" and
 * "offline" (or no entry) do not. A customer keeps the agent first assigned while that agent is online;
 * a new customer gets the online agent with the fewest customers. With none online the result is empty,
 * which the app shows as "客服繁忙".
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class ServiceMethods {
    static void register(Map<String, Gateway.Method> m) {
        m.put("APP_QUESTION_QUERY", (g, r, login) -> {
            JSONObject p = r.getJSONObject("QUESTION_QUERY_PARAM");
            int pageNo = Gateway.pageNo(p == null ? null : p.getString("PAGE_NO"));
            int pageSize = Gateway.pageNo(p == null ? null : p.getString("PAGE_SIZE"));
            int[] pageCount = new int[1];
            JSONArray page = Gateway.page(g.list("questions"), pageNo, pageSize, pageCount);
            return Gateway.ok("Question_Query_Result", Gateway.obj("PAGE_NO", String.valueOf(pageNo),
                    "PAGE_SIZE", String.valueOf(pageSize), "PAGE_COUNT", String.valueOf(pageCount[0]), "ITEMS", page));
        });
        m.put("APP_GET_CUSTOM_SERVICE", (g, r, login) -> {
            if (login == null) {
                return Gateway.status(Gateway.STATUS_BAD_TICKET, "请先登录");
            }
            JSONObject p = r.getJSONObject("CUSTOM_SERVICE_PARAM");
            String customer = p == null || Gateway.empty(p.getString("USER_ID")) ? g.user(login).getString("imId") : p.getString("USER_ID");
            JSONObject agent = agentFor(g, customer);
            if (agent == null) {
                return Gateway.ok("CUSTOM_SERVICE_RESULT", null);
            }
            return Gateway.ok("CUSTOM_SERVICE_RESULT", Gateway.obj("USER_ID", agent.getString("imId"),
                    "USER_NAME", agent.getString("name"), "PHONE_NUMBER", agent.getString("login")));
        });
    }

    /** The agent serving this customer (by IM id), assigned now if needed; null when no other agent is online. */
    private static JSONObject agentFor(Gateway g, String customer) {
        JSONObject status = g.data.getJSONObject("agentStatus");
        JSONObject assigned = g.data.getJSONObject("agentAssignments");
        if (assigned == null) {
            assigned = new JSONObject();
            g.data.put("agentAssignments", assigned);
        }
        JSONObject current = g.imUser(assigned.getString(customer) == null ? "" : assigned.getString(customer));
        if (current != null && "online".equals(status.getString(current.getString("imId")))) {
            return current;
        }
        JSONObject best = null;
        int fewest = Integer.MAX_VALUE;
        for (Object o : g.list("users")) {
            JSONObject u = (JSONObject) o;
            String imId = u.getString("imId");
            if (!u.getBooleanValue("agent") || imId.equals(customer) || !"online".equals(status.getString(imId))) {
                continue;
            }
            int customers = 0;
            for (Object a : assigned.values()) {
                if (imId.equals(a)) {
                    customers++;
                }
            }
            if (customers < fewest) {
                best = u;
                fewest = customers;
            }
        }
        if (best != null) {
            assigned.put(customer, best.getString("imId"));
        }
        return best;
    }
}
