package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): scanned business cards,
 * /app/card_scan/data.php. Table "card" (CID, UID, CTIME and the vCard fields CNO, N, FN,
 * X_IS_IMQQWORK, EMAILWORK, ORGWORK, TITLE, TELCELL, TELWORK, TELWORKFAX, URLHOMEPAGE, ADRWORK).
 * flag: 5 the person's cards, newest first; 1 new from items (the card as JSON, its keys in any case; a
 * name N or company ORGWORK needed); 3 edit card cid; 2 delete card cid. Changes answer state "1".
 */
final class CardArea {
    private CardArea() {
    }

    private static final String[] FIELDS = {"CNO", "N", "FN", "X_IS_IMQQWORK", "EMAILWORK", "ORGWORK", "TITLE", "TELCELL",
        "TELWORK", "TELWORKFAX", "URLHOMEPAGE", "ADRWORK"};

    static void register(Map<String, Handler> routes) {
        routes.put("/app/card_scan/data.php", CardArea::data);
    }

    /** A card field of the app's JSON, whose keys differ from the field names in case ("n", "oRGWORK"). */
    private static String field(JSONObject items, String name) {
        for (String k : items.keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return Kit.s(items, k);
            }
        }
        return "";
    }

    private static String data(Request req) {
        Store st = req.store;
        JSONObject c = st.first("card", "CID", req.p("cid"));
        if (c != null && !Kit.uid(req).equals(Kit.s(c, "UID"))) {
            c = null;
        }
        switch (req.p("flag")) {
            case "5": {
                JSONArray out = new JSONArray();
                for (JSONObject o : Kit.newest(st.where("card", "UID", Kit.uid(req)), "CTIME")) {
                    JSONObject b = new JSONObject();
                    for (String k : FIELDS) {
                        b.put(k, Kit.s(o, k));
                    }
                    b.put("CID", Kit.s(o, "CID"));
                    b.put("UID", Kit.s(o, "UID"));
                    b.put("CTIME", Kit.s(o, "CTIME"));
                    out.add(b);
                }
                return out.toJSONString();
            }
            case "1":
            case "3": {
                JSONObject items = req.p("items").startsWith("{") ? JSON.parseObject(req.p("items")) : null;
                if (items == null || (field(items, "N").trim().isEmpty() && field(items, "ORGWORK").trim().isEmpty())
                    || (req.p("flag").equals("3") && c == null)) {
                    return Kit.state("0");
                }
                if (req.p("flag").equals("1")) {
                    c = new JSONObject();
                    c.put("CID", st.nextId());
                    c.put("UID", Kit.uid(req));
                    c.put("CTIME", Kit.now());
                    st.insert("card", c);
                }
                for (String k : FIELDS) {
                    c.put(k, field(items, k));
                }
                return Kit.state("1");
            }
            case "2":
                if (c == null) {
                    return Kit.state("0");
                }
                st.table("card").remove(c);
                return Kit.state("1");
            default:
                return Kit.state("0");
        }
    }
}
