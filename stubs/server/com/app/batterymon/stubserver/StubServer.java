// Stand-in for the app's backend (ApiUrlUtIL.DOMAIN_NOW): the stand-in server on 127.0.0.1.
package com.app.batterymon.stubserver;

import com.app.batterymon.stubserver.State.Account;
import com.app.batterymon.stubserver.State.Cabinet;
import com.app.batterymon.stubserver.State.Shop;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend (ApiUrlUtIL.DOMAIN_NOW): a small working server on 127.0.0.1
 * for the JSON POST endpoints the app calls, plus a stand-in of Naver's profile API
 * (GET v1/nid/me) and of the store details page read by util.VersionChecker (GET store/details).
 * Every reply is computed from the request and the in-memory State, always with HTTP 200.
 * Codes "sent" by SMS or email are printed and kept in the outbox (lastCode). The billing
 * stand-in (card charges, pre-authorisations, NicePay) answers unpaid unless a test sets paid.
 */
public final class StubServer {
    /** Reply codes: 1 success; 0 failure (not logged in, bad input) with the reason in info. */
    static final int OK = 1, FAIL = 0, NO_PASSWORD = 2, BAD_CODE = 3, TAKEN = 4, NO_ACCOUNT = 5;
    /** Lease and return codes the app branches on (BorrowUtil, BorrowDetailActivity). */
    static final int NO_CABINET = 3, CABINET_EMPTY = 4, BALANCE_SHORT = 7, FEE_UNPAID = 96;

    /** Billing stand-in: false (default) = charges, pre-authorisations and NicePay stay unpaid. */
    public volatile boolean paid = false;
    public volatile State state = State.load();

    private final HttpServer http;
    private final Object lock = new Object();
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    interface Route {
        Object handle(JsonObject b, HttpExchange ex) throws Exception;
    }

    /** A reply sent as is instead of as JSON. */
    static final class Text {
        final String type, body;

        Text(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        new Accounts(this);
        new Payments(this);
        shopRoutes();
        pageRoutes();
        http.start();
    }

    public static StubServer start() {
        return start(0);
    }

    /** Port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server", e);
        }
    }

    /** The start command of the README: prints the base URL and serves until killed. */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed data, unpaid billing and the real clock. */
    public void reset() {
        synchronized (lock) {
            state = State.load();
            paid = false;
        }
    }

    /**
     * The last code sent to a phone or an email. A phone is keyed by its country code and number
     * as the app sends them (prefix "82", phone "1012345678"), digits only: "821012345678";
     * "+82 1012345678" works too.
     */
    public String lastCode(String phoneOrEmail) {
        synchronized (lock) {
            return state.lastCode(phoneOrEmail);
        }
    }

    /** Test helper: a phone account; returns its token. */
    public String createAccount(String prefix, String phone, String password) {
        synchronized (lock) {
            Account a = state.newAccount();
            a.prefix = prefix;
            a.mobile = phone;
            a.password = password;
            a.name = phone;
            return a.token;
        }
    }

    /** Test helper: an email account; returns its token. */
    public String createEmailAccount(String email, String password) {
        synchronized (lock) {
            Account a = state.newAccount();
            a.email = email;
            a.password = password;
            a.name = email;
            return a.token;
        }
    }

    /** Test helper: an account of a provider id (type K Kakao, N Naver, ...) with no password, as its first sign-in makes it; returns its token. */
    public String createSocialAccount(String type, String id) {
        synchronized (lock) {
            Account a = state.newAccount();
            State.setSocialId(a, type, id);
            a.snsId = id;
            a.name = "sns-" + id;
            return a.token;
        }
    }

    /** Test helper: lets lease time pass (the fee of a return depends on it). */
    public void advanceClock(long seconds) {
        synchronized (lock) {
            state.clockOffset += seconds;
        }
    }

    // ---- HTTP ----

