package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): company admin and the pickers, over
 * OrgArea's tables "dept", "priv", "user" and "company". /app/user/a/data.php: flag 1 the
 * colleagues (keyword), 2 the departments, 3 the roles. The rest changes data and is for admins:
 * /app/dept/a/edit.php flag 1 one department, 2 edit, 3 new, 4 delete with the departments
 * below it (their people are left without one, "未指定部门");
 * /app/user/a/user_manage.php flag 2 save person ouid, 3 disable (active "2"), 4 enable, 5 add a
 * person by phone (state "1" done, "0" in another company, "2" failed, "4" the plan's limit);
 * /app/priv/a/data.php flag 5 roles with head counts, 1 add, 2 delete (unused only), 3 edit, 6 the
 * names of a role's people; /app/unit/a/data.php flag 1 the company's details, 2 save them.
 */
final class AdminArea {
    private AdminArea() {
    }

    private static final String[] UNIT_KEYS = {"tel", "fax", "post", "address", "url", "mail", "bname", "bno", "message"};

    static void register(Map<String, Handler> routes) {
        routes.put("/app/user/a/data.php", AdminArea::userData);
        routes.put("/app/dept/a/edit.php", AdminArea::deptEdit);
        routes.put("/app/user/a/user_manage.php", AdminArea::userManage);
        routes.put("/app/priv/a/data.php", AdminArea::priv);
        routes.put("/app/unit/a/data.php", AdminArea::unit);
    }

    private static JSONObject mine(Request req, String table, String key, String id) {
        JSONObject o = req.store.first(table, key, id);
        return o != null && Kit.eid(req).equals(Kit.s(o, "eid")) ? o : null;
    }

    private static String userData(Request req) {
        Store st = req.store;
        JSONArray out = new JSONArray();
        switch (req.p("flag")) {
            case "1":
                for (JSONObject u : OrgArea.members(st, Kit.eid(req))) {
                    JSONObject o = new JSONObject();
                    o.put("uid", Kit.s(u, "uid"));
                    o.put("name", Kit.s(u, "name"));
                    o.put("avatar", Kit.s(u, "avatar"));
                    o.put("phone", Kit.s(u, "phone"));
                    o.put("did", Kit.s(u, "did"));
                    o.put("dname", Kit.s(st.first("dept", "did", Kit.s(u, "did")), "dname"));
                    o.put("pname", Kit.s(st.first("priv", "priv_id", Kit.s(u, "pid")), "pname"));
                    if (Kit.matches(o, req.p("keyword"), "name", "phone", "dname", "pname")) {
                        out.add(o);
                    }
                }
                break;
            case "2":
                for (JSONObject d : st.where("dept", "eid", Kit.eid(req))) {
                    JSONObject o = new JSONObject();
                    o.put("dept_id", Kit.s(d, "did"));
                    o.put("dept_name", Kit.s(d, "dname"));
                    out.add(o);
                }
                break;
            case "3":
                for (JSONObject p : st.where("priv", "eid", Kit.eid(req))) {
                    JSONObject o = new JSONObject();
                    o.put("priv_id", Kit.s(p, "priv_id"));
                    o.put("priv_name", Kit.s(p, "pname"));
                    out.add(o);
                }
                break;
            default:
                return Kit.state("0");
        }
        return out.toJSONString();
    }

    private static String deptEdit(Request req) {
        Store st = req.store;
        JSONObject d = mine(req, "dept", "did", req.p("did"));
        String flag = req.p("flag");
        if (!Kit.admin(req) || (!flag.equals("3") && d == null)) {
            return Kit.state("0");
        }
        switch (flag) {
            case "1": {
                JSONObject o = new JSONObject();
                o.put("no", Kit.s(d, "no"));
                o.put("name", Kit.s(d, "dname"));
                o.put("parent", Kit.s(d, "parent"));
                o.put("p_dname", Kit.s(mine(req, "dept", "did", Kit.s(d, "parent")), "dname"));
                o.put("tel", Kit.s(d, "tel"));
                o.put("fax", Kit.s(d, "fax"));
                o.put("addr", Kit.s(d, "addr"));
                return o.toJSONString();
            }
            case "2":
            case "3": {
                String parent = Kit.or(req, "parent", "0");
                if (req.p("name").isEmpty() || (!parent.equals("0") && (mine(req, "dept", "did", parent) == null
                    || parent.equals(req.p("did")) || (d != null && under(st, parent, Kit.s(d, "did")))))) {
                    return Kit.state("0");
                }
                if (d == null) {
                    d = new JSONObject();
                    d.put("did", st.nextId());
                    d.put("eid", Kit.eid(req));
                    st.insert("dept", d);
                }
                d.put("no", req.p("no"));
                d.put("dname", req.p("name"));
                d.put("parent", parent);
                d.put("tel", req.p("tel"));
                d.put("fax", req.p("fax"));
                d.put("addr", req.p("addr"));
                return Kit.state("ok");
            }
            case "4":
                java.util.List<JSONObject> gone = new java.util.ArrayList<JSONObject>();
                for (JSONObject x : st.table("dept")) {
                    if (x == d || under(st, Kit.s(x, "did"), Kit.s(d, "did"))) {
                        gone.add(x);
                    }
                }
                for (JSONObject x : gone) {
                    st.table("dept").remove(x);
                    for (JSONObject u : st.where("user", "did", Kit.s(x, "did"))) {
                        u.put("did", "0");
                    }
                }
                return Kit.state("ok");
            default:
                return Kit.state("0");
        }
    }

    /** Whether department did lies below department top. */
    private static boolean under(Store st, String did, String top) {
        for (JSONObject d = st.first("dept", "did", did); d != null; d = st.first("dept", "did", Kit.s(d, "parent"))) {
            if (Kit.s(d, "parent").equals(top)) {
                return true;
            }
        }
        return false;
    }

    private static String userManage(Request req) {
        Store st = req.store;
        String flag = req.p("flag");
        JSONObject u = mine(req, "user", "uid", req.p("ouid"));
        if (!Kit.admin(req) || (!flag.equals("5") && u == null)) {
            return Kit.state("2");
        }
        switch (flag) {
            case "2":
            case "5": {
                String phone = req.p("phone");
                JSONObject other = st.first("user", "phone", phone);
                if (req.p("name").isEmpty() || !phone.matches("[0-9]{11}") || mine(req, "dept", "did", req.p("did")) == null
                    || mine(req, "priv", "priv_id", req.p("pid")) == null) {
                    return Kit.state("2");
                }
                if (other != null && other != u && !Kit.s(other, "eid").isEmpty()) {
                    return Kit.state(Kit.eid(req).equals(Kit.s(other, "eid")) ? "2" : "0");
                }
                if (flag.equals("5")) {
                    int active = 0;
                    for (JSONObject m : OrgArea.members(st, Kit.eid(req))) {
                        active += Kit.s(m, "active").equals("2") ? 0 : 1;
                    }
                    String max = Kit.s(OrgArea.company(st, Kit.eid(req)), "user_max");
                    if (max.matches("[0-9]+") && active >= Integer.parseInt(max)) {
                        return Kit.state("4");
                    }
                    u = other;
                    if (u == null) {
                        u = new JSONObject();
                        u.put("uid", st.nextId());
                        u.put("password", "");
                        u.put("is_admin", "0");
                        u.put("logins", "0");
                        u.put("token", "");
                        st.insert("user", u);
                    }
                    u.put("eid", Kit.eid(req));
                    u.put("active", "1");
                }
                u.put("name", req.p("name"));
                u.put("phone", phone);
                u.put("sex", req.p("sex").equals("0") ? "0" : "1");
                u.put("uno", req.p("no"));
                for (String k : new String[] {"did", "pid", "d_other", "p_other"}) {
                    u.put(k, req.p(k));
                }
                JSONObject set = mine(req, "attend_set", "sid", req.p("sid"));
                if (set != null) {
                    u.put("sid", Kit.s(set, "sid"));
                    u.put("sname", Kit.s(set, "title"));
                }
                return Kit.state("1");
            }
            case "3":
            case "4":
                if (u == req.user) {
                    return Kit.state("2");
                }
                u.put("active", flag.equals("3") ? "2" : "1");
                return Kit.state("1");
            default:
                return Kit.state("2");
        }
    }

    private static String priv(Request req) {
        Store st = req.store;
        String flag = req.p("flag");
        JSONObject p = mine(req, "priv", "priv_id", req.p("pid"));
        if (flag.equals("5")) {
            JSONArray out = new JSONArray();
            for (JSONObject r : st.where("priv", "eid", Kit.eid(req))) {
                JSONObject o = new JSONObject();
                o.put("priv_id", Kit.s(r, "priv_id"));
                o.put("pname", Kit.s(r, "pname"));
                o.put("pno", Kit.s(r, "pno"));
                o.put("count", String.valueOf(people(req, Kit.s(r, "priv_id")).size()));
                out.add(o);
            }
            return out.toJSONString();
        }
        if (flag.equals("6")) {
            StringBuilder sb = new StringBuilder();
            for (JSONObject u : people(req, req.p("pid"))) {
                sb.append(sb.length() > 0 ? "," : "").append(Kit.s(u, "name"));
            }
            JSONObject o = new JSONObject();
            o.put("names", sb.toString());
            return o.toJSONString();
        }
        if (!Kit.admin(req) || (!flag.equals("1") && p == null)) {
            return Kit.state("0");
        }
        switch (flag) {
            case "1":
            case "3":
                if (req.p("pname").trim().isEmpty()) {
                    return Kit.state("0");
                }
                if (p == null) {
                    p = new JSONObject();
                    p.put("priv_id", st.nextId());
                    p.put("eid", Kit.eid(req));
                    st.insert("priv", p);
                }
                p.put("pname", req.p("pname").trim());
                p.put("pno", req.p("pno"));
                return Kit.state("ok");
            case "2":
                if (!people(req, req.p("pid")).isEmpty()) {
                    return Kit.state("0");
                }
                st.table("priv").remove(p);
                return Kit.state("ok");
            default:
                return Kit.state("0");
        }
    }

    private static java.util.List<JSONObject> people(Request req, String pid) {
        java.util.List<JSONObject> list = OrgArea.members(req.store, Kit.eid(req));
        list.removeIf(u -> !pid.equals(Kit.s(u, "pid")));
        return list;
    }

    private static String unit(Request req) {
        JSONObject c = OrgArea.company(req.store, Kit.eid(req));
        if (req.p("flag").equals("1")) {
            JSONObject o = new JSONObject();
            o.put("uname", Kit.s(c, "ename"));
            for (String k : UNIT_KEYS) {
                o.put(k, Kit.s(c, k));
            }
            return o.toJSONString();
        }
        JSONObject items = req.p("items").startsWith("{") ? JSON.parseObject(req.p("items")) : null;
        if (!req.p("flag").equals("2") || !Kit.admin(req) || items == null || Kit.s(items, "uname").trim().isEmpty()) {
            return Kit.state("0");
        }
        c.put("ename", Kit.s(items, "uname").trim());
        for (String k : UNIT_KEYS) {
            c.put(k, Kit.s(items, k));
        }
        return Kit.state("1");
    }
}
