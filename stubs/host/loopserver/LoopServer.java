/*
 * Stands in for the app's own server, which cannot be had: the accounts host (auth-staging.example),
 * the messaging host (relay-staging.example) and the file host (files-staging.example), as
 * rest/ServerEndpoints and network/rest/* call them; the share upload (share.example, HTTPS on
 * port 443) is not served (see useAsProxy). It keeps users, tokens, contacts, cards, feedback and
 * files in memory, and records per user the GCM pushes the real server would send. It also serves
 * as the plain HTTP proxy the test JVM points http.proxyHost at, so the host names in the code stay
 * as written; the paths of the hosts do not overlap, so requests are routed by path.
 */
package loopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.core.util.StreamUtils;

public final class LoopServer {

    private static final String NS = "Renreria.BambooLoopServices.";
    static final String EMAIL = NS + "AccountsWebRole.Models.EmailCredentials, " + NS + "AccountsWebRole";
    static final String FACEBOOK = NS + "AccountsWebRole.Models.FacebookCredentials, " + NS + "AccountsWebRole";
    static final String CARD = NS + "MessagingWebRole.Models.Card, " + NS + "MessagingWebRole";
    static final String FEEDBACK = NS + "MessagingWebRole.Models.Feedback, " + NS + "MessagingWebRole";
    /** Download URLs handed out in HandwritingUrl, ImageUrl and PhotoUrl. */
    static final String FILES = "http://files-staging.example/resources/";
    private static final long TOKEN_LIFE = 24L * 3600 * 1000;

    private static final class User {
        String blid, email, hash, fbId, fbToken, name, locale, photo, photoUrl, regId, resetCode;
        final List<Entry> graph = new ArrayList<>();
        final List<Map<String, String>> pushes = new ArrayList<>();
    }

    /** A contact in a user's graph; blid stays null until someone owns the contact information. */
    private static final class Entry {
        String blid, info, alias;
        long time;
    }

    /** A card or feedback stored for its recipient (a BLID, or contact information not yet owned). */
    private static final class Msg {
        JsonObject json;
        String id, from, to;
        boolean toInfo, delivered;
    }

    private static final class Token {
        final String blid;
        long expires;

        Token(String blid, long expires) {
            this.blid = blid;
            this.expires = expires;
        }
    }

