// Stand-in for the streaming service's HTTP API (shared/API.md), plus the test-only Java calls that set what only the service's back office could.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs on the port of the {@code israeltv.base_url} system property. Every account starts unpaid:
 * only {@link #setPaid} lets its stream calls play.
 */
public final class ApiServer {

    /** Where the running server is kept, so a copy of this class in another class loader can stop it. */
    private static final String RUNNING = "stub.api.server";
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static String base;
    static Catalog catalog;
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Account> sessions = new HashMap<>();
    /** Per channel id, how many of its playlist links (from the first) answer 404. */
    static final Map<String, Integer> brokenLinks = new HashMap<>();
    /** Test-set bodies that a path answers as they are. */
    static final Map<String, String> replies = new HashMap<>();
    private static int appVersion;
    private static byte[] appFile;
    /** Seconds the stand-in's clock runs ahead of the real one (negative: behind); 0 at start. */
    private static long clockOffset;

    private ApiServer() {
    }

    /** Starts with fresh state (data re-read, no sessions, nobody paid), stopping any server left on the port. */
    public static void start() {
        stop();
        synchronized (LOCK) {
            base = System.getProperty("israeltv.base_url", "http://127.0.0.1:18080/");
            catalog = Catalog.load();
            accounts.clear();
            sessions.clear();
            brokenLinks.clear();
            replies.clear();
            clockOffset = 0;
            for (Catalog.User u : catalog.users)
                accounts.put(u.user, new Account(u, now() + u.expiresDays * 86400L));
            appVersion = 9;
            appFile = "not an APK: the stand-in's update file".getBytes(StandardCharsets.UTF_8);
            URI uri = URI.create(base);
            HttpServer server = bind(new InetSocketAddress(uri.getHost(), uri.getPort()));
            server.createContext(uri.getPath(), ApiServer::handle);
            server.start();
            System.getProperties().put(RUNNING, server);
        }
    }

    /** Not under LOCK: stopping waits for the request in hand, which may be waiting for LOCK. */
    public static void stop() {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof HttpServer)
            ((HttpServer) running).stop(0);
    }

    /** Marks the account's package paid (stream calls play) or not (they answer 999). */
    public static void setPaid(String user, boolean paid) {
        synchronized (LOCK) {
            account(user).paid = paid;
        }
    }

    /**
     * Makes the account's stream calls (and loaduser.php) answer a code: "101" basic package, "997"
     * suspended, "998" frozen for a week, "58403" VPN; null goes back to paid / unpaid.
     */
    public static void setStreamError(String user, String code) {
        synchronized (LOCK) {
            Account a = account(user);
            a.streamError = code;
            a.freezeEnd = now() + 7 * 86400L;
        }
    }

    /** The first {@code count} playlist links chls.php gives for the channel answer 404. */
    public static void failLinks(String channelId, int count) {
        synchronized (LOCK) {
            brokenLinks.put(channelId, count);
        }
    }

    /**
     * Test switch for error paths: the path (e.g. "channels.php") answers this text as it is; null
     * gives its own answers again. Not for the calls behind the subscription gate.
     */
    public static void setReply(String path, String body) {
        if (java.util.Arrays.asList("chls.php", "loadvod2.php", "loadrecord.php", "loaduser.php", "stream").contains(path))
            throw new IllegalArgumentException(path + " answers by the subscription gate only");
        synchronized (LOCK) {
            if (body == null)
                replies.remove(path);
            else
                replies.put(path, body);
        }
    }

    /** The version apps/latest/android_tv announces (9 at start, the app's own) and the file its url serves. */
    public static void setAppUpdate(int version, byte[] file) {
        synchronized (LOCK) {
            appVersion = version;
            appFile = file;
        }
    }

    /**
     * Runs the stand-in's clock the given seconds off the real one, as if a call were made earlier
     * (negative) or later: e.g. a reminder set half an hour ago, now due.
     */
    public static void setClockOffset(long seconds) {
        synchronized (LOCK) {
            clockOffset = seconds;
        }
    }

    /** Opens a session for the user, as slogin.php does, and returns its sid. */
    public static String login(String user) {
        synchronized (LOCK) {
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, account(user));
            return sid;
        }
    }

    /** The ids the account holds as favourites of a kind ("0" channels, "2" movies, "3" TV shows), in order. */
    public static List<String> favourites(String user, String stfor) {
        synchronized (LOCK) {
            return new ArrayList<>(account(user).favourites(stfor));
        }
    }

    /** The account's reminders, each as "channel/rdatetime". */
    public static List<String> reminders(String user) {
        synchronized (LOCK) {
            return new ArrayList<>(account(user).reminders.keySet());
        }
    }

    /** Adds a reminder as POST user/reminders does; false when refused (no such programme start, or started). */
    public static boolean addReminder(String user, String channelId, long rdatetime) {
        synchronized (LOCK) {
            return UserApi.addReminder(account(user), channelId, rdatetime) != null;
        }
    }

    /** The saved position in seconds under "vod/{id}" or "schedule/{channel}/{rdatetime}", or null. */
    public static Long position(String user, String key) {
        synchronized (LOCK) {
            return account(user).positions.get(key);
        }
    }

    /** What schbydate.php serves for the channel without a session: from the programme on air on, or (past) the records. */
    public static List<Map<String, Object>> schedule(String channelId, boolean past) {
        synchronized (LOCK) {
            return LiveApi.schedule(catalog.channels.get(channelId), null, past);
        }
    }

    private static Account account(String user) {
        Account a = accounts.get(user);
        if (a == null)
            throw new IllegalArgumentException("API stand-in: no account " + user);
        return a;
    }

    private static HttpServer bind(InetSocketAddress address) {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (attempt == 50)
                    throw new IllegalStateException("API stand-in: port busy " + address, e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The answer of a stream call the account may not make, or null when it plays. */
    static Map<String, Object> refused(Account a) {
        String code = a.gate();
        if (code == null)
            return null;
        return code.equals("998") ? map("error", code, "endtime", String.valueOf(a.freezeEnd)) : map("error", code);
    }

    /** A request: its path below the base url, its query and form parameters, and the account of its sid. */
    static final class Req {
        final String method, path;
        final Map<String, String> params = new HashMap<>();
        Account account;

        Req(HttpExchange ex, String basePath) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().substring(basePath.length());
            parse(ex.getRequestURI().getRawQuery());
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void parse(String form) {
            if (form == null || form.isEmpty())
                return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            return params.getOrDefault(name, "");
        }

        /** The session's account; a call that needs one and has none answers errorcode 99. */
        Account account() {
            if (account == null)
                throw new NoSession();
            return account;
        }
    }

    static final class NoSession extends RuntimeException {
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex, ex.getHttpContext().getPath());
            synchronized (LOCK) {
                reply = route(req);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "application/json; charset=utf-8", GSON.toJson(map("error", "500", "message", e.toString())));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(Req r) {
        if (r.params.containsKey("sid")) {
            r.account = sessions.get(r.get("sid"));
            if (r.account == null)
                return Reply.json(map("errorcode", "99"));
        }
        String[] seg = r.path.split("/");
        if (replies.containsKey(seg[0]))
            return new Reply(200, "text/plain; charset=utf-8", replies.get(seg[0]));
        try {
            switch (seg[0]) {
                case "slogin.php":
                    return Reply.json(login(r));
                case "loaduser.php":
                    return Reply.json(loadUser(r.account()));
                case "apps":
                    if (r.path.equals("apps/latest/android_tv"))
                        return Reply.json(map("result", map("version", appVersion, "url", base + "apps/android_tv.apk")));
                    if (r.path.equals("apps/android_tv.apk"))
                        return new Reply(200, "application/vnd.android.package-archive", appFile);
                    break;
                case "notice.php":
                    return Reply.json(catalog.notice);
                case "channels.php":
                    return Reply.json(LiveApi.channels(r));
                case "channel":
                    return Reply.json(LiveApi.channelInfo(r, seg[1]));
                case "schbydate.php":
                    return Reply.json(LiveApi.schedule(catalog.channels.get(r.get("cid")), r.account, r.get("record").equals("1")));
                case "chls.php":
                    return Reply.json(LiveApi.stream(r));
                case "loadrecord.php":
                    return Reply.json(LiveApi.record(r));
                case "stream":
                    return LiveApi.playlist(r, seg);
                case "myfav.php":
                    return Reply.json(UserApi.favourites(r));
                case "user":
                    return Reply.json(UserApi.user(r, seg));
                case "search.php":
                    return Reply.json(UserApi.search(r));
                case "vodcatemain.php":
                    return Reply.json(VodApi.main());
                case "vodnew.php":
                    return Reply.json(VodApi.newest(r.account()));
                case "vodcatesubs.php":
                    return Reply.json(VodApi.sons(r));
                case "vodcatelist.php":
                    return Reply.json(VodApi.list(r));
                case "loadvod2.php":
                    return Reply.json(VodApi.load(r));
                default:
                    break;
            }
        } catch (NoSession e) {
            return Reply.json(map("errorcode", "99"));
        }
        return new Reply(404, "application/json; charset=utf-8", GSON.toJson(map("error", "404", "message", "no such call: " + r.path)));
    }

    /** slogin.php: a user and password open a session; a sid and act close it. */
    private static Map<String, Object> login(Req r) {
        if (r.params.containsKey("act")) {
            sessions.remove(r.get("sid"));
            return map("error", "0");
        }
        Account a = accounts.get(r.get("user"));
        if (a == null || !a.user.pass.equals(r.get("pass")))
            return map("error", "1", "message", "Wrong user name or password");
        return map("error", "0", "sid", login(a.user.user), "name", a.user.user);
    }

    private static Map<String, Object> loadUser(Account a) {
        String code = a.gate();
        boolean frozen = "998".equals(code);
        // 101 (basic package) and 58403 (VPN) concern the streams only; a frozen package is status 10
        boolean streamsOnly = code != null && (code.equals("101") || code.equals("58403"));
        String error = code == null || frozen ? "0" : streamsOnly ? (a.paid ? "0" : "999") : code;
        Map<String, Object> m = map("error", error, "status", frozen ? "10" : "0",
                "name", a.user.name, "email", a.user.email, "phonearea", a.user.phonearea, "phone", a.user.phone,
                "expires", String.valueOf(a.expires), "package", a.user.pkg);
        if (frozen)
            m.put("freeze", map("endtime", String.valueOf(a.freezeEnd)));
        return m;
    }
}
