package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the app hub. /app/home/a/app.php lists
 * the apps of table "app" (aid, tname: its group, aname, path_url, code_type, img, tid, admin: "1"
 * for admins only) by group; a web app's (code_type 2) path on this server is answered as its full
 * address. /gapp/gapp_auto/a/crmPortal.php sums the CRM records of table
 * "gapp_row" (gapp_id, did, name, money, yue, time, eid) for the portal sections of table "crm"
 * (key, gapp_id, gapp_name, priv). /app/task_center/a/data.php lists the open to-dos of table
 * "todo" (uid: whose, type: mail/notice/gapp, did, mtitle, message, stime, from_name, img, ...,
 * done: "1" once dealt with); the areas that send mail, notices or approvals add them.
 */
final class HubArea {
    private HubArea() {
    }

    private static final String[] INDEX = {"target", "forecast", "deal", "returns"};
    private static final String[] REPORT = {"qzkh", "khgl", "xsxs", "khht", "khfk", "khhf"};

    static void register(Map<String, Handler> routes) {
        routes.put("/app/home/a/app.php", req -> apps(req).toJSONString());
        routes.put("/gapp/gapp_auto/a/crmPortal.php", HubArea::crmPortal);
        routes.put("/app/task_center/a/data.php", HubArea::taskCenter);
    }

    /** {app_title, favor2: [{tname, app: [{aid, aname, path_url, code_type, img, tid}]}]} */
    static JSONObject apps(Request req) {
        boolean admin = OrgArea.s(req.user, "is_admin").equals("1");
        JSONArray groups = new JSONArray();
        for (JSONObject a : req.store.table("app")) {
            if (OrgArea.s(a, "admin").equals("1") && !admin) {
                continue;
            }
            JSONObject group = null;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.getJSONObject(i).getString("tname").equals(OrgArea.s(a, "tname"))) {
                    group = groups.getJSONObject(i);
                }
            }
            if (group == null) {
                group = new JSONObject();
                group.put("tname", OrgArea.s(a, "tname"));
                group.put("app", new JSONArray());
                groups.add(group);
            }
            JSONObject app = new JSONObject();
            for (String k : new String[] {"aid", "aname", "path_url", "code_type", "img", "tid"}) {
                app.put(k, OrgArea.s(a, k));
            }
            if (OrgArea.s(a, "code_type").equals("2") && OrgArea.s(a, "path_url").startsWith("/")) {
                app.put("path_url", req.base + OrgArea.s(a, "path_url"));
            }
            group.getJSONArray("app").add(app);
        }
        JSONObject o = new JSONObject();
        o.put("app_title", OrgArea.s(OrgArea.company(req.store, OrgArea.s(req.user, "eid")), "APP_TITLE"));
        o.put("favor2", groups);
        return o;
    }

    private static List<JSONObject> rows(Request req, JSONObject section) {
        List<JSONObject> rows = req.store.where("gapp_row", "gapp_id", OrgArea.s(section, "gapp_id"));
        rows.removeIf(r -> !OrgArea.s(r, "eid").equals(OrgArea.s(req.user, "eid")));
        return rows;
    }

    /**
     * index: {target|forecast|deal|returns: {gapp_id, gapp_name, priv, sum of this month's money}},
     * report: {qzkh|...: {gapp_id, gapp_name, priv, num of this month's new records}},
     * custom_follow: {gapp_id, gapp_name, priv, num, name, time, did of the newest ("0" if none)},
     * dshk: {gapp_id, gapp_name, priv, data: [{did, name, yue}] with money still owed}.
     */
    private static String crmPortal(Request req) {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        JSONObject index = new JSONObject();
        JSONObject report = new JSONObject();
        JSONObject o = new JSONObject();
        for (JSONObject section : req.store.table("crm")) {
            String key = OrgArea.s(section, "key");
            JSONObject part = new JSONObject();
            part.put("gapp_id", OrgArea.s(section, "gapp_id"));
            part.put("gapp_name", OrgArea.s(section, "gapp_name"));
            part.put("priv", OrgArea.s(section, "priv"));
            List<JSONObject> rows = rows(req, section);
            double sum = 0;
            int num = 0;
            JSONObject newest = null;
            JSONArray owed = new JSONArray();
            for (JSONObject r : rows) {
                if (OrgArea.s(r, "time").startsWith(month)) {
                    num++;
                    sum += r.getDoubleValue("money") - (key.equals("returns") ? r.getDoubleValue("yue") : 0);
                }
                if (newest == null || OrgArea.s(r, "time").compareTo(OrgArea.s(newest, "time")) > 0) {
                    newest = r;
                }
                if (r.getDoubleValue("yue") > 0) {
                    JSONObject d = new JSONObject();
                    d.put("did", OrgArea.s(r, "did"));
                    d.put("name", OrgArea.s(r, "name"));
                    d.put("yue", OrgArea.s(r, "yue"));
                    owed.add(d);
                }
            }
            if (Arrays.asList(INDEX).contains(key)) {
                part.put("sum", String.valueOf(sum));
                index.put(key, part);
            } else if (Arrays.asList(REPORT).contains(key)) {
                part.put("num", String.valueOf(num));
                report.put(key, part);
            } else if (key.equals("custom_follow")) {
                part.put("num", String.valueOf(rows.size()));
                part.put("name", newest == null ? "0" : OrgArea.s(newest, "name"));
                part.put("time", newest == null ? "0" : OrgArea.s(newest, "time"));
                part.put("did", newest == null ? "0" : OrgArea.s(newest, "did"));
                o.put(key, part);
            } else if (key.equals("dshk")) {
                part.put("data", owed);
                o.put(key, part);
            }
        }
        o.put("index", index.isEmpty() ? "" : index);
        o.put("report", report.isEmpty() ? "" : report);
        if (!o.containsKey("custom_follow")) {
            o.put("custom_follow", "");
        }
        if (!o.containsKey("dshk")) {
            o.put("dshk", "");
        }
        return o.toJSONString();
    }

    /**
     * flag=1: {title} saying how many to-dos are open. Otherwise {mail_data, notice_data,
     * gapp_data}: the user's open to-dos of each type.
     */
    private static String taskCenter(Request req) {
        JSONObject o = new JSONObject();
        int open = 0;
        for (String type : new String[] {"mail", "notice", "gapp"}) {
            JSONArray list = new JSONArray();
            for (JSONObject t : req.store.where("todo", "uid", OrgArea.s(req.user, "uid"))) {
                if (type.equals(OrgArea.s(t, "type")) && !OrgArea.s(t, "done").equals("1")) {
                    list.add(t);
                }
            }
            open += list.size();
            o.put(type + "_data", list);
        }
        if (req.p("flag").equals("1")) {
            JSONObject t = new JSONObject();
            t.put("title", open == 0 ? "今天的工作都完成了" : "你有" + open + "项待办工作");
            return t.toJSONString();
        }
        return o.toJSONString();
    }
}
