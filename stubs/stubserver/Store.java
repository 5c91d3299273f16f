package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): its data, kept in memory.
 * Tables are lists of JSON records, seeded from the files in stubs/stubserver/seed/*.json
 * (each file: an object whose keys are table names and whose values are arrays of records).
 */
public class Store {
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
    private final Map<String, byte[]> blobs = new LinkedHashMap<String, byte[]>();
    private int next = 1000;

    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** A new unique id, as a string. */
    public synchronized String nextId() {
        return String.valueOf(++next);
    }

    /** Records of a table whose field equals the value. */
    public synchronized List<JSONObject> where(String table, String field, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : table(table)) {
            if (value != null && value.equals(o.getString(field))) {
                out.add(o);
            }
        }
        return out;
    }

    public synchronized JSONObject first(String table, String field, String value) {
        List<JSONObject> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a record, giving it an "id" when it has none; returns it. */
    public synchronized JSONObject insert(String table, JSONObject o) {
        if (o.getString("id") == null) {
            o.put("id", nextId());
        }
        table(table).add(o);
        return o;
    }

    /**
     * Keeps an uploaded file; returns its path on this server ("/upload/ID.ext"). The record in
     * table "file" holds path, name, size and the company (eid) it counts against.
     */
    public synchronized String saveFile(String name, byte[] data, String eid) {
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String path = "/upload/" + nextId() + ext;
        blobs.put(path, data);
        JSONObject f = new JSONObject();
        f.put("path", path);
        f.put("name", name);
        f.put("size", String.valueOf(data.length));
        f.put("eid", eid);
        insert("file", f);
        return path;
    }

    /** The bytes of a file kept by saveFile, or null. */
    public synchronized byte[] file(String path) {
        return blobs.get(path);
    }

    public synchronized void load(InputStream in) throws Exception {
        byte[] b = in.readAllBytes();
        JSONObject seed = JSON.parseObject(new String(b, StandardCharsets.UTF_8));
        for (String name : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.size(); i++) {
                table(name).add(rows.getJSONObject(i));
            }
        }
    }
}
