package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): attendance, /app/attend/a/data.php.
 * Tables "attend_set" (sid, eid, title, swi_1..6, atime1..6, commute_1..6: "1" on duty, "2" off
 * duty, worktime_f/_b, workafter_f/_b, range, location "lng,lat,address", is_out), "attend" (uid,
 * adate, aflag, atime, atime_state, address, remark, commute) and "attend_out" (uid, adate,
 * atime_out, address_out, remark_out, pic: file ids). A person's rule is the user's sid, else the
 * company's first. flag: 1 the day's records (time or adate), 2 save a rule (admin), 3 sign in
 * slot aflag, 4 one rule, 5 field sign-in with pictures, 6 the company's rules, 7 delete a rule,
 * 8 the person's own rule.
 */
final class AttendArea {
    private AttendArea() {
    }

    private static final String[] SET_KEYS = {"worktime_f", "worktime_b", "workafter_f", "workafter_b", "range",
        "location", "is_out"};

    static void register(Map<String, Handler> routes) {
        routes.put("/app/attend/a/data.php", AttendArea::data);
    }

    private static String data(Request req) {
        Store st = req.store;
        String eid = Kit.eid(req);
        JSONObject set = st.first("attend_set", "sid", req.p("sid"));
        if (set != null && !eid.equals(Kit.s(set, "eid"))) {
            set = null;
        }
        String date = Kit.or(req, "adate", Kit.or(req, "time", Kit.now("yyyy-MM-dd")));
        switch (req.p("flag")) {
            case "1":
                return day(req, date).toJSONString();
            case "2":
                return save(req, set);
            case "3":
                return signIn(req, date);
            case "4":
                return set == null ? Kit.state("0") : detail(set).toJSONString();
            case "5": {
                if (req.p("address").trim().isEmpty()) {
                    return Kit.state("0");
                }
                JSONObject o = new JSONObject();
                o.put("eid", eid);
                o.put("uid", Kit.uid(req));
                o.put("adate", date);
                o.put("atime_out", Kit.now("HH:mm"));
                o.put("address_out", req.p("address"));
                o.put("remark_out", req.p("remark"));
                o.put("phone_id", req.p("phone_id"));
                o.put("pic", Kit.save(req, "file"));
                st.insert("attend_out", o);
                JSONObject out = new JSONObject();
                out.put("state", "ok");
                out.put("waiqin", day(req, date).getJSONArray("waiqin"));
                return out.toJSONString();
            }
            case "6": {
                JSONArray out = new JSONArray();
                for (JSONObject s : st.where("attend_set", "eid", eid)) {
                    JSONObject o = new JSONObject();
                    o.put("sid", Kit.s(s, "sid"));
                    o.put("title", Kit.s(s, "title"));
                    o.put("location", Kit.s(s, "location"));
                    out.add(o);
                }
                return out.toJSONString();
            }
            case "7":
                if (set == null || !Kit.admin(req) || Kit.s(set, "sid").equals("1")) {
                    return Kit.state("0");
                }
                st.table("attend_set").remove(set);
                for (JSONObject u : st.where("user", "sid", req.p("sid"))) {
                    u.put("sid", "");
                    u.put("sname", "");
                }
                return Kit.state("ok");
            case "8": {
                JSONObject own = rule(req);
                if (own == null) {
                    return Kit.state("0");
                }
                JSONObject o = new JSONObject(true);
                o.put("sid", Kit.s(own, "sid"));
                o.put("uid", Kit.uid(req));
                o.put("title", Kit.s(own, "title"));
                JSONObject sw = new JSONObject();
                JSONObject time = new JSONObject();
                JSONObject work = new JSONObject();
                for (int i = 1; i <= 6; i++) {
                    sw.put("swi_" + i, Kit.s(own, "swi_" + i));
                    time.put("atime" + i, Kit.s(own, "atime" + i));
                    work.put("commute_" + i, Kit.s(own, "commute_" + i));
                }
                o.put("switch", sw);
                o.put("time", time);
                o.put("work", work);
                for (String k : SET_KEYS) {
                    o.put(k, Kit.s(own, k));
                }
                return o.toJSONString();
            }
            default:
                return Kit.state("0");
        }
    }

    /** The rule that applies to the logged-in person. */
    private static JSONObject rule(Request req) {
        JSONObject s = req.store.first("attend_set", "sid", Kit.s(req.user, "sid"));
        if (s != null && Kit.eid(req).equals(Kit.s(s, "eid"))) {
            return s;
        }
        return req.store.first("attend_set", "eid", Kit.eid(req));
    }

