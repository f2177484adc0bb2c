// Stands in for the app's backend servers (api.example, service.example, ...): a plain document store on this machine, not the maker's server.
package com.bellevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS document store on 127.0.0.1:443 that every backend host name resolves to (stubs/hosts).
 * The host is ignored: all hosts share one store. A document is kept under a request path whose
 * runs of slashes are collapsed ("//resources/x" is "/resources/x"); lookup tries the path with
 * its query first, then the path alone. GET returns it (404 when none); POST/PUT return the
 * document kept there, else keep the body under the path (with query) and return it; DELETE
 * removes it. POST .../resources/login (form email, password) answers the matching user's JSON
 * with a fresh auth-token header, or 401. Every request is recorded.
 * <p>
 * Folder layout read by {@link #load(File)}:
 * <ul>
 * <li>users.json: [{"email": "...", "password": "...", "user": {the JSON login answers}}, ...]</li>
 * <li>any other file: served under its path relative to the folder. A ".json" file drops that
 * suffix and is served as application/json (resources/appointment.json is /resources/appointment);
 * other files keep their full name. A name may carry a query ("data?queryId=X.json").</li>
 * </ul>
 * The state is plain static fields: each test class runs in a JVM of its own, in one Robolectric
 * sandbox. The server's worker threads and the test thread reach it through methods synchronized
 * on this class.
 */
public final class StubBackend {

    /** One request as received: method, path with query (slashes collapsed), lower-case headers, body. */
    public static final class Request {
        public final String method, path, body;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method; this.path = path; this.headers = headers; this.body = body;
        }

        public String header(String name) { return headers.get(name.toLowerCase()); }

        @Override public String toString() { return method + " " + path; }
    }

    /** path -> {byte[] body, String contentType} */
    private static final Map<String, Object[]> DOCS = new HashMap<>();
    /** lower-case email -> {password, user JSON} */
    private static final Map<String, String[]> USERS = new HashMap<>();
    /** lower-case email -> last token issued */
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();
    private static final String JSON = "application/json; charset=utf-8";
    private static HttpsServer server;

    private StubBackend() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; }));
            server.createContext("/", StubBackend::handle);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub backend did not start on 127.0.0.1:443", e);
        }
    }

    /** Clears documents, users, tokens and recorded requests. */
    public static synchronized void reset() {
        DOCS.clear(); USERS.clear(); TOKENS.clear(); REQUESTS.clear();
    }

    /** Keeps a JSON document under a path ("/resources/x?a=1", or a full https:// URL as the code writes it). */
    public static synchronized void put(String path, String json) {
        DOCS.put(key(path), new Object[] {json.getBytes(StandardCharsets.UTF_8), JSON});
    }

    /** Adds a member who can log in; the login answers userJson. */
    public static synchronized void addUser(String email, String password, String userJson) {
        USERS.put(email.toLowerCase(), new String[] {password, userJson});
    }

    /** The auth-token last issued to this email, or null. */
    public static synchronized String tokenFor(String email) {
        return TOKENS.get(email.toLowerCase());
    }

    /** A copy of the requests received so far, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** Reads a data folder (layout in the class comment) into the store. */
    public static synchronized void load(File dir) throws IOException {
        Path root = dir.toPath();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                byte[] bytes = Files.readAllBytes(p);
                if (rel.equals("users.json")) {
                    for (JsonElement e : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonArray()) {
                        JsonObject u = e.getAsJsonObject();
                        addUser(u.get("email").getAsString(), u.get("password").getAsString(), u.get("user").toString());
                    }
                } else if (rel.endsWith(".json")) {
                    DOCS.put(key(rel.substring(0, rel.length() - 5)), new Object[] {bytes, JSON});
                } else {
                    String type = URLConnection.guessContentTypeFromName(rel);
                    DOCS.put(key(rel), new Object[] {bytes, type != null ? type : "application/octet-stream"});
                }
            }
        }
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // the raw request target: URI's parts would read "//resources/x" as host "resources"
            String full = key(ex.getRequestURI().toString());
            String path = full.contains("?") ? full.substring(0, full.indexOf('?')) : full;
            String method = ex.getRequestMethod().toUpperCase();
            byte[] in = readAll(ex.getRequestBody());
            String body = new String(in, StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            REQUESTS.add(new Request(method, full, headers, body));

            if (method.equals("POST") && path.endsWith("/resources/login")) {
                Map<String, String> form = form(body);
                String email = form.getOrDefault("email", "").toLowerCase();
                String[] user = USERS.get(email);
                if (user == null || !user[0].equals(form.get("password"))) { send(ex, 401, null); return; }
                String token = UUID.randomUUID().toString();
                TOKENS.put(email, token);
                ex.getResponseHeaders().set("auth-token", token);
                send(ex, 200, new Object[] {user[1].getBytes(StandardCharsets.UTF_8), JSON});
                return;
            }
            String found = DOCS.containsKey(full) ? full : DOCS.containsKey(path) ? path : null;
            switch (method) {
                case "GET":
                    send(ex, found != null ? 200 : 404, found != null ? DOCS.get(found) : null);
                    break;
                case "POST":
                case "PUT":
                    if (found == null) {
                        String type = ex.getRequestHeaders().getFirst("Content-Type");
                        DOCS.put(found = full, new Object[] {in, type != null ? type : JSON});
                    }
                    send(ex, 200, DOCS.get(found));
                    break;
                case "DELETE":
                    Object[] gone = found != null ? DOCS.remove(found) : null;
                    send(ex, gone != null ? 200 : 404, gone);
                    break;
                default:
                    send(ex, 405, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null);
        }
    }

    /** doc is {byte[] body, String contentType}, or null for no body. */
    private static void send(HttpExchange ex, int code, Object[] doc) throws IOException {
        byte[] b = doc == null ? new byte[0] : (byte[]) doc[0];
        if (doc != null) ex.getResponseHeaders().set("Content-Type", (String) doc[1]);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    /** Request path without scheme and host, runs of slashes collapsed, leading slash added. */
    private static String key(String path) {
        String p = path.replaceFirst("^https?://[^/?]*", "");
        int q = p.indexOf('?');
        return ("/" + (q < 0 ? p : p.substring(0, q))).replaceAll("/{2,}", "/") + (q < 0 ? "" : p.substring(q));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
