package com.zaldetra.myit.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the company's backend (test side, not part of the app): a small HTTP server on the
 * loopback address and a free port, built on the JDK's com.sun.net.httpserver and Gson 2.8.5 (the
 * app's own Gson; JDK 17 runs the tests, sources compile at --release 8). The app reaches it only
 * through the login screen's server and port fields; it tries https first, then plain http, which
 * this server answers.
 *
 * <pre>
 * StubServer server = new StubServer();      // loads stubs/server/seed.json, calls every XxxHandlers.register
 * server.start();  int port = server.getPort();   ...   server.stop();
 * </pre>
 *
 * Routing (each part registers in its own XxxHandlers.register(StubServer)):
 * <ul>
 * <li>{@code server.route("GET", "dwp/rest/v2/profile/{type}/{user}", req -> Response.json(...))}:
 *     method and path; a leading "/" is optional, {name} matches one path segment ({@code req.var("type")}).
 *     Of several matching routes the one with the most literal segments wins, on a tie the one
 *     registered last (so a test may override a route by registering it again).</li>
 * <li>{@code server.search("MYIT_USER_PREFERENCES", handler)}: POST dwp/rest/search, told apart by the
 *     body's "queryName"; {@code req.queryParameter("lastSyncTime")} reads its queryParameters.</li>
 * <li>{@code server.update("UserPreferences", handler)}: POST dwp/rest/update, told apart by the body's
 *     top-level key ({"Approval": {...}}, {"ServiceRequest": {...}} ...); {@code req.json()} is the whole body.</li>
 * </ul>
 * A {@link Request} gives method, path, {@code var(name)}, {@code query(name)}/{@code queryAll(name)},
 * {@code body()} (text), {@code bytes()}, {@code json()}/{@code jsonObject()}, {@code as(Class)},
 * {@code parts()} (multipart), {@code header(name)}, {@code cookie(name)} and {@code session()} (the
 * logged-in {@link Session} named by the session cookie, or null; {@code login()} its user).
 * A {@link Response}: {@code Response.json(obj)} / {@code json(status, obj)} (a JsonElement as is, any
 * other object through Gson), {@code text(status, text)}, {@code bytes(status, data, contentType)},
 * {@code status(code)}, then {@code .header(name, value)}; {@code Response.error(status, code, message)}
 * gives the server's error body {"errorCode","error","message","defaultMessage"}.
 * No route: 404 (and a line on stderr). A handler that throws: 500. Handlers run one at a time, so
 * they may change the state freely.
 *
 * Sessions: {@code Session s = server.newSession("login")} and {@code resp.header("Set-Cookie",
 * s.setCookie())} log a user in; {@code server.endSession(s)}; the cookie is {@link #SESSION_COOKIE}.
 *
 * State: {@code server.state("core")} is this server's own (deep) copy of seed.json's top-level key
 * (core, feed, people, places, approvals, requests, knowledge, catalog); {@code server.newId("SR")}
 * gives a fresh id; {@code StubServer.restResponse(items)} wraps items as the app's
 * List&lt;RestResponse&lt;T&gt;&gt; ([{"items": [...], "syncTime": now, ...}]).
 *
 * Log: {@code server.requests()} (all received, in order), {@code server.received("POST", "dwp/rest/search")}
 * (those matching a route pattern), {@code server.searches("FEATURES")}, {@code server.clearLog()}.
 */
public class StubServer {

    public static final String SESSION_COOKIE = "MYIT_SESSION";
    private static final String SEED = "stubs/server/seed.json";

    static {
        // The app tries https first. This plain-http server would wait for a request line that a TLS
        // hello never sends, and the app's read timeout is minutes: a connection whose request has not
        // arrived within a second is dropped, so the app's https try fails at once and it goes on to http.
        // (Read once by the JDK, before the first server is made.)
        if (System.getProperty("sun.net.httpserver.maxReqTime") == null) {
            System.setProperty("sun.net.httpserver.maxReqTime", "1");
        }
    }

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final Gson gson = new Gson();
    private final JsonObject state;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Handler> searches = new LinkedHashMap<>();
    private final Map<String, Handler> updates = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private int lastId = 1000;
    private HttpServer httpServer;
    private ExecutorService executor;

    public StubServer() {
        state = loadSeed();
        route("POST", "dwp/rest/search", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return dispatch(searches, request.jsonObject() != null && request.jsonObject().has("queryName")
                        ? request.jsonObject().get("queryName").getAsString() : null, request);
            }
        });
        route("POST", "dwp/rest/update", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                JsonObject body = request.jsonObject();
                String key = body != null && body.size() > 0 ? body.keySet().iterator().next() : null;
                return dispatch(updates, key, request);
            }
        });
        CoreHandlers.register(this);
        FeedHandlers.register(this);
        PeopleHandlers.register(this);
        PlacesHandlers.register(this);
        ApprovalsHandlers.register(this);
        RequestsHandlers.register(this);
        KnowledgeHandlers.register(this);
        CatalogHandlers.register(this);
    }

    // ---- lifecycle

    public synchronized void start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::serve);
        httpServer.start();
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** The host name to type into the login screen's server field. */
    public String getHost() {
        return httpServer.getAddress().getAddress().getHostAddress();
    }

    /** http://host:port/ */
    public String baseUrl() {
        return "http://" + getHost() + ":" + getPort() + "/";
    }

    // ---- routing

    public synchronized void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(), split(pathPattern), handler));
    }

    public synchronized void search(String queryName, Handler handler) {
        searches.put(queryName, handler);
    }

    public synchronized void update(String bodyKey, Handler handler) {
        updates.put(bodyKey, handler);
    }

    private Response dispatch(Map<String, Handler> handlers, String key, Request request) throws Exception {
        Handler handler = key != null ? handlers.get(key) : null;
        if (handler == null) {
            System.err.println("StubServer: no handler for " + request.path + " " + key);
            return Response.error(404, "NOT_FOUND", "No handler for " + key);
        }
        return handler.handle(request);
    }

    // ---- state

    public JsonObject state(String part) {
        if (!state.has(part)) {
            state.add(part, new JsonObject());
        }
        return state.getAsJsonObject(part);
    }

    public Gson gson() {
        return gson;
    }

    public synchronized String newId(String prefix) {
        return prefix + (++lastId);
    }

    public static JsonArray restResponse(JsonArray items) {
        JsonObject response = new JsonObject();
        response.addProperty("dataSourceName", "stub");
        response.addProperty("numMatch", String.valueOf(items.size()));
        response.addProperty("syncTime", System.currentTimeMillis());
        response.add("items", items);
        JsonArray list = new JsonArray();
        list.add(response);
        return list;
    }

    // ---- sessions

    public synchronized Session newSession(String login) {
        Session session = new Session(UUID.randomUUID().toString(), login);
        sessions.put(session.id, session);
        return session;
    }

    public synchronized void endSession(Session session) {
        if (session != null) {
            sessions.remove(session.id);
        }
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    // ---- log

    public List<Request> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public List<Request> received(String method, String pathPattern) {
        String[] pattern = split(pathPattern);
        List<Request> result = new ArrayList<>();
        for (Request request : requests()) {
            if (request.method.equalsIgnoreCase(method) && match(pattern, split(request.path), null)) {
                result.add(request);
            }
        }
        return result;
    }

    public List<Request> searches(String queryName) {
        List<Request> result = new ArrayList<>();
        for (Request request : received("POST", "dwp/rest/search")) {
            JsonObject body = request.jsonObject();
            if (body != null && body.has("queryName") && queryName.equals(body.get("queryName").getAsString())) {
                result.add(request);
            }
        }
        return result;
    }

    public void clearLog() {
        log.clear();
    }

    // ---- serving

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(this, exchange);
            log.add(request);
            synchronized (this) {
                Route best = null;
                Map<String, String> vars = null;
                String[] path = split(request.path);
                for (Route route : routes) {
                    Map<String, String> found = new LinkedHashMap<>();
                    if (route.method.equals(request.method) && match(route.segments, path, found)
                            && (best == null || route.literals() >= best.literals())) {
                        best = route;
                        vars = found;
                    }
                }
                if (best == null) {
                    System.err.println("StubServer: no route for " + request.method + " " + request.path);
                    response = Response.error(404, "NOT_FOUND", "No route for " + request.method + " " + request.path);
                } else {
                    request.vars.putAll(vars);
                    response = best.handler.handle(request);
                    if (response == null) {
                        response = Response.status(204);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, "SERVER_ERROR", String.valueOf(e));
        }
        for (Map.Entry<String, List<String>> header : response.headers.entrySet()) {
            for (String value : header.getValue()) {
                exchange.getResponseHeaders().add(header.getKey(), value);
            }
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        byte[] data = response.data != null ? response.data : new byte[0];
        boolean noBody = data.length == 0 || "HEAD".equals(exchange.getRequestMethod()) || response.status == 204;
        exchange.sendResponseHeaders(response.status, noBody ? -1 : data.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    private static String[] split(String path) {
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        if (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/", -1);
    }

    private static boolean match(String[] pattern, String[] path, Map<String, String> vars) {
        if (pattern.length != path.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                if (vars != null) {
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), decode(path[i]));
                }
            } else if (!pattern[i].equals(decode(path[i]))) {
                return false;
            }
        }
        return true;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static JsonObject loadSeed() {
        File file = new File(System.getProperty("stubserver.seed", SEED));
        if (!file.exists()) {
            // run from another directory (e.g. an IDE module dir): look upwards for the project
            for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                if (new File(dir, SEED).exists()) {
                    file = new File(dir, SEED);
                    break;
                }
            }
        }
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("StubServer: cannot read " + file.getAbsolutePath(), e);
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }

        int literals() {
            int count = 0;
            for (String segment : segments) {
                if (!segment.startsWith("{")) {
                    count++;
                }
            }
            return count;
        }
    }

    /** A logged-in user, named by the session cookie. */
    public static final class Session {
        public final String id;
        public final String login;
        /** Free per-session values (e.g. the user acted for, the push token). */
        public final Map<String, Object> values = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

        Session(String id, String login) {
            this.id = id;
            this.login = login;
        }

        /** The Set-Cookie header value that hands this session to the app. */
        public String setCookie() {
            return SESSION_COOKIE + "=" + id + "; Path=/";
        }
    }

    /** One received request (also kept in the log). */
    public static final class Request {
        public final String method;
        /** The decoded path without the leading "/", e.g. "dwp/rest/sessionstatus". */
        public final String path;
        public final Map<String, String> vars = new LinkedHashMap<>();
        public final Map<String, List<String>> query = new LinkedHashMap<>();
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        private final byte[] bytes;
        private final StubServer server;
        private final long time = System.currentTimeMillis();

        Request(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod().toUpperCase();
            String rawPath = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            path = decode(rawPath.startsWith("/") ? rawPath.substring(1) : rawPath);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String name = decodeQuery(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decodeQuery(pair.substring(eq + 1));
                    if (!query.containsKey(name)) {
                        query.put(name, new ArrayList<String>());
                    }
                    query.get(name).add(value);
                }
            }
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), new ArrayList<>(header.getValue()));
            }
            bytes = readAll(exchange.getRequestBody());
        }

        private static String decodeQuery(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        public String var(String name) {
            return vars.get(name);
        }

        /** First value of a query parameter, or null. */
        public String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> queryAll(String name) {
            List<String> values = query.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        public byte[] bytes() {
            return bytes;
        }

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or null when it is empty or not JSON. */
        public JsonElement json() {
            try {
                JsonElement element = new JsonParser().parse(body());
                return element.isJsonNull() ? null : element;
            } catch (RuntimeException e) {
                return null;
            }
        }

        public JsonObject jsonObject() {
            JsonElement element = json();
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        }

        public <T> T as(Class<T> type) {
            return server.gson.fromJson(body(), type);
        }

        /** For dwp/rest/search bodies: the value of queryParameters[name == name], or null. */
        public String queryParameter(String name) {
            JsonObject body = jsonObject();
            if (body == null || !body.has("queryParameters") || !body.get("queryParameters").isJsonArray()) {
                return null;
            }
            for (JsonElement parameter : body.getAsJsonArray("queryParameters")) {
                JsonObject object = parameter.getAsJsonObject();
                if (object.has("name") && name.equals(object.get("name").getAsString()) && object.has("value")) {
                    JsonElement value = object.get("value");
                    return value.isJsonPrimitive() ? value.getAsString() : value.toString();
                }
            }
            return null;
        }

        public String header(String name) {
            List<String> values = headers.get(name.toLowerCase());
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String cookie(String name) {
            List<String> values = headers.get("cookie");
            if (values == null) {
                return null;
            }
            String found = null;
            for (String value : values) {
                for (String pair : value.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                        found = pair.substring(eq + 1).trim();
                    }
                }
            }
            return found;
        }

        /** The logged-in session named by this request's session cookie, or null. */
        public Session session() {
            String id = cookie(SESSION_COOKIE);
            synchronized (server) {
                return id == null ? null : server.sessions.get(id);
            }
        }

        /** The logged-in user's login, or null. */
        public String login() {
            Session session = session();
            return session == null ? null : session.login;
        }

        public long time() {
            return time;
        }

        /** The parts of a multipart/form-data body (empty if it is not one). */
        public List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            String[] chunks = text.split("--" + java.util.regex.Pattern.quote(boundary));
            for (String chunk : chunks) {
                int split = chunk.indexOf("\r\n\r\n");
                if (split < 0 || chunk.startsWith("--")) {
                    continue;
                }
                String head = chunk.substring(0, split);
                String content = chunk.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                Part part = new Part();
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.filename = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                part.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                parts.add(part);
            }
            return parts;
        }

        private static String attribute(String line, String name) {
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
            return matcher.find() ? matcher.group(1) : null;
        }

        @Override
        public String toString() {
            return method + " /" + path + (query.isEmpty() ? "" : " " + query) + (bytes.length > 0 ? " " + body() : "");
        }
    }

    /** One part of a multipart body. */
    public static final class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** What a handler answers. */
    public static final class Response {
        public final int status;
        final byte[] data;
        final String contentType;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        private Response(int status, byte[] data, String contentType) {
            this.status = status;
            this.data = data;
            this.contentType = contentType;
        }

        public static Response json(Object body) {
            return json(200, body);
        }

        public static Response json(int status, Object body) {
            String text = body instanceof JsonElement ? body.toString() : new Gson().toJson(body);
            return new Response(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }

        public static Response text(int status, String text) {
            return bytes(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
        }

        public static Response html(String html) {
            return bytes(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
        }

        public static Response bytes(int status, byte[] data, String contentType) {
            return new Response(status, data, contentType);
        }

        public static Response status(int status) {
            return new Response(status, null, null);
        }

        /** The server's error body, as the app's ErrorBody reads it. */
        public static Response error(int status, String error, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("errorCode", status);
            body.addProperty("error", error);
            body.addProperty("message", message);
            body.addProperty("defaultMessage", message);
            return json(status, body);
        }

        public Response header(String name, String value) {
            if (!headers.containsKey(name)) {
                headers.put(name, new ArrayList<String>());
            }
            headers.get(name).add(value);
            return this;
        }
    }
}
