package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the work report,
 * /app/work_briefing/a/data.php. For the month name_time ("yyyy-M") and name_where "me" (the
 * person's own records) or "company" (everyone's), counted from the other areas' tables: ten CRM
 * rows from the CRM portal's sections (table "crm", type "2", url: the form app), five office rows,
 * five attendance rows (type "3") and one row per approval app (type "2"). Each row: name, num,
 * type, url, quanx ("1" may open; the company view opens for admins only).
 */
final class WorkReportArea {
    private WorkReportArea() {
    }

    private static final String[] CRM_COUNTS = {"qzkh", "khgl", "xsxs", "khht", "khfk", "khhf", "custom_follow"};

    static void register(Map<String, Handler> routes) {
        routes.put("/app/work_briefing/a/data.php", WorkReportArea::data);
    }

    private static JSONObject row(String name, Object num, String type, String url, boolean open) {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("num", String.valueOf(num));
        o.put("type", type);
        o.put("url", url);
        o.put("quanx", open ? "1" : "0");
        return o;
    }

    /** How many records of the table are the company's, in scope, and have the month in the time field. */
    private static int count(Request req, String table, String ownerKey, String timeKey, String month, boolean me) {
        int n = 0;
        for (JSONObject o : req.store.where(table, "eid", Kit.eid(req))) {
            if (Kit.s(o, timeKey).startsWith(month) && (!me || Kit.uid(req).equals(Kit.s(o, ownerKey)))) {
                n++;
            }
        }
        return n;
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String data(Request req) throws ParseException {
        String month = new SimpleDateFormat("yyyy-MM").format(new SimpleDateFormat("yyyy-M").parse(
            Kit.or(req, "name_time", Kit.now("yyyy-M"))));
        boolean me = !req.p("name_where").equals("company");
        boolean open = me || Kit.admin(req);
        JSONArray out = new JSONArray();
        JSONObject byKey = new JSONObject();
        for (JSONObject c : req.store.table("crm")) {
            byKey.put(Kit.s(c, "key"), c);
        }
        for (String key : CRM_COUNTS) {
            JSONObject c = byKey.getJSONObject(key);
            out.add(row(Kit.s(c, "gapp_name"), rows(req, Kit.s(c, "gapp_id"), month, me).size(), "2", Kit.s(c, "gapp_id"), open));
        }
        JSONObject deal = byKey.getJSONObject("deal");
        double sum = 0;
        double owed = 0;
        for (JSONObject r : rows(req, Kit.s(deal, "gapp_id"), month, me)) {
            sum += r.getDoubleValue("money");
            owed += r.getDoubleValue("yue");
        }
        out.add(row(Kit.s(deal, "gapp_name"), money(sum), "2", Kit.s(deal, "gapp_id"), open));
        out.add(row(Kit.s(byKey.getJSONObject("returns"), "gapp_name"), money(sum - owed), "2", Kit.s(deal, "gapp_id"), open));
        out.add(row(Kit.s(byKey.getJSONObject("dshk"), "gapp_name"), money(owed), "2", Kit.s(deal, "gapp_id"), open));
        int notices = 0;
        for (JSONObject n : req.store.where("notice", "eid", Kit.eid(req))) {
            if (Kit.s(n, "sflag").equals("1") && Kit.s(n, "stime").startsWith(month) && (!me || Kit.uid(req).equals(Kit.s(n, "fid")))) {
                notices++;
            }
        }
        out.add(row("公告数", notices, "3", "", open));
        out.add(row("日程数", count(req, "calendar", "uid", "begin_time", month, me), "3", "", open));
        out.add(row("工作日志数", count(req, "daily", "uid", "time", month, me), "3", "", open));
        out.add(row(me ? "我的轨迹数" : "全部人员轨迹", count(req, "foot", "uid", "day", month, me), "3", "", open));
        out.add(row("邮件数", count(req, "mail", "from_uid", "stime", month, me), "3", "", open));
        int signs = 0;
        int late = 0;
        int early = 0;
        for (JSONObject a : req.store.where("attend", "eid", Kit.eid(req))) {
            if (Kit.s(a, "adate").startsWith(month) && (!me || Kit.uid(req).equals(Kit.s(a, "uid")))) {
                signs++;
                late += Kit.s(a, "atime_state").equals("迟到") ? 1 : 0;
                early += Kit.s(a, "atime_state").equals("早退") ? 1 : 0;
            }
        }
        out.add(row("签到次数", signs, "3", "", open));
        out.add(row("正常次数", signs - late - early, "3", "", open));
        out.add(row("迟到次数", late, "3", "", open));
        out.add(row("早退次数", early, "3", "", open));
        out.add(row("外勤次数", count(req, "attend_out", "uid", "adate", month, me), "3", "", open));
        for (JSONObject a : req.store.table("app")) {
            if (Kit.s(a, "code_type").equals("3") && Kit.s(a, "tname").equals("审批应用")) {
                out.add(row(Kit.s(a, "aname") + "数", rows(req, Kit.s(a, "path_url"), month, me).size(), "2",
                    Kit.s(a, "path_url"), open));
            }
        }
        return out.toJSONString();
    }

    /** The company's records of a form app made in the month (the person's own for "me"). */
    private static List<JSONObject> rows(Request req, String gappId, String month, boolean me) {
        List<JSONObject> list = req.store.where("gapp_row", "gapp_id", gappId);
        list.removeIf(r -> !Kit.eid(req).equals(Kit.s(r, "eid")) || !Kit.s(r, "time").startsWith(month)
            || (me && !Kit.uid(req).equals(Kit.s(r, "uid"))));
        return list;
    }
}
