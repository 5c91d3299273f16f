package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the app store,
 * /app/app_store/a/get_pic.php. Tables "store_type" (tid, tname, img), "store_app" (aid, tid,
 * aname, img, is_free 1/0, score, adesc, create_uname, create_ename, pics: "url,url", ctime),
 * "store_comment" (aid, uid, message, score, ctime) and "store_install" (aid, eid). No flag: the
 * categories, or with where=new the newest apps; flag 1 the free apps; 2 a category's free or paid
 * apps (is_free), ten from curid; 3 one app's details; 4 its comments; 5 install app aid for the
 * company: a free app installs (state "1"), a paid one stays unpaid (state "0").
 */
final class AppStoreArea {
    private AppStoreArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/app_store/a/get_pic.php", AppStoreArea::data);
    }

    private static JSONObject item(JSONObject a, Store st) {
        JSONObject o = new JSONObject();
        o.put("aid", Kit.s(a, "aid"));
        o.put("tname", Kit.s(st.first("store_type", "tid", Kit.s(a, "tid")), "tname"));
        o.put("aname", Kit.s(a, "aname"));
        o.put("img", Kit.s(a, "img"));
        o.put("is_free", a.getIntValue("is_free"));
        o.put("score", a.getFloatValue("score"));
        return o;
    }

    private static String data(Request req) {
        Store st = req.store;
        JSONObject app = st.first("store_app", "aid", req.p("aid"));
        JSONArray out = new JSONArray();
        switch (req.p("flag")) {
            case "":
                if (req.p("where").equals("new")) {
                    for (JSONObject a : Kit.page(Kit.newest(st.table("store_app"), "ctime"), "")) {
                        out.add(item(a, st));
                    }
                    return out.toJSONString();
                }
                for (JSONObject t : st.table("store_type")) {
                    JSONObject o = new JSONObject();
                    o.put("tid", Kit.s(t, "tid"));
                    o.put("tname", Kit.s(t, "tname"));
                    o.put("img", Kit.s(t, "img"));
                    out.add(o);
                }
                return out.toJSONString();
            case "1":
            case "2": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject a : st.table("store_app")) {
                    boolean free = a.getIntValue("is_free") == 1;
                    if (req.p("flag").equals("1") ? free
                        : Kit.s(a, "tid").equals(req.p("tid")) && free == req.p("is_free").equals("1")) {
                        list.add(a);
                    }
                }
                for (JSONObject a : Kit.page(Kit.newest(list, "ctime"), req.p("curid"))) {
                    out.add(item(a, st));
                }
                return out.toJSONString();
            }
            case "3":
                if (app != null) {
                    JSONObject o = new JSONObject();
                    for (String k : new String[] {"adesc", "create_uname", "create_ename", "pics"}) {
                        o.put(k, Kit.s(app, k));
                    }
                    o.put("tname", Kit.s(st.first("store_type", "tid", Kit.s(app, "tid")), "tname"));
                    o.put("score", app.getFloatValue("score"));
                    out.add(o);
                }
                return out.toJSONString();
            case "4":
                for (JSONObject c : Kit.newest(st.where("store_comment", "aid", req.p("aid")), "ctime")) {
                    JSONObject u = st.first("user", "uid", Kit.s(c, "uid"));
                    JSONObject o = new JSONObject();
                    o.put("uname", Kit.s(u, "name"));
                    o.put("avatar", Kit.s(u, "avatar"));
                    o.put("ename", Kit.s(OrgArea.company(st, Kit.s(u, "eid")), "ename"));
                    o.put("message", Kit.s(c, "message"));
                    o.put("ctime", Kit.s(c, "ctime"));
                    o.put("score", c.getFloatValue("score"));
                    out.add(o);
                }
                return out.toJSONString();
            case "5": {
                if (app == null || app.getIntValue("is_free") != 1) {
                    return Kit.state("0");
                }
                for (JSONObject i : st.where("store_install", "aid", Kit.s(app, "aid"))) {
                    if (Kit.eid(req).equals(Kit.s(i, "eid"))) {
                        return Kit.state("1");
                    }
                }
                JSONObject i = new JSONObject();
                i.put("aid", Kit.s(app, "aid"));
                i.put("eid", Kit.eid(req));
                st.insert("store_install", i);
                return Kit.state("1");
            }
            default:
                return Kit.state("0");
        }
    }
}
