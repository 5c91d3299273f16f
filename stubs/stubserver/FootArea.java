package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): footprints, /app/foot/a/data.php. Table
 * "foot" (id, eid, uid, day, create_time, update_time in seconds, lat, lng, location) and
 * "foot_set" (uid, time: minutes between points). flag: 1 a new point (state "1", id); 5 the person
 * is still at point id (residence_time in minutes); 3 the points of person uid on day; 2 the days
 * with points (app 1 own, 2 the department, 3 everyone; keywords: a name; ten from curid); 6 the
 * interval; 7 set it ("0" when unchanged); 8 who may see others' footprints (all, part: admins).
 */
final class FootArea {
    private FootArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/foot/a/data.php", FootArea::data);
    }

    private static String data(Request req) {
        Store st = req.store;
        String uid = Kit.uid(req);
        boolean admin = Kit.admin(req);
        JSONObject set = st.first("foot_set", "uid", uid);
        switch (req.p("flag")) {
            case "1": {
                if (!req.p("lat").matches("-?[0-9.]+") || !req.p("lng").matches("-?[0-9.]+")) {
                    return Kit.state("0");
                }
                String time = Kit.or(req, "create_time", String.valueOf(System.currentTimeMillis() / 1000));
                JSONObject f = new JSONObject();
                f.put("id", st.nextId());
                f.put("eid", Kit.eid(req));
                f.put("uid", uid);
                f.put("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time) * 1000)));
                f.put("create_time", time);
                f.put("update_time", Kit.or(req, "update_time", time));
                f.put("lat", req.p("lat"));
                f.put("lng", req.p("lng"));
                f.put("location", req.p("location"));
                st.insert("foot", f);
                JSONObject o = new JSONObject();
                o.put("state", "1");
                o.put("id", f.getString("id"));
                return o.toJSONString();
            }
            case "5": {
                JSONObject f = st.first("foot", "id", req.p("id"));
                if (f == null || !uid.equals(Kit.s(f, "uid")) || !req.p("update_time").matches("[0-9]+")) {
                    return Kit.state("0");
                }
                f.put("update_time", req.p("update_time"));
                JSONObject o = new JSONObject();
                o.put("state", "1");
                o.put("residence_time", residence(f));
                return o.toJSONString();
            }
            case "3": {
                JSONArray out = new JSONArray();
                String who = Kit.or(req, "uid", uid);
                JSONObject u = st.first("user", "uid", who);
                if (u != null && (who.equals(uid) || (admin && Kit.eid(req).equals(Kit.s(u, "eid"))))) {
                    for (JSONObject f : st.where("foot", "uid", who)) {
                        if (req.p("day").equals(Kit.s(f, "day"))) {
                            JSONObject o = new JSONObject();
                            o.put("lat", Kit.s(f, "lat"));
                            o.put("lng", Kit.s(f, "lng"));
                            o.put("location", Kit.s(f, "location"));
                            o.put("time", new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(Kit.s(f, "create_time")) * 1000)));
                            o.put("residence_time", residence(f));
                            out.add(o);
                        }
                    }
                }
                return out.toJSONString();
            }
            case "2": {
                String app = admin ? req.p("app") : "1";
                List<String> seen = new ArrayList<String>();
                List<JSONObject> days = new ArrayList<JSONObject>();
                for (JSONObject f : Kit.newest(st.where("foot", "eid", Kit.eid(req)), "day")) {
                    JSONObject u = st.first("user", "uid", Kit.s(f, "uid"));
                    boolean in = app.equals("3") || (app.equals("2") ? Kit.s(u, "did").equals(Kit.s(req.user, "did"))
                        : uid.equals(Kit.s(f, "uid")));
                    String key = Kit.s(f, "uid") + "|" + Kit.s(f, "day");
                    if (in && !seen.contains(key) && Kit.s(u, "name").contains(req.p("keywords"))) {
                        seen.add(key);
                        JSONObject o = new JSONObject();
                        o.put("uid", Kit.s(f, "uid"));
                        o.put("name", Kit.s(u, "name"));
                        o.put("dname", Kit.s(st.first("dept", "did", Kit.s(u, "did")), "dname"));
                        o.put("time", Kit.s(f, "day"));
                        days.add(o);
                    }
                }
                return JSONArray.toJSONString(Kit.page(days, req.p("type").isEmpty() ? "" : req.p("curid")));
            }
            case "6": {
                JSONObject o = new JSONObject();
                o.put("time", set == null ? "5" : Kit.s(set, "time"));
                return o.toJSONString();
            }
            case "7": {
                if (!req.p("time").matches("[1-9][0-9]*") || (set != null && req.p("time").equals(Kit.s(set, "time")))) {
                    return Kit.state("0");
                }
                if (set == null) {
                    set = new JSONObject();
                    set.put("uid", uid);
                    st.insert("foot_set", set);
                }
                set.put("time", req.p("time"));
                return Kit.state("1");
            }
            case "8": {
                JSONObject o = new JSONObject();
                o.put("all", admin ? "1" : "0");
                o.put("part", admin ? "1" : "0");
                return o.toJSONString();
            }
            default:
                return Kit.state("0");
        }
    }

    private static String residence(JSONObject f) {
        return String.valueOf((Long.parseLong(Kit.s(f, "update_time")) - Long.parseLong(Kit.s(f, "create_time"))) / 60);
    }
}
