package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): notices. Table "notice" (nid, eid, fid:
 * the author, mtitle, message, type_id "0".."4", top, sflag "1" published / "0" draft, stime,
 * did_str, pid_str, uid_str: who it is for, files) and "notice_read" (nid, uid). Readers are the
 * company's people in one of the listed departments, roles or people.
 * /app/notice/a/data.php: ntype get (nid) gives one notice and marks it read (its to-do is done);
 * otherwise the published notices for the person (type_id, keyword, ten from curid; "nodata" when
 * none). /app/notice_manage/a/data.php (admins): sflag "1" published, "0" drafts, or ntype get.
 * /app/notice_manage/a/add.php (admins): flag "1" new, "2" edit nid; mtitle, message and a reader
 * are needed; publishing opens a to-do for each reader. /app/notice/a/message.php: the text page.
 */
final class NoticeArea {
    private NoticeArea() {
    }

    private static final String[] TYPES = {"公告", "决议", "通知", "其他", "动态"};

    static void register(Map<String, Handler> routes) {
        routes.put("/app/notice/a/data.php", req -> data(req, false));
        routes.put("/app/notice_manage/a/data.php", req -> data(req, true));
        routes.put("/app/notice_manage/a/add.php", NoticeArea::add);
        routes.put("/app/notice/a/message.php", NoticeArea::message);
        CompanyServer.OPEN.add("/app/notice/a/message.php");
    }

    private static boolean reader(JSONObject n, JSONObject u) {
        return Kit.s(n, "eid").equals(Kit.s(u, "eid")) && (Kit.inList(Kit.s(n, "uid_str"), Kit.s(u, "uid"))
            || Kit.inList(Kit.s(n, "did_str"), Kit.s(u, "did")) || Kit.inList(Kit.s(n, "pid_str"), Kit.s(u, "pid")));
    }

    private static boolean read(Store st, String nid, String uid) {
        for (JSONObject r : st.where("notice_read", "nid", nid)) {
            if (uid.equals(Kit.s(r, "uid"))) {
                return true;
            }
        }
        return false;
    }

