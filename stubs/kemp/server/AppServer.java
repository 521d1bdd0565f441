// Stand-in for the app's server (/App/KEMPAppApi/*) and push portal (/mobile/*), which cannot be had: one HTTP server on 127.0.0.1 fed by server-data.json.
package kemp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the form posts of app.remote.HttpRunner, PushReceiver and GCMIntentService with the
 * replies their handlers read. Passwords, sessions, devices and read marks live in memory only.
 */
public class AppServer {
    // Result codes as RemoteApi names them (value.result / resultCode)
    static final int OK = 0, PASSWORD_NOT_MATCH = 0x5001, NO_AUTHORITY = 0x5004, ACCOUNT_BLOCKED = 0x5005;
    static final int NOT_FOUND = 9; // ResultCode.RESULT_NOT_FOUND_ERROR's ordinal

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<Integer, JsonObject> messages = new HashMap<>();
    private final Map<String, String> authKeys = new HashMap<>();   // deviceID -> auth key
    private final Map<String, String> sessions = new HashMap<>();   // session cookie -> userID
    private final Set<Integer> read = new HashSet<>();

    private AppServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("accounts"))
            accounts.put(e.getAsJsonObject().get("userID").getAsString(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("messages"))
            messages.put(e.getAsJsonObject().get("messageID").getAsInt(), e.getAsJsonObject());
    }

    public static AppServer start(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject(); // lenient: skips the comment line
        }
        AppServer server = new AppServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized void setUseLogin(boolean useLogin) { data.addProperty("useLogin", useLogin); }

    public synchronized void setHomeURL(String homeURL) { data.addProperty("homeURL", homeURL); }

    public synchronized void setAppVersion(String version, int updateType) {
        data.getAsJsonObject("app").addProperty("version", version);
        data.getAsJsonObject("app").addProperty("updateType", updateType);
    }

    /** The package provisioning accepts; any other package is answered with no authority. */
    public synchronized void setAppPackage(String packageName) { data.getAsJsonObject("app").addProperty("packageName", packageName); }

    public synchronized boolean isRead(int messageId) { return read.contains(messageId); }

    public synchronized String authKeyOf(String deviceId) { return authKeys.get(deviceId); }

    public synchronized boolean isSignedIn(String userId) { return sessions.containsValue(userId); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String path = ex.getRequestURI().getPath();
        JsonObject reply;
        if (!"POST".equals(ex.getRequestMethod())) reply = null;
        else if (path.equals("/App/KEMPAppApi/provisioning")) reply = provisioning(p);
        else if (path.equals("/App/KEMPAppApi/SignIn")) reply = signIn(ex, p);
        else if (path.equals("/App/KEMPAppApi/ChangePW")) reply = changePassword(p);
        else if (path.equals("/App/KEMPAppApi/SignOut")) reply = signOut(ex);
        else if (path.equals("/mobile/register")) reply = register(p);
        else if (path.equals("/mobile/getMessage")) reply = getMessage(p);
        else if (path.equals("/mobile/readMessage")) reply = readMessage(p);
        else if (path.equals("/mobile/userByReadMessage")) reply = readUserMessages(p);
        else reply = null;
        byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // {"result":"OK","value":{"result":code}}
    private static JsonObject result(int code, JsonObject fields) {
        JsonObject value = new JsonObject();
        value.addProperty("result", code);
        fields.entrySet().forEach(e -> value.add(e.getKey(), e.getValue()));
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "OK");
        reply.add("value", value);
        return reply;
    }

    private JsonObject appInfo() {
        JsonObject info = data.getAsJsonObject("app").deepCopy();
        if (info.get("path").getAsString().startsWith("/")) info.addProperty("path", url() + info.get("path").getAsString());
        return info;
    }

    // Provisioning sends no version: the app compares appInfo.version with its own versionName.
    private JsonObject provisioning(Map<String, String> p) {
        JsonObject value = new JsonObject();
        if (!data.getAsJsonObject("app").get("packageName").getAsString().equals(p.get("packageName")))
            return result(NO_AUTHORITY, value);
        value.addProperty("useLogin", data.get("useLogin").getAsBoolean());
        value.add("appInfo", appInfo());
        value.addProperty("portalAddress", data.has("portalAddress") ? data.get("portalAddress").getAsString() : url());
        value.add("homeURL", data.get("homeURL"));
        value.add("appList", data.get("appList"));
        return result(OK, value);
    }

    private JsonObject signIn(HttpExchange ex, Map<String, String> p) {
        JsonObject account = accounts.get(String.valueOf(p.get("account")));
        JsonObject value = new JsonObject();
        if (account == null || !account.get("password").getAsString().equals(p.get("password")))
            return result(PASSWORD_NOT_MATCH, value);
        if (account.has("blocked") && account.get("blocked").getAsBoolean()) return result(ACCOUNT_BLOCKED, value);
        if (account.has("authorised") && !account.get("authorised").getAsBoolean()) return result(NO_AUTHORITY, value);
        JsonObject user = new JsonObject();
        for (String key : new String[]{"userID", "name", "email", "groupID", "groupName"}) user.add(key, account.get(key));
        value.add("userModel", user);
        value.add("homeURL", data.get("homeURL"));
        value.add("appList", data.get("appList"));
        value.add("appInfo", appInfo());
        String session = UUID.randomUUID().toString();
        sessions.put(session, account.get("userID").getAsString());
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        return result(OK, value);
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject account = accounts.get(String.valueOf(p.get("account")));
        if (account == null || !account.get("password").getAsString().equals(p.get("password")) || p.get("newPassword") == null)
            return result(PASSWORD_NOT_MATCH, new JsonObject());
        account.addProperty("password", p.get("newPassword"));
        return result(OK, new JsonObject());
    }

    private JsonObject signOut(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null)
            for (String c : cookie.split(";\\s*"))
                if (c.startsWith("SESSION=")) sessions.remove(c.substring(8));
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=; Path=/; Max-Age=0");
        return result(OK, new JsonObject());
    }

    // {"result":"OK","authKey":key}: one key per device, kept when the device registers again
    private JsonObject register(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        if (p.get("userID") != null && !accounts.containsKey(p.get("userID"))) {
            reply.addProperty("result", "FAIL");
            reply.addProperty("resultCode", NO_AUTHORITY);
            return reply;
        }
        String device = p.containsKey("deviceID") ? p.get("deviceID") : "";
        authKeys.putIfAbsent(device, UUID.randomUUID().toString().replace("-", ""));
        reply.addProperty("result", "OK");
        reply.addProperty("authKey", authKeys.get(device));
        return reply;
    }

    private static Integer messageId(Map<String, String> p) {
        try {
            return (int) Double.parseDouble(p.get("messageID"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject code(int resultCode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", resultCode);
        return reply;
    }

    // {"resultCode":0,"type":type,"content":"<message JSON text>"}
    private JsonObject getMessage(Map<String, String> p) {
        if (!authKeys.containsValue(p.get("authKey"))) return code(NO_AUTHORITY);
        JsonObject message = messages.get(messageId(p));
        if (message == null) return code(NOT_FOUND);
        JsonObject content = message.deepCopy();
        content.remove("type");
        content.remove("userID");
        JsonObject reply = code(OK);
        reply.add("type", message.get("type"));
        reply.addProperty("content", content.toString());
        return reply;
    }

    private JsonObject readMessage(Map<String, String> p) {
        if (!authKeys.containsValue(p.get("authKey"))) return code(NO_AUTHORITY);
        Integer id = messageId(p);
        if (!messages.containsKey(id)) return code(NOT_FOUND);
        read.add(id);
        return code(OK);
    }

    // Marks read every message sent to the user, and those sent to no one in particular
    private JsonObject readUserMessages(Map<String, String> p) {
        int count = 0;
        for (JsonObject m : messages.values())
            if (!m.has("userID") || m.get("userID").getAsString().equals(p.get("userID")))
                if (read.add(m.get("messageID").getAsInt())) count++;
        JsonObject reply = code(OK);
        reply.addProperty("count", count);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/kemp/server/server-data.json");
        System.out.println(server.url());
    }
}
