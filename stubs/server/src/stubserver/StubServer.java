// Stand-in for the app's server, for tests and trials on this machine.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * It answers index.php?app=w3g&mod=X&act=Y with form fields and the JSON envelope {code,msg,data},
 * keeps its state in memory and reads what the app only reads from the seed files
 * (stubs/server/seed/*.json, whose top-level keys are joined into one object). Each area of the API
 * registers its endpoints in its own class.
 */
public class StubServer {
    /** One endpoint: returns the reply's data, or a whole Reply. */
    public interface Action {
        Object handle(Req req) throws Exception;
    }

    /** A request's form fields and the uid of its session (0 without one). */
    public static class Req {
        public final Map<String, String> form = new HashMap<String, String>();
        /** Uploaded files by part name. */
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        public int uid;
        String setCookie;

        public String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }
    }

    /** A whole envelope, for replies that carry more than data (pagenum, count, time). */
    public static class Reply extends JSONObject {
        public Reply(int code, String msg, Object data) {
            put("code", code);
            put("msg", msg);
            put("data", data == null ? new JSONObject() : data);
        }
    }

    final JSONObject seed;
    final Map<Integer, JSONObject> users = new ConcurrentHashMap<Integer, JSONObject>();
    final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
    /** Uploaded files, served back under /data/upload/. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger uploadIds = new AtomicInteger();
    /** Pages served by their path (an area puts them in). */
    final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
    /** The synced records (Records area). */
    Records records;
    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    private HttpServer http;
    /** The people and chat area, whose chat socket listens on the HTTP port plus one. */
    Social social;

    public StubServer(JSONObject seed) {
        this.seed = seed;
        for (Object u : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) u;
            users.put(user.getIntValue("uid"), user);
        }
        registerAccount();
        Records.register(this);
        Community.register(this);
        Social.register(this);
        Medical.register(this);
        Self.register(this);
        Home.register(this);
        Diary.register(this);
    }

    public static StubServer start(int port) throws IOException {
        File dir = new File(System.getProperty("stub.seed", "stubs/server/seed"));
        JSONObject seed = new JSONObject();
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".json"))
                seed.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8)));
        }
        StubServer server = new StubServer(seed);
        do {
            if (server.http != null)
                server.http.stop(0);
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } while (!server.social.startChat(server.getPort() + 1) && port == 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        social.stopChat();
    }

    public void on(String mod, String act, Action action) {
        actions.put(mod + "/" + act, action);
    }

    private void registerAccount() {
        on("ApiPublic", "login", req -> {
            String login = req.get("login");
            for (JSONObject user : users.values()) {
                if ((login.equals(user.getString("phone")) || login.equals(user.getString("email"))
                        || login.equals(user.getString("uname")))
                        && req.get("password").equals(user.getString("password"))) {
                    String sid = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(sid, user.getIntValue("uid"));
                    req.setCookie = "sid=" + sid + "; Path=/";
                    return account(user, sid);
                }
            }
            return new Reply(0, "账号或密码错误", null);
        });
        on("ApiPublic", "upload", req -> {
            JSONObject data = new JSONObject();
            data.put("url", store(req, "file"));
            data.put("name", req.fileNames.get("file"));
            return data;
        });
        on("ApiPublic", "logout", req -> {
            sessions.values().remove(req.uid);
            return new JSONObject();
        });
    }

    /** The base address clients reach this server at. */
    public String base() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Keeps the uploaded part and gives its absolute URL ("" when the part is missing). */
    public String store(Req req, String part) {
        byte[] data = req.files.get(part);
        if (data == null)
            return "";
        String name = uploadIds.incrementAndGet() + "_" + req.fileNames.get(part);
        uploads.put(name, data);
        return base() + "/data/upload/" + name;
    }

    /** The user as a login or register reply gives it. */
    JSONObject account(JSONObject user, String token) {
        JSONObject data = new JSONObject();
        for (String key : new String[] { "uid", "uname", "avatar", "sex", "city_id", "city_name",
                "weiba_id", "weiba_name", "disease_type", "intro" })
            data.put(key, user.get(key));
        data.put("token", token);
        return data;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/data/upload/") || pages.containsKey(path)) {
            byte[] file = pages.containsKey(path) ? pages.get(path)
                    : uploads.get(path.substring("/data/upload/".length()));
            if (pages.containsKey(path))
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null)
                ex.getResponseBody().write(file);
            ex.close();
            return;
        }
        Req req = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), req.form);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parseForm(new String(body, StandardCharsets.UTF_8), req.form);
        else if (type != null && type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";\\s*")) {
                if (pair.startsWith("sid=") && sessions.containsKey(pair.substring(4)))
                    req.uid = sessions.get(pair.substring(4));
            }
        }
        Action action = actions.get(req.get("mod") + "/" + req.get("act"));
        int httpCode = 200;
        Object reply;
        if (action == null) {
            httpCode = 404;
            reply = new Reply(0, "no such act", null);
        } else {
            try {
                Object data = action.handle(req);
                if (data instanceof byte[]) { // a file, sent as it is
                    ex.sendResponseHeaders(200, ((byte[]) data).length);
                    ex.getResponseBody().write((byte[]) data);
                    ex.close();
                    return;
                }
                reply = data instanceof Reply ? data : new Reply(1, "ok", data);
            } catch (Exception e) {
                httpCode = 500;
                reply = new Reply(0, String.valueOf(e), null);
            }
        }
        if (req.setCookie != null)
            ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
        byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpCode, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0)
                continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find())
                continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                req.files.put(name.group(1), bytes);
                req.fileNames.put(name.group(1), file.group(1));
            } else {
                req.form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort());
    }
}
