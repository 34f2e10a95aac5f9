/*
 * Part of the gateway stand-in (see Gateway): purchase orders, order confirmation, payment suggestions and invoices.
 * Data: "cxOrders", "payProposals" and "bills" of seed-orders.json; every query sees only the logged-in user's supplier.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.Map;

class OrderMethods {
    /** Rows per page of every query here. */
    static final int PAGE_SIZE = 10;
    /** Purchase-order status: published, waiting for the supplier's confirmation. */
    static final String PUBLISHED = "10";
    static final String CONFIRMED = "30";
    static final String CANCELLED = "60";

    static void register(Map<String, Gateway.Method> m) {
        m.put("APP_BU_ORDER_QUERY", (g, r, login) -> {
            JSONObject p = param(r, "BU_ORDER_QUERY_PARAM");
            String supp = supplier(g, login);
            if (supp == null) {
                return Gateway.status(Gateway.STATUS_BAD_TICKET, "登录已失效，请重新登录");
            }
            JSONArray found = new JSONArray();
            for (Object o : g.list("cxOrders")) {
                JSONObject order = (JSONObject) o;
                if (supp.equals(order.getString("SUPPLIER_CODE"))
                        && matches(order, "ORDER_CODE", p.getString("ORDER_CODE"))
                        && matches(order, "ORDER_STATUS", p.getString("ORDER_STATUS"))
                        && inRange(order.getString("ORDER_DATE"), p.getString("START_TIME"), p.getString("END_TIME"))) {
                    found.add(order);
                }
            }
            found.sort(newestFirst("ORDER_DATE", "ORDER_CODE"));
            int pageNo = Gateway.pageNo(p.getString("PAGE_NO"));
            int[] pageCount = new int[1];
            JSONArray page = Gateway.page(found, pageNo, PAGE_SIZE, pageCount);
            return Gateway.ok("BU_ORDER_QUERY_RESULT", Gateway.obj("START_TIME", p.getString("START_TIME"),
                    "END_TIME", p.getString("END_TIME"), "PAGE_NO", String.valueOf(pageNo),
                    "PAGE_COUNT", String.valueOf(pageCount[0]), "ORDERS", page));
        });
        m.put("APP_BU_ORDER_CONFIRM", (g, r, login) -> {
            JSONObject p = param(r, "BU_ORDER_CONFIRM_PARAM");
            String supp = supplier(g, login);
            if (supp == null) {
                return Gateway.status(Gateway.STATUS_BAD_TICKET, "登录已失效，请重新登录");
            }
            JSONObject order = null;
            for (Object o : g.list("cxOrders")) {
                JSONObject candidate = (JSONObject) o;
                if (supp.equals(candidate.getString("SUPPLIER_CODE"))
                        && candidate.getString("ORDER_CODE").equals(p.getString("ORDER_CODE"))) {
                    order = candidate;
                }
            }
            if (order == null) {
                return Gateway.status("2001", "订单不存在");
            }
            if (!PUBLISHED.equals(order.getString("ORDER_STATUS"))) {
                return Gateway.status("2002", "订单已确认或已注销，不能重复提交");
            }
            JSONArray sent = p.getJSONArray("CONFIRM_ITEMS");
            JSONArray lines = order.getJSONArray("ORDER_ITEMS");
            // every line needs a whole confirmed quantity between 0 (cancel the line) and the ordered amount
            String[] confirmed = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject item = find(sent, "ORDER_ITEM_CODE", line.getString("ORDER_ITEM_CODE"));
                int amount;
                try {
                    amount = Integer.parseInt(item == null ? "" : item.getString("CONFIRM_AMOUNT"));
                } catch (NumberFormatException e) {
                    return Gateway.status("2003", "NO." + (i + 1) + "确认数量无效");
                }
                if (amount < 0 || amount > Integer.parseInt(line.getString("AMOUNT"))) {
                    return Gateway.status("2003", "NO." + (i + 1) + "确认数量超过订单数量");
                }
                confirmed[i] = String.valueOf(amount);
            }
            boolean anyKept = false;
            for (int i = 0; i < lines.size(); i++) {
                lines.getJSONObject(i).put("CONFIRM_AMOUNT", confirmed[i]);
                anyKept |= !"0".equals(confirmed[i]);
            }
            // a confirmation with every quantity 0 cancels the order
            order.put("ORDER_STATUS", anyKept ? CONFIRMED : CANCELLED);
            return Gateway.status("0", "提交成功");
        });
        m.put("APP_PAY_QUERY", (g, r, login) -> {
            JSONObject p = param(r, "GOME_PAYP_ROPOSAL_PARAM");
            String supp = supplier(g, login);
            if (supp == null) {
                return Gateway.status(Gateway.STATUS_BAD_TICKET, "登录已失效，请重新登录");
            }
            JSONArray found = new JSONArray();
            for (Object o : g.list("payProposals")) {
                JSONObject item = (JSONObject) o;
                if (supp.equals(item.getString("SELLNO"))
                        && matches(item, "SELLNO", p.getString("SELLNO"))
                        && matches(item, "BUYNO", p.getString("BUYNO"))
                        && matches(item, "PAYFOR_KEY", p.getString("PAYFOR_KEY"))
                        && inRange(item.getString("CJRQ"), p.getString("DATE_FROM"), p.getString("DATE_TO"))) {
                    found.add(item);
                }
            }
            found.sort(newestFirst("CJRQ", "PAYFOR_KEY"));
            int pageNo = Gateway.pageNo(p.getString("PAGE_NO"));
            int[] pageCount = new int[1];
            JSONArray page = Gateway.page(found, pageNo, PAGE_SIZE, pageCount);
            return Gateway.ok("PAYPROPOSAL", Gateway.obj("PAGE_NO", pageNo, "PAGE_SIZE", PAGE_SIZE,
                    "RECORD_COUNT", found.size(), "PAGE_COUNT", pageCount[0], "ITEMS", page));
        });
        m.put("APP_BILL_QUERY", (g, r, login) -> {
            JSONObject p = param(r, "BILL_QUERY_PARAM");
            String supp = supplier(g, login);
            if (supp == null) {
                return Gateway.status(Gateway.STATUS_BAD_TICKET, "登录已失效，请重新登录");
            }
            JSONArray found = new JSONArray();
            for (Object o : g.list("bills")) {
                JSONObject bill = (JSONObject) o;
                if (supp.equals(bill.getString("SELLNO"))
                        && matches(bill, "BUYNO", p.getString("BUYNO"))
                        && matches(bill, "BLNO", p.getString("BLNO"))
                        && matches(bill, "BILL_TYPE", p.getString("BILL_TYPE"))
                        && matches(bill, "STATUS", p.getString("STATUS"))
                        && matches(bill, "MATCHSTATUS", p.getString("MATCHSTATUS"))
                        && inRange(bill.getString("CREATEDATE"), p.getString("DATE_FROM"), p.getString("DATE_TO"))) {
                    found.add(bill);
                }
            }
            found.sort(newestFirst("CREATEDATE", "BLNO"));
            int pageNo = Gateway.pageNo(p.getString("PAGE_NO"));
            int[] pageCount = new int[1];
            JSONArray page = Gateway.page(found, pageNo, PAGE_SIZE, pageCount);
            return Gateway.ok("Bill_Query_Result", Gateway.obj("ITEMS", page, "PAGE_NO", pageNo,
                    "PAGE_SIZE", PAGE_SIZE, "PAGE_COUNT", pageCount[0]));
        });
    }

    private static JSONObject param(JSONObject request, String name) {
        JSONObject p = request.getJSONObject(name);
        return p == null ? new JSONObject() : p;
    }

    /** The supplier code of the logged-in user ("" for a user without one); null when no ticket came. */
    private static String supplier(Gateway g, String login) {
        JSONObject user = login == null ? null : g.user(login);
        if (user == null) {
            return null;
        }
        String supp = user.getString("supplier");
        return supp == null ? "" : supp;
    }

    /** An absent or empty filter matches everything; otherwise the field must equal it. */
    private static boolean matches(JSONObject row, String field, String filter) {
        return Gateway.empty(filter) || filter.trim().equals(row.getString(field));
    }

    /** Whether the date (yyyy-MM-dd, maybe followed by a time) lies within the given bounds (each optional, inclusive). */
    private static boolean inRange(String date, String from, String to) {
        String day = date == null ? "" : date.length() > 10 ? date.substring(0, 10) : date;
        return (Gateway.empty(from) || day.compareTo(from.trim()) >= 0)
                && (Gateway.empty(to) || day.compareTo(to.trim()) <= 0);
    }

    private static JSONObject find(JSONArray rows, String field, String value) {
        if (rows != null) {
            for (Object o : rows) {
                if (o instanceof JSONObject && value.equals(((JSONObject) o).getString(field))) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    private static Comparator<Object> newestFirst(String dateField, String codeField) {
        Comparator<Object> byDate = Comparator.comparing(o -> String.valueOf(((JSONObject) o).getString(dateField)));
        Comparator<Object> byCode = Comparator.comparing(o -> String.valueOf(((JSONObject) o).getString(codeField)));
        return byDate.thenComparing(byCode).reversed();
    }
}
