package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): form apps (CRM records, applications
 * with approval). Table "gapp" holds the forms: gapp_id, gname, tab_id, cols (id "COLn", name,
 * type, ktype, style, str: choices "a|b", must, list, readonly, def, formula_style "3" arithmetic of columns
 * / "4" date difference with formula_text as CustomViewUtils reads it), detail (slave tables: tab_id,
 * tab_name, cols), connect (app, name, column, from: forms filled from this one), crm ("custom" or
 * "potential" for the customer map and duplicate check), money_col and yue_col (kept as the
 * record's money and yue for the CRM portal) and, for approval forms, steps (step, name, users,
 * stop "1": the flow may end there). Records are in "gapp_row" (did, gapp_id, eid, uid, tab_id,
 * time, values {COLn: value}, name: the first list column, money, yue, state "0" in approval / "1"
 * done), slave rows in "gapp_slave" (did, mdid, tab_id, values) and approval steps in "gapp_flow"
 * (sid, did, gapp_id, step, uid, state "0" open / "1" handed on, ctime, utime, view, audio,
 * next_app, next_app_user). A person column stores the id and shows "id|name"; a location
 * "lng,lat|address"; pictures and attachments "url|url".
 * <p>
 * /gapp/gapp_auto/a/data.php flag: 1 the form (op add: empty, else record did), 2 and 8 the
 * records (ten from curid; 8: state "0" open / "1" done for approval forms, where: conditions
 * [{col_id, value, condition 1 contains, 2 equals, 3 not less, 4 not more}] on the values the list
 * shows), 10 search keyword in the columns where, 3 delete record did (as priv_info tells, anyone
 * who sees it; of an approval form its author or an admin), 6 the slave rows of did in
 * tableid, 7 slave row op add (mdid) / update / delete (did), 9 the approval steps of mdid, 12 the
 * slave row counts per tableid. /gapp/gapp_auto/a/submit.php saves main (with did: edit, by anyone
 * who sees it; of an approval form while open, by its author or the handler of the open step) and its
 * slave rows (list); an approval form's record starts at step 1 and the answer names the
 * person's open step (id, fgid, sid, step). /gapp/gapp_auto/a/turn.php closes step sid with view
 * and a voice note and hands on to next_app / next_app_user (flag 1, a to-do for them) or ends
 * the flow (flag 2). csearch.php, map.php and getCrmPriv.php serve the duplicate check and the
 * customer map.
 */
final class GappArea {
    private GappArea() {
    }

    private static final String[] CONNECT = {"CNO", "CONNECT_APP", "CONNECT_APP_NAME", "CONNECT_TABLE", "CONNECT_COLUMN",
        "COL_FROM", "IS_NEW"};

    static void register(Map<String, Handler> routes) {
        routes.put("/gapp/gapp_auto/a/data.php", GappArea::data);
        routes.put("/gapp/gapp_auto/a/submit.php", GappArea::submit);
        routes.put("/gapp/gapp_auto/a/turn.php", GappArea::turn);
        routes.put("/gapp/gapp_auto/a/csearch.php", GappArea::csearch);
        routes.put("/gapp/gapp_auto/a/map.php", GappArea::map);
        routes.put("/gapp/gapp_auto/a/getCrmPriv.php", GappArea::crmPriv);
    }

    private static JSONArray cols(JSONObject def) {
        return def.getJSONArray("cols") == null ? new JSONArray() : def.getJSONArray("cols");
    }

    private static JSONObject crmDef(Store st, String kind) {
        return st.first("gapp", "crm", kind);
    }

    /** The first column of a kind (ktype, or type when ktype is null), or null. */
    private static String colOf(JSONArray cols, String ktype, String type) {
        for (int i = 0; i < cols.size(); i++) {
            JSONObject c = cols.getJSONObject(i);
            if ((ktype == null || ktype.equals(Kit.s(c, "ktype"))) && (type == null || type.equals(Kit.s(c, "type")))) {
                return Kit.s(c, "id");
            }
        }
        return null;
    }

    private static String titleCol(JSONObject def) {
        for (int i = 0; i < cols(def).size(); i++) {
            if (Kit.s(cols(def).getJSONObject(i), "list").equals("1")) {
                return Kit.s(cols(def).getJSONObject(i), "id");
            }
        }
        return cols(def).isEmpty() ? "" : Kit.s(cols(def).getJSONObject(0), "id");
    }

