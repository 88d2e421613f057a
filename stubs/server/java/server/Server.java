// Stand-in for the app's backend (its real server cannot be had): a small working replacement on the
// JDK's com.sun.net.httpserver. It answers the app's calls at the paths its request classes build on
// unnamed.Constants (/{Client}/{method}, /{constant}) in the envelope unnamed.ApiResult parses ({code, msg, data},
// "200" = success), over its own users in memory and the data files of stubs/server/data (class path
// /server/). SMS sending is a stand-in (the code goes to the log only); orders stay unpaid;
// text-to-speech runs Debian's espeak-ng; link parsing fetches the page the link names.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class Server {
    /**
     * Milliseconds in one day; token lifetimes, membership days, income delays and the vipDays
     * test value are all multiplied by it.
     */
    static final long DAY = 86400000L;
    /**
     * The four per-user counters a membership product tops up in grant; gate checks one by name
     * and spend lowers it. Like other numbers on a user they are held as strings.
     */
    static final String[] QUOTAS = {"downloadStrip", "parsingNum", "transformNum", "clipNum"};

    /** A refused call, answered with its business code and message. */
    static class Fail extends RuntimeException {
        /**
         * The value of the envelope's "code": "400" for ordinary refusals, "404", "500002" or
         * "500006" for sign-in, or a quota's own code such as "1002".
         */
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    /**
     * Returned, not thrown, so callers write "throw no(...)".
     */
    static Fail no(String msg) { return new Fail("400", msg); }

    final HttpServer http;
    final ServerSocket fileSocket; // the file listener (see serveFile)
    /**
     * Roots of the JSON API and of the file listener, each ending in a slash; load puts them in
     * place of {base} and {files}, so both are set before any data file is read.
     */
    public final String base, fileBase;
    /**
     * The value the X-Test-Key header must carry for a /_test/ call to reach testOp.
     */
    final String key;
    final Path files; // uploads and synthesized speech
    /**
     * The data files config.json, catalog.json, goods.json and douyin.json; handlers copy an entry
     * (copy, commodity, merchant) before adding fields to it.
     */
    final JSONObject cfg, cat, goods, dy;
    /**
     * Users are JSON objects keyed by phone; every issued token maps to its user and older tokens
     * are kept, so one user can have several. Keys starting with "_" are server-only and strip
     * removes them before a user or record is sent. jobs holds background jobs by task id.
     */
    final Map<String, JSONObject> byPhone = new HashMap<>(), byToken = new HashMap<>(), jobs = new HashMap<>();
    /**
     * Expiry time in milliseconds of each token in byToken.
     */
    final Map<String, Long> tokenEnd = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>(); // phone -> {code, sent at}
    /**
     * Codes already redeemed; a code works once, for whichever user redeems it first.
     */
    final Set<String> usedCodes = new HashSet<>();
    final JSONArray codes = new JSONArray(); // redeem codes {code, productId}, issued only by the test-only operation
    /**
     * Every order ever opened: status "0" open, "1" paid by payOrders.
     */
    final List<JSONObject> orders = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    /**
     * Daemon threads, so the pool never keeps the JVM alive; it runs the HTTP handlers, the file
     * listener with its connections, and the background jobs.
     */
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    /**
     * One counter for user, account, withdrawal and order ids; ++seq gives 10001 first. It changes
     * only inside call, under the Server lock.
     */
    int seq = 10000;

    public Server(int port, String testKey) throws Exception {
        key = testKey;
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // The file listener also takes any free port on the loopback address, with a backlog of
        // 50.
        fileSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        fileBase = "http://127.0.0.1:" + fileSocket.getLocalPort() + "/";
        cfg = load("config.json");
        cat = load("catalog.json");
        goods = load("goods.json");
        dy = load("douyin.json");
        files = Files.createTempDirectory("dniu-server");
        // Publishes the storage folder's path as the system property dniu.server.files.
        System.setProperty("dniu.server.files", files.toString());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { // the stored files go when the JVM ends
            try {
                // Reverse order deletes each folder's files before the folder itself, since a
                // folder can only be deleted when empty; errors are ignored.
                Files.walk(files).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
            }
        }));
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        // Accept loop on a pool thread; each connection gets its own task. An accept error ends
        // the loop, the exception staying in the task's Future.
        pool.submit(() -> {
            while (true) {
                Socket s = fileSocket.accept();
                pool.submit(() -> serveFile(s));
            }
        });
    }

    JSONObject load(String name) throws Exception {
        // Lines whose first non-blank characters are // are dropped so the files may carry
        // comments, though a // after a value on the same line stays; then "{files}static/a.png"
        // becomes fileBase followed by "static/a.png", and {base} likewise.
        String s = new String(read(Server.class.getResourceAsStream("/server/" + name)), StandardCharsets.UTF_8);
        return new JSONObject(s.replaceAll("(?m)^\\s*//.*$", "").replace("{files}", fileBase).replace("{base}", base));
    }

    static byte[] read(InputStream in) throws IOException {
        // Closes the stream after reading; a missing class-path resource arrives as null and fails
        // here with a NullPointerException.
        try (InputStream i = in) { return i.readAllBytes(); }
    }

    // ------------------------------------------------------------------ transport

    void handle(HttpExchange ex) {
        // Two kinds of answer: /static/ and /files/ get raw bytes with a real HTTP status, every
        // other path gets HTTP 200 with the {code, msg, data} envelope, whose code carries the
        // outcome.
        try {
            String path = ex.getRequestURI().getPath();
            // The same files the file listener serves, reachable from base too; a missing one is a
            // 404 with an empty body.
            if (path.startsWith("/static/") || path.startsWith("/files/")) {
                byte[] b = file(path);
                send(ex, b == null ? 404 : 200, type(path), b == null ? new byte[0] : b);
                return;
            }
            // Read before dispatch because params parses it and upload needs the raw multipart
            // bytes.
            byte[] body = read(ex.getRequestBody());
            JSONObject env = new JSONObject();
            try {
                Object data;
                Map<String, String> p = params(ex, body);
                // Parameters are parsed outside the lock; call runs under the Server monitor, so
                // users, maps, orders and seq see one request at a time. Jobs take the same lock
                // when they write their results.
                synchronized (this) {
                    data = call(path, p, ex, body);
                }
                // putOpt leaves "data" out when call returns null (deleteGoods, applyTask and
                // others), giving just {code, msg}; sendSmsCode alone gets its own message.
                env.put("code", "200").put("msg", path.endsWith("sendSmsCode") ? "验证码已发送" : "success").putOpt("data", data);
            } catch (Fail f) {
                // A refusal keeps its own code and message, with no data.
                env.put("code", f.code).put("msg", f.getMessage());
            } catch (Exception e) {
                // Any other exception becomes code 500 with a general message, the stack trace
                // going to the error output.
                e.printStackTrace();
                env.put("code", "500").put("msg", "服务器繁忙，请稍后再试");
            }
            send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Reached when writing the answer itself fails; the exchange is closed without one.
            e.printStackTrace();
            ex.close();
        }
    }

    /** The bytes of /static/<name> (data/static) or /files/<name> (uploads, speech); null if there is none. */
    byte[] file(String path) throws IOException {
        // Everything after the second slash: "/files/a.wav" gives "a.wav", "/static/img/a.png"
        // gives "img/a.png", which the pattern below refuses.
        String name = path.substring(path.indexOf('/', 1) + 1);
        // Only names of word characters, dots and hyphens, without "..", are looked up, so every
        // lookup stays directly inside one folder.
        if (!name.matches("[\\w.-]+") || name.contains("..")) return null;
        // Uploads and synthesized speech, from the temporary folder.
        if (path.startsWith("/files/")) return Files.isRegularFile(files.resolve(name)) ? Files.readAllBytes(files.resolve(name)) : null;
        // Bundled files from the class path's /server/static/; getResource gives null when there
        // is none.
        if (!path.startsWith("/static/") || Server.class.getResource("/server/static/" + name) == null) return null;
        return read(Server.class.getResourceAsStream("/server/static/" + name));
    }

    static String type(String path) {
        // Guessed from the extension: "a.png" gives image/png, an unknown extension
        // application/octet-stream.
        return Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
    }

    /**
     * The file listener answers as a file server does, for Aria: the JDK HttpServer writes "Content-length",
     * which the JDK client's header map (unlike Android's) does not find as "Content-Length", and it has no
     * ranges. Header names as written, Range requests 206 with Content-Range, HEAD without body.
     */
    Void serveFile(Socket s) throws Exception {
        // One request per connection: the socket is closed once the answer is written, as the
        // Connection: close header announces.
        try (s) {
            // ISO-8859-1 maps each header byte to exactly one char.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // A connection closed before any line gives null, which String.valueOf turns into
            // "null", so req has one element, the path is "" and the answer is a 404.
            String[] req = String.valueOf(in.readLine()).split(" ");
            Matcher range = null;
            // Headers are read up to the blank line and the last Range header wins; a request body
            // is never read.
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                Matcher m = Pattern.compile("(?i)range:\\s*bytes=(\\d*)-(\\d*)\\s*").matcher(h);
                if (m.matches()) range = m;
            }
            // Only the path of the request target counts; a query is dropped.
            String path = req.length > 1 ? URI.create(req[1]).getPath() : "";
            byte[] b = file(path);
            int n = b == null ? 0 : b.length, from = 0, to = n - 1;
            String status = b == null ? "404 Not Found" : "200 OK", head = "";
            if (b != null && range != null) {
                // The suffix form "bytes=-500" asks for the last 500 bytes: for 2000 bytes from
                // becomes 1500 and to stays 1999; a suffix longer than the file starts at 0.
                if (range.group(1).isEmpty()) from = Math.max(0, n - num(range.group(2)));
                else from = num(range.group(1));
                // The end is clamped only when both ends are given: "bytes=0-99" gives 0 to 99
                // (100 bytes), "bytes=100-" runs to the last byte, "bytes=0-9999" of 2000 bytes
                // stops at 1999.
                if (!range.group(1).isEmpty() && !range.group(2).isEmpty()) to = Math.min(to, num(range.group(2)));
                status = from > to ? "416 Range Not Satisfiable" : "206 Partial Content";
                head = "Content-Range: bytes " + (from > to ? "*" : from + "-" + to) + "/" + n + "\r\n";
            }
            // 0 for a missing file (from 0, to -1) or an unsatisfiable range.
            int length = Math.max(0, to - from + 1);
            head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type(path) + "\r\nAccept-Ranges: bytes\r\n" + head
                    + "Content-Length: " + length + "\r\nConnection: close\r\n\r\n";
            OutputStream o = s.getOutputStream();
            o.write(head.getBytes(StandardCharsets.ISO_8859_1));
            // HEAD gets the headers only; otherwise exactly the requested slice is written.
            if (!"HEAD".equals(req[0]) && length > 0) o.write(b, from, length);
            o.flush();
        }
        return null;
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // -1 tells HttpServer there is no body, as a HEAD answer needs; any other length goes out
        // as a fixed length.
        ex.sendResponseHeaders(status, head ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { if (!head) o.write(b); }
    }

    /** Query, form body or JSON body; the token from the "token" header or parameter. */
    static Map<String, String> params(HttpExchange ex, byte[] body) throws Exception {
        // Later sources overwrite earlier ones: query, then a form body, then a JSON body, then
        // the token header.
        Map<String, String> m = new HashMap<>();
        String s = new String(body, StandardCharsets.UTF_8).trim();
        // A body is form data when it is not a JSON object and not multipart, multipart bodies
        // being left to upload; a missing Content-Type reads as "null" and so counts as not
        // multipart.
        boolean form = !s.startsWith("{") && !String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("multipart");
        for (String q : new String[]{ex.getRequestURI().getRawQuery(), form ? s : null}) {
            if (q == null) continue;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                // Pairs without "=" or with an empty name are skipped; a repeated name keeps its
                // last value.
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        // A JSON object body; numbers and nested values come through as their text and JSON null
        // as "", so every parameter is a string.
        if (s.startsWith("{") && !form) {
            JSONObject j = new JSONObject(s);
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, j.isNull(k) ? "" : String.valueOf(j.get(k)));
            }
        }
        // The header replaces a token parameter only when it is non-empty.
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null && !token.isEmpty()) m.put("token", token);
        return m;
    }

    /** The first non-empty parameter of the names given, else "". */
    static String p(Map<String, String> m, String... names) {
        // Values are trimmed and a blank one counts as absent, so handlers test for "" and never
        // get null.
        for (String n : names) if (m.get(n) != null && !m.get(n).trim().isEmpty()) return m.get(n).trim();
        return "";
    }

    /**
     * num keeps only the digits, so "" or "abc" gives page 1 and "-2" gives page 2.
     */
    static int page(Map<String, String> m) { return Math.max(1, num(p(m, "page"))); }

    int size(Map<String, String> m, String def) {
        // def names a config.json key ("pageSize" or "tiktokPageSize") whose value is used when
        // the call gives no positive pageSize; a key missing from the config gives 0.
        int n = num(p(m, "pageSize"));
        return n > 0 ? n : cfg.optInt(def);
    }

    /** {"list":[one page], "total":"N"}: the container of every list whose keys the app's code leaves open. */
    static JSONObject paged(List<JSONObject> all, int page, int size) throws Exception {
        JSONArray a = new JSONArray();
        // Page 2 of size 10 over 25 items takes indexes 10 to 19, page 3 takes 20 to 24, and a
        // page past the end is empty; total counts the whole list.
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.put(all.get(i));
        return J("list", a, "total", String.valueOf(all.size()));
    }

    static JSONObject J(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Arguments alternate key and value; a null value leaves the key out, as JSONObject.put
        // does with null.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        // A null array gives an empty list; every element must be a JSON object.
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        // The first element whose value, read as a string, equals the one given; an element
        // without the key reads as "".
        for (JSONObject o : list(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /**
     * Copies by writing and re-parsing the JSON text, so later puts do not reach the data files.
     */
    static JSONObject copy(JSONObject o) throws Exception { return new JSONObject(o.toString()); }

    /**
     * Top level only: "_" keys inside nested objects stay.
     */
    static JSONObject strip(JSONObject o) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) out.put(k, o.get(k));
        }
        return out;
    }

    static long now() { return Instant.now().toEpochMilli(); }

    static String time(long ms) {
        // Local time in the JVM's zone; userJson reads the date as the first ten characters.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
    }

    static double d(JSONObject o, String k) {
        // Numbers are held as strings on users and in the data files; a missing or unparsable
        // value counts as 0.
        try { return Double.parseDouble(o.optString(k, "0")); } catch (Exception e) { return 0; }
    }

    static int num(String s) {
        // Every non-digit is removed first: "1,200" gives 1200, "12.5" gives 125 and "-3" gives 3;
        // an empty string or a value beyond int gives 0.
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; }
    }

    static String money(double v) {
        // Two decimals rounded half up, trailing zeros dropped: 12.5 gives "12.5", 100.0 gives
        // "100", 0.005 gives "0.01".
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        // Two hex digits per random byte, so hex(16) is 32 characters.
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
        return sb.toString();
    }

    // ------------------------------------------------------------------ calls

    Object call(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
        // Dispatches on the exact path. Handlers that need sign-in call user(p) first, which also
        // credits due incomes; a Fail from any step becomes the envelope's code.
        JSONArray commodities = goods.getJSONArray("commodities");
        switch (path) {
            case "/AccountApi/sendSmsCode": return sendSmsCode(p(p, "phone"));
            case "/AccountApi/login": return login(p(p, "phone"), p(p, "password"), p(p, "inviterCode"));
            case "/AccountApi/updateProfile": {
                JSONObject u = user(p);
                if (p(p, "nickName").isEmpty()) throw no("请输入昵称");
                // The picture URL is replaced even when none is given.
                u.put("nickName", p(p, "nickName")).put("headPicUrl", p(p, "headPicUrl"));
                return userJson(u);
            }
            case "/AccountApi/getSwitchConfig":
                // The first switch row that matches wins; a row without channel or without version
                // matches any value there, since optString falls back to the call's own value. No
                // match gives an empty object.
                for (JSONObject r : list(cfg.getJSONArray("switch"))) {
                    if (r.optString("channel", p(p, "channel")).equals(p(p, "channel"))
                            && r.optString("version", p(p, "version")).equals(p(p, "version"))) {
                        return J("openai", r.optString("openai"), "download", r.optString("download"));
                    }
                }
                return new JSONObject();
            case "/AccountApi/getAccounts": {
                // The user's accounts of the requested platform, all on one page.
                List<JSONObject> l = list(user(p).getJSONArray("_accounts"));
                l.removeIf(a -> !a.optString("platform").equals(p(p, "platform")));
                return paged(l, 1, 1000);
            }
            case "/AccountApi/bindCode": return bindCode(user(p), p(p, "platform"), p(p, "authCode"));
            case "/ChatNavigator/refreshUserInfo": return userJson(user(p));
            case "/ChatNavigator/getFans": return fans(user(p), p);
            case "/HttpClient/uploadFile": return upload(user(p), ex, body);
            case "/create_text_task": return textTask(user(p), p);
            case "/create_video_task": return videoTask(user(p), p(p, "videoUrl"));
            case "/query_task":
            case "/cancel_task": { // TxtGetActivity polls its video-to-text job through cancel_task
                // A job of another user is answered like a missing one; strip drops the owner id.
                JSONObject job = jobs.get(p(p, "taskId"));
                if (job == null || !job.getString("_user").equals(user(p).getString("userId"))) throw no("任务不存在");
                return strip(job);
            }
            case "/TaskApi/createAiText": { // AI stand-in: the type's template of config.json around the brief
                JSONObject u = user(p);
                String template = cfg.getJSONObject("aiTemplates").optString(p(p, "type"));
                if (template.isEmpty()) throw no("未知的创作类型");
                if (p(p, "content").isEmpty()) throw no("请先输入创作内容");
                String text = template.replace("{content}", p(p, "content"));
                // Kept on the user for getAiRecords.
                u.getJSONArray("_ai").put(J("type", p(p, "type"), "content", p(p, "content"), "result", text, "createTime", time(now())));
                return text;
            }
            case "/TaskApi/getAiRecords": {
                List<JSONObject> l = list(user(p).getJSONArray("_ai"));
                // Records are appended, so reversing puts the newest first.
                Collections.reverse(l);
                return paged(l, page(p), size(p, "pageSize"));
            }
            case "/VideoParseApi/parse": {
                JSONObject u = user(p);
                // The quota is checked before and spent after resolve, so a link that fails to
                // parse costs nothing.
                gate(u, "downloadStrip", "1002", "您的视频下载次数已用完");
                JSONObject v = resolve(p(p, "link"));
                spend(u, "downloadStrip");
                return v;
            }
            case "/CutApi/checkPermission": {
                JSONObject u = user(p);
                // Each permission check itself uses one clip.
                gate(u, "clipNum", "1003", "您的剪辑次数已用完");
                spend(u, "clipNum");
                return userJson(u);
            }
            case "/CutApi/fetchItems": {
                List<JSONObject> l = list(cat.getJSONArray("cutItems"));
                l.removeIf(o -> !o.optString("type").equals(p(p, "type")));
                return paged(l, page(p), size(p, "pageSize")).get("list"); // CutApi reads a plain array
            }
            case "/GoodsApi/search": {
                // Keyword hits are paged, while the recommended commodities and merchants ignore
                // the keyword; an empty keyword matches every name.
                List<JSONObject> hits = new ArrayList<>();
                JSONArray rec = new JSONArray(), shops = new JSONArray();
                for (JSONObject c : list(commodities)) {
                    if (c.getString("commodityName").contains(p(p, "keyword"))) hits.add(commodity(c));
                    if (c.getBoolean("recommend")) rec.put(commodity(c));
                }
                for (JSONObject m : list(goods.getJSONArray("merchants"))) if (m.getBoolean("recommend")) shops.put(merchant(m));
                return J("materialByPage", records(hits, p), "recommendCommodities", rec, "recommendMerchants", shops);
            }
            case "/GoodsApi/getGoodsDetail":
            case "/GoodsApi/getTikTokDetail": return commodity(find404(commodities, "commodityId", p(p, "goodsId"), "商品不存在"));
            case "/GoodsApi/submitDownloadPoints": return buyMaterials(user(p), p(p, "materialIds"));
            case "/GoodsApi/getGoodsList":
            case "/goods_list": {
                List<JSONObject> l = new ArrayList<>();
                JSONArray g = user(p).getJSONArray("_goods");
                // The user's goods in stored order, which buyMaterials keeps newest purchase
                // first.
                for (int i = 0; i < g.length(); i++) l.add(commodity(find(commodities, "commodityId", g.getString(i))));
                return paged(l, page(p), size(p, "pageSize"));
            }
            case "/GoodsApi/deleteGoods": {
                // Removes the first matching id only; no data is answered.
                JSONArray g = user(p).getJSONArray("_goods");
                for (int i = 0; i < g.length(); i++) {
                    if (g.getString(i).equals(p(p, "goodsId"))) {
                        g.remove(i);
                        return null;
                    }
                }
                throw no("商品不存在");
            }
            case "/GoodsApi/getShopDetail": {
                // The shop with a page of its commodities and its recommended ones.
                JSONObject m = find404(goods.getJSONArray("merchants"), "merchantId", p(p, "shopId"), "店铺不存在");
                List<JSONObject> all = new ArrayList<>();
                JSONArray rec = new JSONArray();
                for (JSONObject c : list(commodities)) {
                    if (!c.getString("merchantId").equals(m.getString("merchantId"))) continue;
                    all.add(commodity(c));
                    if (c.getBoolean("recommend")) rec.put(commodity(c));
                }
                return merchant(m).put("materialByPage", records(all, p)).put("recommendCommodities", rec);
            }
            case "/ShopApi/getShopList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject m : list(goods.getJSONArray("merchants"))) if (m.getString("merchantName").contains(p(p, "keyword"))) l.add(merchant(m));
                return paged(l, page(p), size(p, "pageSize"));
            }
            case "/ApiClient/getTaskInfo": {
                JSONObject t = task(p), e = user(p).getJSONObject("_tasks").optJSONObject(t.getString("taskId"));
                // A task the user has not joined shows status "0" and no account.
                return copy(t).put("status", e == null ? "0" : e.getString("status")).put("accountId", e == null ? "" : e.getString("accountId"));
            }
            case "/ApiClient/getTaskList": {
                // counts holds the tabs: "3" every joined task, "0" status 1 or 2, "1" status 3,
                // "2" any other status.
                JSONObject u = user(p), mine = u.getJSONObject("_tasks"), counts = J("3", 0, "0", 0, "1", 0, "2", 0);
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : list(goods.getJSONArray("tasks"))) {
                    JSONObject e = mine.optJSONObject(t.getString("taskId"));
                    // Example: joined tasks with statuses "1", "3" and "4" give counts {"3":3,
                    // "0":1, "1":1, "2":1}.
                    String st = e == null ? "0" : e.getString("status"), kind = "12".contains(st) ? "0" : "3".equals(st) ? "1" : "2";
                    if (e != null) for (String k : new String[]{"3", kind}) counts.put(k, counts.getInt(k) + 1);
                    // Without a type the keyword is searched in every task's name and shop name;
                    // with a type only joined tasks count, "3" taking all of them and other types
                    // matching kind.
                    boolean hit = p(p, "type").isEmpty() ? (t.getString("name") + "\n" + t.getString("shopName")).contains(p(p, "keyword"))
                            : e != null && ("3".equals(p(p, "type")) || kind.equals(p(p, "type")));
                    if (hit) l.add(strip(copy(t).put("status", st)));
                }
                return paged(l, page(p), size(p, "pageSize")).put("counts", counts);
            }
            case "/ApiClient/getTaskMaterials": {
                // The materials listed under the requested type; a missing type gives an empty
                // list.
                JSONObject m = task(p).optJSONObject("materials");
                return paged(list(m == null ? null : m.optJSONArray(p(p, "type"))), 1, 1000);
            }
            case "/ApiClient/applyTask": {
                JSONObject u = user(p), t = task(p), a = account(u, p(p, "accountId"));
                // Checked in this order: already joined, account platform, then fans against the
                // task's minimum, both read as numbers.
                if (u.getJSONObject("_tasks").has(t.getString("taskId"))) throw no("已报名该任务");
                if (!a.getString("platform").equals(t.getString("platform"))) throw no("账号所属平台与任务不符");
                if (d(a, "fansCount") < d(t, "minFans")) throw no("账号粉丝数不足" + t.getString("minFans"));
                u.getJSONObject("_tasks").put(t.getString("taskId"), J("status", "1", "accountId", a.getString("id")));
                return null;
            }
            case "/ApiClient/submitWork": {
                // Only status "2" may submit; applyTask sets "1", and in this code only the test
                // operation "task" sets another status.
                JSONObject e = user(p).getJSONObject("_tasks").optJSONObject(task(p).getString("taskId"));
                if (e == null || !"2".equals(e.getString("status"))) throw no("当前状态不能提交作品");
                if (p(p, "link").isEmpty()) throw no("请输入作品链接");
                e.put("status", "3").put("link", p(p, "link"));
                return null;
            }
            case "/ApiClient/submit": {
                JSONObject u = user(p);
                // Refuses when the account is not one of the user's.
                account(u, p(p, "accountId"));
                if (p(p, "url").isEmpty()) throw no("请输入作品链接");
                u.getJSONArray("_subs").put(J("accountId", p(p, "accountId"), "dynamicId", p(p, "dynamicId"), "url", p(p, "url"), "createTime", time(now())));
                return null;
            }
            case "/TikTokSearchApi/search": {
                JSONObject u = user(p);
                if (p(p, "keyword").isEmpty()) throw no("请输入抖音号");
                // Members pass the membership and expiry checks only, with no quota. Others spend
                // one trialNum per search, charged on page 1 alone so later pages are free; none
                // left gives 1007.
                if (level(u) >= 2) gate(u, null, null, null);
                else if (page(p) == 1 && d(u, "trialNum") < 1) throw new Fail("1007", "您的试用次数已用完");
                else if (page(p) == 1) spend(u, "trialNum");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject o : list(dy.getJSONArray("users"))) {
                    // Matches the Douyin number or the nickname; only four fields are sent.
                    if ((o.getString("douyinNumber") + "\n" + o.getString("nickname")).contains(p(p, "keyword"))) {
                        l.add(J("userId", o.get("userId"), "nickname", o.get("nickname"), "douyinNumber", o.get("douyinNumber"), "avatarUrl", o.get("avatarUrl")));
                    }
                }
                return paged(l, page(p), size(p, "tiktokPageSize"));
            }
            case "/TikTokSearchApi/queryDiagnosis": {
                JSONObject o = copy(find404(dy.getJSONArray("users"), "userId", p(p, "userId"), "暂无诊断数据"));
                double fans = d(o, "fansCount");
                // Likes per fan to one decimal: 1234 likes over 100 fans gives "12.3"; no fans
                // gives "0".
                return o.put("likeFansRatio", fans <= 0 ? "0" : BigDecimal.valueOf(d(o, "likesCount") / fans).setScale(1, RoundingMode.HALF_UP).toPlainString());
            }
            case "/AppConfig/initBackground": return cfg.getJSONObject("appConfig");
            case "/CashApi/fetchConfig": return cfg.getJSONObject("cash");
            case "/CashApi/submitWithdraw": return withdraw(user(p), p);
            case "/CashApi/fetchRecords": {
                List<JSONObject> l = new ArrayList<>();
                // Inserting at the front lists the newest withdrawal first.
                for (JSONObject r : list(user(p).getJSONArray("_cash"))) l.add(0, strip(r));
                return paged(l, page(p), size(p, "pageSize"));
            }
            case "/InviteApi/getIncomeInfo": return incomeInfo(user(p));
            case "/InviteApi/getIncomeDetail": return incomeDetail(user(p), p(p, "type"));
            // Whole catalog lists, each on one page.
            case "/ProductApi/fetchProducts": return paged(list(cat.getJSONArray("vipProducts")), 1, 1000);
            case "/ProductApi/getPartnerProducts": return paged(list(cat.getJSONArray("partnerProducts")), 1, 1000);
            case "/ProductApi/getPointProducts": return paged(list(cat.getJSONArray("pointProducts")), 1, 1000);
            case "/AdRepository/fetchAdList": return paged(list(cat.getJSONArray("ads")), 1, 1000);
            case "/ApiService/redeemCode": {
                // Only codes issued by the test operation "code" are found.
                JSONObject u = user(p), c = find(codes, "code", p(p, "code"));
                if (c == null) throw no("兑换码无效");
                // add is false when the code is already in the set, so a second use fails for
                // every user.
                if (!usedCodes.add(c.getString("code"))) throw no("兑换码已被使用");
                grant(u, product(c.getString("productId")));
                return userJson(u);
            }
            case "/update": {
                // type defaults to "0"; each key of the update object is an app type.
                JSONObject latest = cfg.getJSONObject("update").optJSONObject(p(p, "type").isEmpty() ? "0" : p(p, "type"));
                if (latest == null) throw no("未知的应用类型");
                // Compared by numeric segment: version "1.10" against "1.9" is newest, "" against
                // "1.0" is not.
                return copy(latest).put("isNewest", compare(p(p, "version"), latest.getString("version")) >= 0);
            }
            case "/order": return order(user(p), p);
            default:
                // The path after "/_test/" names the operation; without the right header it is an
                // unknown path like any other.
                if (path.startsWith("/_test/") && key.equals(ex.getRequestHeaders().getFirst("X-Test-Key"))) return testOp(path.substring(7), p);
                throw new Fail("404", "接口不存在");
        }
    }

    static JSONObject find404(JSONArray a, String key, String value, String msg) throws Exception {
        // A find that refuses with code 404 and the given message when nothing matches.
        JSONObject o = find(a, key, value);
        if (o == null) throw new Fail("404", msg);
        return o;
    }

    JSONObject records(List<JSONObject> all, Map<String, String> p) throws Exception {
        // The same page as paged, with the list under "records".
        JSONObject page = paged(all, page(p), size(p, "pageSize"));
        return J("records", page.get("list"), "total", page.get("total"));
    }

    // ------------------------------------------------------------------ sign-in and users

    String sendSmsCode(String phone) {
        // 11 digits starting with 1.
        if (!phone.matches("1\\d{10}")) throw no("请输入正确的手机号");
        String[] last = sms.get(phone);
        // A new code for the same phone waits smsIntervalSeconds after the last one.
        if (last != null && now() - Long.parseLong(last[1]) < cfg.optInt("smsIntervalSeconds") * 1000L) throw no("发送过于频繁，请稍后再试");
        // smsLength random digits, leading zeros allowed; the new code replaces the old one, so
        // only the latest works.
        StringBuilder code = new StringBuilder();
        while (code.length() < cfg.optInt("smsLength")) code.append(rnd.nextInt(10));
        // The code and its send time, read by login and by the test operation "sms".
        sms.put(phone, new String[]{code.toString(), String.valueOf(now())});
        System.out.println("[stand-in server] SMS gateway stand-in: code " + code + " for " + phone);
        return "";
    }

    /** Checks the SMS code; creates the user on first login (own invitation code, quotas 0); issues a token. */
    JSONObject login(String phone, String code, String inviterCode) throws Exception {
        String[] s = sms.get(phone);
        // The latest code, sent at most smsTtlSeconds ago.
        if (s == null || !s[0].equals(code) || now() - Long.parseLong(s[1]) > cfg.optInt("smsTtlSeconds") * 1000L) throw no("验证码错误或已过期");
        JSONObject u = byPhone.get(phone);
        if (u == null) {
            String invite;
            // Six upper-case hex characters, drawn again until no user has them.
            do invite = hex(3).toUpperCase(); while (inviter(invite) != null);
            // An unknown or empty inviter code leaves inviterCode "".
            JSONObject inv = inviter(inviterCode);
            // Built from config.json's newUser template; the "_" fields hold membership end, join
            // time and the user's lists.
            u = copy(cfg.getJSONObject("newUser")).put("userId", String.valueOf(++seq)).put("phone", phone).put("userSig", hex(16))
                    .put("invitationCode", invite).put("inviterCode", inv == null ? "" : inv.getString("invitationCode"))
                    .put("vipStartTime", "").put("vipEndTime", "").put("_vipEnd", 0L).put("_time", now())
                    .put("_accounts", new JSONArray()).put("_goods", new JSONArray()).put("_cash", new JSONArray())
                    .put("_tasks", new JSONObject()).put("_subs", new JSONArray()).put("_incomes", new JSONArray()).put("_ai", new JSONArray());
            byPhone.put(phone, u);
        }
        // A new token on every login; earlier tokens stay valid until their own expiry, while the
        // user's "token" field shows the latest.
        String token = hex(16);
        byToken.put(token, u);
        tokenEnd.put(token, now() + cfg.optInt("tokenDays") * DAY);
        u.put("token", token);
        return userJson(u);
    }

    /** The user of the call's token (500002 when the token is unknown, 500006 when it has expired), with the
     *  incomes earned incomeDays ago or earlier credited to the balance. */
    JSONObject user(Map<String, String> p) throws Exception {
        // No token reads as "" and so finds no user.
        JSONObject u = byToken.get(p(p, "token"));
        if (u == null) throw new Fail("500002", "登录已失效，请重新登录");
        // Checked only once the token is known, so an unknown token always gets 500002.
        if (tokenEnd.get(p(p, "token")) < now()) throw new Fail("500006", "登录已过期，请重新登录");
        for (JSONObject i : list(u.getJSONArray("_incomes"))) {
            // Incomes are credited lazily, on the earner's own calls: with incomeDays 7, an income
            // earned on day 0 joins the balance at the first call on or after day 7, once, as
            // _credited marks.
            if (i.getBoolean("_credited") || i.getLong("_time") + cfg.getInt("incomeDays") * DAY > now()) continue;
            u.put("balance", money(d(u, "balance") + d(i, "amount")));
            i.put("_credited", true);
        }
        return u;
    }

    JSONObject inviter(String invitationCode) {
        // Linear search over all users.
        for (JSONObject u : byPhone.values()) if (u.optString("invitationCode").equals(invitationCode)) return u;
        return null;
    }

    /** The user JSON that UserSession.parseUser reads (token, profile, level, quotas, money), plus vipState ("0" none, "1" active, "2" expired) and vipText. */
    JSONObject userJson(JSONObject u) throws Exception {
        int level = level(u);
        // Active means level 2 or more and an end not yet passed.
        boolean active = level >= 2 && u.getLong("_vipEnd") >= now();
        double today = 0;
        // Today's income counts every income since local midnight, credited or not.
        for (JSONObject i : list(u.getJSONArray("_incomes"))) if (i.getLong("_time") >= ms(LocalDate.now())) today += d(i, "amount");
        JSONObject inv = inviter(u.getString("inviterCode"));
        // vipText is the level's name from levelNames, followed for members by the end date with
        // "到期" or by "已过期"; the inviter fields are blank without an inviter.
        return strip(u).put("vipState", level < 2 ? "0" : active ? "1" : "2")
                .put("vipText", cfg.getJSONObject("levelNames").optString(String.valueOf(level))
                        + (level < 2 ? "" : active ? " " + u.getString("vipEndTime").substring(0, 10) + "到期" : " 已过期"))
                .put("todayIncome", money(today)).put("inviterId", inv == null ? "" : inv.get("userId"))
                .put("inviterNickName", inv == null ? "" : inv.get("nickName")).put("inviterHeadPicUrl", inv == null ? "" : inv.get("headPicUrl"))
                .put("inviterWechat", "").put("inviterWechatQrCode", "");
    }

    /**
     * Levels under 2 are not members; 5 and up also see second-level fans.
     */
    static int level(JSONObject u) { return num(u.optString("level")); }

    /** Membership (1001), expiry (1006) and the quota's own code when it is used up. */
    static void gate(JSONObject u, String quota, String code, String msg) throws Exception {
        // Order matters: membership (1001), then expiry (1006), then the quota's own code; a null
        // quota checks membership only.
        if (level(u) < 2) throw new Fail("1001", "升级会员解锁权限");
        if (u.getLong("_vipEnd") < now()) throw new Fail("1006", "会员已过期");
        if (quota != null && d(u, quota) < 1) throw new Fail(code, msg);
    }

    static void spend(JSONObject u, String quota) throws Exception {
        // Subtracts one from the whole part with no floor of its own: "12.5" becomes "11"; callers
        // check the quota first.
        u.put(quota, String.valueOf((long) d(u, quota) - 1));
    }

    JSONObject product(String id) throws Exception {
        // Membership products by productId, else partner products by id.
        JSONObject o = find(cat.getJSONArray("vipProducts"), "productId", id);
        return o != null ? o : find(cat.getJSONArray("partnerProducts"), "id", id);
    }

    /** What a paid order or a redeem code gives: points; or membership days, level, quotas (and income rate). */
    void grant(JSONObject u, JSONObject prod) throws Exception {
        // A product without days is a points product and adds its amount to point.
        if (!prod.has("days")) {
            u.put("point", String.valueOf((long) (d(u, "point") + d(prod, "amount"))));
            return;
        }
        long end = u.getLong("_vipEnd");
        // An expired membership restarts from now with the level reset to "0"; an active one is
        // extended from its current end.
        if (end < now()) {
            end = now();
            u.put("vipStartTime", time(end)).put("level", "0");
        }
        // The level only rises: a level-3 member buying a level-2 product keeps 3 but gets its
        // days, so 10 days left plus 30 gives 40.
        if (num(prod.getString("level")) > level(u)) u.put("level", prod.getString("level"));
        end += prod.getInt("days") * DAY;
        u.put("_vipEnd", end).put("vipEndTime", time(end));
        // Each quota grows by the product's amount, 0 where the product names none.
        for (String q : QUOTAS) u.put(q, String.valueOf((long) d(u, q) + prod.optLong(q)));
        if (prod.has("incomeRate")) u.put("incomeRate", prod.getString("incomeRate"));
    }

    static int compare(String a, String b) {
        // Segment by segment as numbers, a missing segment counting 0: "1.2" equals "1.2.0" and
        // "1.10" is greater than "1.9".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ------------------------------------------------------------------ accounts, fans, money

    /** Douyin OAuth stand-in: the code names one of the data file's accounts, bound once per user. */
    JSONObject bindCode(JSONObject u, String platform, String authCode) throws Exception {
        if (authCode.isEmpty()) throw no("授权失败");
        JSONArray users = dy.getJSONArray("users");
        // The code picks a data-file account by its hash, so one code always binds the same
        // account; floorMod keeps the index non-negative when the hash is negative.
        JSONObject d = users.getJSONObject(Math.floorMod(authCode.hashCode(), users.length()));
        // An empty platform is "0".
        String pf = platform.isEmpty() ? "0" : platform;
        // Binding the same Douyin number on the same platform again returns the existing account.
        for (JSONObject a : list(u.getJSONArray("_accounts"))) if ((a.get("platform") + "/" + a.get("douyinNumber")).equals(pf + "/" + d.get("douyinNumber"))) return a;
        String id = String.valueOf(++seq);
        // id and accountId are the same new number.
        JSONObject a = J("id", id, "accountId", id, "platform", pf, "nickname", d.get("nickname"), "avatarUrl", d.get("avatarUrl"),
                "douyinNumber", d.get("douyinNumber"), "fansCount", d.get("fansCount"), "status", "1", "createTime", time(now()));
        u.getJSONArray("_accounts").put(a);
        return a;
    }

    JSONObject account(JSONObject u, String accountId) throws Exception {
        // Looked up by "id" among the user's own accounts only.
        JSONObject a = find(u.getJSONArray("_accounts"), "id", accountId);
        if (a == null) throw no("请先绑定账号");
        return a;
    }

    JSONObject task(Map<String, String> p) throws Exception {
        return find404(goods.getJSONArray("tasks"), "taskId", p(p, "taskId"), "任务不存在");
    }

    List<JSONObject> invitees(JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        // Users who signed in with this user's invitation code.
        for (JSONObject f : byPhone.values()) if (f.optString("inviterCode").equals(u.optString("invitationCode"))) l.add(f);
        return l;
    }

    /** First fans = users the user invited, second = theirs (partner levels 5-6 only); filtered, sorted, paged. */
    JSONObject fans(JSONObject u, Map<String, String> p) throws Exception {
        List<JSONObject> first = new ArrayList<>(), second = new ArrayList<>(), all = new ArrayList<>();
        // sort "1" orders by join time, "2" by each fan's own fan count, anything else by level.
        String kw = p(p, "keyword"), key = "1".equals(p(p, "sort")) ? "_time" : "2".equals(p(p, "sort")) ? "fansNum" : "level";
        // asc "true" sorts ascending; anything else sorts descending, by negating the key.
        int sign = "true".equals(p(p, "asc")) ? 1 : -1, page = page(p), size = size(p, "pageSize");
        for (JSONObject f : invitees(u)) {
            first.add(fan(f, "1"));
            if (level(u) >= 5) for (JSONObject g : invitees(f)) second.add(fan(g, "2"));
        }
        for (List<JSONObject> l : List.of(first, second)) {
            // The keyword is looked for in the nickname or the full phone, which _phone keeps
            // until strip removes it.
            l.removeIf(f -> !(f.optString("nickName") + "\n" + f.optString("_phone")).contains(kw));
            l.sort(Comparator.comparingDouble(f -> sign * d(f, key)));
            for (int i = 0; i < l.size(); i++) l.set(i, strip(l.get(i)));
            all.addAll(l);
        }
        // totalFans pages the first fans followed by the second ones, with a total over both;
        // firstFans and secondFans page each list with the same page and size.
        return J("totalFans", J("total", String.valueOf(all.size()), "records", paged(all, page, size).get("list")),
                "firstFans", J("records", paged(first, page, size).get("list")), "secondFans", J("records", paged(second, page, size).get("list")));
    }

    JSONObject fan(JSONObject f, String type) throws Exception {
        String phone = f.getString("phone");
        // The phone is masked to its first three and last four digits: "13812345678" gives
        // "138****5678".
        return J("userId", f.get("userId"), "nickName", f.get("nickName"), "headPicUrl", f.get("headPicUrl"), "level", f.get("level"),
                "fansNum", String.valueOf(invitees(f).size()), "createTime", time(f.getLong("_time")), "_time", f.get("_time"),
                "phone", phone.substring(0, 3) + "****" + phone.substring(7), "_phone", phone, "fansType", type);
    }

    /** Re-checks the screen's rules, takes the fee, holds the amount and records a pending withdrawal. */
    JSONObject withdraw(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject cash = cfg.getJSONObject("cash"), opt = find(cash.getJSONArray("cash_list"), "id", p(p, "id"));
        if (p(p, "account").isEmpty() || p(p, "name").isEmpty()) throw no("请填写支付宝账号和真实姓名");
        // Option id "-1" takes the typed amount (parsed through d, so blank gives 0); another id
        // takes that cash_list option's amount, and an unknown one gives -1.
        double amount = "-1".equals(p(p, "id")) ? d(J("a", p(p, "amount")), "a") : opt == null ? -1 : d(opt, "amount");
        if (amount < 0) throw no("请选择提现金额");
        // Must be a positive multiple of 100 no larger than the balance.
        if (amount == 0 || amount % 100 != 0) throw no("提现金额须为100的整数倍");
        if (amount > d(u, "balance")) throw no("余额不足");
        // The fee is cash_rate percent of the amount: 200 at rate 5 gives fee 10 and actualAmount
        // 190, while the whole 200 leaves the balance.
        double fee = amount * d(cash, "cash_rate") / 100;
        u.put("balance", money(d(u, "balance") - amount));
        JSONObject r = J("id", String.valueOf(++seq), "amount", money(amount), "fee", money(fee), "actualAmount", money(amount - fee),
                "account", p(p, "account"), "name", p(p, "name"), "type", p(p, "type"), "status", "0", "statusText", "审核中",
                "createTime", time(now()), "_time", now());
        u.getJSONArray("_cash").put(r);
        return strip(r);
    }

    JSONObject incomeInfo(JSONObject u) throws Exception {
        double pending = 0, paid = 0, unsettled = 0;
        // pending sums withdrawals with status "0", withdrawn all others; unsettled sums incomes
        // not yet credited.
        for (JSONObject r : list(u.getJSONArray("_cash"))) if ("0".equals(r.getString("status"))) pending += d(r, "amount"); else paid += d(r, "amount");
        for (JSONObject i : list(u.getJSONArray("_incomes"))) if (!i.getBoolean("_credited")) unsettled += d(i, "amount");
        // settled is totalIncome less what is still uncredited.
        return J("balance", u.get("balance"), "total", u.get("totalIncome"), "pending", money(pending), "withdrawn", money(paid),
                "settled", money(d(u, "totalIncome") - unsettled), "unsettled", money(unsettled));
    }

    /**
     * Local midnight of the day, in milliseconds.
     */
    static long ms(LocalDate day) { return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    /** Tabs "0" today, "1" yesterday, "2" this month, "3" last month: income, paying orders, new fans and
     *  withdrawals of the period, then total income, balance, pending withdrawals, income rate. */
    JSONObject incomeDetail(JSONObject u, String type) throws Exception {
        LocalDate t = LocalDate.now(), m = t.withDayOfMonth(1);
        // Each tab is the half-open span [a, b): "0" today to tomorrow, "1" yesterday to today,
        // "2" the first of this month to tomorrow, "3" the first of last month to the first of
        // this month; any other type acts as "0".
        long a = ms("1".equals(type) ? t.minusDays(1) : "2".equals(type) ? m : "3".equals(type) ? m.minusMonths(1) : t);
        long b = ms("1".equals(type) ? t : "3".equals(type) ? m : t.plusDays(1));
        double[] v = new double[4];
        // Each income entry comes from one paid order, so counting them gives the paying orders.
        for (JSONObject i : list(u.getJSONArray("_incomes"))) if (i.getLong("_time") >= a && i.getLong("_time") < b) { v[0] += d(i, "amount"); v[1]++; }
        for (JSONObject f : invitees(u)) if (f.getLong("_time") >= a && f.getLong("_time") < b) v[2]++;
        for (JSONObject w : list(u.getJSONArray("_cash"))) if (w.getLong("_time") >= a && w.getLong("_time") < b) v[3] += d(w, "amount");
        JSONObject info = incomeInfo(u);
        // Counts pass through money too, so 3 orders show as "3".
        return J("firstValue", money(v[0]), "secondValue", money(v[1]), "thirdValue", money(v[2]), "fourthValue", money(v[3]),
                "fifthValue", info.get("total"), "sixthValue", info.get("balance"), "seventhValue", info.get("pending"), "eighthValue", u.get("incomeRate"));
    }

    // ------------------------------------------------------------------ orders: billing stays unpaid

    /** Finds the product, recomputes its price (points: amount x the user's rechargeDiscount / 10) and opens an unpaid order. */
    JSONObject order(JSONObject u, Map<String, String> p) throws Exception {
        boolean points = "1".equals(p(p, "productType"));
        JSONObject prod = points ? find(cat.getJSONArray("pointProducts"), "id", p(p, "prodId")) : product(p(p, "prodId"));
        if (prod == null) throw no("商品不存在");
        // Points products cost amount times rechargeDiscount over ten, rounded half to even: 15 at
        // discount 9 gives 13.5 and so 14. Others use payAmount, else price, through num, so
        // "19.90" reads as 1990.
        long price = points ? new BigDecimal(prod.getString("amount")).multiply(new BigDecimal(u.getString("rechargeDiscount")))
                .divide(BigDecimal.TEN).setScale(0, RoundingMode.HALF_EVEN).longValue() : num(prod.optString("payAmount", prod.optString("price")));
        // The client's price goes through num the same way and must match exactly.
        if (num(p(p, "price")) != price) throw no("订单金额有误，请刷新后重试");
        String id = "D" + now() + (++seq);
        // payType "1" gives order info as a query string; any other gives the text of a JSON
        // object of prepay fields.
        String sign = "1".equals(p(p, "payType")) ? "out_trade_no=" + id + "&total_amount=" + price + "&subject=" + p(p, "subject") + "&sign=stand-in"
                : J("partnerid", "stand-in", "prepayid", id, "package", "Sign=WXPay", "noncestr", hex(8), "timestamp", String.valueOf(now() / 1000), "sign", "stand-in").toString();
        // The whole product rides along under _prod so payOrders can grant it later; strip keeps
        // _user and _prod out of the answer.
        JSONObject o = J("orderId", id, "productType", points ? "1" : "0", "prodId", p(p, "prodId"), "subject", p(p, "subject"), "payType", p(p, "payType"),
                "price", String.valueOf(price), "status", "0", "createTime", time(now()), "signOrderInfo", sign, "_user", u.getString("userId"), "_prod", prod);
        orders.add(o);
        return strip(o);
    }

    /** Test-only: the payment provider's confirmation of the user's open orders; the inviter earns incomeRate %,
     *  credited to the balance incomeDays later (see user). */
    int payOrders(JSONObject u) throws Exception {
        int n = 0;
        // Only this user's open orders; each is marked paid before its product is granted.
        for (JSONObject o : orders) {
            if (!o.getString("_user").equals(u.getString("userId")) || !"0".equals(o.getString("status"))) continue;
            o.put("status", "1");
            grant(u, o.getJSONObject("_prod"));
            JSONObject inv = inviter(u.getString("inviterCode"));
            // The inviter earns the price times their own incomeRate percent: price 1990 at rate
            // 10 gives 199.
            double amount = inv == null ? 0 : d(o, "price") * d(inv, "incomeRate") / 100;
            if (amount > 0) {
                inv.getJSONArray("_incomes").put(J("amount", money(amount), "_time", now(), "_credited", false));
                // totalIncome grows at once, the balance only when user credits the entry
                // incomeDays later.
                inv.put("totalIncome", money(d(inv, "totalIncome") + amount));
            }
            n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ goods

    static JSONObject commodity(JSONObject c) throws Exception {
        JSONObject o = copy(c);
        int n = 0;
        // Works on a copy; each material gets its combination's name, and n counts materials over
        // all combinations.
        for (JSONObject combo : list(o.getJSONArray("combinations"))) {
            for (JSONObject m : list(combo.getJSONArray("materialList"))) { m.put("combinationName", combo.get("combinationName")); n++; }
        }
        return o.put("materialNum", String.valueOf(n)).put("combinationNum", String.valueOf(o.getJSONArray("combinations").length()));
    }

    JSONObject merchant(JSONObject m) throws Exception {
        int n = 0;
        // The merchant's material count is the sum over its commodities.
        for (JSONObject c : list(goods.getJSONArray("commodities"))) if (c.get("merchantId").equals(m.get("merchantId"))) n += num(commodity(c).getString("materialNum"));
        return copy(m).put("materialNum", String.valueOf(n));
    }

    /** Members only (1001); sums the materials' points, takes them, and puts their commodities first in the user's goods. */
    JSONObject buyMaterials(JSONObject u, String ids) throws Exception {
        // Needs an active membership; an expired one also gets 1001 here, not 1006.
        if (level(u) < 2 || u.getLong("_vipEnd") < now()) throw new Fail("1001", "此功能限会员用户使用");
        List<String> bought = new ArrayList<>();
        long cost = 0;
        // Every run of digits is a material id: "12,15" and "[12, 15]" both name 12 and 15.
        Matcher id = Pattern.compile("\\d+").matcher(ids);
        while (id.find()) {
            JSONObject mat = null;
            for (JSONObject c : list(goods.getJSONArray("commodities"))) {
                for (JSONObject combo : list(c.getJSONArray("combinations"))) {
                    JSONObject m = find(combo.getJSONArray("materialList"), "materialId", id.group());
                    // The assignment inside the condition only records the match; each commodity
                    // holding the material is listed once, and if the id sits in several
                    // combinations the last match sets the price.
                    if (m != null && (mat = m) != null && !bought.contains(c.getString("commodityId"))) bought.add(c.getString("commodityId"));
                }
            }
            // An unknown id refuses the whole call before any point is taken.
            if (mat == null) throw no("素材不存在");
            cost += num(mat.getString("point"));
        }
        if (bought.isEmpty()) throw no("请选择素材");
        // An id given twice is charged twice; nothing changes when points fall short.
        if (cost > d(u, "point")) throw no("点数不足，请先充值");
        u.put("point", String.valueOf((long) d(u, "point") - cost));
        JSONArray g = u.getJSONArray("_goods"), ng = new JSONArray();
        // Bought commodities go first in order of purchase, then the earlier goods, without
        // duplicates.
        for (String c : bought) ng.put(c);
        for (int i = 0; i < g.length(); i++) if (!bought.contains(g.getString(i))) ng.put(g.getString(i));
        u.put("_goods", ng);
        return J("point", u.get("point"), "cost", String.valueOf(cost));
    }

    // ------------------------------------------------------------------ files, speech, link parsing

    /** Stores the multipart file under the user's id and returns the URL it is served at. */
    String upload(JSONObject u, HttpExchange ex, byte[] body) throws Exception {
        // The boundary is taken from the Content-Type, quoted or not; parts are separated by "--"
        // followed by it.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), sep = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        // The body is decoded as ISO-8859-1 so each byte becomes one char and back unchanged; the
        // match is the first part with a filename, its content running to the CRLF before the next
        // boundary.
        Matcher m = Pattern.compile("(?s)" + Pattern.quote(sep) + "\r\n([^\r]*?filename=\"([^\"]*)\".*?)\r\n\r\n(.*?)\r\n" + Pattern.quote(sep))
                .matcher(new String(body, StandardCharsets.ISO_8859_1));
        // No boundary, no file part or an empty file is refused.
        if (!type.contains("boundary=") || !m.find() || m.group(3).isEmpty()) throw no("上传文件为空");
        // Stored as the user id, "_", 16 hex digits and the original extension of up to five word
        // characters: "photo.JPEG" for user 10001 ends as "10001_<16 hex>.jpeg" once lowercased
        // below.
        String name = m.group(2), stored = u.getString("userId") + "_" + hex(8) + (name.matches(".*\\.\\w{1,5}") ? name.replaceAll(".*(\\.\\w+)$", "$1") : "");
        // Lowercased for the file name and the URL alike.
        Files.write(files.resolve(stored.toLowerCase()), m.group(3).getBytes(StandardCharsets.ISO_8859_1));
        return fileBase + "files/" + stored.toLowerCase();
    }

    String job(JSONObject u, String kind, Callable<JSONObject> work) throws Exception {
        // kind, "tts" or "txt", followed by 12 hex digits.
        String id = kind + hex(6);
        // Visible at once with status "1", so a poll before the work ends sees it running.
        jobs.put(id, J("taskId", id, "status", "1", "_user", u.getString("userId")));
        // The work runs on the pool outside the Server lock; submit returns at once.
        pool.submit(() -> {
            JSONObject r;
            try {
                r = work.call().put("status", "2");
            } catch (Exception e) {
                System.out.println("[stand-in server] job " + id + " failed: " + e);
                r = J("status", "3");
            }
            synchronized (Server.this) {
                // Results are merged into the job under the lock: status "2" with the work's
                // fields, or "3" alone when it threw.
                for (Iterator<String> it = r.keys(); it.hasNext(); ) { String k = it.next(); jobs.get(id).put(k, r.get(k)); }
            }
            return null;
        });
        return id;
    }

    /** Voice-over (membership, 1005 quota): espeak-ng writes a WAV that the server then serves. */
    String textTask(JSONObject u, Map<String, String> p) throws Exception {
        // Quota checked and spent before the job runs, so a failed synthesis still uses one.
        gate(u, "transformNum", "1005", "您的文案配音次数已用完");
        // The voice for the type and the speed for the speed key come from config.json, else "cmn"
        // and 175; espeak-ng reads -s as words per minute.
        String text = p(p, "text"), voice = cfg.getJSONObject("voices").optString(p(p, "type"), "cmn");
        int speed = cfg.getJSONObject("speeds").optInt(p(p, "speed"), 175);
        if (text.isEmpty()) throw no("请先输入配音文案");
        spend(u, "transformNum");
        return job(u, "tts", () -> {
            Path out = Files.createTempFile(files, "tts", ".wav");
            // The text goes in on standard input; error output is merged into standard output.
            Process pr = new ProcessBuilder("espeak-ng", "-v", voice, "-s", String.valueOf(speed), "-w", out.toString()).redirectErrorStream(true).start();
            try (OutputStream o = pr.getOutputStream()) { o.write(text.getBytes(StandardCharsets.UTF_8)); }
            // Draining the output keeps espeak-ng from blocking on a full pipe before waitFor.
            read(pr.getInputStream());
            // A WAV of 44 bytes or fewer is a bare header, so no speech was written.
            if (pr.waitFor() != 0 || Files.size(out) <= 44) throw new IOException("espeak-ng failed");
            return J("resultUrl", fileBase + "files/" + out.getFileName());
        });
    }

    /** Copy extraction (membership, 1004 quota): resolves the link; the speech-to-text stand-in gives the page's own copy. */
    String videoTask(JSONObject u, String link) throws Exception {
        gate(u, "parsingNum", "1004", "您的文案提取次数已用完");
        // The text must contain an http or https link somewhere.
        if (!link.matches("(?s).*https?://.*")) throw no("请输入正确的视频链接");
        // Spent before the job, so a failed extraction still uses one.
        spend(u, "parsingNum");
        return job(u, "txt", () -> {
            JSONObject v = resolve(link);
            // The page's description, else its title.
            return J("fullText", v.getString("description").isEmpty() ? v.getString("title") : v.getString("description"));
        });
    }

    /** Fetches the page the (share) text links to and takes the video address, title and cover from it. */
    static JSONObject resolve(String text) throws Exception {
        // The first link in the share text, ending at whitespace, a quote, an angle bracket or the
        // full-width comma, full stop or exclamation mark.
        Matcher link = Pattern.compile("https?://[^\\s\"'<>，。！]+").matcher(text);
        if (!link.find()) throw no("请输入正确的视频链接");
        try {
            URLConnection c = new URL(link.group()).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) Mobile");
            String html = new String(read(c.getInputStream()), StandardCharsets.UTF_8);
            // Read after the body, so it is the URL reached after redirects, and relative
            // addresses resolve against it.
            URI page = c.getURL().toURI();
            // Candidates in order: og:video, og:video:url, a video tag's src, a source tag's src.
            String video = first(tag(html, "meta", "og:video", "content"), tag(html, "meta", "og:video:url", "content"),
                    tag(html, "video", null, "src"), tag(html, "source", null, "src"));
            if (video.isEmpty()) throw no("未找到视频地址");
            video = page.resolve(video).toString();
            String cover = first(tag(html, "meta", "og:image", "content"), tag(html, "video", null, "poster"));
            Matcher title = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            String host = page.getHost();
            URLConnection v = new URL(video).openConnection();
            // The video's Content-Length from the headers, 0 when unknown; the stream is closed
            // without reading the body.
            long length = Math.max(0, v.getContentLengthLong());
            v.getInputStream().close();
            // Platform from the host, else og:site_name, else "other"; sizeText uses MB from 1 MiB
            // up: 3670016 bytes gives "3.5MB", 512000 gives "500KB".
            return J("title", first(tag(html, "meta", "og:title", "content"), title.find() ? title.group(1).trim() : ""),
                    "coverUrl", cover.isEmpty() ? "" : page.resolve(cover).toString(),
                    "platform", host.contains("douyin") ? "douyin" : host.matches(".*(kuaishou|gifshow).*") ? "kuaishou"
                            : first(tag(html, "meta", "og:site_name", "content"), "other"),
                    "downloadUrl", video, "url", video, "fileLength", String.valueOf(length),
                    "sizeText", length >= 1 << 20 ? money(length / 1048576.0) + "MB" : money(length / 1024.0) + "KB",
                    "description", tag(html, "meta", "og:description", "content"));
        } catch (Fail f) {
            // Refusals made above keep their own message.
            throw f;
        } catch (Exception e) {
            // Any other error (network, bad URL, unreadable page) becomes one general refusal.
            throw no("视频解析失败，请检查链接");
        }
    }

    /** Attribute {@code attr} of the first {@code <name>} tag (whose property or name is {@code key}). */
    static String tag(String html, String name, String key, String attr) {
        // Matches whole opening tags of that name, ignoring case, including ones spanning lines.
        Matcher m = Pattern.compile("(?is)<" + name + "\\b[^>]*>").matcher(html);
        while (m.find()) {
            if (key == null || key.equalsIgnoreCase(attr(m.group(), "property")) || key.equalsIgnoreCase(attr(m.group(), "name"))) {
                String v = attr(m.group(), attr);
                // The first non-empty value among matching tags; only "&amp;" is unescaped.
                if (!v.isEmpty()) return v.replace("&amp;", "&");
            }
        }
        return "";
    }

    static String attr(String tag, String attr) {
        // The attribute must follow whitespace and have a quoted value; an unquoted value gives
        // "", and a value stops at the first quote of either kind.
        Matcher m = Pattern.compile("(?is)\\s" + attr + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
        return m.find() ? m.group(1).trim() : "";
    }

    static String first(String... values) {
        // The first non-null, non-empty value, else "".
        for (String v : values) if (v != null && !v.isEmpty()) return v;
        return "";
    }

    // ------------------------------------------------------------------ test-only operations

    /** Answered only to the X-Test-Key header, whose value TestServer reads from a System property. */
    Object testOp(String op, Map<String, String> p) throws Exception {
        // sms: the phone's current code, "" when none was sent.
        if (op.equals("sms")) return sms.containsKey(p(p, "phone")) ? sms.get(p(p, "phone"))[0] : "";
        // code: a new redeem code, "DN" plus six hex characters, for the given productId, which is
        // not looked up here.
        if (op.equals("code")) {
            String code = "DN" + hex(3).toUpperCase();
            codes.put(J("code", code, "productId", p(p, "productId")));
            return code;
        }
        JSONObject u = byPhone.get(p(p, "phone"));
        if (u == null) throw new Fail("404", "no such user");
        // pay: pays all the user's open orders and answers how many.
        if (op.equals("pay")) return String.valueOf(payOrders(u));
        // task: sets the user's entry for a task to any status and account, then goes on like set.
        if (op.equals("task")) u.getJSONObject("_tasks").put(p(p, "taskId"), J("status", p(p, "status"), "accountId", p(p, "accountId")));
        else if (!op.equals("set")) throw new Fail("404", "no such op");
        // set: every parameter except phone, token and "_" keys is written onto the user as given.
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("vipDays")) {
                // vipDays may be fractional: 0.5 gives an end twelve hours from now, a negative
                // value an end already past.
                long end = now() + (long) (Double.parseDouble(e.getValue()) * DAY);
                u.put("_vipEnd", end).put("vipEndTime", time(end)).put("vipStartTime", time(now()));
            } else if (!e.getKey().matches("phone|token|_.*")) {
                u.put(e.getKey(), e.getValue());
            }
        }
        return userJson(u);
    }
}
