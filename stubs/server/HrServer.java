// Stand-in for the app's HR server (the real one cannot be had here): lifecycle, HTTP plumbing and the one dispatcher.
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory replacement for the app's HR server. {@code HrServer s = HrServer.start(0)} binds a
 * free port on 127.0.0.1; put {@link #baseUrl()} into {@code AppUrls.apiUrl}; {@link #stop()} ends it.
 * From the command line: {@code java ... server.HrServer [port] [seedPath]}.
 */
public final class HrServer {

    public static final String PREFIX = "/rest/app";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    final Store store;
    final Api api;
    volatile Clock clock = Clock.systemUTC();
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    /** A failure reported in the envelope: HTTP 200 with {code, msg}. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A failure reported as an HTTP status with {"error": msg}; 403 makes the app log out. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A non-envelope answer (uploaded files, the welcome page). */
    static final class Raw {
        final byte[] data;
        final String contentType;
        final String fileName;

        Raw(byte[] data, String contentType, String fileName) {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One incoming request as the handlers see it. */
    static final class Req {
        String method, path, contentType, token;
        Map<String, String> query = new LinkedHashMap<>();
        byte[] body = new byte[0];
        Matcher m;
        Store.Session session;
        Store.Employee me;
        private Object parsedBody;
        private boolean parsed;

        String g(int i) {
            return m.group(i);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Object body() {
            if (!parsed) {
                parsedBody = Json.parse(bodyText());
                parsed = true;
            }
            return parsedBody;
        }

        /** The detail: unwraps {"method", "detail"} wrappers, else the whole body is the detail. */
        Object detail() {
            Object b = body();
            if (b instanceof JSONObject) {
                JSONObject o = (JSONObject) b;
                if (o.containsKey("method") || (o.size() == 1 && o.containsKey("detail"))) {
                    return o.get("detail");
                }
            }
            return b;
        }

        JSONObject detailObj() {
            Object d = detail();
            if (d instanceof JSONObject) {
                return (JSONObject) d;
            }
            if (d instanceof String) {
                Object p = Json.parse((String) d);
                if (p instanceof JSONObject) {
                    return (JSONObject) p;
                }
            }
            throw new ApiError(400, "参数错误");
        }

        String detailStr() {
            Object d = detail();
            return d == null ? null : String.valueOf(d);
        }

        Multipart multipart() {
            try {
                return Multipart.parse(contentType, body);
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "请使用 multipart/form-data 上传");
            }
        }
    }

    private HrServer(Store store, int port) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.api = new Api(store, this);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hr-server");
            t.setDaemon(true);
            return t;
        });
        api.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed from the default path. */
    public static HrServer start(int port) throws IOException {
        String seed = System.getProperty("hrserver.seed", DEFAULT_SEED);
        return start(port, Paths.get(seed));
    }

    public static HrServer start(int port, Path seedPath) throws IOException {
        HrServer s = new HrServer(Store.load(seedPath), port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for AppUrls.apiUrl: http://127.0.0.1:PORT/rest/app */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    /** The last SMS code generated for a phone number (no SMS can really be sent), or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            Store.SmsCode c = store.smsCodes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** The push client id last registered (POST device.json) for a login, or null: the server keeps it only to push to. */
    public String deviceClientId(String login) {
        synchronized (store) {
            Store.Employee e = store.byLogin(login);
            return e == null ? null : e.deviceClientId;
        }
    }

    /** Lets tests move the server's clock (work-hour checks, calendars). */
    public void setClock(Clock clock) {
        synchronized (store) {
            this.clock = clock;
            api.clockMoved();
        }
    }

    public String orgId() {
        return store.orgId;
    }

    void route(String method, String regex, boolean auth, Handler h) {
        routes.add(new Route(method, regex, auth, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            String rawPath = ex.getRequestURI().getRawPath();
            if (!rawPath.startsWith(PREFIX + "/")) {
                send(ex, 404, "application/json; charset=utf-8", Json.error("not found"), null);
                return;
            }
            r.path = URLDecoder.decode(rawPath.substring(PREFIX.length()), "UTF-8");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    if (kv.isEmpty()) {
                        continue;
                    }
                    int eq = kv.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                    String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
                    r.query.put(k, v);
                }
            }
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.token = ex.getRequestHeaders().getFirst("ytoken");
            r.body = Store.readAll(ex.getRequestBody());
            String method = r.method.equals("HEAD") ? "GET" : r.method;

            Route found = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(r.path);
                if (m.matches()) {
                    pathKnown = true;
                    if (rt.method.equals(method)) {
                        found = rt;
                        r.m = m;
                        break;
                    }
                }
            }
            if (found == null) {
                int status = pathKnown ? 405 : 404;
                send(ex, status, "application/json; charset=utf-8", Json.error(pathKnown ? "method not allowed" : "not found"), null);
                return;
            }
            Object result;
            synchronized (store) {
                if (found.auth) {
                    authenticate(r);
                }
                result = found.handler.handle(r);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(ex, 200, raw.contentType, r.method.equals("HEAD") ? null : raw.data, raw.fileName);
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.envelope(200, "ok", result), null);
            }
        } catch (ApiError e) {
            send(ex, 200, "application/json; charset=utf-8", Json.envelope(e.code, e.getMessage(), null), null);
        } catch (HttpError e) {
            send(ex, e.status, "application/json; charset=utf-8", Json.error(e.getMessage()), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", Json.envelope(500, "服务器内部错误: " + e, null), null);
        } finally {
            ex.close();
        }
    }

    /** A missing, unknown or expired ytoken answers HTTP 403; an org path must name the session's org. */
    private void authenticate(Req r) {
        Store.Session s = r.token == null ? null : store.sessions.get(r.token);
        if (s != null && s.expires < clock.millis()) {
            store.sessions.remove(s.token);
            s = null;
        }
        if (s == null || !store.employees.containsKey(s.emplUuid)) {
            throw new HttpError(403, "未登录或登录已过期");
        }
        r.session = s;
        r.me = store.employees.get(s.emplUuid);
        if (r.path.startsWith("/org/")) {
            String org = r.path.substring(5, r.path.indexOf('/', 5) < 0 ? r.path.length() : r.path.indexOf('/', 5));
            if (!org.equals(s.orgId)) {
                throw new ApiError(403, "无权访问该企业");
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data, String fileName) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition",
                    "inline; filename*=UTF-8''" + java.net.URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        }
        if (data == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : System.getProperty("hrserver.seed", DEFAULT_SEED));
        HrServer s = start(port, seed);
        System.out.println(s.baseUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
