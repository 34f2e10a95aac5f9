/*
 * Part of the gateway stand-in (see Gateway): the unsalable (滞销) and defect (残次) report tables,
 * summed from the stock lines of the data (reportStock, with reportBranches, reportBrands, regions and
 * categories), and the address of the report-query page, which StandIn serves at /report/query.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ReportMethods {
    /** Column 2's title per REPORT_NAME: 001 大区, 002 分部, 003 品类, 004 品牌, 005 型号. */
    private static final Map<String, String> LEVELS = new LinkedHashMap<>();

    static {
        LEVELS.put("001", "大区");
        LEVELS.put("002", "分部");
        LEVELS.put("003", "品类");
        LEVELS.put("004", "品牌");
        LEVELS.put("005", "型号");
    }

    static void register(Map<String, Gateway.Method> m) {
        m.put("REPORT_RESIDUAL", (g, r, login) -> {
            JSONObject p = r.getJSONObject("RESIDUAL_PARAM");
            String type = p.getString("REPORT_TYPE");
            String name = p.getString("REPORT_NAME");
            if (!"001".equals(type) && !"002".equals(type)) {
                return Gateway.status("3001", "未知的报表类型: " + type);
            }
            if (!LEVELS.containsKey(name)) {
                return Gateway.status("3002", "未知的报表: " + name);
            }
            JSONArray rows = table(g, type, name, p.getString("ZREGION"), p.getString("ZMAT_CAT"));
            int[] pageCount = new int[1];
            int pageNo = Gateway.pageNo(p.getString("PAGE_NO"));
            JSONArray items = Gateway.page(rows, pageNo, Gateway.pageNo(p.getString("PAGE_SIZE")), pageCount);
            return Gateway.ok("RESIDUAL_RESULT", Gateway.obj("HEAD", head(name), "ITEMS", items,
                    "PAGE_NO", String.valueOf(pageNo), "PAGE_COUNT", String.valueOf(pageCount[0])));
        });
        m.put("APP_BU_REPORT_QUERY", (g, r, login) -> {
            String name = r.getJSONObject("BU_REPORT_QUERY_PARAM").getString("LOGIN_NAME");
            JSONObject user = Gateway.empty(name) ? null : g.user(name);
            if (user == null) {
                return Gateway.status("1006", "用户不存在");
            }
            // the report modules are for users in status "1" only
            if (!"1".equals(user.getString("status"))) {
                return Gateway.status("3003", "无报表查询权限");
            }
            return Gateway.ok("BU_REPORT_QUERY_RESULT", Gateway.obj("REPORT_URL",
                    "https://gw.example/report/query?LOGIN_NAME=" + encode(name)));
        });
    }

    /** Column titles: c1 is the rank the app numbers itself; 型号 has no 型号数 column. */
    private static JSONObject head(String name) {
        return Gateway.obj("C1", "排名", "C2", LEVELS.get(name), "C3", "库存数量", "C4", "库存金额(元)",
                "C5", "金额占比", "C6", "平均库龄(天)", "C7", "005".equals(name) ? "" : "型号数");
    }

    /**
     * The rows of one report: the stock lines of the type (and of the region / category when given)
     * summed per region, branch, category, brand or model, largest amount first, under a summary row
     * (c2 "汇总").
     */
    static JSONArray table(Gateway g, String type, String name, String region, String category) {
        Map<String, Sum> groups = new LinkedHashMap<>();
        Sum total = new Sum("汇总");
        for (Object o : g.list("reportStock")) {
            JSONObject line = (JSONObject) o;
            if (!line.getString("type").equals(type)) {
                continue;
            }
            JSONObject branch = find(g.list("reportBranches"), line.getString("branch"));
            JSONObject brand = find(g.list("reportBrands"), line.getString("brand"));
            if (!Gateway.empty(region) && !region.equals(branch.getString("region"))
                    || !Gateway.empty(category) && !category.equals(brand.getString("category"))) {
                continue;
            }
            String key;
            String label;
            switch (name) {
                case "001":
                    key = branch.getString("region");
                    label = find(g.list("regions"), key).getString("name");
                    break;
                case "002":
                    key = branch.getString("code");
                    label = branch.getString("name");
                    break;
                case "003":
                    key = brand.getString("category");
                    label = find(g.list("categories"), key).getString("name");
                    break;
                case "004":
                    key = brand.getString("code");
                    label = brand.getString("name");
                    break;
                default:
                    key = line.getString("model");
                    label = key;
                    break;
            }
            groups.computeIfAbsent(key, k -> new Sum(label)).add(line);
            total.add(line);
        }
        List<Sum> sums = new ArrayList<>(groups.values());
        sums.sort((a, b) -> Double.compare(b.amount, a.amount));
        JSONArray rows = new JSONArray();
        rows.add(total.row(total.amount, !"005".equals(name)));
        for (Sum s : sums) {
            rows.add(s.row(total.amount, !"005".equals(name)));
        }
        return rows;
    }

    /** Serves the report-query page; LOGIN_NAME (query) names the user, as REPORT_URL gives it. */
    static HttpHandler pageHandler(Gateway g) {
        return ex -> {
            Map<String, String> query = Gateway.parseForm(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
            byte[] body;
            synchronized (g) {
                body = page(g, query.get("LOGIN_NAME")).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        };
    }

    /** The HTML page of the report query: the region tables of both reports. */
    static String page(Gateway g, String login) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>报表查询</title></head><body>");
        html.append("<p>").append(login == null ? "" : login).append("</p>");
        String[][] reports = {{"001", "滞销报表"}, {"002", "残次报表"}};
        JSONObject head = head("001");
        for (String[] report : reports) {
            html.append("<h3>").append(report[1]).append("</h3><table border=\"1\"><tr>");
            for (int c = 2; c <= 7; c++) {
                html.append("<th>").append(head.getString("C" + c)).append("</th>");
            }
            html.append("</tr>");
            for (Object o : table(g, report[0], "001", null, null)) {
                html.append("<tr>");
                for (int c = 2; c <= 7; c++) {
                    html.append("<td>").append(((JSONObject) o).getString("C" + c)).append("</td>");
                }
                html.append("</tr>");
            }
            html.append("</table>");
        }
        return html.append("</body></html>").toString();
    }

    private static JSONObject find(JSONArray list, String code) {
        for (Object o : list) {
            if (((JSONObject) o).getString("code").equals(code)) {
                return (JSONObject) o;
            }
        }
        throw new IllegalStateException("no entry " + code);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sums of one row. */
    private static class Sum {
        final String label;
        int qty;
        double amount;
        /** quantity times days in stock, for the mean age */
        double qtyDays;
        final java.util.Set<String> models = new java.util.HashSet<>();

        Sum(String label) {
            this.label = label;
        }

        void add(JSONObject line) {
            int q = line.getIntValue("qty");
            qty += q;
            amount += line.getDoubleValue("amount");
            qtyDays += (double) q * line.getIntValue("days");
            models.add(line.getString("model"));
        }

        JSONObject row(double totalAmount, boolean withModels) {
            return Gateway.obj("C1", "", "C2", label, "C3", String.valueOf(qty),
                    "C4", String.format(Locale.ROOT, "%.2f", amount),
                    "C5", String.format(Locale.ROOT, "%.2f%%", totalAmount == 0 ? 0 : amount * 100 / totalAmount),
                    "C6", String.valueOf(qty == 0 ? 0 : Math.round(qtyDays / qty)),
                    "C7", withModels ? String.valueOf(models.size()) : "");
        }
    }
}
