package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): one request as the handlers see it.
 * params holds query and form (or multipart text) parameters; files the uploaded parts.
 */
public class Request {
    public String path;
    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<String, String> fileNames = new HashMap<String, String>();
    /** The logged-in user's record (from Store table "user"), or null before login. */
    public com.alibaba.fastjson.JSONObject user;
    public Store store;
    /** Base address of this server, e.g. http://127.0.0.1:8089 */
    public String base;
    /** Set by a handler to open a session (PHPSESSID cookie) for this user record. */
    public com.alibaba.fastjson.JSONObject login;
    /** Set by a handler to answer with these bytes (a file) instead of its text. */
    public byte[] download;

    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }
}