    /** {attend: [{atime, atime_state, address, remark, commute}], waiqin: [{atime_out, ...}]} of a day. */
    private static JSONObject day(Request req, String date) {
        JSONArray attend = new JSONArray();
        for (JSONObject a : req.store.where("attend", "uid", Kit.uid(req))) {
            if (date.equals(Kit.s(a, "adate"))) {
                JSONObject o = new JSONObject();
                for (String k : new String[] {"atime", "atime_state", "address", "remark", "commute"}) {
                    o.put(k, Kit.s(a, k));
                }
                attend.add(o);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject a : req.store.where("attend_out", "uid", Kit.uid(req))) {
            if (date.equals(Kit.s(a, "adate"))) {
                JSONObject o = new JSONObject();
                for (String k : new String[] {"atime_out", "address_out", "remark_out"}) {
                    o.put(k, Kit.s(a, k));
                }
                o.put("pic", Kit.pics(req, a.getJSONArray("pic")));
                out.add(o);
            }
        }
        JSONObject o = new JSONObject();
        o.put("attend", attend);
        o.put("waiqin", out);
        return o;
    }

    /**
     * Slot aflag must be switched on in the person's rule; "repeat" when it is already signed that
     * day. On duty before the slot's time is "正常", after it "迟到"; off duty before it "早退".
     */
    private static String signIn(Request req, String date) {
        JSONObject rule = rule(req);
        String flag = req.p("aflag");
        if (rule == null || !flag.matches("[1-6]") || !Kit.s(rule, "swi_" + flag).equals("1")) {
            return Kit.state("0");
        }
        for (JSONObject a : req.store.where("attend", "uid", Kit.uid(req))) {
            if (date.equals(Kit.s(a, "adate")) && flag.equals(Kit.s(a, "aflag"))) {
                return Kit.state("repeat");
            }
        }
        String now = Kit.now("HH:mm");
        String slot = Kit.s(rule, "atime" + flag);
        String commute = Kit.s(rule, "commute_" + flag);
        String state = "正常";
        if (slot.contains(":")) {
            if (commute.equals("2") && now.compareTo(slot) < 0) {
                state = "早退";
            } else if (!commute.equals("2") && now.compareTo(slot) > 0) {
                state = "迟到";
            }
        }
        JSONObject o = new JSONObject();
        o.put("eid", Kit.eid(req));
        o.put("uid", Kit.uid(req));
        o.put("adate", date);
        o.put("aflag", flag);
        o.put("atime", now);
        o.put("atime_state", state);
        o.put("address", req.p("address"));
        o.put("remark", req.p("remark"));
        o.put("commute", commute.isEmpty() ? "1" : commute);
        o.put("phone_id", req.p("phone_id"));
        req.store.insert("attend", o);
        JSONObject out = new JSONObject();
        out.put("state", "ok");
        out.put("info", day(req, date));
        return out.toJSONString();
    }

    private static JSONObject detail(JSONObject set) {
        JSONObject o = new JSONObject();
        o.put("sid", Kit.s(set, "sid"));
        o.put("uid", "");
        o.put("title", Kit.s(set, "title"));
        for (int i = 1; i <= 6; i++) {
            o.put("swi_" + i, Kit.s(set, "swi_" + i));
            o.put("commute_" + i, Kit.s(set, "commute_" + i));
            o.put("atime" + i, Kit.s(set, "atime" + i));
        }
        for (String k : SET_KEYS) {
            o.put(k, Kit.s(set, k));
        }
        return o;
    }

    /** New rule, or the rule sid; title required; the people on it get its new title. */
    private static String save(Request req, JSONObject set) {
        if (!Kit.admin(req) || req.p("title").trim().isEmpty() || (!req.p("sid").isEmpty() && set == null)) {
            return Kit.state("0");
        }
        if (set == null) {
            set = new JSONObject();
            set.put("sid", req.store.nextId());
            set.put("eid", Kit.eid(req));
            req.store.insert("attend_set", set);
        }
        set.put("title", req.p("title").trim());
        for (int i = 1; i <= 6; i++) {
            set.put("swi_" + i, req.p("swi_" + i).equals("1") ? "1" : "0");
            set.put("atime" + i, req.p("atime" + i));
            set.put("commute_" + i, req.p("commute_" + i));
        }
        for (String k : SET_KEYS) {
            set.put(k, req.p(k));
        }
        for (JSONObject u : req.store.where("user", "sid", Kit.s(set, "sid"))) {
            u.put("sname", Kit.s(set, "title"));
        }
        return Kit.state("ok");
    }
}
