/*
 * A stand-in for the TopCert app's own API server, which can't be had. It serves only the calls
 * the app makes (Libraries/Retrofit/Api.java) the way /work/shared/API.md describes, and works out
 * every answer from what it was sent and what it holds. All state lives in memory, per instance,
 * starting from seed.json beside this class (industries, occupations, certificate names and one
 * administrator). Pushing to phones is not rebuilt: fcm_notification_test only fills inboxes.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {

    private static final String[] PROFILE = {"first_name", "last_name", "address", "apt_suite", "city", "state",
            "zip_code", "primary_phone", "primary_extension", "secondary_phone", "secondary_extension", "image"};
    private static final String[] CERTIFICATE = {"country", "image", "occupation", "reminder", "custom_certification",
            "certification_number", "industry", "expiration", "certification"};
    private static final String[] LISTED = {"id", "first_name", "last_name", "email", "zip_code", "image", "fcm_token"};
    private static final DateTimeFormatter EXPIRATION =
            DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("uuuuMMdd'T'HHmmss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private interface Handler {
        Reply run(Request r);
    }

    private record Route(boolean auth, boolean takesId, Handler handler) {
    }

    private record Reply(int code, String type, byte[] bytes) {
    }

    private record Part(String fileName, byte[] bytes) {
    }

    /** One call: the path's id segment (if any), the raw body and, for authorized calls, the user. */
    private record Request(String id, String contentType, byte[] body, JsonObject user) {
        JsonElement json() {
            String text = new String(body, UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }

        JsonObject object() {
            return json().getAsJsonObject();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Route> routes = new HashMap<>();
    private final JsonArray industries;
    private final String adminEmail;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> certificates = new HashMap<>(); // per user, saved order
    private final Map<Integer, List<JsonObject>> messages = new HashMap<>();    // per user
    private final Map<String, byte[]> files = new HashMap<>();                  // stored uploads by path
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextCertificateId = 1, nextMessageId = 1;
    private long lastUpload;

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is missing beside ApiServer");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
            industries = seed.getAsJsonArray("industries");
            JsonObject admin = newUser(seed.getAsJsonObject("administrator"), "1");
            admin.add("authorization", JsonNull.INSTANCE);
            adminEmail = text(admin, "email");
        }
        route("POST auth/login", false, false, this::login);
        route("POST user/register", false, false, this::register);
        route("POST auth/forgot_password_email", false, false, r -> forgotPassword(r, "email"));
        route("POST auth/forgot_password_phone", false, false, r -> forgotPassword(r, "phone"));
        route("GET data/industry", false, false, this::industries);
        route("POST data/specific_industry", false, false, this::occupations);
        route("POST data/specific_occupation", false, false, this::certificateNames);
        route("POST auth/update_password", true, false, this::updatePassword);
        route("GET auth/sidebar", true, false, this::sidebar);
        route("POST user/update", true, false, this::updateUser);
        route("POST user/upload_image", true, false, this::uploadUserImage);
        route("POST user/update_fcm", true, false, this::updateFcm);
        route("DELETE user/delete_fcm", true, true, this::deleteFcm);
        route("GET user/list_all", true, false, this::listUsers);
        route("POST user/fcm_notification_test", true, false, this::sendMessages);
        route("GET message/get_user_messages", true, false, r -> ok("Messages", copies(messagesOf(r.user()))));
        route("POST message/read", true, false, r -> changeMessages(r, false));
        route("DELETE message/delete", true, false, r -> changeMessages(r, true));
        route("GET certificate/get_user_certificates", true, false,
                r -> ok("Certificates", copies(certificatesOf(r.user()))));
        route("POST certificate/create", true, false, this::createCertificate);
        route("POST certificate/update", true, true, this::updateCertificate);
        route("DELETE certificate/delete", true, true, this::deleteCertificate);
        route("POST certificate/upload_certificate_image", true, true, this::uploadCertificateImage);
        route("DELETE certificate/delete_certificate_image", true, true, this::deleteCertificateImage);
        route("POST certificate/reorder", true, false, this::reorder);

        // Unlike a server that the phone app reaches over the network, this one listens only on
        // the loopback address, so only callers on this machine can reach it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(Integer.getInteger("api.port", 8080));
        System.out.println("TopCert API stand-in at " + server.baseUrl());
        System.out.println("Administrator: " + server.adminEmail);
    }

    // ---- plumbing ----

    private void route(String key, boolean auth, boolean takesId, Handler handler) {
        routes.put(key, new Route(auth, takesId, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (this) {
                reply = dispatch(ex, body);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.code(), reply.bytes().length);
            ex.getResponseBody().write(reply.bytes());
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath(); // already URL-decoded
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (method.equals("GET") && files.containsKey(path)) {
            return new Reply(200, mediaType(path), files.get(path));
        }
        String[] parts = path.split("/", 3);
        Route route = parts.length < 2 ? null : routes.get(method + " " + parts[0] + "/" + parts[1]);
        String id = parts.length == 3 ? parts[2] : "";
        if (route == null || (!route.takesId() && !id.isEmpty())) {
            return json(404, envelope("0", "Not found", null));
        }
        JsonObject user = null;
        if (route.auth()) {
            user = userFor(ex.getRequestHeaders().getFirst("Authorization"));
            if (user == null) return json(401, envelope("0", "Unauthorized", null));
        }
        try {
            return route.handler().run(new Request(id, ex.getRequestHeaders().getFirst("Content-Type"), body, user));
        } catch (RuntimeException e) { // unparseable or wrongly shaped body
            return refuse("Bad request");
        }
    }

    private JsonObject userFor(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String token = header.substring(7).trim();
        for (JsonObject u : users.values()) {
            if (!token.isEmpty() && token.equals(text(u, "authorization"))) return u;
        }
        return null;
    }

    private static JsonObject envelope(String status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(UTF_8));
    }

    private static Reply ok(String message, JsonElement data) {
        return json(200, envelope("1", message, data));
    }

    /** Refusals never carry the character '1' (the app reads a body containing it as success). */
    private static Reply refuse(String message) {
        return json(200, envelope("0", message, null));
    }

    /** A member as a string, or null when missing or JSON null. */
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonElement textElement(JsonObject o, String key) {
        String s = text(o, key);
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }

    /** An id given as a number or a string, or null. */
    private static Integer toId(JsonElement e) {
        try {
            return new BigDecimal(e.getAsString().trim()).intValueExact();
        } catch (RuntimeException x) {
            return null;
        }
    }

    private static JsonArray copies(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(o -> a.add(o.deepCopy()));
        return a;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k).deepCopy() : JsonNull.INSTANCE);
        return o;
    }

    private List<JsonObject> certificatesOf(JsonObject user) {
        return certificates.computeIfAbsent(user.get("id").getAsInt(), k -> new ArrayList<>());
    }

    private List<JsonObject> messagesOf(JsonObject user) {
        return messages.computeIfAbsent(user.get("id").getAsInt(), k -> new ArrayList<>());
    }

    private static JsonObject findById(List<JsonObject> list, Integer id) {
        for (JsonObject o : list) if (id != null && o.get("id").getAsInt() == id) return o;
        return null;
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        user.addProperty("authorization", token);
        return token;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (email.trim().equalsIgnoreCase(text(u, "email"))) return u;
        return null;
    }

    private JsonObject newUser(JsonObject from, String isAdmin) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        for (String k : PROFILE) u.add(k, textElement(from, k));
        u.addProperty("email", text(from, "email").trim());
        u.addProperty("password", text(from, "password"));
        u.addProperty("is_admin", isAdmin);
        u.add("fcm_token", JsonNull.INSTANCE);
        users.put(u.get("id").getAsInt(), u);
        return u;
    }

    // ---- auth and users ----

    private Reply login(Request r) {
        JsonObject o = r.object();
        String email = text(o, "email"), password = text(o, "password");
        JsonObject u = email == null ? null : userByEmail(email);
        if (u == null || password == null || !password.equals(text(u, "password"))) {
            return refuse("Unable to find the user");
        }
        newToken(u);
        return ok("Logged in", u.deepCopy());
    }

    private Reply register(Request r) {
        JsonObject o = r.object();
        String email = text(o, "email"), password = text(o, "password");
        if (email == null || email.isBlank() || password == null || password.isEmpty()) {
            return refuse("Email and password are required");
        }
        if (userByEmail(email) != null) return refuse("User already exist");
        JsonObject u = newUser(o, "0");
        newToken(u);
        return ok("User registered", u.deepCopy());
    }

    private Reply updateUser(Request r) {
        JsonObject o = r.object(), u = r.user();
        String email = text(o, "email"), password = text(o, "password");
        if (email != null && !email.isBlank()) {
            JsonObject owner = userByEmail(email);
            if (owner != null && owner != u) return refuse("User already exist");
            u.addProperty("email", email.trim());
        }
        if (password != null && !password.isEmpty()) u.addProperty("password", password);
        for (String k : PROFILE) if (o.has(k)) u.add(k, textElement(o, k));
        return ok("Profile updated", u.deepCopy());
    }

    private Reply forgotPassword(Request r, String field) {
        String given = text(r.object(), field);
        JsonObject found = null;
        if (given != null && field.equals("email")) {
            found = userByEmail(given);
        } else if (given != null) {
            String digits = given.replaceAll("\\D", "");
            for (JsonObject u : users.values()) {
                String phone = text(u, "primary_phone");
                if (!digits.isEmpty() && phone != null && digits.equals(phone.replaceAll("\\D", ""))) found = u;
            }
        }
        if (found == null) return refuse("Unable to find the user");
        JsonObject data = new JsonObject();
        data.addProperty("code", 1000 + random.nextInt(9000));
        data.addProperty("authorization", newToken(found));
        return ok("Verification code sent", data);
    }

    private Reply updatePassword(Request r) {
        String password = text(r.object(), "password");
        if (password == null || password.isEmpty()) return refuse("Password is required");
        r.user().addProperty("password", password);
        return ok("Password updated", r.user().deepCopy());
    }

    private Reply sidebar(Request r) {
        boolean expired = false, unread = false;
        LocalDate today = LocalDate.now();
        for (JsonObject c : certificatesOf(r.user())) {
            try {
                String expiration = text(c, "expiration");
                if (expiration != null && LocalDate.parse(expiration.trim(), EXPIRATION).isBefore(today)) expired = true;
            } catch (RuntimeException ignored) { // unparseable dates count as not expired
            }
        }
        for (JsonObject m : messagesOf(r.user())) if ("0".equals(text(m, "is_read"))) unread = true;
        JsonObject data = new JsonObject();
        data.addProperty("certificate", expired ? "1" : "0");
        data.addProperty("messages", unread ? "1" : "0");
        return ok("Sidebar", data);
    }

    private Reply uploadUserImage(Request r) {
        Part part = imagePart(r);
        if (part == null) return refuse("No image received");
        String path = store(part);
        r.user().addProperty("image", path);
        return ok("Image uploaded", pathData(path));
    }

    private Reply updateFcm(Request r) {
        r.user().add("fcm_token", textElement(r.object(), "fcm_token"));
        return ok("Push token saved", null);
    }

    private Reply deleteFcm(Request r) {
        r.user().add("fcm_token", JsonNull.INSTANCE);
        return ok("Push token removed", null);
    }

    private Reply listUsers(Request r) {
        if (!"1".equals(text(r.user(), "is_admin"))) return refuse("Administrators only");
        JsonArray list = new JsonArray();
        for (JsonObject u : users.values()) list.add(pick(u, LISTED));
        return json(200, list);
    }

    // ---- messages ----

    private Reply sendMessages(Request r) {
        for (JsonElement e : r.json().getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject target = users.get(toId(item.get("id")));
            if (target == null) continue;
            JsonObject message = item.has("message") ? item.getAsJsonObject("message") : new JsonObject();
            JsonObject n = message.has("notification") ? message.getAsJsonObject("notification") : new JsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("id", nextMessageId++);
            m.add("title", textElement(n, "title"));
            m.add("description", textElement(n, "body"));
            m.addProperty("message_category", n.has("message_category") ? text(n, "message_category") : "0");
            m.addProperty("is_read", n.has("is_read") ? text(n, "is_read") : "0");
            messagesOf(target).add(m);
        }
        return ok("Fcm Notification Sent successfully!", null);
    }

    /** messages_ids is a string holding a JSON array of {id}; a plain array is taken too. */
    private Reply changeMessages(Request r, boolean delete) {
        JsonElement ids = r.object().get("messages_ids");
        if (ids.isJsonPrimitive()) ids = JsonParser.parseString(ids.getAsString());
        List<JsonObject> own = messagesOf(r.user()), chosen = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            JsonObject m = findById(own, toId(e.isJsonObject() ? e.getAsJsonObject().get("id") : e));
            if (m == null) return refuse("Message not found");
            chosen.add(m);
        }
        if (delete) {
            own.removeAll(chosen);
            return ok("Messages deleted", null);
        }
        chosen.forEach(m -> m.addProperty("is_read", "1"));
        return ok("Messages updated", null);
    }

    // ---- certificates ----

    private JsonObject ownCertificate(Request r) {
        return findById(certificatesOf(r.user()), toId(new JsonPrimitive(r.id())));
    }

    private Reply createCertificate(Request r) {
        JsonObject o = r.object(), c = new JsonObject();
        c.addProperty("id", nextCertificateId++);
        for (String k : CERTIFICATE) c.add(k, textElement(o, k));
        certificatesOf(r.user()).add(c);
        return ok("Certificate created", c.deepCopy());
    }

    private Reply updateCertificate(Request r) {
        JsonObject c = ownCertificate(r), o = r.object();
        if (c == null) return refuse("Certificate not found");
        for (String k : CERTIFICATE) if (o.has(k)) c.add(k, textElement(o, k));
        return ok("Certificate updated", c.deepCopy());
    }

    private Reply deleteCertificate(Request r) {
        JsonObject c = ownCertificate(r);
        if (c == null) return refuse("Certificate not found");
        certificatesOf(r.user()).remove(c);
        return ok("Certificate deleted", null);
    }

    private Reply uploadCertificateImage(Request r) {
        JsonObject c = ownCertificate(r);
        if (c == null) return refuse("Certificate not found");
        Part part = imagePart(r);
        if (part == null) return refuse("No image received");
        String path = store(part);
        c.addProperty("image", path);
        return ok("Image uploaded", pathData(path));
    }

    private Reply deleteCertificateImage(Request r) {
        JsonObject c = ownCertificate(r);
        if (c == null) return refuse("Certificate not found");
        c.add("image", JsonNull.INSTANCE);
        return ok("Image removed", null);
    }

    /** A bare array of {id, position}; certificates left out keep their order after those named. */
    private Reply reorder(Request r) {
        List<JsonObject> own = certificatesOf(r.user());
        Map<JsonObject, Integer> positions = new HashMap<>();
        for (JsonElement e : r.json().getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject c = findById(own, toId(item.get("id")));
            Integer position = toId(item.get("position"));
            if (c == null) return refuse("Certificate not found");
            if (position == null) return refuse("Bad request");
            positions.put(c, position);
        }
        own.sort(Comparator.comparing(c -> positions.getOrDefault(c, Integer.MAX_VALUE)));
        return ok("Order saved", null);
    }

    // ---- data look-ups ----

    private Reply industries(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement i : industries) list.add(pick(i.getAsJsonObject(), "id", "industry"));
        return ok("Industries", list);
    }

    private Reply occupations(Request r) {
        Integer id = toId(r.object().get("industry_id"));
        for (JsonElement i : industries) {
            if (id != null && i.getAsJsonObject().get("id").getAsInt() == id) {
                JsonArray list = new JsonArray();
                for (JsonElement o : i.getAsJsonObject().getAsJsonArray("occupations")) {
                    list.add(pick(o.getAsJsonObject(), "id", "occupation"));
                }
                return ok("Occupations", list);
            }
        }
        return refuse("Industry not found");
    }

    private Reply certificateNames(Request r) {
        Integer id = toId(r.object().get("occupation_id"));
        for (JsonElement i : industries) {
            for (JsonElement o : i.getAsJsonObject().getAsJsonArray("occupations")) {
                if (id != null && o.getAsJsonObject().get("id").getAsInt() == id) {
                    return ok("Certificates", o.getAsJsonObject().getAsJsonArray("certificates").deepCopy());
                }
            }
        }
        return refuse("Occupation not found");
    }

    // ---- uploads ----

    private static JsonObject pathData(String path) {
        JsonObject data = new JsonObject();
        data.addProperty("image", path);
        return data;
    }

    /**
     * Keeps the bytes under "uploads/" + a UTC time stamp ending in 'Z' + "_" + the uploaded file's
     * name (characters outside [A-Za-z0-9._-] become '_'). Time stamps are unique per server.
     */
    private String store(Part part) {
        long millis = Math.max(System.currentTimeMillis(), lastUpload + 1);
        lastUpload = millis;
        String name = part.fileName() == null ? "" : part.fileName();
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "uploads/" + STAMP.format(Instant.ofEpochMilli(millis)) + "_" + (name.isEmpty() ? "image.png" : name);
        files.put(path, part.bytes());
        return path;
    }

    private static String mediaType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "pdf" -> "application/pdf";
            default -> "image/png";
        };
    }

    /** The multipart/form-data part named "image", read from the raw bytes. */
    private static Part imagePart(Request r) {
        String type = r.contentType();
        Matcher m = type == null ? null : Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (m == null || !m.find()) return null;
        byte[] body = r.body(), dash = ("--" + m.group(1)).getBytes(ISO_8859_1);
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        int start = indexOf(body, dash, 0);
        while (start >= 0) {
            start += dash.length;
            int next = indexOf(body, delimiter, start), headEnd = indexOf(body, blank, start);
            if (next < 0) return null;
            if (headEnd >= 0 && headEnd + 4 <= next) {
                String head = new String(body, start, headEnd - start, UTF_8);
                Matcher name = PART_NAME.matcher(head), file = FILE_NAME.matcher(head);
                if (name.find() && name.group(1).equals("image")) {
                    return new Part(file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headEnd + 4, next));
                }
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
