/*
 * Stand-in for the app's own backend server, which is not part of this project.
 *
 * A small HTTP server (JDK com.sun.net.httpserver) on a loopback port. It answers the endpoints of
 * WSApi and WsApi under one path prefix per default host: api/, cache/, share/,
 * legacy/, pull/, click/, account/ (plus media/ for uploaded files), from the seed file and from
 * what the app posted. Tests start it in-process:
 *
 *     StandInServer server = StandInServer.start(Path.of("stubs/server/seed.json"));
 *     ... point the app's server URL setting at server.url() ...
 *     server.requests(); server.state(); server.trouble("api/vouchers", Trouble.CUT); server.stop();
 *
 * By hand: java -cp <test classes and class path> stubs.server.StandInServer [port] [seed file].
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the JDK HttpServer on a free loopback port behind a FrontDoor bound to the requested port,
 * so url() names the FrontDoor's port. handle reads each request, logs its logLine and checks for
 * a Trouble whose key prefixes "prefix/path": LATE sleeps 10 s before routing, and CUT halves the
 * routed body. Routing runs under the store lock, which state() and expireAccessTokens() also
 * take. route answers the token POST before resolving the caller, then dispatches on prefix and on
 * method plus first segment (api) or whole path (legacy). A Store.Fail becomes its own answer, and
 * any other RuntimeException becomes a 500.
 */
