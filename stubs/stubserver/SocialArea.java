package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the enterprise social circle across
 * companies, /app/qwechat/a/qwechat.php. Tables "qwechat" (qwid, uid, eid, is_nick "1" real name /
 * "0" anonymous, message, time, pic: file ids), "qwechat_like" (qwid, uid), "qwechat_comment" (cid,
 * qwid, uid, message, time), "qwechat_reply" (rid, cid, qwid, uid, tid, message, time),
 * "qwechat_report", "qwechat_black" (uid), "qwechat_admin" (uid), "qwechat_service" (uid) and
 * "qwechat_notice" (title, url). flag: 1 posts of a kind (is_nick), ten from curid, newest first;
 * 2 like or unlike qwid; 3 post (message or pictures; not when blacklisted, state "1"; "num" is the
 * green coins earned); 4 comment; 5 comments of qwid with their replies; 6 reply to cid (tid: the
 * person answered); 7 delete own post (admins any); 8 delete own comment cid; 9 delete own reply
 * rid; 11 the person's own posts; 12 report qwid; 13 "1" when the person has a nickname; 14 the
 * admins; 15 the service staff; 16 a person's card; 17 the newest notice; 19 blacklist uid
 * (admins; "1" done, "2" already, "0" not allowed). An anonymous post shows the nickname only.
 */
final class SocialArea {
    private SocialArea() {
    }

    /** Green coins a post earns. */
    private static final int COINS_PER_POST = 1;

    static void register(Map<String, Handler> routes) {
        routes.put("/app/qwechat/a/qwechat.php", SocialArea::data);
    }

    private static boolean listed(Store st, String table, String uid) {
        return st.first(table, "uid", uid) != null;
    }

    /** Level 1..5 from the person's real-name posts (coins), one level per ten. */
    private static String vip(Store st, String uid) {
        int posts = 0;
        for (JSONObject q : st.where("qwechat", "uid", uid)) {
            posts += Kit.s(q, "is_nick").equals("1") ? 1 : 0;
        }
        return String.valueOf(Math.min(5, 1 + posts * COINS_PER_POST / 10));
    }

    /** uid, name, avatar as shown in a post of this kind. */
    private static JSONObject who(Store st, String uid, boolean real) {
        JSONObject u = st.first("user", "uid", uid);
        JSONObject o = new JSONObject();
        o.put("uid", uid);
        o.put("name", real ? Kit.s(u, "name") : Kit.s(u, "nname"));
        o.put("avatar", real ? Kit.s(u, "avatar") : "");
        return o;
    }

    private static JSONObject post(Request req, JSONObject q) {
        Store st = req.store;
        boolean real = Kit.s(q, "is_nick").equals("1");
        String qwid = Kit.s(q, "qwid");
        JSONObject u = st.first("user", "uid", Kit.s(q, "uid"));
        JSONObject o = who(st, Kit.s(q, "uid"), real);
        o.put("qwid", qwid);
        o.put("message", Kit.s(q, "message"));
        o.put("time", Kit.s(q, "time"));
        o.put("pname", real ? Kit.s(st.first("priv", "priv_id", Kit.s(u, "pid")), "pname") : "");
        o.put("ename", real ? Kit.s(OrgArea.company(st, Kit.s(u, "eid")), "ename") : "");
        o.put("vip", vip(st, Kit.s(q, "uid")));
        o.put("pic", Kit.pics(req, q.getJSONArray("pic")));
        JSONArray likes = new JSONArray();
        boolean liked = false;
        for (JSONObject l : st.where("qwechat_like", "qwid", qwid)) {
            likes.add(who(st, Kit.s(l, "uid"), real));
            liked |= Kit.uid(req).equals(Kit.s(l, "uid"));
        }
        o.put("like", likes);
        o.put("like_num", String.valueOf(likes.size()));
        o.put("is_like", liked ? "1" : "0");
        JSONArray comments = new JSONArray();
        for (JSONObject c : st.where("qwechat_comment", "qwid", qwid)) {
            JSONObject b = who(st, Kit.s(c, "uid"), real);
            b.put("qwid", qwid);
            b.put("cid", Kit.s(c, "cid"));
            b.put("message", Kit.s(c, "message"));
            b.put("time", Kit.s(c, "time"));
            b.put("reply", String.valueOf(st.where("qwechat_reply", "cid", Kit.s(c, "cid")).size()));
            comments.add(b);
        }
        o.put("comment", comments);
        o.put("comment_num", String.valueOf(comments.size()));
        return o;
    }

