package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the company's server (not the real one): a plain JDK HTTP server on 127.0.0.1.
 * It reads query, form and multipart parameters, keeps sessions in a PHPSESSID cookie and hands
 * each path to the handler that an area registered (Areas.registerAll). Its data is the Store,
 * seeded from stubs/stubserver/seed/NAME.json (file system, else class path) for each name in
 * Areas.SEEDS. Uploaded files are served back under /upload/.
 */
public class CompanyServer {
    /** Paths answered without a session; areas add theirs in register(). */
    static final Set<String> OPEN = new HashSet<String>();

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final Store store = new Store();
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    public static CompanyServer start(int port) throws Exception {
        CompanyServer s = new CompanyServer();
        Areas.registerAll(s.routes);
        for (String name : Areas.SEEDS) {
            s.seed(name);
        }
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::serve);
        s.server.start();
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
        return s;
    }

    public static void main(String[] args) throws Exception {
        CompanyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("company server stand-in at " + s.getBase());
    }

    public String getBase() {
        return base;
    }

    public Store getStore() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void seed(String name) throws Exception {
        File f = new File("stubs/stubserver/seed/" + name + ".json");
        InputStream in = f.exists() ? new FileInputStream(f)
                : CompanyServer.class.getResourceAsStream("/stubserver/seed/" + name + ".json");
        if (in == null) {
            throw new IllegalStateException("seed not found: " + name);
        }
        try {
            store.load(in);
        } finally {
            in.close();
        }
    }

    private void serve(HttpExchange ex) {
        try {
            Request req = new Request();
            req.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            req.store = store;
            req.base = base;
            parseForm(ex.getRequestURI().getRawQuery(), req);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), req);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), req);
            }
            if (req.path.startsWith("/upload/")) {
                byte[] file = store.file(req.path);
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            Handler h = routes.get(req.path);
            if (h == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            String answer;
            synchronized (store) {
                String uid = sid == null ? null : sessions.get(sid);
                req.user = uid == null ? null : store.first("user", "uid", uid);
                if (req.user == null && !OPEN.contains(req.path)) {
                    answer = "{\"state\":\"0\",\"msg\":\"未登录\"}";
                } else {
                    answer = h.handle(req);
                }
                if (req.login != null) {
                    sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    sessions.put(sid, req.login.getString("uid"));
                    ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
                }
            }
            if (req.download != null) {
                send(ex, 200, "application/octet-stream", req.download);
            } else {
                send(ex, 200, "text/html; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String c : header.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
                return kv[1];
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Request req) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            req.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Splits a multipart/form-data body: text parts go to params, file parts to files/fileNames. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                req.files.put(name, data);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
