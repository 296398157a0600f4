/*
 * Stand-in for the platform server (init config, sign-in, user info, messages, welfare, lottery, VIP and payment
 * pages), which can't be had here: a small HTTP server on loopback that keeps its state in memory. Each area's
 * endpoints are registered by its *Endpoints class on the paths that com.dorrevik.data.UrlBuilder builds.
 */
package com.dorrevik.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {

    /** Answers one request from its query and form parameters: JSON or an HTML page (String), or an image (byte[]). */
    public interface Route {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** An account the stand-in was given, and the token it issued at the last sign-in. */
    public static final class Account {
        public final long uid;
        public final String name;
        public volatile String password;
        public volatile String token;
        /** Further fields that an area's endpoints keep for the account (nick name, VIP, balance...). */
        public final Map<String, Object> profile = new ConcurrentHashMap<String, Object>();

        Account(long uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
    private final AtomicLong nextUid = new AtomicLong(10001);
    /** Paths requested, in order, so that a test can see what the SDK told the server. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The same requests with their query strings. */
    public final List<String> uris = new CopyOnWriteArrayList<String>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in on a free loopback port and points the SDK at it (system property dorrevik.server). */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        CoreEndpoints.register(s);
        LoginEndpoints.register(s);
        PayEndpoints.register(s);
        PanelEndpoints.register(s);
        WelfareEndpoints.register(s);
        LotteryEndpoints.register(s);
        s.server.start();
        System.setProperty("dorrevik.server", s.address());
        return s;
    }

    /** host:port of the stand-in. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public Account addAccount(String name, String password) {
        Account a = new Account(nextUid.getAndIncrement(), name, password);
        accounts.put(name, a);
        return a;
    }

    public Account account(String name) {
        return name == null ? null : accounts.get(name);
    }

    /** Signs the account in: a new token replaces the one issued before. */
    public String issueToken(Account a) {
        if (a.token != null) {
            tokens.remove(a.token);
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.token, a);
        return a.token;
    }

    public Account accountByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public void revokeToken(String token) {
        Account a = token == null ? null : tokens.remove(token);
        if (a != null) {
            a.token = null;
        }
    }

    public static String json(Object o) {
        return GSON.toJson(o);
    }

    /** The envelope every answer carries: {"retCode": code, "desc": desc}, to which a route adds its fields. */
    public static Map<String, Object> answer(long code, String desc) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("retCode", code);
        m.put("desc", desc);
        m.put("message", desc);
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        uris.add(ex.getRequestURI().toString());
        Map<String, String> params = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
        Route route = routes.get(path);
        int status = 200;
        Object body;
        if (route == null) {
            status = 404;
            body = "no such page: " + path;
        } else {
            try {
                body = route.handle(params);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e);
            }
        }
        byte[] bytes;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String trimmed = String.valueOf(body).trim();
            boolean isJson = trimmed.startsWith("{") || trimmed.startsWith("[");
            ex.getResponseHeaders().set("Content-Type", (isJson ? "application/json" : "text/html") + "; charset=utf-8");
            bytes = String.valueOf(body).getBytes("UTF-8");
        }
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
