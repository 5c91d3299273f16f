package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): work logs, /app/daily/a/data.php. Table
 * "daily" (did, eid, uid, mtitle, message, dtype: "0" work, "1" personal, time, uid_str: the
 * colleagues it is shared with). flag: 1 list (gtype "0" own, "1" shared with the person; keyword;
 * ten from curid), 2 new, 3 delete, 4 edit (did; the app's editor does not show the colleagues, so an
 * empty uid_str keeps them). New and edit need mtitle.
 */
final class DailyArea {
    private DailyArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/daily/a/data.php", DailyArea::data);
    }

    private static String data(Request req) {
        Store st = req.store;
        String uid = Kit.uid(req);
        JSONObject d = st.first("daily", "did", req.p("did"));
        boolean own = d != null && uid.equals(Kit.s(d, "uid"));
        switch (req.p("flag")) {
            case "1": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject o : st.where("daily", "eid", Kit.eid(req))) {
                    boolean mine = uid.equals(Kit.s(o, "uid"));
                    if ((req.p("gtype").equals("1") ? !mine && Kit.inList(Kit.s(o, "uid_str"), uid) : mine)
                        && Kit.matches(o, req.p("keyword"), "mtitle", "message")) {
                        list.add(o);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject o : Kit.page(Kit.newest(list, "time"), req.p("curid"))) {
                    JSONObject b = new JSONObject();
                    for (String k : new String[] {"did", "uid", "mtitle", "message", "dtype", "time"}) {
                        b.put(k, Kit.s(o, k));
                    }
                    b.put("name", Kit.name(st, Kit.s(o, "uid")));
                    data.add(b);
                }
                JSONObject out = new JSONObject();
                out.put("state", "ok");
                out.put("data", data);
                return out.toJSONString();
            }
            case "2":
            case "4":
                if (req.p("mtitle").trim().isEmpty() || (req.p("flag").equals("4") && !own)) {
                    return Kit.state("0");
                }
                if (req.p("flag").equals("2")) {
                    d = new JSONObject();
                    d.put("did", st.nextId());
                    d.put("eid", Kit.eid(req));
                    d.put("uid", uid);
                    st.insert("daily", d);
                }
                d.put("mtitle", req.p("mtitle"));
                d.put("message", req.p("message"));
                d.put("dtype", req.p("dtype").equals("1") ? "1" : "0");
                d.put("time", Kit.or(req, "date", Kit.now()));
                if (req.p("flag").equals("2") || !req.p("uid_str").isEmpty()) {
                    d.put("uid_str", req.p("uid_str"));
                }
                return Kit.state("ok");
            case "3":
                if (!own) {
                    return Kit.state("0");
                }
                st.table("daily").remove(d);
                return Kit.state("ok");
            default:
                return Kit.state("0");
        }
    }
}
