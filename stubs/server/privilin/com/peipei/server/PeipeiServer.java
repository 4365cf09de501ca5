package privilin.com.peipei.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend: one in-memory HTTP server on localhost (the port of the app's
 * server_url setting) that answers the REST API of PeipeiAuthApi, PeipeiNonAuthApi and
 * PeipeiLocationApi, and, as the OSS SDK's proxy, the object store of the uploads. Every answer is
 * computed from the request and the server's state; JSON goes out in the app's envelope
 * {error, data, message, status}. Tests run it in their own process.
 */
public final class PeipeiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String REGISTRY = "peipei.server";
    private static PeipeiServer running;

    final Accounts accounts = new Accounts();
    final OssStore oss = new OssStore(accounts);
    final Cities cities = new Cities();
    final Notices notices = new Notices();
    final Feed feed = new Feed(accounts);
    final Settings settings = new Settings(accounts);
    final Messages messages = new Messages(accounts, notices);
    final Wallet wallet = new Wallet(accounts, feed);
    final Matching matching = new Matching(accounts, feed, notices);
    final Moments moments = new Moments(accounts, feed, notices, oss);
    final Search search = new Search(accounts, feed, wallet, matching);
    final Videos videos = new Videos(accounts, feed, notices, oss);
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    /**
     * Starts the server on the port of serverUrl, or returns the one already running. A server
     * left by another class loader (another Robolectric sandbox) is stopped first.
     */
    public static synchronized PeipeiServer start(String serverUrl) throws IOException {
        if (running != null) return running;
        Object old = System.getProperties().get(REGISTRY);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        running = new PeipeiServer(URI.create(serverUrl).getPort());
        System.getProperties().put(REGISTRY, running.http);
        return running;
    }

    private PeipeiServer(int port) throws IOException {
        accounts.routes(this);
        cities.routes(this);
        moments.routes(this);
        feed.routes(this);
        settings.routes(this);
        messages.routes(this);
        accounts.notices = notices;
        wallet.routes(this);
        new Profiles(accounts).routes(this);
        matching.routes(this);
        search.routes(this);
        feed.media = videos;
        videos.base = "http://localhost:" + port + "/";
        videos.routes(this);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.createContext("/vod/", moments::upload);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "peipei-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Stops the server (its dispatcher thread would otherwise keep the process alive). */
    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        System.getProperties().remove(REGISTRY);
        running = null;
    }

    /** The users, tokens and profiles, for tests that set up or look at the state directly. */
    public Accounts accounts() {
        return accounts;
    }

    /** The platforms, games, game cards, videos and albums. */
    public Feed feed() {
        return feed;
    }

    /** Points, orders, withdrawals, gifts, reputation, the daily bonus and the share rewards. */
    public Wallet wallet() {
        return wallet;
    }

    /** The match requests on game cards. */
    public Matching matching() {
        return matching;
    }

    /** The likes, reminds and system messages each user's notification lists show. */
    public Notices notices() {
        return notices;
    }

    /** The comments, reports and media of the videos. */
    public Videos videos() {
        return videos;
    }

    /** The bytes stored under bucket/key, or null. */
    public byte[] object(String bucket, String key) {
        return oss.get(bucket, key);
    }

    // ---- routing -------------------------------------------------------------------------

    interface Handler {
        Object handle(Req r);
    }

    /** A failed request: the HTTP status (200 for a screen that shows only an answer's error:true) and the message the app shows. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A body written as it is, without the envelope. */
    static final class Bare {
        final Object body;

        Bare(Object body) {
            this.body = body;
        }
    }

    static final class Req {
        final String method;
        final Map<String, String> path = new LinkedHashMap<>();
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;
        final HttpExchange exchange;
        Accounts.User user;

        Req(HttpExchange ex, String body) {
            exchange = ex;
            method = ex.getRequestMethod();
            query = decode(ex.getRequestURI().getRawQuery());
            form = decode(body);
        }

        /** A form field, else a query parameter, else null. */
        String get(String name) {
            List<String> v = form.containsKey(name) ? form.get(name) : query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String need(String name) {
            String v = get(name);
            if (v == null || v.isEmpty()) throw new Fail(422, "缺少参数 " + name);
            return v;
        }

        int page() {
            String p = get("page");
            return p == null ? 1 : Math.max(1, Integer.parseInt(p));
        }

        int id(String name) {
            try {
                return Integer.parseInt(path.get(name));
            } catch (NumberFormatException e) {
                throw new Fail(404, "不存在");
            }
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            pattern = Pattern.compile(sb.toString());
        }
    }

    /** Registers a route; path is relative to the server root, with {name} parts. */
    void route(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && !host.startsWith("localhost") && !host.startsWith("127.0.0.1")) {
                oss.handle(ex, host.substring(0, host.indexOf('.') < 0 ? host.length() : host.indexOf('.')));
                return;
            }
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("^/+|/+$", "");
            Req req = new Req(ex, new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            int status = 200;
            Object body;
            try {
                body = dispatch(req, path);
            } catch (Fail f) {
                status = f.status;
                body = new Bare(envelope(true, null, f.getMessage()));
            }
            if (body instanceof byte[]) {
                Videos.sendFile(ex, (byte[]) body);
                return;
            }
            if (body instanceof Bare) body = ((Bare) body).body;
            else if (status == 200) body = envelope(false, body, "");
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(envelope(true, null, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(Req req, String path) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(req.method)) continue;
            for (int i = 0; i < route.names.size(); i++) req.path.put(route.names.get(i), m.group(i + 1));
            if (route.auth) req.user = accounts.userOf(req.exchange.getRequestHeaders().getFirst("Authorization"));
            return route.handler.handle(req);
        }
        throw new Fail(pathKnown ? 405 : 404, "接口不存在");
    }

    static Map<String, Object> envelope(boolean error, Object data, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("data", data);
        m.put("message", message);
        m.put("status", error ? "error" : "success");
        return m;
    }

    /** A page of a list in the paginator shape; per is the page size. */
    static Map<String, Object> page(List<?> all, int page, int per, String path) {
        int from = Math.min((page - 1) * per, all.size());
        int to = Math.min(from + per, all.size());
        int last = Math.max(1, (all.size() + per - 1) / per);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("current_page", page);
        m.put("data", new ArrayList<>(all.subList(from, to)));
        m.put("first_page_url", path + "?page=1");
        m.put("from", from + 1);
        m.put("last_page", last);
        m.put("last_page_url", path + "?page=" + last);
        m.put("next_page_url", page < last ? path + "?page=" + (page + 1) : null);
        m.put("path", path);
        m.put("per_page", per);
        m.put("prev_page_url", page > 1 ? path + "?page=" + (page - 1) : null);
        m.put("to", to);
        m.put("total", all.size());
        return m;
    }

    static Map<String, List<String>> decode(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
