package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the company's server (not the real one): helpers that the office-app areas share.
 * Time stamps, paging by offset (curid), uploaded files as the app's file records (FileBean:
 * file_id, file_name, file_size, file_mimetype: the extension, file_real_path, file_url, is_image)
 * and the to-do entries of table "todo" that HubArea's task center lists.
 */
final class Kit {
    private Kit() {
    }

    static String s(JSONObject o, String key) {
        return OrgArea.s(o, key);
    }

    static String state(String s) {
        JSONObject o = new JSONObject();
        o.put("state", s);
        return o.toJSONString();
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String now() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    static String uid(Request req) {
        return s(req.user, "uid");
    }

    static String eid(Request req) {
        return s(req.user, "eid");
    }

    static boolean admin(Request req) {
        return s(req.user, "is_admin").equals("1");
    }

    static String name(Store st, String uid) {
        return s(st.first("user", "uid", uid), "name");
    }

    static String avatar(Store st, String uid) {
        return s(st.first("user", "uid", uid), "avatar");
    }

    /** The value of req's name, or def when it is empty. */
    static String or(Request req, String name, String def) {
        return req.p(name).isEmpty() ? def : req.p(name);
    }

    /** Whether a comma list ("1,2,") holds the id. */
    static boolean inList(String list, String id) {
        return !id.isEmpty() && Arrays.asList(list.split(",")).contains(id);
    }

    /** A copy of the list, newest first by the time field (later records first on equal times). */
    static List<JSONObject> newest(List<JSONObject> list, String timeKey) {
        List<JSONObject> out = new ArrayList<JSONObject>(list);
        Collections.reverse(out);
        Collections.sort(out, (a, b) -> s(b, timeKey).compareTo(s(a, timeKey)));
        return out;
    }

    /** Ten records from offset curid ("getmore"), or the first ten when curid is empty. */
    static <T> List<T> page(List<T> list, String curid) {
        int from = curid.matches("[0-9]+") ? Integer.parseInt(curid) : 0;
        return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + 10, list.size())));
    }

    /** Whether any of the fields holds the keyword (an empty keyword matches all). */
    static boolean matches(JSONObject o, String keyword, String... keys) {
        if (keyword.isEmpty()) {
            return true;
        }
        for (String k : keys) {
            if (s(o, k).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the request's uploaded files whose part names start with prefix; their file ids. */
    static JSONArray save(Request req, String prefix) {
        JSONArray ids = new JSONArray();
        for (Map.Entry<String, byte[]> f : new TreeMap<String, byte[]>(req.files).entrySet()) {
            if (f.getKey().startsWith(prefix)) {
                String path = req.store.saveFile(req.fileNames.get(f.getKey()), f.getValue(), eid(req));
                ids.add(req.store.first("file", "path", path).getString("id"));
            }
        }
        return ids;
    }

    /** The full address of a kept file. */
    static String url(Request req, String fileId) {
        return req.base + s(req.store.first("file", "id", fileId), "path");
    }

    /** FileBean records of the given file ids. */
    static JSONArray files(Request req, JSONArray ids) {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject f = req.store.first("file", "id", ids.getString(i));
            if (f == null) {
                continue;
            }
            String name = s(f, "name");
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
            long size = Long.parseLong(s(f, "size"));
            JSONObject o = new JSONObject();
            o.put("file_id", s(f, "id"));
            o.put("file_name", name);
            o.put("file_size", size < 1024 ? size + "B" : size < 1048576 ? size / 1024 + "KB" : size / 1048576 + "MB");
            o.put("file_mimetype", ext);
            o.put("file_real_path", req.base + s(f, "path"));
            o.put("file_url", req.base + s(f, "path"));
            o.put("is_image", Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext) ? "1" : "0");
            out.add(o);
        }
        return out;
    }

    /** [{file_real_path}] of the given file ids, as picture lists are read. */
    static JSONArray pics(Request req, JSONArray ids) {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject p = new JSONObject();
            p.put("file_real_path", url(req, ids.getString(i)));
            out.add(p);
        }
        return out;
    }

    /** Adds an open to-do for uid; the entry's other fields (mtitle, message, ...) come from o. */
    static void todo(Request req, String uid, String type, String did, JSONObject o) {
        done(req.store, uid, type, did);
        o.put("uid", uid);
        o.put("type", type);
        o.put("did", did);
        o.put("stime", now("yyyy-MM-dd HH:mm"));
        o.put("from_name", s(req.user, "name"));
        o.put("avatar", s(req.user, "avatar"));
        o.put("img", s(req.user, "avatar"));
        o.put("done", "0");
        if (!o.containsKey("has_file")) {
            o.put("has_file", "0");
        }
        req.store.insert("todo", o);
    }

    /** Marks uid's to-dos of this type and record as dealt with. */
    static void done(Store st, String uid, String type, String did) {
        for (JSONObject t : st.where("todo", "did", did)) {
            if (type.equals(s(t, "type")) && uid.equals(s(t, "uid"))) {
                t.put("done", "1");
            }
        }
    }

    /** The session's user, or for a web page opened outside the session the one the token names. */
    static JSONObject webUser(Request req) {
        if (req.user != null) {
            return req.user;
        }
        JSONObject u = req.p("token").isEmpty() ? null : req.store.first("user", "token", req.p("token"));
        return u != null && (req.p("uid").isEmpty() || req.p("uid").equals(s(u, "uid"))) ? u : null;
    }

    /** A small HTML page around the given body text (escaped, line breaks kept). */
    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
            + esc(body).replace("\n", "<br>") + "</body></html>";
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
