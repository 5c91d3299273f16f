package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): tasks, /app/task/a/data.php. Table
 * "task" (tid, eid, ptid: parent task, "0" at the top, tname, tdesc, creater, manager, taker:
 * "uid,uid,", begin_time, end_time "yyyy-MM-dd HH:mm:ss", completion 0..100, level, label) and
 * "task_talk" (id, tid, uid, type 0 text / 1 picture / 2 file / 3 voice / 4 form record, data:
 * the text or the files, app_id, mdid, time). flag: 0 the person's top tasks (aflag "1" finished,
 * "0" open), 1 new (tname, begin before end; ptid for a sub-task), 2 edit tid, 3 one task with its
 * people, sub-tasks and talk, 4 talk, 5 the form apps to link, grouped, 8 leave task tid, 9 delete
 * own talk entry id. Times go out as seconds (begin_time, end_time, now_time) and as text (_show).
 */
final class TaskArea {
    private TaskArea() {
    }

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    static void register(Map<String, Handler> routes) {
        routes.put("/app/task/a/data.php", TaskArea::data);
    }

    private static boolean takesPart(JSONObject t, String uid) {
        return uid.equals(Kit.s(t, "creater")) || uid.equals(Kit.s(t, "manager")) || Kit.inList(Kit.s(t, "taker"), uid);
    }

    private static String seconds(String time) throws ParseException {
        return String.valueOf(new SimpleDateFormat(FULL).parse(time).getTime() / 1000);
    }

    private static String data(Request req) throws ParseException {
        Store st = req.store;
        String uid = Kit.uid(req);
        JSONObject t = st.first("task", "tid", req.p("tid"));
        if (t != null && !Kit.eid(req).equals(Kit.s(t, "eid"))) {
            t = null;
        }
        switch (req.p("flag")) {
            case "0": {
                JSONArray out = new JSONArray();
                for (JSONObject o : Kit.newest(st.where("task", "eid", Kit.eid(req)), "begin_time")) {
                    boolean over = o.getIntValue("completion") >= 100;
                    if (Kit.s(o, "ptid").equals("0") && takesPart(o, uid) && over == req.p("aflag").equals("1")) {
                        JSONObject b = new JSONObject();
                        b.put("tid", Kit.s(o, "tid"));
                        b.put("tname", Kit.s(o, "tname"));
                        b.put("avatar", Kit.avatar(st, Kit.s(o, "manager")));
                        b.put("completion", o.getIntValue("completion"));
                        b.put("begin_time", seconds(Kit.s(o, "begin_time")));
                        b.put("end_time", seconds(Kit.s(o, "end_time")));
                        b.put("now_time", String.valueOf(System.currentTimeMillis() / 1000));
                        out.add(b);
                    }
                }
                return out.toJSONString();
            }
            case "1":
            case "2":
                return save(req, t);
            case "3":
                return t == null ? Kit.state("0") : detail(req, t).toJSONString();
            case "4":
                return talk(req, t);
            case "5":
                return apps(st).toJSONString();
            case "8":
                if (t == null || !Kit.inList(Kit.s(t, "taker"), uid)) {
                    return Kit.state("0");
                }
                t.put("taker", ("," + Kit.s(t, "taker")).replace("," + uid + ",", ",").substring(1));
                return Kit.state("ok");
            case "9": {
                JSONObject e = st.first("task_talk", "id", req.p("id"));
                if (e == null || !uid.equals(Kit.s(e, "uid"))) {
                    return Kit.state("0");
                }
                st.table("task_talk").remove(e);
                return Kit.state("ok");
            }
            default:
                return Kit.state("0");
        }
    }

    /** tname and an ordered begin/end are needed; the manager defaults to the creator. */
    private static String save(Request req, JSONObject t) throws ParseException {
        Store st = req.store;
        String uid = Kit.uid(req);
        boolean edit = req.p("flag").equals("2");
        String begin = req.p("begin_time");
        String end = req.p("end_time");
        String full = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
        JSONObject parent = st.first("task", "tid", req.p("ptid"));
        if (req.p("tname").trim().isEmpty() || !begin.matches(full) || !end.matches(full) || begin.compareTo(end) > 0
            || (edit && (t == null || !takesPart(t, uid))) || (!Kit.or(req, "ptid", "0").equals("0")
            && (parent == null || !Kit.eid(req).equals(Kit.s(parent, "eid"))))) {
            return Kit.state("0");
        }
        if (!edit) {
            t = new JSONObject();
            t.put("tid", st.nextId());
            t.put("eid", Kit.eid(req));
            t.put("creater", uid);
            t.put("ptid", Kit.or(req, "ptid", "0"));
            st.insert("task", t);
        }
        t.put("tname", req.p("tname").trim());
        t.put("tdesc", req.p("tdesc"));
        t.put("begin_time", begin);
        t.put("end_time", end);
        t.put("completion", req.p("completion").matches("[0-9]+") ? Math.min(100, Integer.parseInt(req.p("completion"))) : 0);
        t.put("level", req.p("level").matches("[0-2]") ? Integer.parseInt(req.p("level")) : 0);
        t.put("manager", Kit.or(req, "manager", Kit.s(t, "creater")));
        t.put("taker", req.p("taker"));
        t.put("label", req.p("label"));
        t.put("time_do", Kit.now());
        JSONObject o = new JSONObject();
        o.put("state", "ok");
        o.put("tid", Kit.s(t, "tid"));
        return o.toJSONString();
    }

