package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the knowledge center. Table
 * "know_folder" (sid, eid, uid, ktype "1" the company's knowledge base / "2" the person's own
 * documents, pid: parent folder, "0" at the top, sno, sname) and "know_file" (cid, eid, uid, ktype,
 * pid, cno, name, file_desc, message, stime, files). /app/knowledge_center/a/data.php lists the
 * folders (sdata) and documents (cdata) under pid. /app/knowledge_center/a/add.php: flag 1 new
 * folder (sno, sname), 2 new document (mtitle; files), 3 delete folder sid (with what it holds) or
 * document cid. In the knowledge base only admins and the author may delete.
 */
final class KnowArea {
    private KnowArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/knowledge_center/a/data.php", KnowArea::data);
        routes.put("/app/knowledge_center/a/add.php", KnowArea::add);
    }

    /** Whether the person sees entries of this kind: the company's base, or their own documents. */
    private static boolean sees(Request req, JSONObject o) {
        return Kit.eid(req).equals(Kit.s(o, "eid")) && (Kit.s(o, "ktype").equals("1") || Kit.uid(req).equals(Kit.s(o, "uid")));
    }

    private static boolean manages(Request req, JSONObject o) {
        return sees(req, o) && (Kit.s(o, "ktype").equals("2") || Kit.admin(req) || Kit.uid(req).equals(Kit.s(o, "uid")));
    }

    private static List<JSONObject> under(Request req, String table, String ktype, String pid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : req.store.where(table, "pid", pid)) {
            if (ktype.equals(Kit.s(o, "ktype")) && sees(req, o)) {
                out.add(o);
            }
        }
        return out;
    }

    private static String data(Request req) {
        String ktype = req.p("ktype").equals("1") ? "1" : "2";
        String pid = Kit.or(req, "pid", "0");
        JSONArray sdata = new JSONArray();
        List<JSONObject> folders = under(req, "know_folder", ktype, pid);
        folders.sort((a, b) -> Kit.s(a, "sno").compareTo(Kit.s(b, "sno")));
        for (JSONObject f : folders) {
            JSONObject o = new JSONObject();
            o.put("sid", Kit.s(f, "sid"));
            o.put("sname", Kit.s(f, "sname"));
            o.put("has_down", "1");
            o.put("has_manage", manages(req, f) ? "1" : "0");
            sdata.add(o);
        }
        JSONArray cdata = new JSONArray();
        List<JSONObject> docs = under(req, "know_file", ktype, pid);
        docs.sort((a, b) -> Kit.s(a, "cno").compareTo(Kit.s(b, "cno")));
        for (JSONObject c : docs) {
            JSONObject o = new JSONObject();
            o.put("sid", Kit.s(c, "cid"));
            o.put("name", Kit.s(c, "name"));
            o.put("uname", Kit.name(req.store, Kit.s(c, "uid")));
            o.put("stime", Kit.s(c, "stime"));
            o.put("message", Kit.s(c, "message"));
            o.put("file_desc", Kit.s(c, "file_desc"));
            JSONArray files = Kit.files(req, c.getJSONArray("files"));
            o.put("has_file", files.isEmpty() ? "0" : "1");
            o.put("file_info", files.toJSONString());
            cdata.add(o);
        }
        JSONObject out = new JSONObject();
        out.put("sdata", sdata);
        out.put("cdata", cdata);
        return out.toJSONString();
    }

    /** A folder pid must be one the person sees, of the same kind; "0" is the top. */
    private static boolean parentOk(Request req, String ktype, String pid) {
        JSONObject p = req.store.first("know_folder", "sid", pid);
        return pid.equals("0") || (p != null && sees(req, p) && ktype.equals(Kit.s(p, "ktype")));
    }

    private static void delete(Store st, JSONObject folder) {
        for (JSONObject c : st.where("know_file", "pid", Kit.s(folder, "sid"))) {
            st.table("know_file").remove(c);
        }
        for (JSONObject f : st.where("know_folder", "pid", Kit.s(folder, "sid"))) {
            delete(st, f);
        }
        st.table("know_folder").remove(folder);
    }

    private static String add(Request req) {
        Store st = req.store;
        String pid = Kit.or(req, "pid", "0");
        switch (req.p("flag")) {
            case "1": {
                String ktype = req.p("stype").equals("1") ? "1" : "2";
                if (req.p("sname").isEmpty() || req.p("sno").isEmpty() || !parentOk(req, ktype, pid)) {
                    return Kit.state("0");
                }
                JSONObject f = new JSONObject();
                f.put("sid", st.nextId());
                f.put("eid", Kit.eid(req));
                f.put("uid", Kit.uid(req));
                f.put("ktype", ktype);
                f.put("pid", pid);
                f.put("sno", req.p("sno"));
                f.put("sname", req.p("sname"));
                st.insert("know_folder", f);
                return Kit.state("ok");
            }
            case "2": {
                String ktype = req.p("ctype").equals("1") ? "1" : "2";
                if (req.p("mtitle").trim().isEmpty()) {
                    return Kit.state("请填写文件标题");
                }
                if (!parentOk(req, ktype, pid)) {
                    return Kit.state("目录不存在");
                }
                JSONObject c = new JSONObject();
                c.put("cid", st.nextId());
                c.put("eid", Kit.eid(req));
                c.put("uid", Kit.uid(req));
                c.put("ktype", ktype);
                c.put("pid", pid);
                c.put("cno", req.p("cno"));
                c.put("name", req.p("mtitle"));
                c.put("file_desc", req.p("file_desc"));
                c.put("message", req.p("message"));
                c.put("stime", Kit.now("yyyy-MM-dd HH:mm"));
                c.put("files", Kit.save(req, "file"));
                st.insert("know_file", c);
                return Kit.state("ok");
            }
            case "3": {
                JSONObject f = st.first("know_folder", "sid", req.p("sid"));
                JSONObject c = st.first("know_file", "cid", req.p("cid"));
                if (f != null && manages(req, f)) {
                    delete(st, f);
                } else if (c != null && manages(req, c)) {
                    st.table("know_file").remove(c);
                } else {
                    return Kit.state("0");
                }
                return Kit.state("ok");
            }
            default:
                return Kit.state("0");
        }
    }
}
