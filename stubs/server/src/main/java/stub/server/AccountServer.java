/*
 * Stand-in for the real account server, written for this module's tests and its start command.
 * In-memory state; wire contract as in DESIGN §3.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {

    /** Last SMS code sent per account. */
    public final Map<String, String> codes = new HashMap<>();
    /** AccountRes JSON per username (base64Avatar is never stored). */
    public final Map<String, JsonObject> accountsByName = new HashMap<>();
    /** Saved addresses per username, at most 5. */
    public final Map<String, List<JsonObject>> addressesByName = new HashMap<>();
    /** Registered key ids (SHA-256 hex of the client's key). */
    public final Set<String> keyIds = new HashSet<>();
    /** Answer of /app/cloud/config; tests may edit it. privacyAgreementMap is added by start(). */
    public JsonObject cloudConfig;
    public long validPeriodMs = 300000L;
    /** Added to System.currentTimeMillis() to give the server clock. */
    public long clockOffsetMs;
    /** The next refresh-token call answers 400006. */
    public boolean failNextRefresh;
    /** Every path answers HTTP 500. */
    public boolean failAll;

    private static final String JSON = "application/json; charset=utf-8";
    private static final List<String> PATHS = List.of("/sdk/config/apply-key",
            "/sdk/verification/send-code", "/sdk/verification/verify-code-crypt",
            "/sdk/login/refresh-token", "/sdk/account/get-profile-crypt",
            "/sdk/account/update-profile-crypt", "/sdk/password/new-crypt", "/sdk/account/logout",
            "/app/cloud/config", "/app/policy", "/app/address/list-crypt", "/app/address/new-crypt",
            "/app/address/update-crypt", "/app/address/delete");

    private final Map<String, Token> tokens = new HashMap<>();          // access token -> state
    private final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> access token
    private final Map<String, byte[]> avatars = new HashMap<>();        // file name -> PNG bytes
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private int accountSeq;
    private int seq;

    private static class Token {
        String username, refresh;
        boolean expired, revoked;
    }

    /** An error answer: HTTP status plus the BaseData body. */
    private static class Fail extends Exception {
        final int status, code;
        final JsonObject extend;

        Fail(int status, int code, String message, JsonObject extend) {
            super(message);
            this.status = status;
            this.code = code;
            this.extend = extend;
        }
    }

    public AccountServer() {
        cloudConfig = JsonParser.parseString("{validPeriod:300000,count:60,privacyVersion:'1',"
                + "userAgreementVersion:'1',refreshInterval:86400000}").getAsJsonObject();
    }

    /** Binds 127.0.0.1 on the port (0 = a free one). */
    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        if (!cloudConfig.has("privacyAgreementMap")) {
            String map = "{privacy:{en:'%1$s/legal-agreement/privacy'},agreement:{en:'%1$s/legal-agreement/usage'}}";
            cloudConfig.add("privacyAgreementMap", JsonParser.parseString(String.format(map, base())));
        }
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        AccountServer s = new AccountServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("AccountServer listening on http://localhost:" + s.getPort());
    }

    // ---- test-facing helpers ----

    /** Next use of this token answers HTTP 401. */
    public synchronized void expireToken(String accessToken) {
        Token t = tokens.get(accessToken);
        if (t != null) t.expired = true;
    }

    /** Next use of this token answers 400000. */
    public synchronized void revokeToken(String accessToken) {
        Token t = tokens.get(accessToken);
        if (t != null) t.revoked = true;
    }

    /** Drops every registered key id, so the next request answers 400301. */
    public synchronized void forgetKeys() {
        keyIds.clear();
    }

    /** Signs in username (created if missing) without SMS; returns the access token. */
    public synchronized String issueLogin(String username) {
        accountOf(username);
        Token t = new Token();
        t.username = username;
        t.refresh = "r-" + randomHex();
        String access = "a-" + randomHex();
        tokens.put(access, t);
        refreshTokens.put(t.refresh, access);
        return access;
    }

    public synchronized String refreshTokenOf(String accessToken) {
        Token t = tokens.get(accessToken);
        return t == null ? null : t.refresh;
    }

    // ---- request handling ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (failAll) throw new Fail(500, 500, "server error", null);
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = body.isBlank() ? null : JsonParser.parseString(body);
            JsonObject req = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            Cipher cipher = check(ex.getRequestHeaders(), path);
            Object res = post(ex.getRequestHeaders(), path, req);
            if (res == null) {
                send(ex, 200, JSON, new byte[0]);
                return;
            }
            String json = gson.toJson(res);
            if (cipher != null) {
                String data = Base64.getEncoder().encodeToString(cipher.doFinal(bytes(json)));
                json = gson.toJson(Map.of("data", data, "sign", sha256Hex(bytes(data))));
            }
            send(ex, 200, JSON, bytes(json));
        } catch (Exception e) {
            Fail f = e instanceof Fail ? (Fail) e
                    : e instanceof IllegalArgumentException || e instanceof JsonParseException
                    ? fail(400, "bad request") : new Fail(500, 500, "server error", null);
            if (f.code == 500 && f != e) e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("code", f.code);
            o.addProperty("message", f.getMessage());
            if (f.extend != null) o.add("errorExtend", f.extend);
            send(ex, f.status, JSON, bytes(gson.toJson(o)));
        } finally {
            ex.close();
        }
    }

    /** Path, key and clock checks, in the contract's order; apply-key skips only the key check. */
    private Cipher check(Headers h, String path) throws Exception {
        if (!PATHS.contains(path)) throw new Fail(404, 404, "not found", null);
        if (!path.equals("/sdk/config/apply-key") && !keyIds.contains(h.getFirst("X-Key-Id"))) {
            throw fail(400301, "unknown key");
        }
        long now = System.currentTimeMillis() + clockOffsetMs;
        String ts = h.getFirst("X-Timestamp");
        if (ts == null || !ts.matches("-?\\d{1,18}") || Math.abs(Long.parseLong(ts) - now) > validPeriodMs) {
            JsonObject extend = new JsonObject();
            extend.addProperty("currentTime", now);
            throw new Fail(400, 400302, "timestamp out of range", extend);
        }
        if (!path.endsWith("-crypt")) return null;
        try { // X-Session = Base64(key) ":" Base64(iv); answers are encrypted with it
            String[] session = h.getFirst("X-Session").split(":");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(session[0]), "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(session[1])));
            return c;
        } catch (Exception e) {
            throw fail(400, "bad session");
        }
    }

    private Object post(Headers h, String path, JsonObject req) throws Exception {
        Token token = null;
        if (path.startsWith("/sdk/account/") || path.startsWith("/app/address/") || path.startsWith("/sdk/password/")) {
            token = tokens.get(h.getFirst("X-Token"));
            if (token == null || token.revoked) throw fail(400000, "invalid token");
            if (token.expired) throw new Fail(401, 401, "token expired", null);
        }
        JsonObject account = token == null ? null : accountsByName.get(token.username);
        List<JsonObject> addresses = token == null ? null : addressesByName.get(token.username);
        switch (path) {
            case "/sdk/config/apply-key": {
                String keyId = str(req, "keyId"), key = str(req, "publicKey1061");
                if (keyId == null || key == null || !keyId.equals(sha256Hex(Base64.getDecoder().decode(key)))) {
                    throw fail(400, "bad key");
                }
                keyIds.add(keyId);
                return null;
            }
            case "/sdk/verification/send-code": {
                String name = str(req, "account");
                if (name == null || name.isEmpty()) throw fail(400, "no account");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(name, code);
                System.out.println("SMS code for " + name + ": " + code);
                return null;
            }
            case "/sdk/verification/verify-code-crypt": {
                String name = str(req, "account");
                String code = name == null ? null : codes.get(name);
                if (code == null || !code.equals(str(req, "code"))) throw fail(400100, "wrong code");
                codes.remove(name);
                return Map.of("sdkToken", pair(issueLogin(name)), "account", accountsByName.get(name));
            }
            case "/sdk/login/refresh-token": {
                if (failNextRefresh) {
                    failNextRefresh = false;
                    throw fail(400006, "refresh failed");
                }
                String rt = str(req, "refreshToken");
                String old = rt == null ? null : refreshTokens.remove(rt);
                if (old == null) throw fail(400006, "invalid refresh token");
                Token t = tokens.get(old);
                t.expired = true;
                return pair(issueLogin(t.username));
            }
            case "/sdk/account/get-profile-crypt":
                return account;
            case "/sdk/account/update-profile-crypt": {
                String b64 = str(req, "base64Avatar");
                if (b64 != null) {
                    String file = account.get("xuanniaoId").getAsString() + "-" + (++seq) + ".png";
                    avatars.put(file, Base64.getMimeDecoder().decode(b64));
                    account.addProperty("avatarUrl", base() + "/avatar/" + file);
                }
                return account;
            }
            case "/sdk/password/new-crypt":
                account.addProperty("existPassword", true);
                return account;
            case "/sdk/account/logout":
                token.revoked = true;
                return null;
            case "/app/cloud/config":
                return cloudConfig;
            case "/app/policy":
                return Map.of("usageUrl", base() + "/legal-agreement/usage",
                        "privacyUrl", base() + "/legal-agreement/privacy", "faqUrl", base() + "/faq");
            case "/app/address/list-crypt":
                return Map.of("addresses", addresses);
            case "/app/address/new-crypt": {
                if (addresses.size() >= 5) throw fail(400200, "too many addresses");
                JsonObject a = new JsonObject();
                a.addProperty("id", "ad" + (++seq));
                copyAddress(req, a);
                addresses.add(a);
                return a;
            }
            case "/app/address/update-crypt": {
                JsonObject a = findAddress(addresses, str(req, "id"));
                if (a == null) throw fail(400, "no such address");
                copyAddress(req, a);
                return a;
            }
            default: // "/app/address/delete"
                addresses.remove(findAddress(addresses, str(req, "id")));
                return null;
        }
    }

    /** Avatars as PNG; any other GET gets a small HTML page for the in-app browser. */
    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/avatar/")) {
            byte[] png = avatars.get(path.substring("/avatar/".length()));
            if (png == null) send(ex, 404, "text/plain", bytes("not found"));
            else send(ex, 200, "image/png", png);
            return;
        }
        String html = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
        send(ex, 200, "text/html; charset=utf-8", bytes(html));
    }

    // ---- small helpers ----

    private void accountOf(String username) {
        if (!accountsByName.containsKey(username)) {
            JsonObject a = new JsonObject();
            a.addProperty("xuanniaoId", "x" + (++accountSeq));
            a.addProperty("username", username);
            a.addProperty("phone", username.matches("\\d+") ? username : null);
            a.addProperty("email", username.contains("@") ? username : null);
            a.addProperty("existPassword", false);
            accountsByName.put(username, a);
            addressesByName.put(username, new ArrayList<>());
        }
    }

    private Map<String, String> pair(String access) {
        return Map.of("accessToken", access, "refreshToken", tokens.get(access).refresh);
    }

    private static JsonObject findAddress(List<JsonObject> list, String id) {
        return list.stream().filter(a -> a.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private static void copyAddress(JsonObject from, JsonObject to) {
        for (String k : new String[]{"name", "phone", "address"}) to.addProperty(k, str(from, k));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Fail fail(int code, String message) {
        return new Fail(400, code, message, null);
    }

    private String base() {
        return "http://localhost:" + getPort();
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha256Hex(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