public final class StandInServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final HttpServer http;
    private final FrontDoor front;
    private final ExecutorService workers;
    private final Store store;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Trouble> troubles = new ConcurrentHashMap<>();

    /** How a path is answered when something between the app and the server fails. */
    public enum Trouble {
        /** After 10 s, longer than the app waits. */
        LATE,
        /** With 200 and only the first half of the JSON, as a server that fails part way. */
        CUT
    }

    private StandInServer(Path seedFile, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front = new FrontDoor(port, http.getAddress().getPort());
        store = new Store(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), url());
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-worker");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static StandInServer start(Path seedFile) throws IOException {
        return new StandInServer(seedFile, 0);
    }

    /** Starts on the given loopback port (0 = a free one). */
    public static StandInServer start(Path seedFile, int port) throws IOException {
        return new StandInServer(seedFile, port);
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://127.0.0.1:" + front.port() + "/";
    }

    public void stop() {
        front.close();
        http.stop(0);
        workers.shutdownNow();
    }

    /** Every request so far, in order, as "METHOD /prefix/path?query" (path with "//" collapsed, decoded query). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** From now on answers the requests whose path starts with path ("api/vouchers") so. */
    public void trouble(String path, Trouble how) {
        troubles.put(path, how);
    }

    /**
     * A copy of what the stand-in holds beyond the seed: messages (with hidden, deleted, status,
     * score, votes, owner "user:ID" / "vuk:KEY" / "anonymous"), posts, users, created apps, flags,
     * content votes, follows, likes, subscriptions, invitations (with used), points
     * ("owner|subapp" to balance), redeemed vouchers, orders, push keys, push confirmations, clicks,
     * media names.
     */
    public JsonObject state() {
        synchronized (store) {
            return store.state();
        }
    }

    /** Makes every access token issued so far expired (their refresh tokens stay usable). */
    public void expireAccessTokens() {
        synchronized (store) {
            store.expireAccessTokens();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StandInServer server = start(seed, port);
        System.out.println("Stand-in server for the app's backend at " + server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer json(JsonElement e) {
            return new Answer(200, JSON, e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(String s) {
            return new Answer(200, TEXT, s.getBytes(StandardCharsets.UTF_8));
        }

        static Answer html(String s) {
            return new Answer(200, HTML, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Request r = Request.read(ex);
            requests.add(r.logLine);
            Trouble trouble = troubleOf(r);
            if (trouble == Trouble.LATE) {
                Thread.sleep(10000);
            }
            synchronized (store) {
                answer = route(r);
            }
            if (trouble == Trouble.CUT) {
                answer = new Answer(answer.code, answer.type, Arrays.copyOf(answer.body, answer.body.length / 2));
            }
        } catch (Store.Fail f) {
            answer = new Answer(f.code, f.contentType, f.body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            return; // stopped
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Trouble troubleOf(Request r) {
        String path = r.prefix + "/" + r.path;
        for (Map.Entry<String, Trouble> e : troubles.entrySet()) {
            if (path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private Answer route(Request r) {
        if (r.prefix.equals("account") && r.path.equals("oauth/token") && r.method.equals("POST")) {
            return Answer.json(store.token(r));
        }
        Store.Caller c = store.caller(r);
        String m = r.method;
        switch (r.prefix) {
            case "api":
                return api(r, c, m);
            case "legacy":
                return legacy(r, c, m);
            case "pull":
                return pull(r, c, m);
            case "cache":
                if (m.equals("GET") && r.seg(0).equals("app") && r.segments.size() == 2) {
                    return Answer.json(store.settings(r.seg(1), c));
                }
                break;
            case "share":
                if (m.equals("GET") && r.segments.size() == 1) {
                    return Answer.html(store.sharePage(r.seg(0)));
                }
                break;
            case "click":
                if (m.equals("POST") && r.segments.size() == 1) {
                    return Answer.text(store.click(r.seg(0), r.param("count")));
                }
                break;
            case "account":
                if (m.equals("GET") && r.path.isEmpty()) {
                    return Answer.html(store.accountPage(c));
                }
                break;
            case "media":
                if (m.equals("GET") && r.segments.size() == 1) {
                    Store.Media file = store.media(r.seg(0));
                    return new Answer(200, file.contentType, file.bytes);
                }
                break;
            default:
                break;
        }
        throw notFound();
    }

    /** WSApi BASE_URL */
    private Answer api(Request r, Store.Caller c, String m) {
        String s0 = r.seg(0);
        String s1 = r.seg(1);
        int n = r.segments.size();
        switch (m + " " + s0) {
            case "GET channel":
                return Answer.json(store.channelRead(s1, r, c));
            case "GET channels":
                return Answer.json(store.channelsOf(s1.isEmpty() ? r.param("subapp_id") : s1, c));
            case "GET message":
                return Answer.json(store.messageRead(s1, c));
            case "PUT message":
                if (s1.equals("status") && n == 3) {
                    return Answer.text(store.setStatus(r.seg(2), r.param("status")));
                }
                if (s1.equals("flag") && n == 4 && r.seg(3).equals("spam")) {
                    return Answer.text(store.hideMessage(r.seg(2)));
                }
                break;
            case "POST message":
                return Answer.json(store.postMessage(r, c));
            case "DELETE message":
                return Answer.text(store.deleteMessage(r.param("messagekey"), c));
            case "GET messages":
                return Answer.json(store.chatMessages(r, c));
            case "GET content":
                return Answer.json(store.content(s1.isEmpty() ? store.contentIdOf(r) : s1, c, null));
            case "GET container":
                return Answer.json(store.container(s1, r.param("q"), c));
            case "GET ads":
                if (s1.equals("app")) {
                    return Answer.json(store.ads(r.seg(2)));
                }
                break;
            case "GET points":
                return Answer.json(store.points(r, c));
            case "POST points":
                return Answer.json(store.awardPoints(r, c));
            case "DELETE points":
                return Answer.text(store.deletePoints(r, c));
            case "POST wizards":
                return Answer.json(store.addApp(s1, r, c));
            case "POST resolve":
                return Answer.json(store.resolve(r.param("key")));
            case "POST invitation":
                if (s1.equals("redeem")) {
                    return Answer.json(store.redeemInvitation(r, c));
                }
                break;
            case "POST invitations":
                if (s1.equals("generate")) {
                    return Answer.json(store.generateInvitation(r, c));
                }
                break;
            case "GET invitations":
                return Answer.json(store.invitationsOf(c));
            case "GET me":
                return Answer.json(store.me(c));
            case "DELETE me":
                return Answer.text(store.deleteMe(c));
            case "PUT me":
                if (s1.equals("field")) {
                    return Answer.json(store.setFields(r, c));
                }
                break;
            case "GET voucher":
                return Answer.json(store.voucher(r.anyParam("public_id", "id", "key"), c));
            case "GET vouchers":
                return Answer.json(store.vouchersOf(s1.isEmpty() ? r.param("subapp_id") : s1, c));
            case "POST voucher":
                if (s1.equals("redeem")) {
                    return Answer.json(store.redeemVoucher(r, c));
                }
                break;
            case "GET subscriptions":
                return Answer.json(store.subscriptionsOf(s1, c));
            case "DELETE subscription":
                return Answer.text(store.deleteSubscription(r.param("object"), r.param("object_id"), c));
            case "PUT interaction":
                return Answer.json(store.confirmPush(r, c));
            case "GET boards":
                if (s1.equals("me")) {
                    return Answer.json(store.boardsOf(c));
                }
                break;
            default:
                break;
        }
        throw notFound();
    }

    /** WsApi BASE_URL */
    private Answer legacy(Request r, Store.Caller c, String m) {
        String s0 = r.seg(0);
        String s1 = r.seg(1);
        String id = r.param("id");
        if (r.segments.size() == 2 && s1.equals("like")) {
            boolean on = m.equals("POST");
            if (!on && !m.equals("DELETE")) {
                throw notFound();
            }
            return Answer.json(store.like(s0, id, on, c));
        }
        switch (m + " " + r.path) {
            case "GET apps":
                return Answer.json(store.childApps(r.anyParam("parent_app_id", "app_id")));
            case "POST contentgroupitem/vote":
                return Answer.json(store.voteContent(id, c));
            case "POST message/upvote":
                return Answer.json(store.voteMessage(r.anyParam("id", "object_id"), 1, c));
            case "POST message/downvote":
                return Answer.json(store.voteMessage(r.anyParam("id", "object_id"), -1, c));
            case "POST post":
                return Answer.json(store.addPost(r, c));
            case "POST me/photo":
                return Answer.json(store.setPhoto(r, c));
            case "POST pushkey":
                return Answer.text(store.addPushKey(r, c));
            case "GET content":
                return Answer.json(store.content(store.contentIdOf(r), c, null));
            case "GET contents/group":
                return Answer.json(store.content(store.contentIdOf(r), c, null));
            case "GET contents/pool":
                return Answer.json(store.content(store.contentIdOf(r), c, r.param("type")));
            case "POST content/follow":
                return Answer.json(store.follow(id, true, c));
            case "DELETE content/follow":
                return Answer.json(store.follow(id, false, c));
            case "GET orders":
                return Answer.json(store.ordersOf(c));
            case "POST order":
                return Answer.json(store.addOrder(r, c));
            case "GET resolve":
                return Answer.json(store.resolve(r.anyParam("key", "url", "id")));
            case "POST flag":
                return Answer.text(store.flag(r, c));
            default:
                break;
        }
        throw notFound();
    }

    /** WsApi BASE_URL_PULL */
    private Answer pull(Request r, Store.Caller c, String m) {
        if (!m.equals("GET")) {
            throw notFound();
        }
        switch (r.seg(0)) {
            case "contents":
                if (r.seg(1).equals("group")) {
                    return Answer.json(store.content(store.contentIdOf(r), c, null));
                }
                break;
            case "timeline":
                return Answer.json(store.timeline(r.anyParam("container_id", "id"), c));
            case "weather":
                return Answer.json(store.weather(r));
            case "flags":
                return Answer.text(store.flag(r, c));
            default:
                break;
        }
        throw notFound();
    }

    private static Store.Fail notFound() {
        return Store.Fail.json(404, "unknown endpoint");
    }
}
