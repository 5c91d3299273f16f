package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the organisation. Tables "company"
 * (eid, ename, ...), "dept" (did, eid, dname, parent: "0" at the top), "priv" (priv_id, eid,
 * pname) and "user" (uid, phone, password, name, eid, did, pid, is_admin, active, ...).
 * Paths: /app/dept/a/data.php (the department tree with its people) and
 * /app/add_book/a/getuserdata.php (one person by ouid, or the whole address book).
 */
final class OrgArea {
    private OrgArea() {
    }

    private static final String[] USER_KEYS = {"is_admin", "uid", "name", "uno", "birth", "uname_index", "nname",
        "pid", "p_other", "did", "d_other", "sex", "tel_work", "tel_home", "phone", "email", "avatar", "love",
        "sign", "active", "eid", "app_str", "sid", "sname"};

    static void register(Map<String, Handler> routes) {
        routes.put("/app/dept/a/data.php", OrgArea::deptTree);
        routes.put("/app/add_book/a/getuserdata.php", OrgArea::userData);
    }

    /** A string field of a record, "" when absent. */
    static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    static JSONObject company(Store st, String eid) {
        return st.first("company", "eid", eid);
    }

    /** The users of a company, in store order. */
    static List<JSONObject> members(Store st, String eid) {
        return st.where("user", "eid", eid);
    }

    /**
     * A person as the app reads it (model LoginBean): the user's fields without the password,
     * plus the names of department, position, company; lists of other departments/positions
     * ("1,2") become names each followed by a comma.
     */
    static JSONObject info(Store st, JSONObject u) {
        JSONObject o = new JSONObject();
        for (String k : USER_KEYS) {
            o.put(k, s(u, k));
        }
        o.put("dname", s(st.first("dept", "did", s(u, "did")), "dname"));
        o.put("pname", s(st.first("priv", "priv_id", s(u, "pid")), "pname"));
        o.put("ename", s(company(st, s(u, "eid")), "ename"));
        o.put("d_other_name", names(st, "dept", "did", "dname", s(u, "d_other")));
        o.put("p_other_name", names(st, "priv", "priv_id", "pname", s(u, "p_other")));
        return o;
    }

    private static String names(Store st, String table, String idKey, String nameKey, String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            JSONObject r = st.first(table, idKey, id.trim());
            if (r != null) {
                sb.append(s(r, nameKey)).append(',');
            }
        }
        return sb.toString();
    }

    /**
     * [{did, dname, user: [{uid, name, avatar, active}], child: [...]}, ...]; people whose
     * department is not one of the company's come last under "未指定部门" (did "0").
     */
    private static String deptTree(Request req) {
        Store st = req.store;
        String eid = s(req.user, "eid");
        JSONArray tree = children(st, eid, "0");
        JSONArray unplaced = new JSONArray();
        for (JSONObject u : members(st, eid)) {
            JSONObject d = st.first("dept", "did", s(u, "did"));
            if (d == null || !eid.equals(s(d, "eid"))) {
                unplaced.add(person(u));
            }
        }
        if (!unplaced.isEmpty()) {
            JSONObject none = new JSONObject();
            none.put("did", "0");
            none.put("dname", "未指定部门");
            none.put("user", unplaced);
            tree.add(none);
        }
        return tree.toJSONString();
    }

    private static JSONArray children(Store st, String eid, String parent) {
        JSONArray out = new JSONArray();
        for (JSONObject d : st.where("dept", "eid", eid)) {
            if (!parent.equals(s(d, "parent"))) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("did", s(d, "did"));
            o.put("dname", s(d, "dname"));
            JSONArray users = new JSONArray();
            for (JSONObject u : members(st, eid)) {
                if (s(d, "did").equals(s(u, "did"))) {
                    users.add(person(u));
                }
            }
            o.put("user", users);
            JSONArray child = children(st, eid, s(d, "did"));
            if (!child.isEmpty()) {
                o.put("child", child);
            }
            out.add(o);
        }
        return out;
    }

    private static JSONObject person(JSONObject u) {
        JSONObject o = new JSONObject();
        o.put("uid", s(u, "uid"));
        o.put("name", s(u, "name"));
        o.put("avatar", s(u, "avatar"));
        o.put("active", s(u, "active"));
        return o;
    }

    /** ouid given: that colleague's info; none: the address book, every colleague's info. */
    private static String userData(Request req) {
        String eid = s(req.user, "eid");
        if (req.p("ouid").isEmpty()) {
            JSONArray all = new JSONArray();
            for (JSONObject u : members(req.store, eid)) {
                all.add(info(req.store, u));
            }
            return all.toJSONString();
        }
        JSONObject u = req.store.first("user", "uid", req.p("ouid"));
        if (u == null || !eid.equals(s(u, "eid"))) {
            return "{\"state\":\"0\"}";
        }
        return info(req.store, u).toJSONString();
    }
}