    /** The record's values; a record without them (seeded for the portal) shows name, money, yue. */
    private static JSONObject vals(JSONObject def, JSONObject row) {
        JSONObject v = row.getJSONObject("values");
        if (v == null) {
            v = new JSONObject();
            v.put(titleCol(def), Kit.s(row, "name"));
            if (!Kit.s(def, "money_col").isEmpty()) {
                v.put(Kit.s(def, "money_col"), Kit.s(row, "money"));
            }
            if (!Kit.s(def, "yue_col").isEmpty()) {
                v.put(Kit.s(def, "yue_col"), Kit.s(row, "yue"));
            }
            row.put("values", v);
        }
        return v;
    }

    /** A stored value as the form shows it: people, departments and roles as "id|name". */
    private static String display(Store st, JSONObject col, String v) {
        if (v.isEmpty() || v.contains("|")) {
            return v;
        }
        switch (Kit.s(col, "type")) {
            case "0901":
                return v + "|" + Kit.name(st, v);
            case "0902":
                return v + "|" + Kit.s(st.first("dept", "did", v), "dname");
            case "0903":
                return v + "|" + Kit.s(st.first("priv", "priv_id", v), "pname");
            default:
                return v;
        }
    }

    /** NewItemBean of a column with its value ("" for a new record: the default). */
    private static JSONObject item(Store st, JSONObject col, String v) {
        JSONObject o = new JSONObject();
        o.put("COL_ID", Kit.s(col, "id"));
        o.put("COL_NAME", Kit.s(col, "name"));
        o.put("COL_VALUE", display(st, col, v));
        o.put("SAVE_VALUE", v);
        o.put("SHOW_VALUE", display(st, col, v));
        o.put("COL_TYPE", Kit.s(col, "type"));
        o.put("COL_KTYPE", Kit.s(col, "ktype"));
        o.put("COL_STYLE", Kit.s(col, "style"));
        o.put("COL_STR", Kit.s(col, "str"));
        o.put("COL_DTYPE", "");
        o.put("COL_FONT", "01");
        o.put("COL_COLOR", "01");
        o.put("IS_MUST", Kit.s(col, "must").equals("1") ? "1" : "0");
        o.put("IS_KEY", "0");
        o.put("IS_HIDDEN", "0");
        o.put("IS_READONLY", Kit.s(col, "readonly").equals("1") ? "1" : "0");
        o.put("IS_LIST", Kit.s(col, "list").equals("1") ? "1" : "0");
        o.put("IS_WRITE", "1");
        o.put("DEFAULT_VAL", Kit.s(col, "def"));
        o.put("INPUT_TIPS", "");
        o.put("DATA_FROM", "");
        o.put("COL_FROM", "");
        o.put("FORMULA_STYLE", Kit.s(col, "formula_style"));
        o.put("FORMULA_TEXT", Kit.s(col, "formula_text"));
        o.put("formula", new JSONArray());
        return o;
    }