    private static String names(Store st, String table, String idKey, String nameKey, String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            JSONObject r = id.isEmpty() ? null : st.first(table, idKey, id);
            if (r != null) {
                sb.append(sb.length() > 0 ? "," : "").append(Kit.s(r, nameKey));
            }
        }
        return sb.toString();
    }

    /** NoticeBean: the notice, its readers' names, the person's read flag and its files. */
    private static JSONObject bean(Request req, JSONObject n) {
        Store st = req.store;
        JSONObject o = new JSONObject();
        for (String k : new String[] {"nid", "mtitle", "message", "top", "stime", "fid"}) {
            o.put(k, Kit.s(n, k));
        }
        o.put("stime2", Kit.s(n, "stime").length() >= 10 ? Kit.s(n, "stime").substring(0, 10) : Kit.s(n, "stime"));
        o.put("fname", Kit.name(st, Kit.s(n, "fid")));
        int type = Kit.s(n, "type_id").matches("[0-4]") ? Integer.parseInt(Kit.s(n, "type_id")) : 0;
        o.put("type_name", TYPES[type]);
        o.put("t_did", Kit.s(n, "did_str"));
        o.put("t_pid", Kit.s(n, "pid_str"));
        o.put("t_uid", Kit.s(n, "uid_str"));
        o.put("t_dname", names(st, "dept", "did", "dname", Kit.s(n, "did_str")));
        o.put("t_pname", names(st, "priv", "priv_id", "pname", Kit.s(n, "pid_str")));
        o.put("t_uname", names(st, "user", "uid", "name", Kit.s(n, "uid_str")));
        o.put("read", read(st, Kit.s(n, "nid"), Kit.uid(req)) ? "1" : "0");
        JSONArray files = Kit.files(req, n.getJSONArray("files"));
        o.put("has_file", files.isEmpty() ? "0" : "1");
        o.put("file_info", files);
        return o;
    }

    private static String data(Request req, boolean manage) {
        Store st = req.store;
        if (manage && !Kit.admin(req)) {
            return Kit.state("no");
        }
        JSONObject out = new JSONObject();
        if (req.p("ntype").equals("get")) {
            JSONObject n = st.first("notice", "nid", req.p("nid"));
            if (n == null || !(manage ? Kit.eid(req).equals(Kit.s(n, "eid")) : reader(n, req.user)
                && Kit.s(n, "sflag").equals("1"))) {
                return Kit.state("0");
            }
            if (!read(st, req.p("nid"), Kit.uid(req))) {
                JSONObject r = new JSONObject();
                r.put("nid", req.p("nid"));
                r.put("uid", Kit.uid(req));
                st.insert("notice_read", r);
            }
            Kit.done(st, Kit.uid(req), "notice", req.p("nid"));
            out.put("state", "ok");
            out.put("data", bean(req, n));
            return out.toJSONString();
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject n : st.where("notice", "eid", Kit.eid(req))) {
            boolean shown = manage ? Kit.or(req, "sflag", "1").equals(Kit.s(n, "sflag"))
                : Kit.s(n, "sflag").equals("1") && reader(n, req.user)
                && (req.p("type_id").isEmpty() || req.p("type_id").equals(Kit.s(n, "type_id")));
            if (shown && Kit.matches(n, req.p("keyword"), "mtitle", "message")) {
                list.add(n);
            }
        }
        list = Kit.newest(list, "stime");
        list.sort((a, b) -> Kit.s(b, "top").equals("1") == Kit.s(a, "top").equals("1") ? 0 : Kit.s(b, "top").equals("1") ? 1 : -1);
        JSONArray data = new JSONArray();
        for (JSONObject n : Kit.page(list, req.p("curid"))) {
            data.add(bean(req, n));
        }
        out.put("state", data.isEmpty() ? "nodata" : "ok");
        out.put("data", data);
        return out.toJSONString();
    }

    private static String add(Request req) {
        Store st = req.store;
        if (!Kit.admin(req)) {
            return Kit.state("您没有发布公告的权限");
        }
        JSONObject n = st.first("notice", "nid", req.p("nid"));
        if (req.p("flag").equals("2") && (n == null || !Kit.eid(req).equals(Kit.s(n, "eid")))) {
            return Kit.state("公告不存在");
        }
        if (req.p("mtitle").trim().isEmpty()) {
            return Kit.state("请填写公告标题");
        }
        if (req.p("message").trim().isEmpty()) {
            return Kit.state("请填写公告内容");
        }
        if ((req.p("did_str") + req.p("pid_str") + req.p("uid_str")).replace(",", "").isEmpty()) {
            return Kit.state("请选择发布范围");
        }
        JSONArray files = new JSONArray();
        if (!req.p("flag").equals("2")) {
            n = new JSONObject();
            n.put("nid", st.nextId());
            n.put("eid", Kit.eid(req));
            st.insert("notice", n);
        } else {
            for (String f : req.p("send_file_id").split(",")) {
                if (n.getJSONArray("files") != null && n.getJSONArray("files").contains(f)) {
                    files.add(f);
                }
            }
        }
        files.addAll(Kit.save(req, "file"));
        n.put("fid", Kit.uid(req));
        n.put("mtitle", req.p("mtitle"));
        n.put("message", req.p("message"));
        n.put("type_id", req.p("type_id").matches("[0-4]") ? req.p("type_id") : "0");
        n.put("top", req.p("top").equals("1") ? "1" : "0");
        n.put("sflag", req.p("sflag").equals("0") ? "0" : "1");
        n.put("stime", Kit.now());
        for (String k : new String[] {"did_str", "pid_str", "uid_str"}) {
            n.put(k, req.p(k));
        }
        n.put("files", files);
        if (Kit.s(n, "sflag").equals("1")) {
            for (JSONObject u : OrgArea.members(st, Kit.eid(req))) {
                if (reader(n, u)) {
                    JSONObject t = new JSONObject();
                    t.put("mtitle", Kit.s(n, "mtitle"));
                    t.put("message", Kit.s(n, "message"));
                    t.put("has_file", files.isEmpty() ? "0" : "1");
                    Kit.todo(req, Kit.s(u, "uid"), "notice", Kit.s(n, "nid"), t);
                }
            }
        }
        return Kit.state("ok");
    }

    /** nid as a page, for one of its readers or an admin of its company. */
    private static String message(Request req) {
        JSONObject u = Kit.webUser(req);
        JSONObject n = req.store.first("notice", "nid", req.p("nid"));
        if (u == null || n == null || !(reader(n, u)
            || (Kit.s(u, "is_admin").equals("1") && Kit.s(u, "eid").equals(Kit.s(n, "eid"))))) {
            return Kit.html("公告", "公告不存在或无权查看");
        }
        return Kit.html(Kit.s(n, "mtitle"), Kit.s(n, "message"));
    }
}
