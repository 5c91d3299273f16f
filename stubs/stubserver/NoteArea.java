package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): notes, /app/note/a/data.php. Table "note"
 * (nid, uid, message, time, color "0".."5"). flag: 1 the person's notes, newest first, ten from
 * curid, filtered by keyword; 2 new; 3 edit (nid); 4 delete (nid). A note needs a message.
 */
final class NoteArea {
    private NoteArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/note/a/data.php", NoteArea::data);
    }

    private static String data(Request req) {
        Store st = req.store;
        String uid = Kit.uid(req);
        JSONObject n = st.first("note", "nid", req.p("nid"));
        if (n != null && !uid.equals(Kit.s(n, "uid"))) {
            n = null;
        }
        switch (req.p("flag")) {
            case "1": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject o : st.where("note", "uid", uid)) {
                    if (Kit.matches(o, req.p("keyword"), "message")) {
                        list.add(o);
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject o : Kit.page(Kit.newest(list, "time"), req.p("curid"))) {
                    JSONObject b = new JSONObject();
                    for (String k : new String[] {"nid", "message", "time", "color"}) {
                        b.put(k, Kit.s(o, k));
                    }
                    out.add(b);
                }
                return out.toJSONString();
            }
            case "2":
            case "3":
                if (req.p("message").trim().isEmpty() || (req.p("flag").equals("3") && n == null)) {
                    return Kit.state("0");
                }
                if (req.p("flag").equals("2")) {
                    n = new JSONObject();
                    n.put("nid", st.nextId());
                    n.put("uid", uid);
                    st.insert("note", n);
                }
                n.put("message", req.p("message"));
                n.put("color", req.p("color").matches("[0-5]") ? req.p("color") : "0");
                n.put("time", Kit.now("yyyy-MM-dd HH:mm"));
                return Kit.state("ok");
            case "4":
                if (n == null) {
                    return Kit.state("0");
                }
                st.table("note").remove(n);
                return Kit.state("ok");
            default:
                return Kit.state("0");
        }
    }
}
