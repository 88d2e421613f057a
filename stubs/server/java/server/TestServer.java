// Test harness of the stand-in for the app's backend: starts server.Server once per JVM on a free
// loopback port and points the app's base URL setting (System property dniu.api.base) at it.
// Robolectric sandboxes load this class more than once, so the System properties are the JVM-wide
// state: dniu.api.base (the base URL) and dniu.server.key (the key of the test-only operations).
package server;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class TestServer {
    static Server server; // keeps the instance of the sandbox that started it reachable

    public static synchronized String start() {
        String base = System.getProperty("dniu.api.base");
        if (base != null) return base;
        try {
            String key = UUID.randomUUID().toString();
            server = new Server(0, key);
            System.setProperty("dniu.server.key", key);
            System.setProperty("dniu.api.base", server.base);
            System.setProperty("dniu.server.fileBase", server.fileBase);
            return server.base;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The last SMS code the server "sent" to the phone ("" if none). */
    public static String smsCode(String phone) {
        return op("sms", "phone=" + phone).optString("data");
    }

    /** Signs the phone in as the app does (send code, log in with it); returns the user JSON (token, profile, level, quotas, money). */
    public static String login(String phone) {
        call("AccountApi/sendSmsCode", "phone=" + phone);
        JSONObject r = call("AccountApi/login", "phone=" + phone + "&password=" + smsCode(phone));
        if (!"200".equals(r.optString("code"))) throw new IllegalStateException(r.toString());
        return r.optJSONObject("data").toString();
    }

    /** Sets user fields (e.g. "level","4","vipDays","30","downloadStrip","1"); returns the user JSON. */
    public static String setUser(String phone, String... keyValues) {
        StringBuilder q = new StringBuilder("phone=" + phone);
        for (int i = 0; i + 1 < keyValues.length; i += 2) q.append('&').append(keyValues[i]).append('=').append(enc(keyValues[i + 1]));
        return op("set", q.toString()).optJSONObject("data").toString();
    }

    /** The payment provider's confirmation (billing is otherwise never paid): pays the user's open orders. */
    public static int payOrders(String phone) {
        return Integer.parseInt(op("pay", "phone=" + phone).optString("data", "0"));
    }

    /** The operator issues a redeem code for the product (e.g. "vip4"); the server ships none. Returns the code. */
    public static String redeemCode(String productId) {
        return op("code", "productId=" + enc(productId)).optString("data");
    }

    /** The operator's review of a task enrolment ("2" = approved, work may be submitted). */
    public static void setTaskStatus(String phone, String taskId, String status) {
        op("task", "phone=" + phone + "&taskId=" + enc(taskId) + "&status=" + status);
    }

    /** Serves a local file (a test page, a video) from the server; returns its URL. */
    public static String serve(File file) {
        try {
            start();
            String name = UUID.randomUUID() + "_" + file.getName().replaceAll("[^\\w.-]", "_");
            Path dir = Paths.get(System.getProperty("dniu.server.files"));
            Files.copy(file.toPath(), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            return System.getProperty("dniu.server.fileBase") + "files/" + name;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject op(String op, String query) {
        return call("_test/" + op + "?" + query, null);
    }

    /** Calls the server as the app would (form body, may hold "token"); returns the envelope. */
    public static JSONObject call(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
            c.setRequestProperty("X-Test-Key", System.getProperty("dniu.server.key"));
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(Server.read(c.getInputStream()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
