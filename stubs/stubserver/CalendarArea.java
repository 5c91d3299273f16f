package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the schedule. Table "calendar" (did, eid,
 * uid, dtype "1" work / "0" personal, message, begin_time, end_time "yyyy-MM-dd HH:mm:ss", and the
 * form record it belongs to: gapp_id, col_id, col_value, value_id). /app/calendar/a/data.php:
 * ctype refresh, the coming seven days each with its entries; ctype get, the person's entries
 * holding keyword. /app/calendar/add.php saves an entry (did to edit; message and a begin not
 * after the end needed). /app/calendar/a/get_connect.php: the form record of entry did.
 * /app/calendar/a/get_pic.php: today's plan (am/pm, time, name, icon).
 */
final class CalendarArea {
    private CalendarArea() {
    }

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    static void register(Map<String, Handler> routes) {
        routes.put("/app/calendar/a/data.php", CalendarArea::data);
        routes.put("/app/calendar/add.php", CalendarArea::add);
        routes.put("/app/calendar/a/get_connect.php", CalendarArea::connect);
        routes.put("/app/calendar/a/get_pic.php", CalendarArea::today);
    }

    /** The person's entries, earliest first. */
    private static List<JSONObject> own(Request req) {
        List<JSONObject> list = req.store.where("calendar", "uid", Kit.uid(req));
        list.sort((a, b) -> Kit.s(a, "begin_time").compareTo(Kit.s(b, "begin_time")));
        return list;
    }

    /** Whether the entry covers the day "yyyy-MM-dd". */
    private static boolean on(JSONObject c, String day) {
        return Kit.s(c, "begin_time").substring(0, 10).compareTo(day) <= 0 && Kit.s(c, "end_time").substring(0, 10).compareTo(day) >= 0;
    }

    /** ScheMegBean: did, dtype "工作"/"个人", message, begin/end_time "MM-dd HH:mm", begin/end_date. */
    private static JSONObject bean(JSONObject c) {
        JSONObject o = new JSONObject();
        o.put("did", Kit.s(c, "did"));
        o.put("dtype", Kit.s(c, "dtype").equals("1") ? "工作" : "个人");
        o.put("message", Kit.s(c, "message"));
        o.put("begin_time", Kit.s(c, "begin_time").substring(5, 16));
        o.put("end_time", Kit.s(c, "end_time").substring(5, 16));
        o.put("begin_date", Kit.s(c, "begin_time"));
        o.put("end_date", Kit.s(c, "end_time"));
        return o;
    }

    private static String data(Request req) {
        List<JSONObject> own = own(req);
        if (req.p("ctype").equals("get")) {
            JSONArray data = new JSONArray();
            for (JSONObject c : own) {
                if (Kit.matches(c, req.p("keyword"), "message")) {
                    data.add(bean(c));
                }
            }
            JSONObject out = new JSONObject();
            out.put("state", "ok");
            out.put("data", data);
            return out.toJSONString();
        }
        JSONArray days = new JSONArray();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            String d = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            JSONArray list = new JSONArray();
            for (JSONObject c : own) {
                if (on(c, d)) {
                    list.add(bean(c));
                }
            }
            JSONObject o = new JSONObject();
            o.put("cal_date", d);
            o.put("cal_message", list);
            days.add(o);
        }
        return days.toJSONString();
    }

    private static String add(Request req) throws ParseException {
        Store st = req.store;
        SimpleDateFormat f = new SimpleDateFormat(FULL);
        f.setLenient(false);
        String begin = req.p("begin_time");
        String end = req.p("end_time");
        JSONObject c = st.first("calendar", "did", req.p("did"));
        if (req.p("message").trim().isEmpty() || !begin.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")
            || !end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") || f.parse(begin).after(f.parse(end))
            || (!req.p("did").isEmpty() && (c == null || !Kit.uid(req).equals(Kit.s(c, "uid"))))) {
            return Kit.state("0");
        }
        if (c == null) {
            c = new JSONObject();
            c.put("did", st.nextId());
            c.put("eid", Kit.eid(req));
            c.put("uid", Kit.uid(req));
            st.insert("calendar", c);
        }
        c.put("dtype", req.p("dtype").equals("0") ? "0" : "1");
        c.put("message", req.p("message").trim());
        c.put("begin_time", begin);
        c.put("end_time", end);
        for (String k : new String[] {"gapp_id", "col_id", "col_value", "value_id"}) {
            c.put(k, req.p(k));
        }
        return Kit.state("ok");
    }

    /** The name and icon of a form app, from the hub's app list, else from its form. */
    static JSONObject app(Store st, String gappId) {
        JSONObject a = st.first("app", "path_url", gappId);
        JSONObject o = new JSONObject();
        o.put("name", a != null ? Kit.s(a, "aname") : Kit.s(st.first("gapp", "gapp_id", gappId), "gname"));
        o.put("pic", Kit.s(a, "img"));
        return o;
    }

    private static String connect(Request req) {
        JSONObject c = req.store.first("calendar", "did", req.p("did"));
        if (c == null || !Kit.uid(req).equals(Kit.s(c, "uid")) || Kit.s(c, "gapp_id").isEmpty()) {
            return Kit.state("0");
        }
        JSONObject a = app(req.store, Kit.s(c, "gapp_id"));
        JSONObject o = new JSONObject();
        o.put("app_name", a.getString("name"));
        o.put("pic", a.getString("pic"));
        for (String k : new String[] {"gapp_id", "col_id", "col_value", "value_id"}) {
            o.put(k, Kit.s(c, k));
        }
        return o.toJSONString();
    }

    private static String today(Request req) {
        String day = Kit.now("yyyy-MM-dd");
        JSONArray out = new JSONArray();
        for (JSONObject c : own(req)) {
            if (on(c, day)) {
                String begin = Kit.s(c, "begin_time").startsWith(day) ? Kit.s(c, "begin_time").substring(11, 16) : "00:00";
                JSONObject o = new JSONObject();
                o.put("type", begin.compareTo("12:00") < 0 ? "am" : "pm");
                o.put("time", begin);
                o.put("name", Kit.s(c, "message"));
                o.put("img", Kit.s(c, "gapp_id").isEmpty() ? "" : app(req.store, Kit.s(c, "gapp_id")).getString("pic"));
                out.add(o);
            }
        }
        return out.toJSONString();
    }
}
