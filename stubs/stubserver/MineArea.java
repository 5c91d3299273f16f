package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the "mine" tab. Own profile and
 * password, inviting colleagues by phone, leaving the company, the company's plan and its VIP
 * application (tables "company", "vip": the VIP plan, "vip_apply"), the interface texts
 * (company fields IE_TITLE, APP_TITLE, STATUS_TEXT, CANCEL_TEXT) and shares (table "share").
 * Two plain pages that the app's web view opens without a session: the guide and the company's
 * home page (the logged-in user's company, else the first one).
 */
final class MineArea {
    private MineArea() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/app/user/a/update_info.php", MineArea::updateInfo);
        routes.put("/app/user/a/update_pass.php", MineArea::updatePass);
        routes.put("/app/user/a/remove.php", MineArea::remove);
        routes.put("/app/user/a/invite.php", MineArea::invite);
        routes.put("/app/user/a/get_info.php", MineArea::getInfo);
        routes.put("/app/user/a/get_vip.php", MineArea::getVip);
        routes.put("/app/ui_set/a/data.php", MineArea::uiSet);
        routes.put("/app/share_weixin/data.php", MineArea::share);
        CompanyServer.OPEN.add("/app/share_weixin/data.php");
        routes.put("/app/help/guide.php", MineArea::guide);
        routes.put("/app/comp/home.php", MineArea::home);
        CompanyServer.OPEN.add("/app/help/guide.php");
        CompanyServer.OPEN.add("/app/comp/home.php");
    }

    private static JSONObject pageCompany(Request req) {
        return req.user != null ? OrgArea.company(req.store, OrgArea.s(req.user, "eid")) : req.store.table("company").get(0);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
            + title + "</h1>" + body + "</body></html>";
    }

    /** The guide: the company's app title and a line of text. */
    private static String guide(Request req) {
        JSONObject c = pageCompany(req);
        return page(OrgArea.s(c, "APP_TITLE"), "<p>欢迎" + OrgArea.s(c, "ename") + "：从应用中心打开各项办公应用，在通讯录里找到同事。</p>");
    }

    /** The home page: the company's name and a link per app to the JsToJava bridge (gapp ids prefixed "gapp"). */
    private static String home(Request req) {
        StringBuilder links = new StringBuilder();
        for (JSONObject a : req.store.table("app")) {
            if (!OrgArea.s(a, "admin").equals("1")) {
                String value = (OrgArea.s(a, "code_type").equals("3") ? "gapp" : "") + OrgArea.s(a, "path_url");
                links.append("<p><a href=\"javascript:JsToJava.goToApp('").append(value).append("')\">")
                    .append(OrgArea.s(a, "aname")).append("</a></p>");
            }
        }
        return page(OrgArea.s(pageCompany(req), "ename"), links.toString());
    }

    /** uname (required), nname, sex, tel_work, email, birth, sign, picture: "ok" with data. */
    private static String updateInfo(Request req) {
        JSONObject u = req.user;
        if (req.p("uname").trim().isEmpty()) {
            return Kit.state("0");
        }
        u.put("name", req.p("uname").trim());
        for (String k : new String[] {"nname", "sex", "tel_work", "email", "birth", "sign"}) {
            u.put(k, req.p(k));
        }
        if (req.files.containsKey("picture")) {
            u.put("avatar", req.base + req.store.saveFile(req.fileNames.get("picture"), req.files.get("picture"), OrgArea.s(u, "eid")));
        }
        JSONObject o = new JSONObject();
        o.put("state", "ok");
        o.put("data", OrgArea.info(req.store, u));
        return o.toJSONString();
    }

    /** flag=1, oldpass, newpass (6 or more): "1" changed, else "0". */
    private static String updatePass(Request req) {
        if (!req.p("flag").equals("1") || !OrgArea.s(req.user, "password").equals(req.p("oldpass"))
            || req.p("newpass").length() < 6) {
            return Kit.state("0");
        }
        req.user.put("password", req.p("newpass"));
        return Kit.state("1");
    }

    /**
     * Without flag: how leaving would end, "2" the last member (the company stops), "1" the
     * creator, "3" anyone else. flag=1: leaves the company, "1".
     */
    private static String remove(Request req) {
        JSONObject u = req.user;
        String eid = OrgArea.s(u, "eid");
        if (eid.isEmpty()) {
            return Kit.state("0");
        }
        if (!req.p("flag").equals("1")) {
            if (OrgArea.members(req.store, eid).size() == 1) {
                return Kit.state("2");
            }
            return Kit.state(OrgArea.s(OrgArea.company(req.store, eid), "creator").equals(OrgArea.s(u, "uid")) ? "1" : "3");
        }
        for (String k : new String[] {"eid", "did", "pid", "d_other", "p_other"}) {
            u.put(k, "");
        }
        u.put("is_admin", "0");
        return Kit.state("1");
    }

    /**
     * fs: [{name, phone}]. Each phone becomes a colleague waiting for activation (active "2")
     * unless it is not a mobile number (unnormal), belongs to someone of a company (isExist) or
     * the plan's user_max is reached (nobody). Answers the four lists, isFail empty.
     */
    private static String invite(Request req) {
        Store st = req.store;
        String eid = OrgArea.s(req.user, "eid");
        JSONObject company = OrgArea.company(st, eid);
        JSONArray fs;
        try {
            fs = JSON.parseArray(req.p("fs"));
        } catch (Exception e) {
            fs = null;
        }
        if (company == null || fs == null) {
            return Kit.state("0");
        }
        JSONArray isExist = new JSONArray();
        JSONArray unnormal = new JSONArray();
        JSONArray nobody = new JSONArray();
        int max = Integer.parseInt(OrgArea.s(company, "user_max"));
        for (int i = 0; i < fs.size(); i++) {
            String phone = OrgArea.s(fs.getJSONObject(i), "phone").replaceAll("[ -]", "").replaceFirst("^\\+86", "");
            JSONObject u = st.first("user", "phone", phone);
            if (!phone.matches("1[0-9]{10}")) {
                unnormal.add(phone);
            } else if (u != null && !OrgArea.s(u, "eid").isEmpty()) {
                isExist.add(phone);
            } else if (OrgArea.members(st, eid).size() >= max) {
                nobody.add(phone);
            } else {
                if (u == null) {
                    u = new JSONObject();
                    u.put("uid", st.nextId());
                    u.put("phone", phone);
                    u.put("name", OrgArea.s(fs.getJSONObject(i), "name"));
                    u.put("logins", "0");
                    st.insert("user", u);
                }
                u.put("eid", eid);
                u.put("is_admin", "0");
                u.put("active", "2");
            }
        }
        JSONObject o = new JSONObject();
        o.put("isExist", isExist);
        o.put("isFail", new JSONArray());
        o.put("unnormal", unnormal);
        o.put("nobody", nobody);
        return o.toJSONString();
    }

    /**
     * The company's plan: app_step ("1" a VIP application waits), version ("0" free), version_name,
     * user_max, user_available, data_max, data_available, file_size, and the VIP plan's vip_*.
     */
    private static String getInfo(Request req) {
        String eid = OrgArea.s(req.user, "eid");
        JSONObject c = OrgArea.company(req.store, eid);
        JSONObject o = new JSONObject();
        for (String k : new String[] {"app_step", "version", "version_name", "user_max", "data_max", "file_size"}) {
            o.put(k, OrgArea.s(c, k));
        }
        o.put("user_available", String.valueOf(Integer.parseInt(OrgArea.s(c, "user_max")) - OrgArea.members(req.store, eid).size()));
        long used = 0;
        for (JSONObject f : req.store.where("file", "eid", eid)) {
            used += f.getLongValue("size");
        }
        o.put("data_available", String.format("%.2fM", megabytes(OrgArea.s(c, "data_max")) - used / 1048576.0));
        JSONObject vip = req.store.table("vip").get(0);
        for (String k : vip.keySet()) {
            o.put(k, OrgArea.s(vip, k));
        }
        return o.toJSONString();
    }

    /** "500M" or "10G" in megabytes. */
    private static double megabytes(String size) {
        double n = Double.parseDouble(size.replaceAll("[^0-9.]", ""));
        return size.toUpperCase().endsWith("G") ? n * 1024 : n;
    }

    /** The VIP application: ename, type, link_man, link_phone, address, d_address, file. "1" kept. */
    private static String getVip(Request req) {
        JSONObject c = OrgArea.company(req.store, OrgArea.s(req.user, "eid"));
        JSONObject a = new JSONObject();
        for (String k : new String[] {"ename", "type", "link_man", "link_phone", "address", "d_address"}) {
            if (req.p(k).trim().isEmpty()) {
                return Kit.state("0");
            }
            a.put(k, req.p(k).trim());
        }
        if (c == null || !req.files.containsKey("file")) {
            return Kit.state("0");
        }
        a.put("file", req.base + req.store.saveFile(req.fileNames.get("file"), req.files.get("file"), c.getString("eid")));
        a.put("eid", c.getString("eid"));
        a.put("uid", OrgArea.s(req.user, "uid"));
        req.store.insert("vip_apply", a);
        c.put("app_step", "1");
        return Kit.state("1");
    }

    private static final String[] UI_KEYS = {"IE_TITLE", "APP_TITLE", "STATUS_TEXT", "CANCEL_TEXT"};

    /** flag=1: the four texts. flag=2: saves them, "ok", or "error" when nothing changed. */
    private static String uiSet(Request req) {
        JSONObject c = OrgArea.company(req.store, OrgArea.s(req.user, "eid"));
        JSONObject o = new JSONObject();
        if (req.p("flag").equals("2")) {
            boolean changed = false;
            for (String k : UI_KEYS) {
                changed |= !OrgArea.s(c, k).equals(req.p(k));
                c.put(k, req.p(k));
            }
            o.put("state", changed ? "ok" : "error");
            return o.toJSONString();
        }
        for (String k : UI_KEYS) {
            o.put(k, OrgArea.s(c, k));
        }
        return o.toJSONString();
    }

    /** uid, flag (1 to a chat, 2 to the timeline): kept; "1" with num, the person's shares so far. */
    private static String share(Request req) {
        if (req.store.first("user", "uid", req.p("uid")) == null) {
            return Kit.state("0");
        }
        JSONObject s = new JSONObject();
        s.put("uid", req.p("uid"));
        s.put("flag", req.p("flag"));
        s.put("time", Kit.now("yyyy-MM-dd HH:mm"));
        req.store.insert("share", s);
        JSONObject o = new JSONObject();
        o.put("state", "1");
        o.put("num", String.valueOf(req.store.where("share", "uid", req.p("uid")).size()));
        return o.toJSONString();
    }
}
