package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the company's server (not the real one): the work circle,
 * /app/wechat/a/wechat.php. Tables "wechat" (wid, eid, uid, message, time, pic: [{file_real_path}]),
 * "wechat_like" (wid, uid), "wechat_comment" (cid, wid, uid, message, time) and "wechat_reply"
 * (rid, cid, wid, uid, tid: the person answered, message, time). flag: 1 list, 2 like or unlike,
 * 3 post (message, file0.. pictures), 4 comment, 5 comments, 6 reply, 7 delete a post,
 * 8 delete a comment, 9 delete a reply, 10 who liked. Posts come newest first, comments oldest
 * first, ten at a time from offset curid when type is "getmore".
 */
final class SnsArea {
    private SnsArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/wechat/a/wechat.php", SnsArea::wechat);
    }

    private static String wechat(Request req) {
        Store st = req.store;
        String uid = OrgArea.s(req.user, "uid");
        String eid = OrgArea.s(req.user, "eid");
        JSONObject post = st.first("wechat", "wid", req.p("wid"));
        if (post != null && !eid.equals(OrgArea.s(post, "eid"))) {
            post = null;
        }
        switch (req.p("flag")) {
            case "1": {
                JSONArray out = new JSONArray();
                for (JSONObject w : page(req, Kit.newest(st.where("wechat", "eid", eid), "time"))) {
                    JSONObject o = author(st, w);
                    o.put("wid", OrgArea.s(w, "wid"));
                    o.put("message", OrgArea.s(w, "message"));
                    o.put("time", OrgArea.s(w, "time"));
                    o.put("pic", w.getJSONArray("pic") == null ? new JSONArray() : w.getJSONArray("pic"));
                    List<JSONObject> likes = st.where("wechat_like", "wid", OrgArea.s(w, "wid"));
                    o.put("like_num", String.valueOf(likes.size()));
                    o.put("is_like", likedBy(likes, uid) == null ? "0" : "1");
                    o.put("comment_num", String.valueOf(st.where("wechat_comment", "wid", OrgArea.s(w, "wid")).size()));
                    out.add(o);
                }
                return out.toJSONString();
            }
            case "2": {
                if (post == null) {
                    return Kit.state("0");
                }
                JSONObject like = likedBy(st.where("wechat_like", "wid", req.p("wid")), uid);
                if (like != null) {
                    st.table("wechat_like").remove(like);
                } else {
                    like = new JSONObject();
                    like.put("wid", req.p("wid"));
                    like.put("uid", uid);
                    st.insert("wechat_like", like);
                }
                return Kit.state("ok");
            }
            case "3": {
                JSONArray pics = new JSONArray();
                for (Map.Entry<String, byte[]> f : new TreeMap<String, byte[]>(req.files).entrySet()) {
                    JSONObject pic = new JSONObject();
                    pic.put("file_real_path", req.base + st.saveFile(req.fileNames.get(f.getKey()), f.getValue(), eid));
                    pics.add(pic);
                }
                if (req.p("message").trim().isEmpty() && pics.isEmpty()) {
                    return Kit.state("0");
                }
                JSONObject w = new JSONObject();
                w.put("wid", st.nextId());
                w.put("eid", eid);
                w.put("uid", uid);
                w.put("message", req.p("message"));
                w.put("time", Kit.now("yyyy-MM-dd HH:mm"));
                w.put("pic", pics);
                st.insert("wechat", w);
                return Kit.state("ok");
            }
            case "4":
            case "6": {
                JSONObject c = st.first("wechat_comment", "cid", req.p("cid"));
                boolean reply = req.p("flag").equals("6");
                if (post == null || req.p("message").isEmpty() || (reply && (c == null || !req.p("wid").equals(OrgArea.s(c, "wid"))))) {
                    return Kit.state("0");
                }
                JSONObject o = new JSONObject();
                o.put(reply ? "rid" : "cid", st.nextId());
                if (reply) {
                    o.put("cid", req.p("cid"));
                    o.put("tid", req.p("tid"));
                }
                o.put("wid", req.p("wid"));
                o.put("uid", uid);
                o.put("message", req.p("message"));
                o.put("time", Kit.now("yyyy-MM-dd HH:mm"));
                st.insert(reply ? "wechat_reply" : "wechat_comment", o);
                return Kit.state("ok");
            }
            case "5": {
                JSONArray out = new JSONArray();
                List<JSONObject> all = post == null ? new ArrayList<JSONObject>() : st.where("wechat_comment", "wid", req.p("wid"));
                for (JSONObject c : page(req, all)) {
                    JSONObject o = entry(st, c);
                    o.put("cid", OrgArea.s(c, "cid"));
                    JSONArray replies = new JSONArray();
                    for (JSONObject r : st.where("wechat_reply", "cid", OrgArea.s(c, "cid"))) {
                        JSONObject ro = entry(st, r);
                        ro.put("rid", OrgArea.s(r, "rid"));
                        ro.put("cid", OrgArea.s(r, "cid"));
                        ro.put("tname", OrgArea.s(st.first("user", "uid", OrgArea.s(r, "tid")), "name"));
                        replies.add(ro);
                    }
                    o.put("reply", replies);
                    out.add(o);
                }
                return out.toJSONString();
            }
            case "7":
                if (post == null || !(OrgArea.s(post, "uid").equals(uid) || OrgArea.s(req.user, "is_admin").equals("1"))) {
                    return Kit.state("0");
                }
                st.table("wechat").remove(post);
                st.table("wechat_like").removeAll(st.where("wechat_like", "wid", req.p("wid")));
                st.table("wechat_comment").removeAll(st.where("wechat_comment", "wid", req.p("wid")));
                st.table("wechat_reply").removeAll(st.where("wechat_reply", "wid", req.p("wid")));
                return Kit.state("ok");
            case "8": {
                JSONObject c = st.first("wechat_comment", "cid", req.p("cid"));
                if (c == null || !OrgArea.s(c, "uid").equals(uid)) {
                    return Kit.state("0");
                }
                st.table("wechat_comment").remove(c);
                st.table("wechat_reply").removeAll(st.where("wechat_reply", "cid", req.p("cid")));
                return Kit.state("ok");
            }
            case "9": {
                JSONObject r = st.first("wechat_reply", "rid", req.p("rid"));
                if (r == null || !OrgArea.s(r, "uid").equals(uid)) {
                    return Kit.state("0");
                }
                st.table("wechat_reply").remove(r);
                return Kit.state("ok");
            }
            case "10": {
                JSONArray out = new JSONArray();
                if (post != null) {
                    for (JSONObject l : st.where("wechat_like", "wid", req.p("wid"))) {
                        out.add(author(st, l));
                    }
                }
                return out.toJSONString();
            }
            default:
                return Kit.state("0");
        }
    }

    private static JSONObject likedBy(List<JSONObject> likes, String uid) {
        for (JSONObject l : likes) {
            if (uid.equals(OrgArea.s(l, "uid"))) {
                return l;
            }
        }
        return null;
    }

    /** uid, name, nname, avatar of the record's author. */
    private static JSONObject author(Store st, JSONObject rec) {
        JSONObject u = st.first("user", "uid", OrgArea.s(rec, "uid"));
        JSONObject o = new JSONObject();
        o.put("uid", OrgArea.s(rec, "uid"));
        o.put("name", OrgArea.s(u, "name"));
        o.put("nname", OrgArea.s(u, "nname"));
        o.put("avatar", OrgArea.s(u, "avatar"));
        return o;
    }

    private static JSONObject entry(Store st, JSONObject rec) {
        JSONObject o = author(st, rec);
        o.put("wid", OrgArea.s(rec, "wid"));
        o.put("message", OrgArea.s(rec, "message"));
        o.put("time", OrgArea.s(rec, "time"));
        return o;
    }

    /** Ten records from offset curid for type "getmore", else the first ten. */
    private static List<JSONObject> page(Request req, List<JSONObject> list) {
        int from = req.p("type").equals("getmore") && req.p("curid").matches("[0-9]+") ? Integer.parseInt(req.p("curid")) : 0;
        return list.subList(Math.min(from, list.size()), Math.min(from + 10, list.size()));
    }
}