    private static String posts(Request req, boolean own) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject q : req.store.table("qwechat")) {
            if (Kit.s(q, "is_nick").equals(req.p("is_nick").equals("0") ? "0" : "1")
                && (!own || Kit.uid(req).equals(Kit.s(q, "uid")))) {
                list.add(q);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject q : Kit.page(Kit.newest(list, "time"), req.p("type").equals("getmore") ? req.p("curid") : "")) {
            out.add(post(req, q));
        }
        return out.toJSONString();
    }

    private static String data(Request req) {
        Store st = req.store;
        String uid = Kit.uid(req);
        boolean admin = listed(st, "qwechat_admin", uid);
        JSONObject q = st.first("qwechat", "qwid", req.p("qwid"));
        switch (req.p("flag")) {
            case "1":
                return posts(req, false);
            case "11":
                return posts(req, true);
            case "2": {
                if (q == null) {
                    return Kit.state("0");
                }
                for (JSONObject l : st.where("qwechat_like", "qwid", req.p("qwid"))) {
                    if (uid.equals(Kit.s(l, "uid"))) {
                        st.table("qwechat_like").remove(l);
                        return Kit.state("ok");
                    }
                }
                JSONObject l = new JSONObject();
                l.put("qwid", req.p("qwid"));
                l.put("uid", uid);
                st.insert("qwechat_like", l);
                return Kit.state("ok");
            }
            case "3": {
                if (listed(st, "qwechat_black", uid)) {
                    return Kit.state("1");
                }
                boolean real = !req.p("is_nick").equals("0");
                JSONArray pics = Kit.save(req, "file");
                if ((req.p("message").trim().isEmpty() && pics.isEmpty()) || (!real && Kit.s(req.user, "nname").isEmpty())) {
                    return Kit.state("0");
                }
                JSONObject p = new JSONObject();
                p.put("qwid", st.nextId());
                p.put("uid", uid);
                p.put("eid", Kit.eid(req));
                p.put("is_nick", real ? "1" : "0");
                p.put("message", req.p("message"));
                p.put("time", Kit.now("yyyy-MM-dd HH:mm"));
                p.put("pic", pics);
                st.insert("qwechat", p);
                JSONObject o = new JSONObject();
                o.put("state", "ok");
                o.put("num", String.valueOf(real ? COINS_PER_POST : 0));
                return o.toJSONString();
            }
            case "4":
            case "6": {
                boolean reply = req.p("flag").equals("6");
                JSONObject c = st.first("qwechat_comment", "cid", req.p("cid"));
                if (q == null || listed(st, "qwechat_black", uid) || req.p("message").trim().isEmpty()
                    || (reply && (c == null || !req.p("qwid").equals(Kit.s(c, "qwid"))))) {
                    return Kit.state("0");
                }
                JSONObject o = new JSONObject();
                o.put(reply ? "rid" : "cid", st.nextId());
                if (reply) {
                    o.put("cid", req.p("cid"));
                    o.put("tid", Kit.or(req, "tid", Kit.s(c, "uid")));
                }
                o.put("qwid", req.p("qwid"));
                o.put("uid", uid);
                o.put("message", req.p("message"));
                o.put("time", Kit.now("yyyy-MM-dd HH:mm"));
                st.insert(reply ? "qwechat_reply" : "qwechat_comment", o);
                return Kit.state("ok");
            }
            case "5": {
                JSONArray out = new JSONArray();
                boolean real = q != null && Kit.s(q, "is_nick").equals("1");
                for (JSONObject c : q == null ? new ArrayList<JSONObject>() : st.where("qwechat_comment", "qwid", req.p("qwid"))) {
                    JSONObject o = who(st, Kit.s(c, "uid"), real);
                    o.put("qwid", req.p("qwid"));
                    o.put("cid", Kit.s(c, "cid"));
                    o.put("message", Kit.s(c, "message"));
                    o.put("time", Kit.s(c, "time"));
                    JSONArray replies = new JSONArray();
                    for (JSONObject r : st.where("qwechat_reply", "cid", Kit.s(c, "cid"))) {
                        JSONObject b = who(st, Kit.s(r, "uid"), real);
                        JSONObject t = who(st, Kit.s(r, "tid"), real);
                        for (String k : new String[] {"qwid", "rid", "cid", "tid", "message", "time"}) {
                            b.put(k, Kit.s(r, k));
                        }
                        b.put("tname", t.getString("name"));
                        b.put("tavatar", t.getString("avatar"));
                        replies.add(b);
                    }
                    o.put("reply", replies);
                    out.add(o);
                }
                return out.toJSONString();
            }
            case "7":
                if (q == null || !(uid.equals(Kit.s(q, "uid")) || admin)) {
                    return Kit.state("0");
                }
                st.table("qwechat").remove(q);
                st.table("qwechat_like").removeAll(st.where("qwechat_like", "qwid", req.p("qwid")));
                st.table("qwechat_comment").removeAll(st.where("qwechat_comment", "qwid", req.p("qwid")));
                st.table("qwechat_reply").removeAll(st.where("qwechat_reply", "qwid", req.p("qwid")));
                return Kit.state("ok");
            case "8":
            case "9": {
                boolean comment = req.p("flag").equals("8");
                JSONObject o = st.first(comment ? "qwechat_comment" : "qwechat_reply", comment ? "cid" : "rid",
                    req.p(comment ? "cid" : "rid"));
                if (o == null || !(uid.equals(Kit.s(o, "uid")) || admin)) {
                    return Kit.state("0");
                }
                st.table(comment ? "qwechat_comment" : "qwechat_reply").remove(o);
                if (comment) {
                    st.table("qwechat_reply").removeAll(st.where("qwechat_reply", "cid", Kit.s(o, "cid")));
                }
                return Kit.state("ok");
            }
            case "12": {
                if (q == null || req.p("type").replace(",", "").isEmpty()) {
                    return Kit.state("0");
                }
                JSONObject r = new JSONObject();
                r.put("qwid", req.p("qwid"));
                r.put("uid", uid);
                r.put("type", req.p("type"));
                r.put("remark", req.p("remark"));
                r.put("time", Kit.now());
                st.insert("qwechat_report", r);
                return Kit.state("ok");
            }
            case "13":
                return Kit.state(Kit.s(req.user, "nname").isEmpty() ? "0" : "1");
            case "14":
            case "15": {
                JSONArray out = new JSONArray();
                for (JSONObject a : st.table(req.p("flag").equals("14") ? "qwechat_admin" : "qwechat_service")) {
                    out.add(who(st, Kit.s(a, "uid"), true));
                }
                return out.toJSONString();
            }
            case "16": {
                JSONObject u = st.first("user", "uid", req.p("uid"));
                if (u == null) {
                    return Kit.state("0");
                }
                int n = 0;
                for (JSONObject p : st.where("qwechat", "uid", req.p("uid"))) {
                    n += Kit.s(p, "is_nick").equals("1") ? 1 : 0;
                }
                JSONObject o = new JSONObject();
                o.put("count", String.valueOf(n));
                o.put("email", Kit.s(u, "email"));
                o.put("pname", Kit.s(st.first("priv", "priv_id", Kit.s(u, "pid")), "pname"));
                o.put("ename", Kit.s(OrgArea.company(st, Kit.s(u, "eid")), "ename"));
                return o.toJSONString();
            }
            case "17": {
                List<JSONObject> n = st.table("qwechat_notice");
                JSONObject o = new JSONObject();
                o.put("title", n.isEmpty() ? "" : Kit.s(n.get(n.size() - 1), "title"));
                o.put("url", n.isEmpty() ? "" : Kit.s(n.get(n.size() - 1), "url"));
                return o.toJSONString();
            }
            case "19": {
                if (!admin || st.first("user", "uid", req.p("uid")) == null) {
                    return Kit.state("0");
                }
                if (listed(st, "qwechat_black", req.p("uid"))) {
                    return Kit.state("2");
                }
                JSONObject b = new JSONObject();
                b.put("uid", req.p("uid"));
                st.insert("qwechat_black", b);
                return Kit.state("1");
            }
            default:
                return Kit.state("0");
        }
    }
}