    /** An answer with an HTTP status, thrown where a request cannot go on. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private long lastStamp;
    private boolean verbose;
    private HttpServer http;
    private String timeOutRequest;
    private int timeOuts;

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static LoopServer start(int port) throws IOException {
        LoopServer server = new LoopServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument or -Dloopserver.port (exec.args would also reach
        // the pom's aapt step when test-compile runs in the same mvn call).
        LoopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("loopserver.port", 8080));
        server.verbose = true;
        System.out.println("LoopServer listening on 127.0.0.1:" + server.port() + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Points this JVM's HttpURLConnection at this server: plain HTTP goes through it as a proxy.
     * HTTPS (only the share upload) is sent here too: the server drops its CONNECT, so the upload
     * fails at once with an IOException instead of looking the host up; the app ignores its answer.
     */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", Integer.toString(port()));
        }
    }

    /** The password reset code last issued for this e-mail (the real server mails it), or null. */
    public synchronized String resetCode(String email) {
        User user = byEmail(email);
        return user == null ? null : user.resetCode;
    }

    /** The GCM registration id last sent (PUT /api/notifications) for this e-mail's user, or null. */
    public synchronized String registrationId(String email) {
        User user = byEmail(email);
        return user == null ? null : user.regId;
    }

    /**
     * Takes the pushes waiting for the user whose GCM registration id this is, oldest first: the
     * extras of GCM's RECEIVE intent (type, count, timeStamp, blid, messageId, userAlias).
     */
    public synchronized List<Map<String, String>> takePushes(String regId) {
        List<Map<String, String>> taken = new ArrayList<>();
        for (User user : users.values()) {
            if (regId.equals(user.regId)) {
                taken.addAll(user.pushes);
                user.pushes.clear();
            }
        }
        return taken;
    }

    /** For tests: the next count requests "METHOD /path" are answered 408, as if they had timed out. */
    public synchronized void timeOut(String request, int count) {
        timeOutRequest = request;
        timeOuts = count;
    }

    /** Lets every token issued so far expire, so the next call with one is answered 401. */
    public synchronized void expireTokens() {
        for (Token token : tokens.values()) {
            token.expires = 0;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body;
            try {
                body = exchange.getRequestBody().readAllBytes();
            } catch (IOException e) {
                throw new Fail(408);
            }
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (Fail f) {
            reply = new Reply(f.code, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, null, null);
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        boolean empty = reply.body == null || reply.body.length == 0;
        exchange.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, byte[] body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (timeOuts > 0 && (method + " " + path).equals(timeOutRequest)) {
            timeOuts--;
            throw new Fail(408);
        }

        if (path.equals("/api/users")) {
            switch (method) {
                case "POST":
                    return account(object(body));
                case "GET":
                    return json(200, new JsonPrimitive(byEmail(required(query.get("email"))) == null));
                case "PUT":
                    return profile(user(auth), type, body);
                case "DELETE":
                    deleteUser(user(auth));
                    return empty(204);
            }
        } else if (path.equals("/api/users/creadentials") && method.equals("POST")) {
            return signInSilently(object(body));
        } else if (path.equals("/api/graph")) {
            User user = user(auth);
            switch (method) {
                case "GET":
                    return sync(user, query.get("since") == null ? 0 : Long.parseLong(query.get("since")));
                case "POST":
                    return suggest(user, body);
                case "PUT":
                    return addPartner(user, object(body));
            }
        } else if (path.equals("/api/notifications") && method.equals("PUT")) {
            String token = required(query.get("token"));
            String regId = token.substring(token.indexOf('|') + 1);
            User user = user(auth);
            for (User other : users.values()) {
                other.regId = regId.equals(other.regId) ? null : other.regId;
            }
            user.regId = regId;
            return json(200, new JsonPrimitive(true));
        } else if (path.equals("/api/messages")) {
            User user = user(auth);
            switch (method) {
                case "GET":
                    return listMessages(user);
                case "DELETE":
                    return deleteMessage(user, query);
            }
        } else if (path.startsWith("/api/messages/")) {
            User user = user(auth);
            String id = path.substring("/api/messages/".length());
            switch (method) {
                case "POST":
                    return storeMessage(user, id, multipart(type, body));
                case "PUT":
                    return receivedReport(user, id);
            }
        } else if (path.startsWith("/resources/") && method.equals("GET")) {
            byte[] blob = blobs.get(path.substring("/resources/".length()));
            if (blob == null) {
                throw new Fail(404);
            }
            return new Reply(200, "application/octet-stream", blob);
        }
        throw new Fail(404);
    }

    // ---- accounts ------------------------------------------------------------------------------

    /** POST /api/users: sign-up, sign-in, reset code request and new password share one shape. */
    private Reply account(JsonObject body) {
        JsonObject credentials = required(body.getAsJsonObject("Credentials"));
        String kind = string(credentials, "$type");
        String key = required(string(credentials, "Key"));
        String secret = string(credentials, "Secret");
        User user;
        if (FACEBOOK.equals(kind)) {
            user = byFacebookId(key);
            boolean created = user == null;
            required(secret);
            if (created) {
                user = newUser(body);
                user.fbId = key;
            }
            user.fbToken = secret;
            if (created) {
                activate(user);
            }
            return registration(user, created ? 201 : 200);
        }
        if (!EMAIL.equals(kind)) {
            throw new Fail(400);
        }
        user = byEmail(key);
        String code = string(credentials, "ResetPasswordCode");
        if (code != null) {
            if (user == null || !code.equals(user.resetCode) || secret == null) {
                throw new Fail(401);
            }
            user.hash = secret;
            user.resetCode = null;
            return registration(user, 200);
        }
        if (secret == null) {
            if (user == null) {
                throw new Fail(404);
            }
            user.resetCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
            log("reset code for " + user.email + ": " + user.resetCode);
            JsonObject data = new JsonObject();
            data.add("User", userJson(user));
            return json(200, data);
        }
        if (string(body, "DisplayName") != null) {
            if (user != null) {
                throw new Fail(409);
            }
            user = newUser(body);
            user.email = key;
            user.hash = secret;
            activate(user);
            return registration(user, 201);
        }
        if (user == null || !secret.equals(user.hash)) {
            throw new Fail(401);
        }
        return registration(user, 200);
    }

    /** POST /api/users/creadentials with the stored credentials alone. */
    private Reply signInSilently(JsonObject credentials) {
        String key = string(credentials, "Key");
        String secret = string(credentials, "Secret");
        User user = FACEBOOK.equals(string(credentials, "$type")) ? byFacebookId(key) : byEmail(key);
        String stored = user == null ? null : user.fbId != null ? user.fbToken : user.hash;
        if (stored == null || !stored.equals(secret)) {
            throw new Fail(401);
        }
        return registration(user, 200);
    }

    private User newUser(JsonObject body) {
        User user = new User();
        user.blid = UUID.randomUUID().toString();
        user.name = string(body, "DisplayName");
        user.locale = string(body, "Locale");
        users.put(user.blid, user);
        return user;
    }

    /** A new user owns the contact information others added or wrote to before. */
    private void activate(User user) {
        Set<String> keys = keys(user);
        for (User other : new ArrayList<>(users.values())) {
            for (Entry entry : other.graph) {
                if (entry.blid == null && keys.contains(entry.info)) {
                    entry.blid = user.blid;
                    entry.time = stamp();
                    link(user, other, null, null);
                    push(other, "NewContact", user, null, null);
                }
            }
        }
        for (Msg msg : messages) {
            if (msg.toInfo && keys.contains(msg.to)) {
                msg.to = user.blid;
                msg.toInfo = false;
                msg.json.addProperty("To", user.blid);
                msg.json.addProperty("ToType", "BLID");
            }
        }
    }

    private Reply registration(User user, int code) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(user.blid, System.currentTimeMillis() + TOKEN_LIFE));
        JsonObject data = new JsonObject();
        data.addProperty("Token", token);
        data.add("User", userJson(user));
        return json(code, data);
    }

    private JsonObject userJson(User user) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("$type", user.fbId != null ? FACEBOOK : EMAIL);
        put(credentials, "Key", user.fbId != null ? user.fbId : user.email);
        put(credentials, "Secret", user.fbId != null ? user.fbToken : user.hash);
        put(credentials, "BLID", user.blid);
        JsonObject json = new JsonObject();
        put(json, "BLID", user.blid);
        put(json, "ContactInformation", user.fbId != null ? user.fbId : user.email);
        put(json, "DisplayName", user.name);
        put(json, "Locale", user.locale);
        put(json, "Photo", user.photo);
        put(json, "PhotoUrl", user.photoUrl);
        json.add("Credentials", credentials);
        return json;
    }

    /** PUT /api/users: a JSON update, or multipart with the update as "element" and the photo file. */
    private Reply profile(User user, String type, byte[] body) {
        JsonObject update;
        byte[] photo = null;
        if (type != null && type.startsWith("multipart/")) {
            Map<String, byte[]> parts = multipart(type, body);
            update = object(required(parts.remove("element")));
            photo = parts.get(string(update, "Photo"));
        } else {
            update = object(body);
        }
        user.name = string(update, "DisplayName");
        user.photo = string(update, "Photo");
        if (user.photo == null) {
            user.photoUrl = null;
        } else if (photo != null) {
            String blob = user.blid + "-" + user.photo;
            blobs.put(blob, photo);
            user.photoUrl = url(blob);
        }
        return empty(204);
    }

    private void deleteUser(User user) {
        users.remove(user.blid);
        tokens.values().removeIf(token -> token.blid.equals(user.blid));
        messages.removeIf(msg -> msg.to.equals(user.blid));
    }

    // ---- contacts ------------------------------------------------------------------------------

    /** PUT /api/graph: adds the partner owning the candidate's contact information, if any. */
    private Reply addPartner(User user, JsonObject candidate) {
        String info = required(string(candidate, "ContactInformation"));
        User partner = byInfo(info);
        if (partner == user) {
            return json(200, contactJson(user, info, string(candidate, "Alias")));
        }
        Entry entry = link(user, partner, info, string(candidate, "Alias"));
        if (partner == null) {
            // Nobody owns it yet: no contact in the answer, the app builds the inactive one.
            return empty(200);
        }
        int known = partner.graph.size();
        link(partner, user, null, null);
        if (partner.graph.size() > known) {
            push(partner, "NewContact", user, null, null);
        }
        return json(200, contactJson(partner, info, entry.alias));
    }

    /** POST /api/graph: the registered users among the (hashed) candidates. */
    private Reply suggest(User user, byte[] body) {
        JsonArray found = new JsonArray();
        if (body.length > 0) {
            for (JsonElement element : JsonParser.parseString(utf8(body)).getAsJsonArray()) {
                JsonObject candidate = element.getAsJsonObject();
                String info = string(candidate, "ContactInformation");
                User partner = info == null ? null : byInfo(info);
                if (partner != null && partner != user) {
                    found.add(contactJson(partner, info, string(candidate, "Alias")));
                }
            }
        }
        return json(200, found);
    }

    /** GET /api/graph?resultType=timestamped&since=: the owned contacts changed after since. */
    private Reply sync(User user, long since) {
        JsonArray entries = new JsonArray();
        for (Entry entry : user.graph) {
            if (entry.blid != null && entry.time > since && users.containsKey(entry.blid)) {
                entries.add(contactJson(users.get(entry.blid), entry.info, entry.alias));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("ServerTime", lastStamp);
        data.add("GraphEntries", entries);
        return json(200, data);
    }

    /** Adds or completes owner's entry for partner (or for info while nobody owns it). */
    private Entry link(User owner, User partner, String info, String alias) {
        for (Entry entry : owner.graph) {
            boolean same = partner != null && partner.blid.equals(entry.blid);
            if (same || (info != null && info.equals(entry.info))) {
                if (partner != null && !same) {
                    entry.blid = partner.blid;
                    entry.time = stamp();
                }
                return entry;
            }
        }
        Entry entry = new Entry();
        entry.blid = partner == null ? null : partner.blid;
        entry.info = info;
        entry.alias = alias;
        entry.time = stamp();
        owner.graph.add(entry);
        return entry;
    }

    private JsonObject contactJson(User partner, String info, String alias) {
        JsonObject profile = new JsonObject();
        put(profile, "BLID", partner.blid);
        put(profile, "ContactInformation", info);
        put(profile, "PhotoUrl", partner.photoUrl);
        JsonObject contact = new JsonObject();
        put(contact, "Alias", alias != null ? alias : partner.name);
        contact.add("UserProfile", profile);
        return contact;
    }

    // ---- messages ------------------------------------------------------------------------------

    /** POST /api/messages/{id}: a card with its handwriting and photo parts, or a feedback. */
    private Reply storeMessage(User user, String id, Map<String, byte[]> parts) {
        JsonObject element = object(required(parts.remove("element")));
        String kind = string(element, "$type");
        String to = required(string(element, "To"));
        Msg msg = new Msg();
        msg.id = id;
        msg.json = element;
        msg.from = user.blid;
        element.addProperty("From", user.blid);
        User recipient;
        if (CARD.equals(kind)) {
            blobs.putAll(parts);
            msg.toInfo = "ContactInformation".equals(string(element, "ToType"));
            recipient = msg.toInfo ? byInfo(to) : users.get(to);
            if (msg.toInfo && recipient != null) {
                // The contact has signed up since: the app syncs its contacts and sends again.
                link(user, recipient, to, null);
                return empty(301);
            }
        } else if (FEEDBACK.equals(kind)) {
            recipient = users.get(to);
        } else {
            throw new Fail(400);
        }
        if (recipient == null && !msg.toInfo) {
            throw new Fail(404);
        }
        msg.to = recipient == null ? to : recipient.blid;
        msg.delivered = recipient == user;
        messages.removeIf(old -> old.id.equals(id));
        messages.add(msg);
        if (recipient != null && recipient != user) {
            if (CARD.equals(kind)) {
                link(recipient, user, null, null);
                int count = 0;
                for (Msg other : messages) {
                    count += other.to.equals(recipient.blid) && !other.delivered
                            && CARD.equals(string(other.json, "$type")) ? 1 : 0;
                }
                push(recipient, "NewCard", user, id, count);
            } else {
                push(recipient, "NewFeedback", user, id, null);
            }
        }
        return empty(201);
    }

    /** GET /api/messages: the cards and feedback not yet reported received by this user. */
    private Reply listMessages(User user) {
        JsonArray list = new JsonArray();
        for (Msg msg : messages) {
            if (!msg.toInfo && !msg.delivered && msg.to.equals(user.blid)) {
                JsonObject json = new JsonObject();
                json.addProperty("$type", string(msg.json, "$type"));
                for (Map.Entry<String, JsonElement> field : msg.json.entrySet()) {
                    json.add(field.getKey(), field.getValue());
                }
                json.addProperty("DeliveryState", "NotDelivered");
                if (string(json, "Handwriting") != null) {
                    json.addProperty("HandwritingUrl", url(string(json, "Handwriting")));
                }
                if (string(json, "Image") != null) {
                    json.addProperty("ImageUrl", url(string(json, "Image")));
                }
                list.add(json);
            }
        }
        return json(200, list);
    }

    /** PUT /api/messages/{id}: the recipient has the card or feedback. */
    private Reply receivedReport(User user, String id) {
        Msg msg = find(id);
        if (msg == null) {
            throw new Fail(404);
        }
        if (msg.toInfo || !msg.to.equals(user.blid)) {
            throw new Fail(403);
        }
        msg.delivered = true;
        msg.json.addProperty("DeliveryState", "Delivered");
        return empty(204);
    }

    /** DELETE /api/messages?id=&from=&to=&toType=: sender or recipient drops the message. */
    private Reply deleteMessage(User user, Map<String, String> query) {
        String id = required(query.get("id"));
        String to = required(query.get("to"));
        if ("ContactInformation".equals(query.get("toType"))) {
            User recipient = byInfo(to);
            if (recipient != null) {
                link(user, recipient, to, null);
                return empty(301);
            }
        }
        if (!user.blid.equals(query.get("from")) && !user.blid.equals(to)) {
            throw new Fail(403);
        }
        messages.removeIf(msg -> msg.id.equals(id) && (msg.from.equals(user.blid) || msg.to.equals(user.blid)));
        return empty(204);
    }

    private Msg find(String id) {
        for (Msg msg : messages) {
            if (msg.id.equals(id)) {
                return msg;
            }
        }
        return null;
    }

    // ---- pushes --------------------------------------------------------------------------------

    /** Records the GCM message the real server would send to user, with the extras the app reads. */
    private void push(User user, String type, User from, String messageId, Integer count) {
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("type", type);
        if (count != null) {
            extras.put("count", count.toString());
        }
        extras.put("timeStamp", Long.toString(stamp()));
        extras.put("blid", from.blid);
        if (messageId != null) {
            extras.put("messageId", messageId);
        }
        if (from.name != null) {
            extras.put("userAlias", from.name);
        }
        user.pushes.add(extras);
        log("push for " + user.blid + ": " + extras);
    }

    // ---- lookups and helpers -------------------------------------------------------------------

    private User user(String authorization) {
        Token token = authorization == null || !authorization.startsWith("Bearer ") ? null
                : tokens.get(authorization.substring("Bearer ".length()));
        if (token == null || token.expires < System.currentTimeMillis() || !users.containsKey(token.blid)) {
            throw new Fail(401);
        }
        return users.get(token.blid);
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User byFacebookId(String id) {
        for (User user : users.values()) {
            if (id.equals(user.fbId)) {
                return user;
            }
        }
        return null;
    }

    private User byInfo(String info) {
        for (User user : users.values()) {
            if (keys(user).contains(info)) {
                return user;
            }
        }
        return null;
    }

    /** The contact information a user is known by: plain, and hashed as the app hashes it. */
    private static Set<String> keys(User user) {
        Set<String> keys = new HashSet<>();
        for (String key : new String[]{user.email, user.fbId}) {
            if (key != null) {
                keys.add(key);
                keys.add(StreamUtils.hash(key.toLowerCase(Locale.US)));
            }
        }
        return keys;
    }

    /** Strictly rising milliseconds, for contact times, ServerTime and push time stamps. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static String url(String blob) {
        return FILES + URLEncoder.encode(blob, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private void log(String line) {
        if (verbose) {
            System.out.println(line);
        }
    }

    private Reply json(int code, JsonElement json) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply empty(int code) {
        return new Reply(code, null, null);
    }

    private static <T> T required(T value) {
        if (value == null) {
            throw new Fail(400);
        }
        return value;
    }

    private static JsonObject object(byte[] body) {
        try {
            return JsonParser.parseString(utf8(body)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400);
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void put(JsonObject json, String name, String value) {
        if (value != null) {
            json.addProperty(name, value);
        }
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, byte[]> multipart(String type, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            throw new Fail(400);
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            Matcher part = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (part.find()) {
                parts.put(part.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