    void on(String path, Route r) {
        routes.put(path.toLowerCase(Locale.ROOT), r);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
            JsonObject b = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Route r = routes.get(path);
            synchronized (lock) {
                reply = r != null ? r.handle(b, ex) : obj("code", FAIL, "info", "Unknown path: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = obj("code", FAIL, "info", "Server error: " + e);
        }
        String type = "application/json; charset=utf-8";
        String text;
        if (reply instanceof Text) {
            type = ((Text) reply).type;
            text = ((Text) reply).body;
        } else {
            text = gson.toJson(reply);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> reply(int code, String info) {
        return obj("code", code, "info", info);
    }

    static String s(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean has(JsonObject b, String k) {
        String v = s(b, k);
        return v != null && !v.isEmpty();
    }

    static double d(JsonObject b, String k) {
        try {
            return Double.parseDouble(s(b, k));
        } catch (Exception e) {
            return 0;
        }
    }

    static int i(JsonObject b, String k) {
        return (int) d(b, k);
    }

    /** Amounts as the app shows them: "12", "12.5". */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    String sym() {
        return state.operator.currency_symbol;
    }

    /**
     * The caller, from the fields BaseRequest fills: the token (or a token the app built from a
     * social id, "TAG_GOOGLE_<id>") in token or in email, else the social id that login_type
     * 5-9 names.
     */
    Account caller(JsonObject b) {
        for (String k : new String[]{"token", "email"}) {
            String v = s(b, k);
            if (v == null || v.isEmpty()) {
                continue;
            }
            Account a = state.byToken(v);
            if (a == null) {
                a = state.bySocialTag(v);
            }
            if (a != null) {
                return a;
            }
        }
        String[][] types = {{"5", "facebook_id", "F"}, {"6", "google_id", "G"}, {"7", "sns_id", "S"},
                {"8", "naver_id", "N"}, {"9", "kakao_id", "K"}};
        for (String[] t : types) {
            if (t[0].equals(s(b, "login_type"))) {
                return state.bySocial(t[2], s(b, t[1]));
            }
        }
        return null;
    }

    // ---- shops, help, about, policy ----

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private void shopRoutes() {
        // Nearest first to the position sent; with search, the shops whose name contains it.
        on("user/getseller", (b, ex) -> {
            String search = s(b, "search");
            double lat = d(b, "latitude"), lon = d(b, "longitude");
            List<Shop> list = new ArrayList<>();
            for (Shop sh : state.shops) {
                if (search == null || sh.name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                    list.add(sh);
                }
            }
            if (lat != 0 || lon != 0) {
                list.sort(Comparator.comparingDouble(sh -> km(lat, lon, sh.latitude, sh.longitude)));
            }
            List<Object> out = new ArrayList<>();
            for (Shop sh : list) {
                out.add(obj("id", sh.id, "name", sh.name, "picture", sh.picture, "shopimg", sh.picture,
                        "phone", sh.phone, "addr", sh.addr, "longitude", sh.longitude, "latitude", sh.latitude,
                        "shopstart", String.format(Locale.ROOT, "%04d", sh.shopstart),
                        "shopend", String.format(Locale.ROOT, "%04d", sh.shopend)));
            }
            return out;
        });
        on("user/getseller/stock", (b, ex) -> {
            Shop sh = state.shop(i(b, "sid"));
            Cabinet c = sh == null ? null : sh.cabinet;
            return c == null ? obj("stock", 0, "devicenum", 0, "surplus", 0)
                    : obj("stock", c.stock, "devicenum", c.stock + c.surplus, "surplus", c.surplus);
        });
        on("user/getseller/info", (b, ex) -> {
            Shop sh = state.shop(i(b, "id"));
            if (sh == null) {
                return obj();
            }
            return obj("id", sh.id, "name", sh.name, "picture", sh.picture, "phone", sh.phone, "addr", sh.addr,
                    "longitude", String.valueOf(sh.longitude), "latitude", String.valueOf(sh.latitude),
                    "shopstart", sh.shopstart, "shopend", sh.shopend);
        });
        on("user/help/helplist", (b, ex) -> {
            List<Object> items = new ArrayList<>();
            for (State.Help h : state.help) {
                items.add(obj("id", h.id, "is_delete", 0, "oid", 1, "question", h.question, "answer", h.answer));
            }
            return obj("servicephone", state.operator.servicephone, "help", items);
        });
        on("user/user/getabout", (b, ex) ->
                obj("code", OK, "operator", obj("logo", state.operator.logo, "introduce", state.operator.introduce)));
        // PolicyActivity reads the raw body: the markdown of the type asked for, empty if none.
        on("user/Operator/getprotocol", (b, ex) -> {
            String text = state.protocols.get(String.valueOf(i(b, "types")));
            return new Text("text/markdown; charset=utf-8", text == null ? "" : text);
        });
    }

    // ---- pages outside the API: Naver profile, store page ----

    private void pageRoutes() {
        // The Naver sign-in stand-in's access token is "naver-" + id.
        on("v1/nid/me", (b, ex) -> {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            String token = auth.substring(auth.indexOf(' ') + 1).trim();
            if (!token.startsWith("naver-") || token.length() == "naver-".length()) {
                return obj("resultcode", "024", "message", "Authentication failed");
            }
            String id = token.substring("naver-".length());
            String nickname = id.equals(System.getProperty("batterymon.naver.id"))
                    ? System.getProperty("batterymon.naver.nickname", "naver-" + id) : "naver-" + id;
            return obj("resultcode", "00", "message", "success", "response", obj("id", id, "nickname", nickname));
        });
        // util.VersionChecker fetches batterymon.store + "com.app.batterymon&hl=en".
        on("store/details", (b, ex) -> new Text("text/html; charset=utf-8",
                "<html><body><h1>ChargeHub</h1><div class=\"hAyfc\"><div>Current Version</div><span><div><span>"
                        + state.operator.storeVersion + "</span></div></span></div></body></html>"));
    }
}