    private static JSONArray items(Store st, JSONArray cols, JSONObject vals) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < cols.size(); i++) {
            JSONObject c = cols.getJSONObject(i);
            out.add(item(st, c, vals == null ? Kit.s(c, "def") : Kit.s(vals, Kit.s(c, "id"))));
        }
        return out;
    }

    private static boolean flow(JSONObject def) {
        return def.getJSONArray("steps") != null;
    }

    /** The open approval step of a record that this person handles, or null. */
    private static JSONObject openStep(Store st, String did, String uid) {
        for (JSONObject f : st.where("gapp_flow", "did", did)) {
            if (Kit.s(f, "state").equals("0") && uid.equals(Kit.s(f, "uid"))) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject step(JSONObject def, String step) {
        JSONArray steps = def.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            if (step.equals(Kit.s(steps.getJSONObject(i), "step"))) {
                return steps.getJSONObject(i);
            }
        }
        return null;
    }

    /** "next,name|gapp_id|uids|names|1|0|0" for the step after step, or "|gapp_id|||0|0|0" at the end. */
    private static String flowNext(Store st, JSONObject def, int step) {
        JSONObject next = step(def, String.valueOf(step + 1));
        if (next == null) {
            return "|" + Kit.s(def, "gapp_id") + "|||0|0|0";
        }
        StringBuilder names = new StringBuilder();
        for (String u : Kit.s(next, "users").split(",")) {
            if (!u.isEmpty()) {
                names.append(names.length() > 0 ? "," : "").append(Kit.name(st, u));
            }
        }
        return Kit.s(next, "step") + "," + Kit.s(next, "name") + "|" + Kit.s(def, "gapp_id") + "|" + Kit.s(next, "users")
            + "|" + names + "|1|0|0";
    }

    private static String flowStop(JSONObject def, int step) {
        JSONObject s = step(def, String.valueOf(step));
        return s != null && (Kit.s(s, "stop").equals("1") || step(def, String.valueOf(step + 1)) == null) ? "1" : "0";
    }

    /** A record the person may see: the company's; of an approval form only its applicant's and handlers'. */
    private static boolean sees(Request req, JSONObject def, JSONObject row) {
        if (row == null || !Kit.eid(req).equals(Kit.s(row, "eid"))) {
            return false;
        }
        if (!flow(def) || Kit.uid(req).equals(Kit.s(row, "uid"))) {
            return true;
        }
        for (JSONObject f : req.store.where("gapp_flow", "did", Kit.s(row, "did"))) {
            if (Kit.uid(req).equals(Kit.s(f, "uid"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject priv(Store st, JSONObject def) {
        JSONObject p = new JSONObject();
        for (String k : new String[] {"IS_NEW", "IS_EDIT", "IS_DELETE", "IS_QUERY", "IS_LIST_ALL"}) {
            p.put(k, "1");
        }
        p.put("NEW_TITLE", Kit.s(def, "gname"));
        p.put("COL_NOT_VIEW_EDIT", "");
        p.put("COL_NOT_VIEW_READ", "");
        p.put("COL_QUERY", "");
        p.put("FLOW_STYLE", flow(def) ? "1" : "0");
        p.put("FLOW_NEXT_APP", flow(def) ? flowNext(st, def, 1) : "");
        p.put("FLOW_STOP", flow(def) ? flowStop(def, 1) : "0");
        return p;
    }

    /** ClientManageBean: the form's rights and ten of the records from curid, newest first. */
    private static String list(Request req, JSONObject def, List<JSONObject> rows) {
        Store st = req.store;
        JSONArray data = new JSONArray();
        for (JSONObject r : Kit.page(Kit.newest(rows, "time"), req.p("type").equals("getmore") ? req.p("curid") : "")) {
            JSONObject v = vals(def, r);
            JSONObject o = new JSONObject();
            o.put("GAPP_ID", Kit.s(def, "gapp_id"));
            o.put("TAB_ID", Kit.s(def, "tab_id"));
            o.put("DID", Kit.s(r, "did"));
            o.put("CREATE_TIME", Kit.s(r, "time"));
            o.put("CREATE_UTIME", Kit.s(r, "time"));
            o.put("UID", Kit.s(r, "uid"));
            o.put("UNAME", Kit.name(st, Kit.s(r, "uid")));
            o.put("TITLE", Kit.s(v, titleCol(def)));
            o.put("LOGIN_USER", Kit.uid(req));
            o.put("GNAME", Kit.s(def, "gname"));
            JSONArray item = new JSONArray();
            for (int i = 0; i < cols(def).size(); i++) {
                JSONObject c = cols(def).getJSONObject(i);
                if (Kit.s(c, "list").equals("1")) {
                    JSONObject b = new JSONObject();
                    b.put("colid", Kit.s(c, "id"));
                    b.put("colname", Kit.s(c, "name"));
                    b.put("colvalue", display(st, c, Kit.s(v, Kit.s(c, "id"))));
                    b.put("is_title", "1");
                    item.add(b);
                }
            }
            o.put("ITEM", item);
            data.add(o);
        }
        JSONObject out = new JSONObject();
        out.put("priv_info", priv(st, def));
        out.put("data", data);
        out.put("GNAME", Kit.s(def, "gname"));
        return out.toJSONString();
    }

    /** The values as the list shows them: the part after the bar (a person's name, a location's address). */
    private static JSONObject shown(Store st, JSONObject def, JSONObject v) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < cols(def).size(); i++) {
            String id = Kit.s(cols(def).getJSONObject(i), "id");
            String[] parts = display(st, cols(def).getJSONObject(i), Kit.s(v, id)).split("\\|");
            o.put(id, parts.length >= 2 ? parts[1] : parts[0]);
        }
        return o;
    }

    /** Whether a record's shown values meet the conditions of ClientCondActivity. */
    private static boolean meets(JSONObject v, String where) {
        if (!where.startsWith("[")) {
            return true;
        }
        JSONArray conds = JSON.parseArray(where);
        for (int i = 0; i < conds.size(); i++) {
            JSONObject c = conds.getJSONObject(i);
            String value = Kit.s(v, Kit.s(c, "col_id"));
            String want = Kit.s(c, "value");
            int cmp = value.matches("-?[0-9.]+") && want.matches("-?[0-9.]+")
                ? Double.compare(Double.parseDouble(value), Double.parseDouble(want)) : value.compareTo(want);
            boolean ok;
            switch (Kit.s(c, "condition")) {
                case "2":
                    ok = value.equals(want);
                    break;
                case "3":
                    ok = !value.isEmpty() && cmp >= 0;
                    break;
                case "4":
                    ok = !value.isEmpty() && cmp <= 0;
                    break;
                default:
                    ok = value.contains(want);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static String data(Request req) {
        Store st = req.store;
        String flag = req.p("flag");
        if (flag.equals("6") || flag.equals("7") || flag.equals("12")) {
            return slave(req);
        }
        JSONObject def = st.first("gapp", "gapp_id", req.p("gapp_id"));
        JSONObject row = st.first("gapp_row", "did", Kit.or(req, "did", req.p("mdid")));
        if (def == null || (row != null && !Kit.s(row, "gapp_id").equals(Kit.s(def, "gapp_id")))) {
            return Kit.state("0");
        }
        switch (flag) {
            case "1": {
                boolean add = req.p("op").equals("add");
                if (!add && !sees(req, def, row)) {
                    return Kit.state("0");
                }
                JSONObject main = new JSONObject();
                main.put("gapp_name", Kit.s(def, "gname"));
                main.put("gapp_id", Kit.s(def, "gapp_id"));
                main.put("op", req.p("op"));
                main.put("label", "");
                main.put("tab_id", Kit.s(def, "tab_id"));
                main.put("tab_name", Kit.s(def, "gname"));
                main.put("did", add ? "" : Kit.s(row, "did"));
                JSONArray connect = new JSONArray();
                JSONArray cs = def.getJSONArray("connect");
                for (int i = 0; cs != null && i < cs.size(); i++) {
                    JSONObject c = cs.getJSONObject(i);
                    JSONObject b = new JSONObject();
                    String[] vals = {String.valueOf(i + 1), Kit.s(c, "app"), Kit.s(c, "name"),
                        Kit.s(st.first("gapp", "gapp_id", Kit.s(c, "app")), "tab_id"), Kit.s(c, "column"), Kit.s(c, "from"), "1"};
                    for (int k = 0; k < CONNECT.length; k++) {
                        b.put(CONNECT[k], vals[k]);
                    }
                    connect.add(b);
                }
                main.put("connect_array", connect);
                main.put("item", items(st, cols(def), add ? null : vals(def, row)));
                JSONArray detail = new JSONArray();
                JSONArray ds = def.getJSONArray("detail");
                for (int i = 0; ds != null && i < ds.size(); i++) {
                    JSONObject d = ds.getJSONObject(i);
                    JSONObject b = new JSONObject();
                    b.put("tab_id", Kit.s(d, "tab_id"));
                    b.put("tab_name", Kit.s(d, "tab_name"));
                    b.put("gapp_id", Kit.s(def, "gapp_id"));
                    b.put("did", main.getString("did"));
                    b.put("count", "0");
                    b.put("item", items(st, cols(d), null));
                    detail.add(b);
                }
                JSONObject out = new JSONObject();
                out.put("main", main);
                out.put("detail", detail);
                return out.toJSONString();
            }
            case "2":
            case "8":
            case "10": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject r : st.where("gapp_row", "gapp_id", Kit.s(def, "gapp_id"))) {
                    if (!sees(req, def, r) || (flow(def) && !req.p("state").isEmpty() && !req.p("state").equals(Kit.s(r, "state")))) {
                        continue;
                    }
                    JSONObject v = vals(def, r);
                    boolean found = !flag.equals("10") || req.p("keyword").isEmpty();
                    for (int i = 0; i < cols(def).size() && !found; i++) {
                        String col = Kit.s(cols(def).getJSONObject(i), "id");
                        found = (req.p("where").isEmpty() || Kit.inList(req.p("where"), col))
                            && display(st, cols(def).getJSONObject(i), Kit.s(v, col)).contains(req.p("keyword"));
                    }
                    if (found && (!flag.equals("8") || meets(shown(st, def, v), req.p("where")))) {
                        rows.add(r);
                    }
                }
                return list(req, def, rows);
            }
            case "3":
                if (!sees(req, def, row) || flow(def) && !(Kit.uid(req).equals(Kit.s(row, "uid")) || Kit.admin(req))) {
                    return Kit.state("0");
                }
                st.table("gapp_row").remove(row);
                st.table("gapp_slave").removeAll(st.where("gapp_slave", "mdid", Kit.s(row, "did")));
                st.table("gapp_flow").removeAll(st.where("gapp_flow", "did", Kit.s(row, "did")));
                for (JSONObject t : st.where("todo", "did", Kit.s(row, "did"))) {
                    if (Kit.s(t, "type").equals("gapp")) {
                        t.put("done", "1");
                    }
                }
                return Kit.state("ok");
            case "9": {
                JSONArray out = new JSONArray();
                if (sees(req, def, row)) {
                    for (JSONObject f : st.where("gapp_flow", "did", Kit.s(row, "did"))) {
                        JSONObject o = new JSONObject();
                        o.put("step", Kit.s(f, "step"));
                        o.put("did", Kit.s(f, "did"));
                        o.put("uid", Kit.s(f, "uid"));
                        o.put("utime", Kit.s(f, "utime"));
                        o.put("endtime", Kit.s(f, "utime"));
                        o.put("view", Kit.s(f, "view"));
                        o.put("state", Kit.s(f, "state"));
                        o.put("cur_app", Kit.s(f, "step") + "|" + Kit.s(step(def, Kit.s(f, "step")), "name"));
                        o.put("cur_app_user", Kit.s(f, "uid") + "|" + Kit.name(st, Kit.s(f, "uid")));
                        o.put("next_app", Kit.s(f, "next_app"));
                        o.put("next_app_user", Kit.s(f, "next_app_user"));
                        String audio = Kit.s(f, "audio");
                        o.put("audio", audio.isEmpty() ? "" : Kit.url(req, audio.split("\\|")[0]) + "|" + audio.split("\\|")[1]);
                        out.add(o);
                    }
                }
                return out.toJSONString();
            }
            default:
                return Kit.state("0");
        }
    }

    /** Puts the app's values for the form's columns into vals; uploaded pictures replace the column's, attachments join theirs. */
    private static void fill(Request req, JSONArray cols, JSONObject vals, JSONObject from) {
        for (int i = 0; i < cols.size(); i++) {
            String id = Kit.s(cols.getJSONObject(i), "id");
            if (from.containsKey(id) && !(Kit.s(from, id).isEmpty() && Kit.s(cols.getJSONObject(i), "ktype").equals("07"))) {
                vals.put(id, Kit.s(from, id));
            }
        }
        JSONArray att = Kit.save(req, "file06");
        req.files.keySet().removeIf(k -> k.startsWith("file06"));
        JSONArray pics = Kit.save(req, "file");
        if (!pics.isEmpty()) {
            vals.remove(colOf(cols, null, "0701"));
        }
        join(req, vals, colOf(cols, null, "0701"), pics);
        join(req, vals, colOf(cols, null, "0601"), att);
    }

    /** Adds the files' addresses to the column's "url|url" value. */
    private static void join(Request req, JSONObject vals, String col, JSONArray files) {
        if (col == null || files.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder(Kit.s(vals, col));
        for (int i = 0; i < files.size(); i++) {
            sb.append(sb.length() > 0 ? "|" : "").append(Kit.url(req, files.getString(i)));
        }
        vals.put(col, sb.toString());
    }

    /** The name of the first required column left empty, or null. */
    private static String missing(JSONArray cols, JSONObject vals) {
        for (int i = 0; i < cols.size(); i++) {
            JSONObject c = cols.getJSONObject(i);
            if (Kit.s(c, "must").equals("1") && Kit.s(vals, Kit.s(c, "id")).trim().isEmpty()) {
                return Kit.s(c, "name");
            }
        }
        return null;
    }

    private static String submit(Request req) {
        Store st = req.store;
        JSONObject def = st.first("gapp", "gapp_id", req.p("gid"));
        JSONObject main = req.p("main").startsWith("{") ? JSON.parseObject(req.p("main")) : null;
        if (def == null || main == null) {
            return Kit.state("0");
        }
        JSONObject row = st.first("gapp_row", "did", Kit.s(main, "did"));
        boolean add = req.p("op").equals("add");
        if (!add && (!sees(req, def, row) || !Kit.s(row, "gapp_id").equals(Kit.s(def, "gapp_id")))) {
            return Kit.state("0");
        }
        JSONObject mine = add ? null : openStep(st, Kit.s(row, "did"), Kit.uid(req));
        boolean edits = add || !flow(def) || Kit.s(row, "state").equals("0") && (mine != null || Kit.uid(req).equals(Kit.s(row, "uid")));
        JSONObject vals = add ? new JSONObject() : (JSONObject) vals(def, row).clone();
        fill(req, cols(def), vals, main);
        String empty = missing(cols(def), vals);
        if (!edits || empty != null) {
            return Kit.state(empty != null ? empty + "不能为空" : "0");
        }
        if (add) {
            row = new JSONObject();
            row.put("did", st.nextId());
            row.put("gapp_id", Kit.s(def, "gapp_id"));
            row.put("eid", Kit.eid(req));
            row.put("uid", Kit.uid(req));
            row.put("tab_id", Kit.s(def, "tab_id"));
            row.put("time", Kit.now("yyyy-MM-dd HH:mm"));
            row.put("state", flow(def) ? "0" : "");
            st.insert("gapp_row", row);
            JSONObject list = req.p("list").startsWith("{") ? JSON.parseObject(req.p("list")) : new JSONObject();
            for (String tab : list.keySet()) {
                JSONObject d = detail(def, tab);
                for (int i = 0; d != null && i < list.getJSONArray(tab).size(); i++) {
                    JSONObject v = new JSONObject();
                    fill(req, cols(d), v, list.getJSONArray(tab).getJSONObject(i));
                    slaveRow(st, Kit.s(row, "did"), tab, v);
                }
            }
            if (flow(def)) {
                mine = stepRecord(st, row, "1", Kit.uid(req));
            }
        }
        row.put("values", vals);
        row.put("name", Kit.s(vals, titleCol(def)));
        row.put("money", Kit.s(def, "money_col").isEmpty() ? "0" : Kit.s(vals, Kit.s(def, "money_col")));
        row.put("yue", Kit.s(def, "yue_col").isEmpty() ? "0" : Kit.s(vals, Kit.s(def, "yue_col")));
        JSONObject o = new JSONObject();
        o.put("state", "ok");
        o.put("did", Kit.s(row, "did"));
        o.put("id", Kit.s(row, "did"));
        if (flow(def)) {
            if (mine == null) {
                return Kit.state("0");
            }
            o.put("fgid", Kit.s(def, "gapp_id"));
            o.put("sid", Kit.s(mine, "sid"));
            o.put("step", Kit.s(mine, "step"));
        }
        return o.toJSONString();
    }

    private static JSONObject stepRecord(Store st, JSONObject row, String step, String uid) {
        JSONObject f = new JSONObject();
        f.put("sid", st.nextId());
        f.put("did", Kit.s(row, "did"));
        f.put("gapp_id", Kit.s(row, "gapp_id"));
        f.put("step", step);
        f.put("uid", uid);
        f.put("state", "0");
        f.put("ctime", Kit.now("yyyy-MM-dd HH:mm"));
        st.insert("gapp_flow", f);
        return f;
    }

    private static String turn(Request req) {
        Store st = req.store;
        JSONObject f = st.first("gapp_flow", "sid", req.p("sid"));
        JSONObject row = f == null ? null : st.first("gapp_row", "did", Kit.s(f, "did"));
        JSONObject def = row == null ? null : st.first("gapp", "gapp_id", Kit.s(row, "gapp_id"));
        if (def == null || !Kit.s(f, "state").equals("0") || !Kit.uid(req).equals(Kit.s(f, "uid"))) {
            return Kit.state("0");
        }
        int at = Integer.parseInt(Kit.s(f, "step"));
        JSONObject next = step(def, req.p("next_app"));
        JSONObject to = st.first("user", "uid", req.p("next_app_user"));
        boolean end = req.p("flag").equals("2");
        if (end ? flowStop(def, at).equals("0") : next == null || to == null || !Kit.eid(req).equals(Kit.s(to, "eid"))) {
            return Kit.state("0");
        }
        JSONArray voice = Kit.save(req, "file");
        f.put("state", "1");
        f.put("utime", Kit.now("yyyy-MM-dd HH:mm"));
        f.put("view", req.p("view"));
        f.put("audio", voice.isEmpty() ? "" : voice.getString(0) + "|" + Kit.or(req, "aud_time", "0").split(",")[0]);
        Kit.done(st, Kit.uid(req), "gapp", Kit.s(row, "did"));
        if (end) {
            row.put("state", "1");
            return Kit.state("ok");
        }
        f.put("next_app", Kit.s(next, "step") + "|" + Kit.s(next, "name"));
        f.put("next_app_user", Kit.s(to, "uid") + "|" + Kit.s(to, "name"));
        stepRecord(st, row, Kit.s(next, "step"), Kit.s(to, "uid"));
        int nextStep = Integer.parseInt(Kit.s(next, "step"));
        JSONObject t = new JSONObject();
        t.put("gid", Kit.s(def, "gapp_id"));
        t.put("tableid", Kit.s(def, "tab_id"));
        t.put("mtitle", Kit.s(def, "gname"));
        t.put("message", Kit.s(row, "name"));
        t.put("flow_next_app", flowNext(st, def, nextStep));
        t.put("flow_stop", flowStop(def, nextStep));
        t.put("col_not_view_edit", "");
        Kit.todo(req, Kit.s(to, "uid"), "gapp", Kit.s(row, "did"), t);
        return Kit.state("ok");
    }

    private static JSONObject detail(JSONObject def, String tab) {
        JSONArray ds = def.getJSONArray("detail");
        for (int i = 0; ds != null && i < ds.size(); i++) {
            if (tab.equals(Kit.s(ds.getJSONObject(i), "tab_id"))) {
                return ds.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject slaveRow(Store st, String mdid, String tab, JSONObject vals) {
        JSONObject s = new JSONObject();
        s.put("did", st.nextId());
        s.put("mdid", mdid);
        s.put("tab_id", tab);
        s.put("values", vals);
        st.insert("gapp_slave", s);
        return s;
    }

    /** flag 6, 7 and 12: slave rows of a record the person sees; changes by those who may edit it. */
    private static String slave(Request req) {
        Store st = req.store;
        String flag = req.p("flag");
        JSONObject s = flag.equals("7") && !req.p("op").equals("add") ? st.first("gapp_slave", "did", req.p("did")) : null;
        JSONObject row = st.first("gapp_row", "did", s != null ? Kit.s(s, "mdid") : flag.equals("7") ? req.p("mdid") : req.p("did"));
        JSONObject def = row == null ? null : st.first("gapp", "gapp_id", Kit.s(row, "gapp_id"));
        if (def == null || !sees(req, def, row)) {
            return Kit.state("0");
        }
        if (flag.equals("12")) {
            JSONObject out = new JSONObject();
            for (String tab : req.p("tableid").split(",")) {
                int n = 0;
                for (JSONObject r : st.where("gapp_slave", "mdid", Kit.s(row, "did"))) {
                    n += tab.equals(Kit.s(r, "tab_id")) ? 1 : 0;
                }
                JSONObject c = new JSONObject();
                c.put("count", String.valueOf(n));
                out.put(tab, c);
            }
            return out.toJSONString();
        }
        JSONObject d = detail(def, s != null ? Kit.s(s, "tab_id") : req.p("tableid"));
        if (d == null) {
            return Kit.state("0");
        }
        if (flag.equals("6")) {
            JSONArray out = new JSONArray();
            for (JSONObject r : st.where("gapp_slave", "mdid", Kit.s(row, "did"))) {
                if (Kit.s(d, "tab_id").equals(Kit.s(r, "tab_id"))) {
                    JSONObject o = new JSONObject();
                    o.put("tab_id", Kit.s(d, "tab_id"));
                    o.put("tab_name", Kit.s(d, "tab_name"));
                    o.put("gapp_id", Kit.s(def, "gapp_id"));
                    o.put("did", Kit.s(r, "did"));
                    o.put("count", "1");
                    o.put("item", items(st, cols(d), r.getJSONObject("values")));
                    out.add(o);
                }
            }
            return out.toJSONString();
        }
        JSONObject data = req.p("data").startsWith("{") ? JSON.parseObject(req.p("data")) : new JSONObject();
        switch (req.p("op")) {
            case "add": {
                JSONObject v = new JSONObject();
                fill(req, cols(d), v, data);
                if (missing(cols(d), v) != null) {
                    return Kit.state("0");
                }
                slaveRow(st, Kit.s(row, "did"), Kit.s(d, "tab_id"), v);
                return Kit.state("ok");
            }
            case "update": {
                if (s == null) {
                    return Kit.state("0");
                }
                JSONObject v = (JSONObject) s.getJSONObject("values").clone();
                fill(req, cols(d), v, data);
                if (missing(cols(d), v) != null) {
                    return Kit.state("0");
                }
                s.put("values", v);
                return Kit.state("ok");
            }
            case "delete":
                if (s == null) {
                    return Kit.state("0");
                }
                st.table("gapp_slave").remove(s);
                return Kit.state("ok");
            default:
                return Kit.state("0");
        }
    }

    private static String csearch(Request req) {
        Store st = req.store;
        JSONObject out = new JSONObject();
        String[][] kinds = {{"custom", "follower"}, {"potential", "creater"}};
        for (String[] k : kinds) {
            JSONArray list = new JSONArray();
            JSONObject def = crmDef(st, k[0]);
            String key = req.p("keywords").trim();
            for (JSONObject r : def == null || key.isEmpty() ? new ArrayList<JSONObject>() : st.where("gapp_row", "gapp_id", Kit.s(def, "gapp_id"))) {
                JSONObject v = vals(def, r);
                if (Kit.eid(req).equals(Kit.s(r, "eid")) && Kit.s(v, titleCol(def)).contains(key)) {
                    String owner = colOf(cols(def), null, "0901");
                    JSONObject o = new JSONObject();
                    o.put("name", Kit.s(v, titleCol(def)));
                    o.put(k[1], Kit.name(st, owner != null && !Kit.s(v, owner).isEmpty() ? Kit.s(v, owner) : Kit.s(r, "uid")));
                    o.put("title", Kit.s(def, "gname"));
                    o.put("ctime", Kit.s(r, "time"));
                    list.add(o);
                }
            }
            out.put(k[0], list);
        }
        return out.toJSONString();
    }

    /** type "2" the customers, "1" the potential customers that have a location. */
    private static String map(Request req) {
        Store st = req.store;
        JSONObject def = crmDef(st, req.p("type").equals("1") ? "potential" : "custom");
        if (def == null) {
            return Kit.state("0");
        }
        String loc = colOf(cols(def), "11", null);
        JSONArray data = new JSONArray();
        for (JSONObject r : st.where("gapp_row", "gapp_id", Kit.s(def, "gapp_id"))) {
            String where = loc == null ? "" : Kit.s(vals(def, r), loc);
            if (Kit.eid(req).equals(Kit.s(r, "eid")) && where.contains("|")) {
                JSONObject o = new JSONObject();
                o.put("did", Kit.s(r, "did"));
                o.put("name", Kit.s(vals(def, r), titleCol(def)));
                o.put("location", where.substring(0, where.indexOf('|')));
                o.put("address", where.substring(where.indexOf('|') + 1));
                data.add(o);
            }
        }
        JSONObject out = new JSONObject();
        out.put("gappid", Kit.s(def, "gapp_id"));
        out.put("gappname", Kit.s(def, "gname"));
        out.put("data", data);
        return out.toJSONString();
    }

    private static String crmPriv(Request req) {
        JSONObject o = new JSONObject();
        o.put("is_cumtom", crmDef(req.store, "custom") == null ? "0" : "1");
        o.put("is_pcumtom", crmDef(req.store, "potential") == null ? "0" : "1");
        return o.toJSONString();
    }
}
