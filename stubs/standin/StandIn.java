/*
 * A stand-in for the app's real server, which can't be had here. It is not part of the app: it
 * listens on port 443 (https, keystore stubs/standin.p12) and answers the calls the
 * app's code makes to app-server.example, server.example, api.example and portal.example (the test
 * JVM resolves these names to this machine through stubs/hosts). It answers from its data file
 * stubs/standin-data.json and from what it has been sent; everything is kept in memory.
 *
 * send-sms sends NO SMS: it only records the mobile number and the decoded message text, which
 * tests read with received("/app/send-sms").
 *
 * Started alone with StandIn.main (see README), or in-process by tests with StandIn.start().
 * All state lives in one map stored in System.getProperties(), holding only JDK types (JSON as
 * text), so that a copy of this class loaded by another class loader (another Robolectric sandbox)
 * finds the running server and shares it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandIn {
    private static final String STATE_KEY = "standin.StandIn.state";
    private static final String DATA_FILE = "stubs/standin-data.json";
    private static final String KEY_STORE = "stubs/standin.p12";
    private static final String IMAGE_FILE = "stubs/standin-image.png";
    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static final String EXPIRED = "Session Expired. Please login again.";
    /** Requests whose field values the app sends Base64-encoded. */
    private static final List<String> BASE64_PATHS = Arrays.asList("/app/transaction", "/app/metadata",
            "/shop/recce-upload", "/shop/impl-upload", "/app/loginaudit", "/shop/create", "/app/send-sms");
    /** Requests that need a session, besides the Base64 ones, which all do. */
    private static final List<String> SESSION_PATHS = Arrays.asList("/app/get_taluka", "/app/fetch_shop_by_district",
            "/app/fetch-household", "/app/settings", "/device/notification_fetch");
    private static final SecureRandom RANDOM = new SecureRandom();

    private StandIn() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in listening on https://127.0.0.1:443 (data " + DATA_FILE + ")");
        Thread.currentThread().join();
    }

    /** Starts the servers once per JVM, whatever class loader this class came from. */
    public static void start() {
        Map<String, Object> state = state();
        synchronized (state) {
            if (state.containsKey("started")) {
                return;
            }
            try {
                load(state);
                InetAddress loopback = InetAddress.getLoopbackAddress();
                HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                server.createContext("/", StandIn::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                state.put("started", Boolean.TRUE);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in could not start", e);
            }
        }
    }

    /** Reloads the data file and forgets sessions, devices, uploads and received requests. */
    public static void reset() {
        Map<String, Object> state = state();
        synchronized (state) {
            try {
                load(state);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The decoded fields of every request received on a path such as "/app/send-sms", oldest
     * first. A file part's value is the path of the saved copy of the file.
     */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> received(String path) {
        Map<String, Object> state = state();
        List<JSONObject> list = new ArrayList<>();
        synchronized (state) {
            Map<String, List<String>> received = (Map<String, List<String>>) state.get("received");
            if (received != null && received.containsKey(path)) {
                for (String text : received.get(path)) {
                    try {
                        list.add(new JSONObject(text));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            Object state = properties.get(STATE_KEY);
            if (state == null) {
                state = new ConcurrentHashMap<String, Object>();
                properties.put(STATE_KEY, state);
            }
            return (Map<String, Object>) state;
        }
    }

    private static void load(Map<String, Object> state) throws Exception {
        JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        db.put("sessions", new JSONObject());       // token -> session
        db.put("devices", new JSONObject());        // imei -> device_id
        db.put("transactions", new JSONArray());    // uploaded records, with their DATA_SERVER_ID
        db.put("reads", new JSONObject());          // device_id -> notification id -> read flags sent
        state.put("db", db.toString());
        state.put("received", new HashMap<String, List<String>>());
        if (!state.containsKey("uploads")) {
            state.put("uploads", Files.createTempDirectory("standin-uploads").toString());
        }
    }

    private static SSLContext sslContext() throws Exception {
        // default providers: under Robolectric that is Conscrypt, whose presence breaks SunJSSE
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", Files.readAllBytes(Paths.get(IMAGE_FILE)));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, Object> state = state();
            int code = 200;
            String reply;
            synchronized (state) {
                JSONObject db = new JSONObject((String) state.get("db"));
                if (path.equals("/history")) {
                    send(ex, 200, "text/html; charset=utf-8", page(db).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (!path.equals("/device/app/login") && !SESSION_PATHS.contains(path) && !BASE64_PATHS.contains(path)) {
                    send(ex, 404, "application/json", fail(404, "Not found: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject fields = fields(ex, body, BASE64_PATHS.contains(path), (String) state.get("uploads"));
                Map<String, List<String>> received = (Map<String, List<String>>) state.get("received");
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(fields.toString());
                JSONObject session = session(db, ex);
                if (path.equals("/device/app/login")) {
                    reply = login(db, fields);
                    code = reply.contains("\"session_name\"") ? 200 : 401;
                } else if (session == null) {
                    JSONObject expired = new JSONObject(fail(403, EXPIRED));
                    if (path.equals("/app/loginaudit")) {
                        expired.put("code", 403);   // LoginAuditTask reads "code", not "status_code"
                    }
                    reply = expired.toString();
                } else {
                    reply = answer(path, db, fields, session);
                }
                state.put("db", db.toString());
            }
            send(ex, code, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", fail(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String answer(String path, JSONObject db, JSONObject f, JSONObject session) throws Exception {
        switch (path) {
            case "/app/get_taluka":
                return success().put("taluka", db.getJSONArray("villages")).toString();
            case "/app/fetch_shop_by_district":
                return success().put("shops", shopsOf(db, f.optString("district", "").trim())).toString();
            case "/app/fetch-household":
                return success().put("array", households(db)).toString();
            case "/app/settings":
                return new JSONObject(db.getJSONObject("settings").toString()).put("status", "success").toString();
            case "/app/transaction":
                return success().put("DATA_SERVER_ID", transaction(db, f)).toString();
            case "/shop/create":
                return createShop(db, f, session);
            case "/shop/recce-upload": {
                JSONObject shop = shop(db, f.optString("shop_id"));
                if (shop == null) {
                    return fail(404, "Unknown shop " + f.optString("shop_id"));
                }
                // the app marks the shop 0 when a recce flag is set (anything but "false"), else 1
                String flag = f.optString("recce_flag", "");
                shop.put("recce_status", flag.isEmpty() || flag.equals("false") ? "1" : "0");
                putIfGiven(shop, "width", f.optString("recce_width"));
                putIfGiven(shop, "height", f.optString("recce_height"));
                return success().toString();
            }
            case "/shop/impl-upload": {
                JSONObject shop = shop(db, f.optString("shop_id"));
                if (shop == null) {
                    return fail(404, "Unknown shop " + f.optString("shop_id"));
                }
                shop.put("impl_status", "1");
                putIfGiven(shop, "brand", f.optString("impl_field1"));
                return success().toString();
            }
            case "/device/notification_fetch":
                return notifications(db, f).toString();
            default:    // metadata, loginaudit, send-sms: kept in received(path)
                return success().toString();
        }
    }

    private static String login(JSONObject db, JSONObject f) throws Exception {
        JSONArray users = db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!user.optString("username").equals(f.optString("username"))
                    || !user.optString("password").equals(f.optString("password"))) {
                continue;
            }
            JSONObject devices = db.getJSONObject("devices");
            String imei = f.optString("imei", "");
            if (!devices.has(imei)) {
                devices.put(imei, String.valueOf(1001 + devices.length()));
            }
            JSONObject session = new JSONObject()
                    .put("session_name", "SESS" + hex(8))
                    .put("sessid", hex(16))
                    .put("token", hex(16))
                    .put("device_id", devices.getString(imei))
                    .put("username", user.getString("username"))
                    .put("uid", user.optInt("uid"));
            db.getJSONObject("sessions").put(session.getString("token"), session);
            return new JSONObject()
                    .put("session_name", session.get("session_name"))
                    .put("sessid", session.get("sessid"))
                    .put("token", session.get("token"))
                    .put("device_id", session.get("device_id"))
                    .put("state", user.optString("state"))
                    .put("gallery", user.optString("gallery"))
                    .put("settings", db.getJSONObject("settings"))
                    .put("user", new JSONObject().put("uid", user.optInt("uid")).put("name", user.optString("name")))
                    .toString();
        }
        return fail(401, "Wrong username or password.");
    }

    /** The session whose token is X-CSRF-Token and whose name=id is among the Cookie pairs. */
    private static JSONObject session(JSONObject db, HttpExchange ex) throws Exception {
        String token = ex.getRequestHeaders().getFirst("X-CSRF-Token");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        JSONObject session = token == null ? null : db.getJSONObject("sessions").optJSONObject(token);
        if (session == null || cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";")) {
            if (pair.trim().equals(session.getString("session_name") + "=" + session.getString("sessid"))) {
                return session;
            }
        }
        return null;
    }

    private static JSONArray shopsOf(JSONObject db, String district) throws Exception {
        List<Integer> villageIds = new ArrayList<>();
        JSONArray villages = db.getJSONArray("villages");
        for (int i = 0; i < villages.length(); i++) {
            JSONObject village = villages.getJSONObject(i);
            if (district.isEmpty() || village.optString("district").trim().equalsIgnoreCase(district)) {
                villageIds.add(village.getInt("village_id"));
            }
        }
        JSONArray out = new JSONArray();
        JSONArray shops = db.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (villageIds.contains(shops.getJSONObject(i).optInt("village_id"))) {
                out.put(shops.getJSONObject(i));
            }
        }
        return out;
    }

    private static JSONObject shop(JSONObject db, String shopId) throws Exception {
        JSONArray shops = db.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.getJSONObject(i).optString("shop_id").equals(shopId.trim())) {
                return shops.getJSONObject(i);
            }
        }
        return null;
    }

    /** The data file's households and every uploaded record of TYPE "HH", the latest per DATA_ID. */
    private static JSONArray households(JSONObject db) throws Exception {
        Map<String, JSONObject> byId = new LinkedHashMap<>();
        List<JSONArray> sources = Arrays.asList(db.getJSONArray("households"), db.getJSONArray("transactions"));
        for (JSONArray rows : sources) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (rows == sources.get(1) && !"HH".equals(row.optString("TYPE"))) {
                    continue;
                }
                Object json = row.opt("JSON");
                byId.put(row.optString("DATA_ID"), new JSONObject()
                        .put("DATA_ID", row.optString("DATA_ID"))
                        .put("SELECTION_ID", row.optString("SELECTION_ID"))
                        .put("JSON", json == null ? "" : json.toString()));
            }
        }
        return new JSONArray(byId.values());
    }

    /** Stores an uploaded record; the same DATA_ID sent again keeps its DATA_SERVER_ID. */
    private static String transaction(JSONObject db, JSONObject f) throws Exception {
        JSONArray rows = db.getJSONArray("transactions");
        String serverId = String.valueOf(5001 + rows.length());
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("DATA_ID").equals(f.optString("DATA_ID"))) {
                serverId = rows.getJSONObject(i).getString("DATA_SERVER_ID");
                rows.remove(i);
                break;
            }
        }
        rows.put(new JSONObject(f.toString()).put("DATA_SERVER_ID", serverId));
        return serverId;
    }

    private static String createShop(JSONObject db, JSONObject f, JSONObject session) throws Exception {
        String outlet = f.optString("outlet_name", "").trim();
        String villageId = f.optString("village_id", "").trim();
        if (outlet.isEmpty() || !villageId.matches("\\d+")) {
            return fail(400, "outlet_name and village_id are required");
        }
        JSONArray shops = db.getJSONArray("shops");
        int id = 0;
        for (int i = 0; i < shops.length(); i++) {
            id = Math.max(id, shops.getJSONObject(i).optInt("shop_id"));
        }
        id++;
        JSONObject shop = new JSONObject().put("shop_id", id).put("vid", Integer.parseInt(villageId))
                .put("outlet_code", "SC" + id).put("outlet_name", outlet).put("recce_product", "")
                .put("mobile", f.optString("mobile", "")).put("alt_mobile", "")
                .put("address", f.optString("vil_name", "")).put("village_id", Integer.parseInt(villageId))
                .put("created", f.optString("created", "")).put("created_by", session.optInt("uid"))
                .put("recce_status", "0").put("impl_status", "0").put("shop_code", "SC" + id)
                .put("height", "").put("width", "").put("brand", "")
                .put("shop_field1", f.optString("shop_field1", ""));
        shops.put(shop);
        return success().put("shop_id", shop.getInt("shop_id")).put("shop_code", shop.getString("shop_code")).toString();
    }

    /**
     * Keeps the read flags the device sends and answers the notifications whose id is above
     * last_id, as a bare array; each summary/details value is Base64 text, as the module decodes.
     */
    private static JSONArray notifications(JSONObject db, JSONObject f) throws Exception {
        String device = f.optString("device_id", "");
        JSONObject reads = db.getJSONObject("reads").optJSONObject(device);
        if (reads == null) {
            reads = new JSONObject();
            db.getJSONObject("reads").put(device, reads);
        }
        JSONArray sent = f.optJSONArray("read_notifications");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject read = sent.optJSONObject(i);
            if (read != null) {
                reads.put(read.optString("id"), read);
            }
        }
        long lastId;
        try {
            lastId = Long.parseLong(f.optString("last_id", "0").trim());
        } catch (NumberFormatException e) {
            lastId = 0;
        }
        JSONArray out = new JSONArray();
        JSONArray all = db.getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.getInt("id") <= lastId) {
                continue;
            }
            JSONObject read = reads.optJSONObject(n.optString("id"));
            JSONObject flags = read != null ? read : n;
            JSONObject text = new JSONObject().put("summary", encoded(n.getJSONObject("summary")));
            if (n.has("details")) {
                text.put("details", encoded(n.getJSONObject("details")));
            }
            out.put(new JSONObject().put("id", n.getInt("id")).put("type", n.optString("type"))
                    .put("read_flag", flags.optString("read_flag", "0"))
                    .put("read_timestamp", flags.optString("read_timestamp", ""))
                    .put("show_flag", flags.optString("show_flag", "1"))
                    .put("drawer_type", n.optString("drawer_type", "1"))
                    .put("notification_text", text.toString()));
        }
        return out;
    }

    private static JSONObject encoded(JSONObject plain) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = plain.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, Base64.getEncoder().encodeToString(plain.optString(key).getBytes(StandardCharsets.UTF_8)));
        }
        return out;
    }

    private static String page(JSONObject db) throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        html.append("<h3>").append(db.getJSONObject("settings").optString("history_label", "History")).append("</h3>")
                .append("<table border=1><tr><th>Shop</th><th>Code</th><th>Village</th><th>Recce</th><th>Installation</th></tr>");
        JSONArray shops = db.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i);
            html.append("<tr><td>").append(s.optString("outlet_name")).append("</td><td>").append(s.optString("shop_code"))
                    .append("</td><td>").append(s.optString("village_id"))
                    .append("</td><td>").append("1".equals(s.optString("recce_status")) ? "done" : "open")
                    .append("</td><td>").append("1".equals(s.optString("impl_status")) ? "done" : "open").append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** The request's fields: a JSON object or multipart/form-data, Base64 values decoded if b64. */
    private static JSONObject fields(HttpExchange ex, byte[] body, boolean b64, String uploads) throws Exception {
        JSONObject fields = new JSONObject();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), fields, b64, uploads);
        } else if (body.length > 0) {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                fields.put(key, b64 && value instanceof String ? unbase64((String) value) : value);
            }
        }
        return fields;
    }

    private static void multipart(byte[] body, String boundary, JSONObject fields, boolean b64, String uploads)
            throws Exception {
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the string handling
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = pos + delimiter.length();
            int next = text.indexOf(delimiter, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next).replaceFirst("^\r?\n", "").replaceFirst("\r?\n\\z", "");
            int split = part.indexOf("\r\n\r\n");
            int gap = 4;
            if (split < 0) {
                split = part.indexOf("\n\n");
                gap = 2;
            }
            if (split >= 0) {
                String head = part.substring(0, split);
                byte[] content = part.substring(split + gap).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(head, "name");
                String file = attribute(head, "filename");
                if (file != null) {
                    Path saved = Paths.get(uploads, System.nanoTime() + "-" + Paths.get(file).getFileName());
                    Files.write(saved, content);
                    fields.put(name, saved.toString());
                } else if (name != null) {
                    String value = new String(content, StandardCharsets.UTF_8);
                    fields.put(name, b64 ? unbase64(value) : value);
                }
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String unbase64(String value) {
        try {
            return new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static void putIfGiven(JSONObject shop, String key, String value) throws Exception {
        if (value != null && !value.isEmpty() && !value.equals("null")) {
            shop.put(key, value);
        }
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("status", "success");
    }

    private static String fail(int code, String msg) {
        return "{\"status\":\"fail\",\"status_code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
