/*
 * Stand-in for the app's own backend server, which is not part of this project.
 * The stand-in's state: what the seed file holds plus what the app posted, and the operations on
 * it. Not thread-safe on its own; StandInServer calls it under one lock.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** An answer other than 200: status code, content type and body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String contentType;
        final String body;

        Fail(int code, String body) {
            this(code, "text/plain; charset=utf-8", body);
        }

        Fail(int code, String contentType, String body) {
            super(code + " " + body);
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Fail json(int code, String error) {
            return new Fail(code, "application/json; charset=utf-8", obj("error", error).toString());
        }
    }

    /** Who calls: the user of a valid access token and/or the virtual_user_key the app sends. */
    static final class Caller {
        final User user;
        final String vuk;

        Caller(User user, String vuk) {
            this.user = user;
            this.vuk = vuk == null || vuk.isEmpty() || vuk.equals("0") ? null : vuk;
        }

        /** The identity new records are stored under. */
        String id() {
            return user != null ? "user:" + user.id : vuk != null ? "vuk:" + vuk : "anonymous";
        }

        /** Whether a record stored under owner belongs to this caller (as user or as device). */
        boolean is(String owner) {
            return owner.equals(id()) || (vuk != null && owner.equals("vuk:" + vuk))
                    || (user != null && owner.equals("user:" + user.id));
        }
    }

    static final class User {
        String id, username, password, screenname, firstname, lastname, profileimage;
        boolean deleted;

        JsonObject toJson() {
            return obj("id", id, "screenname", screenname, "firstname", firstname, "lastname", lastname,
                    "profileimage", profileimage);
        }
    }

    static final class Tok {
        String access, refresh;
        User user;
        long accessExpiresAt, refreshExpiresAt;
        boolean refreshRetired;
    }

    static final class Chan {
        String id, key, appId, title, type, messageType;
        boolean location, subscriptionRequired;
        int voting;
        JsonObject scopes;
    }

    /** A message or, with parentKey set, a reply. */
    static final class Msg {
        String id, messagekey, channelId, parentKey, type, message, media = "", color = "", language = "", appId = "";
        String owner, screenname = "", userImage = "", created;
        long userId, timestamp;
        double mediaratio = 1;
        int status, baseScore;
        boolean hidden, deleted;
        final Map<String, Integer> votes = new LinkedHashMap<>();
        JsonObject extra = new JsonObject();
    }

    static final class PostRec {
        int id;
        String containerId, type, description = "", content = "", video = "", messagekey = "", owner, screenname = "";
        String userImage = "", created;
        long userId, timestamp;
        double ratio = 1;
        JsonObject extra = new JsonObject();
    }

    static final class Media {
        final String contentType;
        final byte[] bytes;

        Media(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final String baseUrl;
    private final String clientId, clientSecret;
    private final long expiresIn, refreshExpiresIn;
    private final int pointsAward;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Tok> accessTokens = new HashMap<>();
    private final Map<String, Tok> refreshTokens = new HashMap<>();

    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, String> appOwners = new LinkedHashMap<>();
    private final Map<String, JsonObject> wizards = new LinkedHashMap<>();
    private final Map<String, JsonObject> contents = new LinkedHashMap<>();
    private final Map<String, Set<String>> contentVoters = new LinkedHashMap<>();
    private final Map<String, Set<String>> followers = new LinkedHashMap<>();

    private final Map<String, Chan> channels = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, Msg> messagesByKey = new HashMap<>();

    private final Map<String, JsonObject> containers = new LinkedHashMap<>();
    private final List<PostRec> posts = new ArrayList<>();
    private final List<JsonObject> boards = new ArrayList<>();
    private final Map<String, Set<String>> likes = new LinkedHashMap<>();

    private final List<JsonObject> ads = new ArrayList<>();
    private final Map<String, Integer> clicks = new LinkedHashMap<>();
    private final Map<String, JsonObject> resolveKeys = new LinkedHashMap<>();
    private final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    private final List<JsonObject> subscriptions = new ArrayList<>();
    private final Map<String, Integer> points = new LinkedHashMap<>();
    private final Set<String> pointsClaims = new HashSet<>();
    private final List<JsonObject> vouchers = new ArrayList<>();
    private final Set<String> redeemedVouchers = new HashSet<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, JsonObject> pushKeys = new LinkedHashMap<>();
    private final List<JsonObject> pushConfirmations = new ArrayList<>();
    private final List<JsonObject> flags = new ArrayList<>();
    private final List<JsonObject> weather = new ArrayList<>();
    private final Map<String, Media> media = new LinkedHashMap<>();
    private long seq = 5000;

    /** Reads the seed; "{server}" in any of its strings becomes the stand-in's URL. */
    Store(String seedText, String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed = JsonParser.parseString(seedText.replace("{server}", baseUrl)).getAsJsonObject();
        JsonObject oauth = seed.getAsJsonObject("oauth");
        clientId = str(oauth, "client_id");
        clientSecret = str(oauth, "client_secret");
        expiresIn = oauth.get("expires_in").getAsLong();
        refreshExpiresIn = oauth.get("refresh_expires_in").getAsLong();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = str(u, "id");
            user.username = str(u, "username");
            user.password = str(u, "password");
            user.screenname = str(u, "screenname");
            user.firstname = str(u, "firstname");
            user.lastname = str(u, "lastname");
            user.profileimage = str(u, "profileimage");
            users.put(user.id, user);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("apps").entrySet()) {
            apps.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("wizards").entrySet()) {
            wizards.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "contents")) {
            indexContent(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "channels")) {
            loadChannel(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "containers")) {
            JsonObject c = e.getAsJsonObject();
            containers.put(str(c, "id"), obj("id", str(c, "id"), "title", str(c, "title"), "app_id", str(c, "app_id")));
            for (JsonElement p : arr(c, "posts")) {
                loadPost(str(c, "id"), p.getAsJsonObject());
            }
        }
        for (JsonElement e : arr(seed, "boards")) {
            boards.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "ads")) {
            ads.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "resolve")) {
            resolveKeys.put(str(e.getAsJsonObject(), "key"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "invitations")) {
            JsonObject inv = e.getAsJsonObject().deepCopy();
            inv.addProperty("used", false);
            if (inv.has("user")) {
                inv.addProperty("owner", "user:" + str(inv, "user"));
            }
            invitations.put(str(inv, "key"), inv);
        }
        for (JsonElement e : arr(seed, "subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            subscriptions.add(obj("owner", "user:" + str(s, "user"), "object", str(s, "object"),
                    "object_id", str(s, "object_id"), "title", str(s, "title")));
        }
        JsonObject p = seed.getAsJsonObject("points");
        pointsAward = p.get("award").getAsInt();
        for (JsonElement e : arr(p, "balances")) {
            JsonObject b = e.getAsJsonObject();
            points.put("user:" + str(b, "user") + "|" + str(b, "subapp_id"), b.get("points").getAsInt());
        }
        for (JsonElement e : arr(seed, "vouchers")) {
            vouchers.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "weather")) {
            weather.add(e.getAsJsonObject());
        }
        if (seed.has("media")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("media").entrySet()) {
                media.put(e.getKey(), new Media(guessType(e.getKey()), Base64.getDecoder().decode(e.getValue().getAsString())));
            }
        }
    }

    // ---------------------------------------------------------------- tokens and callers

    JsonObject token(Request r) {
        if (!clientId.equals(r.param("client_id")) || !clientSecret.equals(r.param("client_secret"))) {
            throw Fail.json(401, "invalid_client");
        }
        User user;
        switch (r.param("grant_type")) {
            case "password":
                user = null;
                for (User u : users.values()) {
                    if (!u.deleted && u.username.equals(r.param("username")) && u.password.equals(r.param("password"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    throw Fail.json(401, "invalid_grant");
                }
                break;
            case "refresh_token":
                Tok old = refreshTokens.get(r.param("refresh_token"));
                if (old == null || old.refreshRetired || old.refreshExpiresAt < System.currentTimeMillis() || old.user.deleted) {
                    throw Fail.json(401, "invalid_grant");
                }
                old.refreshRetired = true;
                user = old.user;
                break;
            default:
                throw Fail.json(400, "unsupported_grant_type");
        }
        Tok t = new Tok();
        t.user = user;
        t.access = UUID.randomUUID().toString().replace("-", "");
        t.refresh = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        t.accessExpiresAt = now + expiresIn * 1000;
        t.refreshExpiresAt = now + refreshExpiresIn * 1000;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return obj("access_token", t.access, "refresh_token", t.refresh, "token_type", "Bearer",
                "expires_in", expiresIn, "scope", "user");
    }

    /** The caller of a request; an unknown or expired access_token is a 401. */
    Caller caller(Request r) {
        String token = r.query.get("access_token");
        User user = null;
        if (token != null && !token.isEmpty()) {
            Tok t = accessTokens.get(token);
            if (t == null || t.accessExpiresAt < System.currentTimeMillis() || t.user.deleted) {
                throw Fail.json(401, "access token invalid");
            }
            user = t.user;
        }
        return new Caller(user, r.query.get("virtual_user_key"));
    }

    void expireAccessTokens() {
        for (Tok t : accessTokens.values()) {
            t.accessExpiresAt = System.currentTimeMillis() - 1;
        }
    }

    private static User requireUser(Caller c) {
        if (c.user == null) {
            throw Fail.json(401, "login required");
        }
        return c.user;
    }

    // ---------------------------------------------------------------- apps

    JsonObject settings(String appId, Caller c) {
        JsonObject s = apps.get(appId);
        if (s == null) {
            throw new Fail(404, "Unknown app.");
        }
        JsonObject o = s.deepCopy();
        String vuk = c.vuk;
        if (vuk == null) {
            vuk = UUID.randomUUID().toString();
        }
        o.addProperty("virtual_user_key", vuk);
        o.addProperty("subscribed", hasSubscription(c, "app", appId) ? "1" : "0");
        if (appOwners.containsKey(appId) && c.is(appOwners.get(appId))) {
            o.add("scopes", obj("read", true, "write", true, "delete", true, "invite", true));
        }
        JsonObject root = contents.get(String.valueOf(num(o, "rootcontent_id", 0)));
        if (root != null) {
            o.add("rootcontent", contentJson(root, c, null));
        }
        return o;
    }

    JsonObject addApp(String wizardId, Request r, Caller c) {
        User user = requireUser(c);
        JsonObject wizard = wizards.get(wizardId);
        if (wizard == null) {
            throw new Fail(404, "Unknown wizard.");
        }
        String name = r.param("display_name");
        if (name.isEmpty()) {
            throw new Fail(400, "Missing arguments.");
        }
        int id = 0;
        for (String k : apps.keySet()) {
            id = Math.max(id, Integer.parseInt(k));
        }
        id++;
        String parent = r.param("main_app_id").isEmpty() ? r.param("app_id") : r.param("main_app_id");
        JsonObject s = apps.get(str(wizard, "template_app_id")).deepCopy();
        s.addProperty("id", id);
        s.addProperty("appid", String.valueOf(id));
        s.addProperty("parent_app_id", parent);
        s.addProperty("display_name", name);
        s.addProperty("modified", now());
        s.getAsJsonObject("metainformation").addProperty("display_name", name);
        apps.put(String.valueOf(id), s);
        appOwners.put(String.valueOf(id), "user:" + user.id);
        return obj("type", "app", "data", appJson(String.valueOf(id)));
    }

    JsonArray childApps(String parentId) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> e : apps.entrySet()) {
            if (str(e.getValue(), "parent_app_id").equals(parentId)) {
                a.add(appJson(e.getKey()));
            }
        }
        return a;
    }

    private JsonObject appJson(String id) {
        JsonObject s = apps.get(id);
        JsonObject colors = s.getAsJsonObject("settings").getAsJsonObject("style").getAsJsonObject("colors");
        return obj("id", id, "display_name", str(s, "display_name"), "maincolor", str(colors, "primary_color"),
                "parent_app_id", str(s, "parent_app_id"), "image", str(s, "appimage"));
    }

    String sharePage(String appId) {
        JsonObject s = apps.get(appId);
        if (s == null) {
            throw new Fail(404, "text/html; charset=utf-8", "<html><body><p>Unknown app.</p></body></html>");
        }
        String name = html(str(s, "display_name"));
        return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>" + html(str(s, "display_subtitle")) + "</p><p>App " + html(appId)
                + "</p></body></html>";
    }

    String accountPage(Caller c) {
        String body = c.user == null ? "<p>Not signed in.</p>"
                : "<h1>" + html(c.user.screenname) + "</h1><p>" + html(c.user.firstname + " " + c.user.lastname) + "</p>";
        return "<html><head><meta charset=\"utf-8\"><title>Profile</title></head><body>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- contents

    private void indexContent(JsonObject node) {
        contents.put(str(node, "id"), node);
        for (JsonElement e : arr(node, "subcontent")) {
            indexContent(e.getAsJsonObject());
        }
    }

    /** Content with its subcontent; typeFilter (pool reads) keeps only direct children of that type. */
    JsonObject content(String id, Caller c, String typeFilter) {
        JsonObject node = contents.get(id);
        if (node == null) {
            throw new Fail(404, "Not found.");
        }
        return contentJson(node, c, typeFilter);
    }

    /** The id a content read names, else the root content of the sub-app. */
    String contentIdOf(Request r) {
        String id = r.param("id");
        if (id.isEmpty()) {
            JsonObject s = apps.get(r.param("subapp_id"));
            id = s == null ? "" : String.valueOf(num(s, "rootcontent_id", 0));
        }
        return id;
    }

    private JsonObject contentJson(JsonObject node, Caller c, String typeFilter) {
        JsonObject o = node.deepCopy();
        String id = str(o, "id");
        o.remove("subcontent");
        o.remove("points");
        JsonObject seedVoting = o.has("voting") ? o.getAsJsonObject("voting") : new JsonObject();
        Set<String> voters = contentVoters.getOrDefault(id, new HashSet<>());
        o.add("voting", obj("count", num(seedVoting, "count", 0) + voters.size(), "voted", containsCaller(voters, c)));
        if (!o.has("settings")) {
            o.add("settings", obj("voting", 0));
        }
        o.addProperty("following", containsCaller(followers.getOrDefault(id, new HashSet<>()), c));
        JsonArray subs = new JsonArray();
        for (JsonElement e : arr(node, "subcontent")) {
            JsonObject child = e.getAsJsonObject();
            if (typeFilter == null || typeFilter.isEmpty() || str(child, "type").equals(typeFilter)) {
                subs.add(contentJson(child, c, null));
            }
        }
        o.add("subcontent", subs);
        return o;
    }

    JsonObject voteContent(String id, Caller c) {
        JsonObject node = contents.get(id);
        if (node == null) {
            return obj("error", "unknown content", "count", 0);
        }
        contentVoters.computeIfAbsent(id, k -> new HashSet<>()).add(c.id());
        JsonObject voting = node.has("voting") ? node.getAsJsonObject("voting") : new JsonObject();
        return obj("error", "", "count", num(voting, "count", 0) + contentVoters.get(id).size());
    }

    JsonObject follow(String id, boolean on, Caller c) {
        if (!contents.containsKey(id)) {
            return obj("error", "unknown content", "count", 0);
        }
        Set<String> f = followers.computeIfAbsent(id, k -> new HashSet<>());
        if (on) {
            f.add(c.id());
        } else {
            f.removeIf(c::is);
        }
        return obj("error", "", "count", f.size());
    }

    // ---------------------------------------------------------------- channels and messages

    private void loadChannel(JsonObject s) {
        Chan ch = new Chan();
        ch.id = str(s, "id");
        ch.key = str(s, "channel");
        ch.appId = str(s, "app_id");
        ch.title = str(s, "title");
        ch.type = str(s, "type");
        ch.messageType = s.has("channel_type") ? str(s, "channel_type") : "A";
        ch.location = s.has("location") && s.get("location").getAsBoolean();
        ch.subscriptionRequired = s.has("subscription_required") && s.get("subscription_required").getAsBoolean();
        ch.voting = num(s, "voting", 0);
        ch.scopes = s.getAsJsonObject("scopes");
        channels.put(ch.id, ch);
        for (JsonElement e : arr(s, "messages")) {
            JsonObject m = e.getAsJsonObject();
            Msg msg = loadMessage(ch, m, null);
            for (JsonElement r : arr(m, "replies")) {
                loadMessage(ch, r.getAsJsonObject(), msg.messagekey);
            }
        }
    }

    private Msg loadMessage(Chan ch, JsonObject s, String parentKey) {
        Msg m = new Msg();
        m.id = String.valueOf(++seq);
        m.messagekey = str(s, "messagekey");
        m.channelId = ch.id;
        m.parentKey = parentKey;
        m.type = s.has("type") ? str(s, "type") : "TXT";
        m.message = str(s, "message");
        m.media = str(s, "media");
        m.color = str(s, "color");
        m.appId = ch.appId;
        m.created = str(s, "created");
        m.timestamp = parseTime(m.created);
        m.baseScore = num(s, "score", 0);
        m.status = num(s, "status", 0);
        User u = userByName(str(s, "user"));
        m.owner = u != null ? "user:" + u.id : "seed";
        if (u != null) {
            m.userId = Long.parseLong(u.id);
            m.screenname = u.screenname;
            m.userImage = u.profileimage;
        }
        JsonObject extra = s.deepCopy();
        for (String k : new String[]{"messagekey", "type", "message", "media", "color", "created", "score", "status", "user", "replies"}) {
            extra.remove(k);
        }
        m.extra = extra;
        messages.add(m);
        messagesByKey.put(m.messagekey, m);
        return m;
    }

    private Chan channel(String idOrKey) {
        for (Chan ch : channels.values()) {
            if (ch.id.equals(idOrKey) || ch.key.equals(idOrKey)) {
                return ch;
            }
        }
        throw new Fail(404, "Unknown channel.");
    }

    private boolean mayRead(Chan ch, Caller c) {
        return !ch.subscriptionRequired || hasSubscription(c, "channel", ch.id);
    }

    private void requireRead(Chan ch, Caller c) {
        if (!mayRead(ch, c)) {
            throw new Fail(403, "SUBSCRIPTION REQUIRED");
        }
    }

    private JsonObject scopes(Chan ch, Caller c, boolean owned) {
        boolean read = mayRead(ch, c) && bool(ch.scopes, "read");
        return obj("read", read, "write", read && bool(ch.scopes, "write"),
                "delete", owned || bool(ch.scopes, "delete"), "invite", bool(ch.scopes, "invite"));
    }

    JsonObject channelRead(String idOrKey, Request r, Caller c) {
        Chan ch = channel(idOrKey);
        requireRead(ch, c);
        boolean mine = r.param("userrelated").equals("1");
        JsonArray objects = new JsonArray();
        if (!r.param("includemessages").equals("false")) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Msg m = messages.get(i);
                if (m.channelId.equals(ch.id) && m.parentKey == null && visible(m) && (!mine || c.is(m.owner))) {
                    objects.add(messageJson(m, c));
                }
            }
        }
        JsonObject o = channelJson(ch, c);
        o.add("objects", objects);
        return o;
    }

    JsonArray channelsOf(String appId, Caller c) {
        JsonArray a = new JsonArray();
        for (Chan ch : channels.values()) {
            if (ch.appId.equals(appId)) {
                JsonObject o = channelJson(ch, c);
                o.add("objects", new JsonArray());
                a.add(o);
            }
        }
        return a;
    }

    private JsonObject channelJson(Chan ch, Caller c) {
        return obj("id", ch.id, "channel", ch.key, "title", ch.title, "type", ch.type, "location", ch.location,
                "scopes", scopes(ch, c, false), "settings", obj("general", obj("voting", ch.voting)));
    }

    JsonArray chatMessages(Request r, Caller c) {
        Chan ch = channel(r.anyParam("channel", "id"));
        requireRead(ch, c);
        JsonArray a = new JsonArray();
        for (Msg m : messages) {
            if (m.channelId.equals(ch.id) && m.parentKey == null && visible(m)) {
                a.add(obj("id", m.id, "message", m.message, "username", m.screenname, "timestamp", m.timestamp));
            }
        }
        return a;
    }

    JsonObject messageRead(String key, Caller c) {
        Msg m = visibleMessage(key);
        requireRead(channels.get(m.channelId), c);
        JsonArray replies = new JsonArray();
        for (Msg reply : messages) {
            if (m.messagekey.equals(reply.parentKey) && visible(reply)) {
                replies.add(messageJson(reply, c));
            }
        }
        return obj("message", messageJson(m, c), "replies", replies);
    }

    /** POST message: a new message, or a reply when parentid names one; a repeated messagekey answers the stored one. */
    JsonObject postMessage(Request r, Caller c) {
        String key = r.param("messagekey");
        if (!key.isEmpty() && messagesByKey.containsKey(key)) {
            return messageJson(messagesByKey.get(key), c);
        }
        String parentRef = r.anyParam("parentid", "parent_id");
        Msg parent = parentRef.isEmpty() ? null : visibleMessage(parentRef);
        Chan ch = parent != null ? channels.get(parent.channelId) : channel(r.param("channel"));
        requireRead(ch, c);
        if (!scopes(ch, c, false).get("write").getAsBoolean()) {
            throw Fail.json(403, "write denied");
        }
        Request.Upload file = r.files.get("file");
        if (r.param("message").isEmpty() && file == null) {
            throw new Fail(400, "Missing arguments.");
        }
        Msg m = new Msg();
        m.id = String.valueOf(++seq);
        m.messagekey = key.isEmpty() ? "mk" + m.id : key;
        m.channelId = ch.id;
        m.parentKey = parent == null ? null : parent.messagekey;
        m.type = file != null ? "PIC" : "TXT";
        m.message = r.param("message");
        m.color = r.param("color");
        m.language = r.param("language");
        m.appId = r.anyParam("app_id", "subapp_id");
        m.owner = c.id();
        if (c.user != null) {
            m.userId = Long.parseLong(c.user.id);
            m.screenname = c.user.screenname;
            m.userImage = c.user.profileimage;
        }
        if (file != null) {
            m.media = storeMedia(file);
            m.mediaratio = ratio(r.param("pic_width"), r.param("pic_height"));
        }
        m.created = now();
        m.timestamp = System.currentTimeMillis() / 1000;
        messages.add(m);
        messagesByKey.put(m.messagekey, m);
        return messageJson(m, c);
    }

    String deleteMessage(String key, Caller c) {
        Msg m = visibleMessage(key);
        if (!c.is(m.owner)) {
            throw Fail.json(403, "not allowed");
        }
        m.deleted = true;
        return "OK";
    }

    String hideMessage(String key) {
        visibleMessage(key).hidden = true;
        return "OK";
    }

    String setStatus(String key, String status) {
        Msg m = visibleMessage(key);
        try {
            m.status = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Missing arguments.");
        }
        return "OK";
    }

    JsonObject voteMessage(String key, int vote, Caller c) {
        Msg m = messagesByKey.get(key);
        if (m == null || !visible(m)) {
            return obj("error", "unknown message", "count", 0);
        }
        m.votes.put(c.id(), vote);
        return obj("error", "", "count", score(m));
    }

    private Msg visibleMessage(String keyOrId) {
        Msg m = messagesByKey.get(keyOrId);
        if (m == null) {
            for (Msg x : messages) {
                if (x.id.equals(keyOrId)) {
                    m = x;
                }
            }
        }
        if (m == null || !visible(m)) {
            throw new Fail(404, "Not found.");
        }
        return m;
    }

    private boolean visible(Msg m) {
        return !m.deleted && !m.hidden;
    }

    private int score(Msg m) {
        int s = m.baseScore;
        for (int v : m.votes.values()) {
            s += v;
        }
        return s;
    }

    private JsonObject messageJson(Msg m, Caller c) {
        Chan ch = channels.get(m.channelId);
        boolean owned = c.is(m.owner);
        JsonObject o = m.extra.deepCopy();
        put(o, "id", m.id);
        put(o, "app_id", m.appId);
        put(o, "status", m.status);
        put(o, "message", m.message);
        put(o, "modified", m.created);
        put(o, "created", m.created);
        put(o, "media", m.media);
        put(o, "mediaratio", m.mediaratio);
        put(o, "type", m.type);
        put(o, "channel_type", ch.messageType);
        put(o, "score", score(m));
        put(o, "color", m.color);
        put(o, "language", m.language);
        put(o, "messagekey", m.messagekey);
        put(o, "vote", m.votes.getOrDefault(c.id(), 0));
        put(o, "user_id_from", m.userId);
        put(o, "user_from_image", m.userImage);
        put(o, "user_from_screenname", m.screenname);
        put(o, "username", m.screenname);
        put(o, "timestamp", m.timestamp);
        put(o, "anonuid", anonuid(m));
        put(o, "scopes", scopes(ch, c, owned));
        put(o, "owned", owned);
        put(o, "votingenabled", ch.voting == 1);
        if (m.parentKey == null) {
            int replies = 0;
            for (Msg x : messages) {
                if (m.messagekey.equals(x.parentKey) && visible(x)) {
                    replies++;
                }
            }
            put(o, "replies", replies);
        } else {
            put(o, "parentid", messagesByKey.get(m.parentKey).id);
            put(o, "isprivate", false);
            put(o, "replies", 0);
        }
        return o;
    }

    /** 1 for the first author in a channel, 2 for the second, and so on. */
    private int anonuid(Msg m) {
        List<String> authors = new ArrayList<>();
        for (Msg x : messages) {
            if (x.channelId.equals(m.channelId) && !authors.contains(x.owner)) {
                authors.add(x.owner);
            }
        }
        return authors.indexOf(m.owner) + 1;
    }

    String flag(Request r, Caller c) {
        String type = r.param("object_type");
        String id = r.param("object_id");
        if (type.isEmpty() && !r.param("post_id").isEmpty()) {
            type = "post";
            id = r.param("post_id");
        }
        if (id.isEmpty()) {
            throw new Fail(400, "Missing arguments.");
        }
        flags.add(obj("owner", c.id(), "object_type", type, "object_id", id, "reason", r.param("reason")));
        return "OK";
    }

    // ---------------------------------------------------------------- containers, posts, boards

    private void loadPost(String containerId, JsonObject s) {
        PostRec p = new PostRec();
        p.id = num(s, "id", 0);
        p.containerId = containerId;
        p.type = str(s, "type");
        p.description = str(s, "description");
        p.content = str(s, "content");
        p.created = str(s, "created");
        p.timestamp = parseTime(p.created);
        if (s.has("ratio")) {
            p.ratio = s.get("ratio").getAsDouble();
        }
        User u = userByName(str(s, "user"));
        p.owner = u != null ? "user:" + u.id : "seed";
        if (u != null) {
            p.userId = Long.parseLong(u.id);
            p.screenname = u.screenname;
            p.userImage = u.profileimage;
        }
        JsonObject extra = s.deepCopy();
        for (String k : new String[]{"id", "type", "description", "content", "created", "user", "ratio"}) {
            extra.remove(k);
        }
        p.extra = extra;
        posts.add(p);
    }

    /** POST post: text, or a picture (file) or video (videofile + file) upload; a repeated messagekey answers the stored post. */
    JsonObject addPost(Request r, Caller c) {
        String key = r.param("messagekey");
        for (PostRec p : posts) {
            if (!key.isEmpty() && key.equals(p.messagekey)) {
                return postJson(p, c);
            }
        }
        String containerId = r.param("container_id");
        Request.Upload pic = r.files.get("file");
        Request.Upload video = r.files.get("videofile");
        String text = r.anyParam("description", "text", "message");
        if (containerId.isEmpty() || (pic == null && video == null && text.isEmpty())) {
            throw new Fail(400, "Missing arguments.");
        }
        containers.computeIfAbsent(containerId, k -> obj("id", k, "title", "", "app_id", r.param("subapp_id")));
        PostRec p = new PostRec();
        int max = 0;
        for (PostRec x : posts) {
            max = Math.max(max, x.id);
        }
        p.id = max + 1;
        p.containerId = containerId;
        p.messagekey = key;
        p.description = text;
        if (video != null) {
            p.type = "VID";
            p.video = storeMedia(video);
            p.content = pic != null ? storeMedia(pic) : "";
            p.ratio = ratio(r.param("vid_width"), r.param("vid_height"));
        } else if (pic != null) {
            p.type = "PIC";
            p.content = storeMedia(pic);
            p.ratio = ratio(r.param("pic_width"), r.param("pic_height"));
        } else {
            p.type = "TXT";
        }
        p.owner = c.id();
        if (c.user != null) {
            p.userId = Long.parseLong(c.user.id);
            p.screenname = c.user.screenname;
            p.userImage = c.user.profileimage;
        } else {
            p.screenname = r.param("screenname");
        }
        p.created = now();
        p.timestamp = System.currentTimeMillis() / 1000;
        posts.add(p);
        return postJson(p, c);
    }

    /** A container with its posts, newest first; q keeps posts whose texts contain it. */
    JsonObject container(String id, String q, Caller c) {
        JsonObject k = containers.get(id);
        if (k == null) {
            throw new Fail(404, "Not found.");
        }
        return obj("id", id, "title", str(k, "title"), "posts", postsOf(id, q, c));
    }

    /** Timeline: one container's posts, or all posts when none is named. */
    JsonObject timeline(String containerId, Caller c) {
        if (!containerId.isEmpty()) {
            return container(containerId, "", c);
        }
        return obj("id", "", "title", "", "posts", postsOf(null, "", c));
    }

    private JsonArray postsOf(String containerId, String q, Caller c) {
        JsonArray a = new JsonArray();
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        for (int i = posts.size() - 1; i >= 0; i--) {
            PostRec p = posts.get(i);
            String texts = (p.description + " " + str(p.extra, "content_title") + " " + str(p.extra, "from_display_name")).toLowerCase(Locale.ROOT);
            if ((containerId == null || p.containerId.equals(containerId)) && (needle.isEmpty() || texts.contains(needle))) {
                a.add(postJson(p, c));
            }
        }
        return a;
    }

    private JsonObject postJson(PostRec p, Caller c) {
        JsonObject o = p.extra.deepCopy();
        Set<String> l = likes.getOrDefault("post:" + p.id, new HashSet<>());
        put(o, "id", p.id);
        put(o, "container_id", p.containerId);
        put(o, "type", p.type);
        put(o, "description", p.description);
        put(o, "content", p.content);
        put(o, "video", p.video);
        put(o, "created", p.created);
        put(o, "created_localtime", p.created);
        put(o, "modified", p.created);
        put(o, "timestamp", p.timestamp);
        put(o, "user_id", p.userId);
        put(o, "user_screenname", p.screenname);
        put(o, "user_image", p.userImage);
        put(o, "ratio", p.ratio);
        put(o, "liked", containsCaller(l, c) ? 1 : 0);
        put(o, "num_likes", l.size());
        return o;
    }

    JsonObject boardsOf(Caller c) {
        User u = requireUser(c);
        JsonArray a = new JsonArray();
        for (JsonObject b : boards) {
            for (JsonElement m : arr(b, "members")) {
                if (m.getAsString().equals(u.id)) {
                    a.add(boardJson(b, c));
                }
            }
        }
        return obj("boards", a);
    }

    private JsonObject boardJson(JsonObject b, Caller c) {
        return obj("id", str(b, "id"), "title", str(b, "title"), "posts", postsOf(str(b, "container_id"), "", c));
    }

    /** like on {type}?id=: the caller's like on or off; count = how many liked it. */
    JsonObject like(String type, String id, boolean on, Caller c) {
        if (id.isEmpty()) {
            return obj("error", "missing id", "count", 0);
        }
        Set<String> s = likes.computeIfAbsent(type + ":" + id, k -> new HashSet<>());
        if (on) {
            s.add(c.id());
        } else {
            s.removeIf(c::is);
        }
        return obj("error", "", "count", s.size());
    }

    // ---------------------------------------------------------------- ads, resolve, weather

    JsonObject ads(String appId) {
        JsonArray a = new JsonArray();
        for (JsonObject ad : ads) {
            if (str(ad, "app_id").equals(appId)) {
                JsonObject o = ad.deepCopy();
                o.remove("app_id");
                a.add(o);
            }
        }
        return obj("sponsors", a);
    }

    String click(String adkey, String count) {
        int n = 1;
        try {
            n = Integer.parseInt(count);
        } catch (NumberFormatException ignored) {
        }
        clicks.merge(adkey, n, Integer::sum);
        return "OK";
    }

    /** key may be the bare key or a scanned link ending in it. */
    JsonObject resolve(String key) {
        if (key.isEmpty()) {
            throw new Fail(400, "Missing arguments.");
        }
        String k = key.replaceAll("/+$", "");
        k = k.substring(k.lastIndexOf('/') + 1);
        JsonObject e = resolveKeys.get(k);
        if (e == null) {
            throw new Fail(404, "Unknown key.");
        }
        return obj("type", str(e, "type"), "data", obj("id", str(e, "id")));
    }

    JsonObject weather(Request r) {
        for (JsonObject w : weather) {
            if (str(w, "location").equalsIgnoreCase(r.param("location"))) {
                return w.deepCopy();
            }
        }
        throw new Fail(404, "Not found.");
    }

    // ---------------------------------------------------------------- invitations and subscriptions

    JsonObject generateInvitation(Request r, Caller c) {
        String object = r.param("object");
        String objectId = r.param("object_id");
        if (object.isEmpty() || objectId.isEmpty()) {
            throw new Fail(400, "Missing arguments.");
        }
        String title = apps.containsKey(objectId) ? str(apps.get(objectId), "display_name") : "";
        String key = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
        JsonObject inv = obj("key", key, "object", object, "object_id", objectId, "title", title,
                "owner", c.id(), "used", false);
        invitations.put(key, inv);
        return invitationJson(inv);
    }

    JsonObject invitationsOf(Caller c) {
        JsonArray a = new JsonArray();
        for (JsonObject inv : invitations.values()) {
            if (inv.has("owner") && c.is(str(inv, "owner"))) {
                a.add(invitationJson(inv));
            }
        }
        return obj("invitations", a);
    }

    private static JsonObject invitationJson(JsonObject inv) {
        return obj("key", str(inv, "key"), "object", str(inv, "object"), "object_id", str(inv, "object_id"),
                "title", str(inv, "title"));
    }

    /** invitation/redeem: a seed or generated key, once. */
    JsonObject redeemInvitation(Request r, Caller c) {
        String key = r.param("key");
        if (key.isEmpty()) {
            throw new Fail(400, "Missing arguments.");
        }
        JsonObject inv = invitations.get(key);
        if (inv == null || inv.get("used").getAsBoolean()) {
            throw new Fail(400, "Key invalid or allready used.");
        }
        inv.addProperty("used", true);
        JsonObject sub = obj("owner", c.id(), "object", str(inv, "object"), "object_id", str(inv, "object_id"),
                "title", str(inv, "title"));
        subscriptions.add(sub);
        return subscriptionJson(sub);
    }

    private boolean hasSubscription(Caller c, String object, String objectId) {
        for (JsonObject s : subscriptions) {
            if (c.is(str(s, "owner")) && str(s, "object").equals(object) && str(s, "object_id").equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    JsonObject subscriptionsOf(String appId, Caller c) {
        JsonArray a = new JsonArray();
        for (JsonObject s : subscriptions) {
            String object = str(s, "object");
            String objectId = str(s, "object_id");
            // an app's list holds the app itself, its sub-apps and its channels
            boolean inApp = appId.isEmpty() || (object.equals("app") && (objectId.equals(appId)
                    || (apps.containsKey(objectId) && str(apps.get(objectId), "parent_app_id").equals(appId))))
                    || (object.equals("channel") && channels.containsKey(objectId) && channels.get(objectId).appId.equals(appId));
            if (c.is(str(s, "owner")) && inApp) {
                a.add(subscriptionJson(s));
            }
        }
        return obj("subscriptions", a);
    }

    private static JsonObject subscriptionJson(JsonObject s) {
        return obj("object", str(s, "object"), "object_id", str(s, "object_id"), "title", str(s, "title"));
    }

    String deleteSubscription(String object, String objectId, Caller c) {
        boolean removed = subscriptions.removeIf(s -> c.is(str(s, "owner")) && str(s, "object").equals(object)
                && str(s, "object_id").equals(objectId));
        if (!removed) {
            throw new Fail(404, "Not found.");
        }
        return "OK";
    }

    // ---------------------------------------------------------------- points, vouchers, orders

    private String subappOf(Request r) {
        return r.anyParam("target_subapp_id", "subapp_id");
    }

    JsonObject points(Request r, Caller c) {
        return pointsJson(c.id(), subappOf(r), false);
    }

    private JsonObject pointsJson(String owner, String subapp, boolean redeemed) {
        return obj("app", points.getOrDefault(owner + "|" + subapp, 0), "type", "app", "target_subapp_id", subapp,
                "interaction", 0, "redeemed", redeemed);
    }

    /** The user a handler books points for: by target access token, else by target virtual user key. */
    private String pointsTarget(Request r) {
        Tok t = accessTokens.get(r.param("target_access_token"));
        if (t != null && t.accessExpiresAt >= System.currentTimeMillis()) {
            return "user:" + t.user.id;
        }
        if (!r.param("target_virtual_user_key").isEmpty()) {
            return "vuk:" + r.param("target_virtual_user_key");
        }
        throw new Fail(400, "Missing arguments.");
    }

    /** POST points/app: awards the target once per content. */
    JsonObject awardPoints(Request r, Caller c) {
        String target = pointsTarget(r);
        String subapp = subappOf(r);
        String contentId = r.param("content_id");
        boolean first = pointsClaims.add(target + "|" + subapp + "|" + contentId);
        if (first) {
            JsonObject content = contents.get(contentId);
            int award = content != null && content.has("points") ? content.get("points").getAsInt() : pointsAward;
            points.merge(target + "|" + subapp, award, Integer::sum);
        }
        JsonObject o = pointsJson(target, subapp, !first);
        o.addProperty("content_id", contentId);
        return o;
    }

    /** DELETE points/app: clears the target's balance in the sub-app. */
    String deletePoints(Request r, Caller c) {
        points.remove(pointsTarget(r) + "|" + subappOf(r));
        return "OK";
    }

    JsonObject vouchersOf(String appId, Caller c) {
        JsonArray a = new JsonArray();
        for (JsonObject v : vouchers) {
            if (str(v, "app_id").equals(appId)) {
                a.add(voucherJson(v, c));
            }
        }
        return obj("vouchers", a);
    }

    JsonObject voucher(String publicId, Caller c) {
        for (JsonObject v : vouchers) {
            if (str(v, "public_id").equals(publicId)) {
                return voucherJson(v, c);
            }
        }
        throw new Fail(404, "Not found.");
    }

    private JsonObject voucherJson(JsonObject v, Caller c) {
        return obj("public_id", str(v, "public_id"), "title", str(v, "title"), "description", str(v, "description"),
                "points", num(v, "points", 0), "redeemed", redeemedVouchers.contains(c.id() + "|" + str(v, "public_id")));
    }

    /** voucher/redeem: pays the voucher's points from the caller's balance in its app, once. */
    JsonObject redeemVoucher(Request r, Caller c) {
        String key = r.param("key");
        if (key.isEmpty()) {
            throw new Fail(400, "Missing arguments.");
        }
        for (JsonObject v : vouchers) {
            if (str(v, "key").equals(key) || str(v, "public_id").equals(key)) {
                String mark = c.id() + "|" + str(v, "public_id");
                if (redeemedVouchers.contains(mark)) {
                    break;
                }
                String balanceKey = c.id() + "|" + str(v, "app_id");
                int cost = num(v, "points", 0);
                if (points.getOrDefault(balanceKey, 0) < cost) {
                    throw new Fail(400, "Not enough points.");
                }
                points.merge(balanceKey, -cost, Integer::sum);
                redeemedVouchers.add(mark);
                return voucherJson(v, c);
            }
        }
        throw new Fail(400, "Key invalid or allready used.");
    }

    JsonObject addOrder(Request r, Caller c) {
        JsonObject order;
        try {
            order = JsonParser.parseString(r.param("order")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(400, "Missing arguments.");
        }
        String id = str(order, "id");
        for (JsonObject o : orders) {
            if (!id.isEmpty() && str(o, "id").equals(id) && c.is(str(o, "owner"))) {
                return publicOrder(o);
            }
        }
        if (id.isEmpty()) {
            order.addProperty("id", "o" + (++seq));
        }
        if (str(order, "app_id").isEmpty()) {
            order.addProperty("app_id", r.param("subapp_id"));
        }
        order.addProperty("user_id", c.user != null ? c.user.id : "");
        order.addProperty("user_name", c.user != null ? c.user.screenname : "");
        if (str(order, "created").isEmpty()) {
            order.addProperty("created", now());
        }
        order.addProperty("owner", c.id());
        orders.add(order);
        return publicOrder(order);
    }

    JsonArray ordersOf(Caller c) {
        JsonArray a = new JsonArray();
        for (JsonObject o : orders) {
            if (c.is(str(o, "owner"))) {
                a.add(publicOrder(o));
            }
        }
        return a;
    }

    private static JsonObject publicOrder(JsonObject o) {
        JsonObject p = o.deepCopy();
        p.remove("owner");
        return p;
    }

    // ---------------------------------------------------------------- push keys

    String addPushKey(Request r, Caller c) {
        String key = r.param("push_key");
        if (key.isEmpty()) {
            throw new Fail(400, "Missing arguments.");
        }
        pushKeys.put(key, obj("push_key", key, "app_id", r.param("app_id"), "push_device", r.param("push_device"),
                "status", "1", "owner", c.id()));
        return "OK";
    }

    JsonObject confirmPush(Request r, Caller c) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        o.remove("access_token");
        o.addProperty("owner", c.id());
        pushConfirmations.add(o);
        return obj("error", "", "count", pushConfirmations.size());
    }

    // ---------------------------------------------------------------- the user

    JsonObject me(Caller c) {
        return requireUser(c).toJson();
    }

    String deleteMe(Caller c) {
        requireUser(c).deleted = true;
        return "OK";
    }

    JsonObject setFields(Request r, Caller c) {
        User u = requireUser(c);
        if (r.form.containsKey("firstname")) {
            u.firstname = r.form.get("firstname");
        }
        if (r.form.containsKey("lastname")) {
            u.lastname = r.form.get("lastname");
        }
        if (r.form.containsKey("screenname")) {
            u.screenname = r.form.get("screenname");
        }
        return u.toJson();
    }

    JsonObject setPhoto(Request r, Caller c) {
        User u = requireUser(c);
        Request.Upload file = r.files.get("file");
        if (file == null) {
            throw new Fail(400, "Missing arguments.");
        }
        u.profileimage = storeMedia(file);
        return u.toJson();
    }

    // ---------------------------------------------------------------- media

    private String storeMedia(Request.Upload u) {
        String ext = "";
        int dot = u.filename.lastIndexOf('.');
        if (dot >= 0) {
            ext = u.filename.substring(dot).toLowerCase(Locale.ROOT);
        } else if (u.contentType.startsWith("image/")) {
            ext = "." + u.contentType.substring(6);
        }
        String name = "u" + (++seq) + ext;
        String type = u.contentType.equals("application/octet-stream") ? guessType(name) : u.contentType;
        media.put(name, new Media(type, u.bytes));
        return baseUrl + "media/" + name;
    }

    Media media(String name) {
        Media m = media.get(name);
        if (m == null) {
            throw new Fail(404, "Not found.");
        }
        return m;
    }

    private static String guessType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    // ---------------------------------------------------------------- what tests look at

    JsonObject state() {
        JsonArray msgs = new JsonArray();
        for (Msg m : messages) {
            msgs.add(obj("id", m.id, "messagekey", m.messagekey, "channel", m.channelId, "parent", m.parentKey,
                    "type", m.type, "message", m.message, "media", m.media, "color", m.color, "language", m.language,
                    "app_id", m.appId, "owner", m.owner, "status", m.status, "score", score(m),
                    "hidden", m.hidden, "deleted", m.deleted, "votes", toJson(m.votes)));
        }
        JsonArray postList = new JsonArray();
        for (PostRec p : posts) {
            postList.add(obj("id", p.id, "container_id", p.containerId, "type", p.type, "description", p.description,
                    "content", p.content, "video", p.video, "messagekey", p.messagekey, "owner", p.owner));
        }
        JsonArray userList = new JsonArray();
        for (User u : users.values()) {
            JsonObject o = u.toJson();
            o.addProperty("deleted", u.deleted);
            userList.add(o);
        }
        JsonObject createdApps = new JsonObject();
        for (Map.Entry<String, String> e : appOwners.entrySet()) {
            JsonObject a = appJson(e.getKey());
            a.addProperty("owner", e.getValue());
            createdApps.add(e.getKey(), a);
        }
        JsonArray usedInvitations = new JsonArray();
        for (JsonObject inv : invitations.values()) {
            usedInvitations.add(inv.deepCopy());
        }
        return obj("messages", msgs, "posts", postList, "users", userList, "apps", createdApps,
                "flags", toJson(flags), "content_votes", toJson(contentVoters), "follows", toJson(followers),
                "likes", toJson(likes), "subscriptions", toJson(subscriptions), "invitations", usedInvitations,
                "points", toJson(points), "redeemed_vouchers", toJson(redeemedVouchers),
                "orders", toJson(orders), "push_keys", toJson(pushKeys), "push_confirmations", toJson(pushConfirmations),
                "clicks", toJson(clicks), "media", toJson(media.keySet()));
    }

    // ---------------------------------------------------------------- helpers

    private User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    private static boolean containsCaller(Set<String> owners, Caller c) {
        for (String o : owners) {
            if (c.is(o)) {
                return true;
            }
        }
        return false;
    }

    private static double ratio(String w, String h) {
        try {
            double width = Double.parseDouble(w);
            double height = Double.parseDouble(h);
            return width > 0 && height > 0 ? width / height : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static String now() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    private static long parseTime(String s) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(s).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            o.add(k, JsonNull.INSTANCE);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.addProperty(k, v.toString());
        }
    }

    private static JsonElement toJson(Object v) {
        if (v instanceof JsonElement) {
            return ((JsonElement) v).deepCopy();
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return o;
        }
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) {
                a.add(toJson(x));
            }
            return a;
        }
        JsonObject holder = new JsonObject();
        put(holder, "v", v);
        return holder.get("v");
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k, int def) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return def;
        }
    }

    private static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).getAsBoolean();
    }
}
