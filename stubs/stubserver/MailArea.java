package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the company's server (not the real one): internal mail. Table "mail" (mid, eid,
 * from_uid, tid_str, cid_str, mtitle, message, stime, files: file ids) and "mail_box", one entry
 * per person and mail (mid, uid, box: rmail received, smail sent, omail draft; read_flag,
 * sign_flag, deleted). /app/mail/a/data.php: flag loadlist/getmore lists box mtype (rmail, smail,
 * omail, signmail: starred, dmail: deleted), keyword, ten from curid; without flag, sod read (the
 * mail with its files; the to-do is done), sign (do add/cal) or delete (to the deleted box, from
 * there for good). /app/mail/a/add.php sends (sflag "1") or keeps as a draft (sflag "0"); dtype
 * re/reall/fw quote mail mid, fw also carries its files, bid is the draft it replaces. A received
 * mail opens a to-do. /app/mail/a/message.php shows a mail as a page (dtype re/fw: quoted).
 */
final class MailArea {
    private MailArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/mail/a/data.php", MailArea::data);
        routes.put("/app/mail/a/add.php", MailArea::add);
        routes.put("/app/mail/a/message.php", MailArea::message);
        CompanyServer.OPEN.add("/app/mail/a/message.php");
    }

    /** The person's entry for the mail, the one in box mtype first. */
    private static JSONObject entry(Store st, String uid, String mid, String mtype) {
        JSONObject any = null;
        for (JSONObject e : st.where("mail_box", "mid", mid)) {
            if (uid.equals(Kit.s(e, "uid"))) {
                if (mtype.equals(Kit.s(e, "box"))) {
                    return e;
                }
                any = any == null ? e : any;
            }
        }
        return any;
    }

    private static String names(Store st, String uids) {
        StringBuilder sb = new StringBuilder();
        for (String u : uids.split(",")) {
            if (!u.isEmpty()) {
                sb.append(sb.length() > 0 ? "," : "").append(Kit.name(st, u));
            }
        }
        return sb.toString();
    }

    /** The mail as EmailBean reads it, with the person's flags. */
    private static JSONObject bean(Store st, JSONObject m, JSONObject e) {
        JSONObject o = new JSONObject();
        o.put("mid", Kit.s(m, "mid"));
        o.put("mtitle", Kit.s(m, "mtitle"));
        o.put("message", Kit.s(m, "message"));
        o.put("stime", Kit.s(m, "stime"));
        o.put("stime2", Kit.s(m, "stime").length() >= 16 ? Kit.s(m, "stime").substring(5, 16) : Kit.s(m, "stime"));
        o.put("from_uid", Kit.s(m, "from_uid"));
        o.put("from_name", Kit.name(st, Kit.s(m, "from_uid")));
        o.put("tid_str", Kit.s(m, "tid_str"));
        o.put("tname_str", names(st, Kit.s(m, "tid_str")));
        o.put("cid_str", Kit.s(m, "cid_str"));
        o.put("cname_str", names(st, Kit.s(m, "cid_str")));
        JSONArray files = m.getJSONArray("files");
        o.put("has_file", files == null || files.isEmpty() ? "0" : "1");
        o.put("read_flag", Kit.s(e, "read_flag"));
        o.put("sign_flag", Kit.s(e, "sign_flag"));
        return o;
    }

    private static String data(Request req) {
        Store st = req.store;
        String uid = Kit.uid(req);
        String mtype = req.p("mtype");
        if (req.p("flag").equals("loadlist") || req.p("flag").equals("getmore")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject e : st.where("mail_box", "uid", uid)) {
                boolean deleted = Kit.s(e, "deleted").equals("1");
                boolean in = mtype.equals("dmail") ? deleted : !deleted && (mtype.equals("signmail")
                    ? Kit.s(e, "sign_flag").equals("1") && !Kit.s(e, "box").equals("omail") : mtype.equals(Kit.s(e, "box")));
                JSONObject m = st.first("mail", "mid", Kit.s(e, "mid"));
                if (in && m != null) {
                    JSONObject b = bean(st, m, e);
                    if (Kit.matches(b, req.p("keyword"), "mtitle", "message", "from_name", "tname_str")) {
                        list.add(b);
                    }
                }
            }
            JSONObject out = new JSONObject();
            out.put("state", "ok");
            out.put("data", Kit.page(Kit.newest(list, "stime"), req.p("curid")));
            return out.toJSONString();
        }
        JSONObject e = entry(st, uid, req.p("mid"), mtype);
        JSONObject m = st.first("mail", "mid", req.p("mid"));
        if (e == null || m == null) {
            return Kit.state("0");
        }
        switch (req.p("sod")) {
            case "read": {
                e.put("read_flag", "1");
                Kit.done(st, uid, "mail", Kit.s(m, "mid"));
                JSONObject o = bean(st, m, e);
                o.put("state", "ok");
                o.put("fid", o.getString("from_uid"));
                o.put("fname", o.getString("from_name"));
                o.put("file_info", Kit.files(req, m.getJSONArray("files")));
                return o.toJSONString();
            }
            case "sign":
                e.put("sign_flag", req.p("do").equals("add") ? "1" : "0");
                return Kit.state("ok");
            case "delete":
                if (Kit.s(e, "deleted").equals("1") || Kit.s(e, "box").equals("omail")) {
                    st.table("mail_box").remove(e);
                } else {
                    e.put("deleted", "1");
                }
                return Kit.state("ok");
            default:
                return Kit.state("0");
        }
    }

    private static void box(Store st, String mid, String uid, String box, String read) {
        JSONObject e = new JSONObject();
        e.put("mid", mid);
        e.put("uid", uid);
        e.put("box", box);
        e.put("read_flag", read);
        e.put("sign_flag", "0");
        e.put("deleted", "0");
        st.insert("mail_box", e);
    }

    private static String quote(Store st, JSONObject m) {
        return "\n\n------------------ 原始邮件 ------------------\n发件人：" + Kit.name(st, Kit.s(m, "from_uid"))
            + "\n发送时间：" + Kit.s(m, "stime") + "\n主题：" + Kit.s(m, "mtitle") + "\n\n" + Kit.s(m, "message");
    }

    private static String add(Request req) {
        Store st = req.store;
        String uid = Kit.uid(req);
        boolean send = !req.p("sflag").equals("0");
        Set<String> to = new LinkedHashSet<String>();
        for (String u : (req.p("tid_str") + "," + req.p("cid_str")).split(",")) {
            JSONObject r = st.first("user", "uid", u.trim());
            if (r != null && Kit.eid(req).equals(Kit.s(r, "eid"))) {
                to.add(u.trim());
            }
        }
        if (send && to.isEmpty()) {
            return Kit.state("请选择收件人");
        }
        if (send && req.p("mtitle").trim().isEmpty()) {
            return Kit.state("请填写邮件主题");
        }
        JSONObject orig = st.first("mail", "mid", req.p("mid"));
        if (orig != null && entry(st, uid, req.p("mid"), "") == null) {
            orig = null;
        }
        String dtype = req.p("dtype");
        JSONArray files = new JSONArray();
        for (String f : req.p("send_file_id").split(",")) {
            if (!f.isEmpty() && st.first("file", "id", f) != null) {
                files.add(f);
            }
        }
        if (dtype.equals("fw") && orig != null && orig.getJSONArray("files") != null) {
            files.addAll(orig.getJSONArray("files"));
        }
        files.addAll(Kit.save(req, "file"));
        JSONObject m = new JSONObject();
        m.put("mid", st.nextId());
        m.put("eid", Kit.eid(req));
        m.put("from_uid", uid);
        m.put("tid_str", req.p("tid_str"));
        m.put("cid_str", req.p("cid_str"));
        m.put("mtitle", req.p("mtitle"));
        boolean quoted = orig != null && (dtype.equals("re") || dtype.equals("reall") || dtype.equals("fw"));
        m.put("message", req.p("message") + (quoted ? quote(st, orig) : ""));
        m.put("stime", Kit.now());
        m.put("files", files);
        st.insert("mail", m);
        JSONObject draft = entry(st, uid, req.p("bid"), "omail");
        if (draft != null && Kit.s(draft, "box").equals("omail")) {
            st.table("mail_box").remove(draft);
        }
        box(st, m.getString("mid"), uid, send ? "smail" : "omail", "1");
        if (send) {
            for (String u : to) {
                box(st, m.getString("mid"), u, "rmail", "0");
                JSONObject t = new JSONObject();
                t.put("mtitle", m.getString("mtitle"));
                t.put("message", req.p("message"));
                t.put("has_file", files.isEmpty() ? "0" : "1");
                Kit.todo(req, u, "mail", m.getString("mid"), t);
            }
        }
        return Kit.state("ok");
    }

    /** mid (and dtype re/fw for the quoted original) as a page, for a person who holds the mail. */
    private static String message(Request req) {
        JSONObject u = Kit.webUser(req);
        JSONObject m = req.store.first("mail", "mid", req.p("mid"));
        if (u == null || m == null || entry(req.store, Kit.s(u, "uid"), req.p("mid"), "") == null) {
            return Kit.html("邮件", "邮件不存在或无权查看");
        }
        boolean quoted = req.p("dtype").equals("re") || req.p("dtype").equals("fw");
        return Kit.html(Kit.s(m, "mtitle"), quoted ? quote(req.store, m) : Kit.s(m, "message"));
    }
}
