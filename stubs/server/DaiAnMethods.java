/*
 * Part of the gateway stand-in (see Gateway): pending-install orders, their actions and the courier list.
 * Data (seed-daian.json): daOrders (one entry per order item, its supplier is that of its ORDER_ITEMS),
 * daActions (order status -> the actions it allows), daNext (action -> the status it leads to, "" = unchanged),
 * daStatuses (status names), daPageSize, couriers (with the pattern of their tracking numbers);
 * an order's SETUP_CODE is the install code its customer was sent, which "DL" of an own delivery must give.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

class DaiAnMethods {
    static void register(Map<String, Gateway.Method> m) {
        m.put("DAIAN_ORDER_QUERY", DaiAnMethods::query);
        m.put("APP_DAIAN_ORDER_STATUS_EXECUTE", DaiAnMethods::execute);
        m.put("APP_LOGISTICS_COMPARE_QUERY", DaiAnMethods::couriers);
    }

    /** Orders of one supplier, filtered by order (item) code, status, type and status time, a page at a time. */
    private static JSONObject query(Gateway g, JSONObject r, String login) {
        JSONObject p = r.getJSONObject("APP_DAIAN_ORDER_QUERY_PARAM");
        String supp = p.getString("SUPP_CODE");
        if (Gateway.empty(supp)) {
            return result("F", "供应商编码不能为空", 1, 0, new JSONArray());
        }
        JSONObject user = g.user(login);
        if (user != null && !supp.equals(user.getString("supplier"))) {
            return result("F", "无权查询该供应商的订单", 1, 0, new JSONArray());
        }
        String code = p.getString("ORDER_ITEM_CODE");
        String status = p.getString("ORDER_STATUS");
        String flag = Gateway.empty(p.getString("FLAG")) ? "10" : p.getString("FLAG");
        String from = p.getString("STATUS_START_TIME");
        String to = p.getString("STATUS_END_TIME");
        JSONArray found = new JSONArray();
        for (Object o : g.list("daOrders")) {
            JSONObject order = (JSONObject) o;
            String time = order.getString("UPDATE_TIME");
            if (supp.equals(g.daSupplier(order)) && flag.equals(order.getString("FLAG"))
                    && (Gateway.empty(code) || code.equals(order.getString("ORDER_ITEM_CODE")) || code.equals(order.getString("ORDER_CODE")))
                    && (Gateway.empty(status) || status.equals(order.getString("ORDER_STATUS")))
                    && (Gateway.empty(from) || time.compareTo(from) >= 0)
                    && (Gateway.empty(to) || time.compareTo(to) <= 0)) {
                JSONObject row = order.clone();
                row.put("EXECUTE_FLAG", g.actions(order));
                found.add(row);
            }
        }
        int pageNo = Gateway.pageNo(p.getString("PAGE_NO"));
        int[] pageCount = new int[1];
        JSONArray page = Gateway.page(found, pageNo, g.data.getIntValue("daPageSize"), pageCount);
        return result("S", "", pageNo, pageCount[0], page);
    }

    private static JSONObject result(String result, String error, int pageNo, int pageCount, JSONArray orders) {
        return Gateway.ok("APP_DAIAN_ORDER_QUERY_RESULT", Gateway.obj("RESULT", result, "ERROR_MSG", error,
                "PAGE_NO", String.valueOf(pageNo), "PAGE_COUNT", String.valueOf(pageCount), "ORDERS", orders));
    }

    /**
     * Carries out an action on each listed order item where the item's status allows it, moving it to the status
     * the action leads to; answers one error per item where it is not allowed (an empty list: all done).
     */
    private static JSONObject execute(Gateway g, JSONObject r, String login) {
        JSONObject p = r.getJSONObject("APP_DAIAN_ORDER_STATUS_EXECUTE_PARAM");
        String action = p.getString("ACTION");
        String supp = p.getString("SUPP_CODE");
        JSONObject next = g.data.getJSONObject("daNext");
        if (!next.containsKey(action)) {
            return Gateway.status("1201", "未知的操作: " + action);
        }
        JSONArray list = p.getJSONArray("ORDER_LIST");
        JSONArray errors = new JSONArray();
        if (list == null || list.isEmpty()) {
            errors.add(Gateway.obj("ERROR_MSG", "未指定要操作的订单"));
        } else {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (Object o : list) {
                JSONObject item = (JSONObject) o;
                String itemCode = item.getString("ORDER_ITEM_CODE");
                String error = apply(g, find(g, itemCode, supp), item, action, next.getString(action), now);
                if (error != null) {
                    errors.add(Gateway.obj("ORDER_ITEM_CODE", itemCode, "ERROR_MSG", error));
                }
            }
        }
        return Gateway.ok("APP_DAIAN_ORDER_STATUS_EXECUTE_RESULT",
                Gateway.obj("MSG", errors.isEmpty() ? "操作成功" : "操作失败", "ITEMS", errors));
    }

    private static JSONObject find(Gateway g, String itemCode, String supp) {
        for (Object o : g.list("daOrders")) {
            JSONObject order = (JSONObject) o;
            if (order.getString("ORDER_ITEM_CODE").equals(itemCode) && g.daSupplier(order).equals(supp)) {
                return order;
            }
        }
        return null;
    }

    /** Does the action on the order; returns the error, or null when done. */
    private static String apply(Gateway g, JSONObject order, JSONObject item, String action, String nextStatus, String now) {
        if (order == null) {
            return "订单" + item.getString("ORDER_ITEM_CODE") + "不存在";
        }
        String status = order.getString("ORDER_STATUS");
        if (!Arrays.asList(g.actions(order).split(",")).contains(action)) {
            String name = g.data.getJSONObject("daStatuses").getString(status);
            return "订单" + order.getString("ORDER_ITEM_CODE") + "当前状态为" + (name == null ? status : name) + "，不能执行该操作";
        }
        if ("DL".equals(action) && "0".equals(order.getString("PTSBJ"))
                && !order.getString("SETUP_CODE").equals(item.getString("SETUP_CODE"))) {
            return "订单" + order.getString("ORDER_ITEM_CODE") + "安装码错误";
        }
        if ("SHORT".equals(action)) {
            // no SMS service here: the text is printed
            System.out.println("[gateway] SMS to " + order.getString("CONSIGNEE_TEL1") + ": 安装码 " + order.getString("SETUP_CODE"));
        }
        // what the action records on the order: courier, delivery person and installer
        for (String key : new String[]{"KD_NAME", "KD_CODE", "KD_ORDER_CODE", "LOGISTICS_CODE", "PS_NAME", "PS_TEL", "AZ_NAME", "AZ_TEL"}) {
            if (!Gateway.empty(item.getString(key))) {
                order.put(key, item.getString(key));
            }
        }
        if (!nextStatus.isEmpty()) {
            order.put("ORDER_STATUS", nextStatus);
        }
        order.put("UPDATE_TIME", now);
        return null;
    }

    /** Without a request code: every courier; with a tracking number: the courier it belongs to. */
    private static JSONObject couriers(Gateway g, JSONObject r, String login) {
        JSONObject p = r.getJSONObject("APP_REQUEST_CODE_PARAM");
        String code = p == null ? null : p.getString("REQUEST_CODE");
        JSONArray items = new JSONArray();
        for (Object o : g.list("couriers")) {
            JSONObject c = (JSONObject) o;
            if (Gateway.empty(code) || code.trim().toUpperCase().matches(c.getString("PATTERN"))) {
                items.add(Gateway.obj("KD_NAME", c.getString("KD_NAME"), "KD_CODE", c.getString("KD_CODE"),
                        "LOGISTICS_CODE", c.getString("LOGISTICS_CODE")));
            }
        }
        if (!Gateway.empty(code) && items.isEmpty()) {
            return Gateway.status("1301", "无法识别该快递单号: " + code);
        }
        return Gateway.ok("APP_REQUEST_CODE_RESULT", Gateway.obj("ITEMS", items));
    }
}