    private static JSONObject person(Store st, String uid) {
        JSONObject u = st.first("user", "uid", uid);
        JSONObject o = new JSONObject();
        o.put("uid", uid);
        o.put("name", Kit.s(u, "name"));
        o.put("avatar", Kit.s(u, "avatar"));
        o.put("phone", Kit.s(u, "phone"));
        o.put("did", Kit.s(u, "did"));
        o.put("dname", Kit.s(st.first("dept", "did", Kit.s(u, "did")), "dname"));
        o.put("pname", Kit.s(st.first("priv", "priv_id", Kit.s(u, "pid")), "pname"));
        return o;
    }

    /** MyTaskDetailBean of the task, its sub-tasks (child) and its talk (together). */
    private static JSONObject detail(Request req, JSONObject t) throws ParseException {
        Store st = req.store;
        JSONObject o = new JSONObject();
        for (String k : new String[] {"tid", "tname", "tdesc", "creater", "manager", "taker", "label", "time_do"}) {
            o.put(k, Kit.s(t, k));
        }
        o.put("completion", t.getIntValue("completion"));
        o.put("level", t.getIntValue("level"));
        o.put("creater_name", Kit.name(st, Kit.s(t, "creater")));
        o.put("creater_avatar", Kit.avatar(st, Kit.s(t, "creater")));
        o.put("manager_name", Kit.name(st, Kit.s(t, "manager")));
        o.put("manager_avatar", Kit.avatar(st, Kit.s(t, "manager")));
        JSONArray takers = new JSONArray();
        for (String u : Kit.s(t, "taker").split(",")) {
            if (st.first("user", "uid", u) != null) {
                takers.add(person(st, u));
            }
        }
        o.put("taker_info", takers);
        o.put("begin_time", seconds(Kit.s(t, "begin_time")));
        o.put("begin_time_show", Kit.s(t, "begin_time"));
        o.put("end_time", seconds(Kit.s(t, "end_time")));
        o.put("end_time_show", Kit.s(t, "end_time"));
        o.put("now_time", String.valueOf(System.currentTimeMillis() / 1000));
        JSONArray child = new JSONArray();
        for (JSONObject c : st.where("task", "ptid", Kit.s(t, "tid"))) {
            child.add(detail(req, c));
        }
        o.put("child", child);
        JSONArray together = new JSONArray();
        for (JSONObject e : st.where("task_talk", "tid", Kit.s(t, "tid"))) {
            JSONObject b = new JSONObject();
            for (String k : new String[] {"id", "uid", "type", "app_id", "mdid"}) {
                b.put(k, Kit.s(e, k));
            }
            b.put("avatar", Kit.avatar(st, Kit.s(e, "uid")));
            b.put("data", Kit.s(e, "type").equals("0") ? Kit.s(e, "data") : Kit.files(req, e.getJSONArray("files")).toJSONString());
            if (Kit.s(e, "type").equals("4")) {
                JSONObject a = CalendarArea.app(st, Kit.s(e, "app_id"));
                b.put("gapp_name", a.getString("name"));
                b.put("gapp_pic", a.getString("pic"));
            }
            together.add(b);
        }
        o.put("together", together);
        return o;
    }

    /** One entry per uploaded file (type 1, 2, 3), or one text (type 0) or form record (type 4). */
    private static String talk(Request req, JSONObject t) {
        String type = req.p("type");
        if (t == null || !type.matches("[0-4]") || (type.equals("0") && req.p("message").trim().isEmpty())
            || (type.equals("4") && (req.p("gappid").isEmpty() || req.p("did").isEmpty()))) {
            return Kit.state("0");
        }
        List<JSONArray> parts = new ArrayList<JSONArray>();
        if (type.equals("1") || type.equals("2") || type.equals("3")) {
            for (Object id : Kit.save(req, "file")) {
                JSONArray one = new JSONArray();
                one.add(id);
                parts.add(one);
            }
            if (parts.isEmpty()) {
                return Kit.state("0");
            }
        } else {
            parts.add(new JSONArray());
        }
        for (JSONArray files : parts) {
            JSONObject e = new JSONObject();
            e.put("id", req.store.nextId());
            e.put("tid", Kit.s(t, "tid"));
            e.put("uid", Kit.uid(req));
            e.put("type", type);
            e.put("data", type.equals("0") ? req.p("message").trim() : "");
            e.put("files", files);
            e.put("app_id", req.p("gappid"));
            e.put("mdid", req.p("did"));
            e.put("time", Kit.now());
            req.store.insert("task_talk", e);
        }
        t.put("time_do", Kit.now());
        return Kit.state("ok");
    }

    /** {"1": {tname, tid, app: [{id, name, pic, gappid}]}, ...}: the hub's form apps by group. */
    private static JSONObject apps(Store st) {
        JSONObject out = new JSONObject(true);
        for (JSONObject a : st.where("app", "code_type", "3")) {
            JSONObject group = null;
            for (String k : out.keySet()) {
                if (out.getJSONObject(k).getString("tname").equals(Kit.s(a, "tname"))) {
                    group = out.getJSONObject(k);
                }
            }
            if (group == null) {
                group = new JSONObject();
                group.put("tname", Kit.s(a, "tname"));
                group.put("tid", Kit.s(a, "tid"));
                group.put("app", new JSONArray());
                out.put(String.valueOf(out.size() + 1), group);
            }
            JSONObject app = new JSONObject();
            app.put("id", Kit.s(a, "aid"));
            app.put("name", Kit.s(a, "aname"));
            app.put("pic", Kit.s(a, "img"));
            app.put("gappid", Kit.s(a, "path_url"));
            group.getJSONArray("app").add(app);
        }
        return out;
    }
}
