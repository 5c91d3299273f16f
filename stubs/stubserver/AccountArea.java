package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): start and account. Version check and
 * package download, log in (phone and password at the registration address, then token, uid,
 * eid and pass at the returned host), quick login, registration with an SMS code and a new
 * company, finding a lost password. SMS codes are kept in tables "reg" and "findpass" and printed
 * to stdout instead of being sent.
 */
final class AccountArea {
    private AccountArea() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, Handler> routes) {
        put(routes, "/app/login/a/version.php", AccountArea::version);
        put(routes, "/app/get.php", AccountArea::download);
        put(routes, "/app/login/a/login.php", AccountArea::login);
        put(routes, "/app/login/a/quick_login.php", AccountArea::quickLogin);
        put(routes, "/app/reg/a/reg.php", AccountArea::reg);
        put(routes, "/app/user/findpass.php", AccountArea::findPass);
    }

    private static void put(Map<String, Handler> routes, String path, Handler h) {
        routes.put(path, h);
        CompanyServer.OPEN.add(path);
    }

    /** The "pass" that login hands out and quick login sends back: md5 of the password. */
    static String pass(String password) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static String code() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    /** flag=1: {version, version_date} of the newest package. */
    private static String version(Request req) {
        JSONObject v = req.store.table("version").get(0);
        JSONObject o = new JSONObject();
        o.put("version", OrgArea.s(v, "version"));
        o.put("version_date", OrgArea.s(v, "version_date"));
        return o.toJSONString();
    }

    /** type=apk: the newest package's bytes. */
    private static String download(Request req) {
        if (req.p("type").equals("apk")) {
            req.download = OrgArea.s(req.store.table("version").get(0), "apk").getBytes(StandardCharsets.UTF_8);
        }
        return "";
    }

    /**
     * With phone: checks phone and password. "ok" with host, uid, eid, pass, token (new),
     * frist_login, activety_img, activety_url; "2" wrong password; "3" (with uid) no company yet;
     * "4" unknown phone; "0" with msg for empty fields. Without phone (the step at host): token,
     * uid, eid and pass must match; "1" with the person's info, and the session starts.
     */
    private static String login(Request req) throws Exception {
        Store st = req.store;
        if (!req.params.containsKey("phone")) {
            JSONObject u = st.first("user", "uid", req.p("uid"));
            if (u == null || !matches(u, req)) {
                return Kit.state("0");
            }
            u.put("logins", String.valueOf(Integer.parseInt(OrgArea.s(u, "logins").isEmpty() ? "0" : OrgArea.s(u, "logins")) + 1));
            req.login = u;
            JSONObject o = OrgArea.info(st, u);
            o.put("state", "1");
            return o.toJSONString();
        }
        if (req.p("phone").isEmpty() || req.p("password").isEmpty()) {
            JSONObject o = new JSONObject();
            o.put("state", "0");
            o.put("msg", "请输入手机号和密码");
            return o.toJSONString();
        }
        JSONObject u = st.first("user", "phone", req.p("phone"));
        if (u == null || OrgArea.s(u, "password").isEmpty()) {
            return Kit.state("4");
        }
        if (!OrgArea.s(u, "password").equals(req.p("password"))) {
            return Kit.state("2");
        }
        if (OrgArea.s(u, "eid").isEmpty()) {
            JSONObject o = new JSONObject();
            o.put("state", "3");
            o.put("uid", OrgArea.s(u, "uid"));
            return o.toJSONString();
        }
        u.put("token", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        JSONObject c = OrgArea.company(st, OrgArea.s(u, "eid"));
        JSONObject o = new JSONObject();
        o.put("state", "ok");
        o.put("host", req.base);
        o.put("uid", OrgArea.s(u, "uid"));
        o.put("eid", OrgArea.s(u, "eid"));
        o.put("pass", pass(OrgArea.s(u, "password")));
        o.put("token", OrgArea.s(u, "token"));
        o.put("frist_login", OrgArea.s(u, "logins").equals("0") || OrgArea.s(u, "logins").isEmpty() ? "1" : "0");
        o.put("activety_img", OrgArea.s(c, "activety_img"));
        o.put("activety_url", OrgArea.s(c, "activety_url"));
        return o.toJSONString();
    }

    private static boolean matches(JSONObject u, Request req) throws Exception {
        return !OrgArea.s(u, "token").isEmpty() && OrgArea.s(u, "token").equals(req.p("token"))
            && OrgArea.s(u, "eid").equals(req.p("eid")) && !OrgArea.s(u, "eid").isEmpty()
            && pass(OrgArea.s(u, "password")).equals(req.p("pass"));
    }

    /**
     * token, uid, eid, pass as login gave them: "1" with userinfo, frist_login, token,
     * activety_img, activety_url and homemenu (the app list), and the session starts; else "0".
     */
    private static String quickLogin(Request req) throws Exception {
        JSONObject u = req.store.first("user", "uid", req.p("uid"));
        if (u == null || !matches(u, req)) {
            return Kit.state("0");
        }
        req.login = u;
        req.user = u;
        JSONObject c = OrgArea.company(req.store, OrgArea.s(u, "eid"));
        JSONObject o = new JSONObject();
        o.put("state", "1");
        o.put("userinfo", OrgArea.info(req.store, u));
        o.put("frist_login", "0");
        o.put("token", OrgArea.s(u, "token"));
        o.put("activety_img", OrgArea.s(c, "activety_img"));
        o.put("activety_url", OrgArea.s(c, "activety_url"));
        o.put("homemenu", HubArea.apps(req));
        return o.toJSONString();
    }

    /**
     * No flag (phone, name, password, sid): "1" phone already registered; "0" a field missing;
     * "3" (uid) an invited colleague, "4" (uid) a new person, both kept in "reg" until the code.
     * flag=3 (phone, uid): sends a code, "1". flag=1 (phone, uid, code, type): the code
     * must match; the person is registered, "ok". flag=2 (uid, ename, type, location, sid): the
     * registered person without a company creates one and becomes its admin, "1"; "2" already
     * has one.
     */
    private static String reg(Request req) {
        Store st = req.store;
        String flag = req.p("flag");
        if (flag.isEmpty()) {
            String phone = req.p("phone");
            if (!phone.matches("[0-9]{11}") || req.p("name").isEmpty() || req.p("password").length() < 6) {
                return Kit.state("0");
            }
            JSONObject u = st.first("user", "phone", phone);
            if (u != null && !OrgArea.s(u, "password").isEmpty()) {
                return Kit.state("1");
            }
            st.table("reg").removeAll(st.where("reg", "phone", phone));
            JSONObject r = new JSONObject();
            r.put("uid", u != null ? OrgArea.s(u, "uid") : st.nextId());
            r.put("phone", phone);
            r.put("name", req.p("name"));
            r.put("password", req.p("password"));
            r.put("sid", req.p("sid"));
            st.insert("reg", r);
            JSONObject o = new JSONObject();
            o.put("state", u != null ? "3" : "4");
            o.put("uid", r.getString("uid"));
            return o.toJSONString();
        }
        JSONObject r = st.first("reg", "uid", req.p("uid"));
        if (flag.equals("3")) {
            if (r == null || !OrgArea.s(r, "phone").equals(req.p("phone"))) {
                return Kit.state("0");
            }
            r.put("code", code());
            System.out.println("[company server] SMS code for " + r.getString("phone") + ": " + r.getString("code"));
            return Kit.state("1");
        }
        if (flag.equals("1")) {
            if (r == null || OrgArea.s(r, "code").isEmpty() || !OrgArea.s(r, "code").equals(req.p("code"))
                || !OrgArea.s(r, "phone").equals(req.p("phone"))) {
                return Kit.state("0");
            }
            JSONObject u = st.first("user", "uid", r.getString("uid"));
            if (u == null) {
                u = new JSONObject();
                u.put("uid", r.getString("uid"));
                u.put("phone", r.getString("phone"));
                u.put("eid", "");
                u.put("is_admin", "0");
                u.put("active", "1");
                u.put("logins", "0");
                st.insert("user", u);
            }
            u.put("name", r.getString("name"));
            u.put("password", r.getString("password"));
            u.put("sid", OrgArea.s(r, "sid"));
            st.table("reg").remove(r);
            return Kit.state("ok");
        }
        if (flag.equals("2")) {
            JSONObject u = st.first("user", "uid", req.p("uid"));
            if (u == null || OrgArea.s(u, "password").isEmpty() || req.p("ename").trim().isEmpty()) {
                return Kit.state("0");
            }
            if (!OrgArea.s(u, "eid").isEmpty()) {
                return Kit.state("2");
            }
            JSONObject c = new JSONObject();
            c.put("eid", st.nextId());
            c.put("ename", req.p("ename").trim());
            c.put("type", req.p("type"));
            c.put("location", req.p("location"));
            c.put("sid", req.p("sid"));
            c.put("creator", OrgArea.s(u, "uid"));
            JSONObject free = st.first("company_default", "version", "0");
            for (String k : free.keySet()) {
                if (!c.containsKey(k)) {
                    c.put(k, free.get(k));
                }
            }
            st.insert("company", c);
            u.put("eid", c.getString("eid"));
            u.put("is_admin", "1");
            u.put("active", "1");
            return Kit.state("1");
        }
        return Kit.state("0");
    }

    /**
     * flag=1 (phone): "1" code sent, "2" unknown person. flag=2 (phone, code): "1"
     * right code, "2" wrong. flag=3 (phone, password): after a right code, sets the password, "1";
     * else "2".
     */
    private static String findPass(Request req) {
        Store st = req.store;
        String phone = req.p("phone");
        JSONObject f = st.first("findpass", "phone", phone);
        switch (req.p("flag")) {
            case "1": {
                JSONObject u = st.first("user", "phone", phone);
                if (u == null || OrgArea.s(u, "password").isEmpty()) {
                    return Kit.state("2");
                }
                if (f == null) {
                    f = new JSONObject();
                    f.put("phone", phone);
                    st.insert("findpass", f);
                }
                f.put("code", code());
                f.put("checked", "0");
                System.out.println("[company server] SMS code for " + phone + ": " + f.getString("code"));
                return Kit.state("1");
            }
            case "2":
                if (f == null || !OrgArea.s(f, "code").equals(req.p("code"))) {
                    return Kit.state("2");
                }
                f.put("checked", "1");
                return Kit.state("1");
            case "3":
                if (f == null || !OrgArea.s(f, "checked").equals("1") || req.p("password").length() < 6) {
                    return Kit.state("2");
                }
                st.first("user", "phone", phone).put("password", req.p("password"));
                st.table("findpass").remove(f);
                return Kit.state("1");
            default:
                return Kit.state("0");
        }
    }
}
