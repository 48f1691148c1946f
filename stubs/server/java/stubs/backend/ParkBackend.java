/*
 * Stand-in for the app's parking backend server (every service MyParamsSet builds, posted as form fields to
 * Constans.serverUrl + "api/<xyz>" or to Constans.temp_card_serverUrl, answered with the signed envelope that
 * MyHttpRequest checks), for its SMS gateway (the code "sent" is kept and printed), for the OSS object store the
 * two uploads of FileUploadUtils go to (PUT + the app-server callback), and for the static help, agreement,
 * insurance and recommendation pages. Plain JDK HttpServer on loopback; state in memory, seeded from
 * stubs/data/backend.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovio.parkplus.manager.FileUploadUtils;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.Des3Utils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class ParkBackend {

    /* ---------------- settings ---------------- */
    /** port of main() when none is given */
    public static int defaultPort = Integer.getInteger("backend.port", 8090);
    /** salt of member_key = MD5(token + salt), as MyParamsSet.autoLoginParams sends it */
    public static String memberKeySecret = "YOUR_MEMBER_KEY_SECRET";
    /** folder of the seed data */
    public static String dataDir = System.getProperty("backend.data", "stubs/data/backend");
    public static long tokenTtlMillis = 24 * 3600 * 1000L;
    public static long smsTtlMillis = 5 * 60 * 1000L;
    /** seconds a parking order may wait for payment */
    public static long payWaitSeconds = 300;

    /* ---------------- state ---------------- */
    public static class Member {
        /** replaced: the token that the last auto-login replaced, whose member_key still answers with the current one */
        String id, mob, pwd, token, replaced, openMemid, nickname = "", headImg = "", gender = "0", birthday = "", address = "";
        /** the wallet, shared with the pay server's stand-in (stubs.pay.PayServer) */
        public String usrName, certId, payPwd;
        long tokenExpiry;
        boolean revoked;
        public BigDecimal balance = BigDecimal.ZERO;
        /** bound cards (payId, bankId, bankName, cardTypeDesc, cardId4, cardId, bankPhone), kept by the pay server */
        public final List<Map<String, String>> cards = new ArrayList<>();
    }

    static class Car {
        String owner;
        JsonObject info;
    }

    static class MonthCard {
        String parkId, plateNo, plateColor, unit, rule;
        String[] cardNos;
        LocalDate valid;
    }

    static class Session {
        String caseNo, parkId, plateNo, plateColor;
        long entry;
        BigDecimal paid = BigDecimal.ZERO;
        boolean active = true;
    }

    static class Order {
        String owner, caseNo;
        int quantity;
        boolean deleted;
        long created;
        Map<String, String> f = new LinkedHashMap<>();
    }

    static class Reply extends Exception {
        final String code;

        Reply(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    interface Svc {
        Object run(Map<String, String> p, Member m) throws Reply;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private final Map<String, Svc> services = new HashMap<>();
    private final Map<String, Boolean> needsToken = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final List<JsonObject> parks = new ArrayList<>();
    private final JsonArray brands, provinces, cities, recommends;
    private final List<Car> cars = new ArrayList<>();
    private final List<MonthCard> cards = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String[]> stsKeys = new ConcurrentHashMap<>();
    private int seq;
    private HttpServer http;

    public ParkBackend() throws IOException {
        for (JsonElement e : JsonParser.parseString(readData("parks.json")).getAsJsonArray()) {
            JsonObject park = e.getAsJsonObject();
            String parkId = park.get("id").getAsString();
            for (JsonElement c : park.remove("month_cards").getAsJsonArray()) {
                JsonObject o = c.getAsJsonObject();
                MonthCard card = new MonthCard();
                card.parkId = parkId;
                card.plateNo = o.get("plate_no").getAsString();
                card.plateColor = o.get("plate_color").getAsString();
                card.unit = o.get("paid_unit").getAsString();
                card.rule = o.get("paid_rule").getAsString();
                card.cardNos = gson.fromJson(o.get("card_no_list"), String[].class);
                card.valid = o.has("valid_days") ? LocalDate.now().plusDays(o.get("valid_days").getAsLong()) : null;
                cards.add(card);
            }
            for (JsonElement s : park.remove("parked").getAsJsonArray()) {
                JsonObject o = s.getAsJsonObject();
                parkCar(parkId, o.get("plate_no").getAsString(), o.get("plate_color").getAsString(),
                        o.get("minutes_ago").getAsInt());
            }
            parks.add(park);
        }
        brands = JsonParser.parseString(readData("cars.json")).getAsJsonArray();
        JsonObject regions = JsonParser.parseString(readData("regions.json")).getAsJsonObject();
        provinces = regions.getAsJsonArray("provinces");
        cities = regions.getAsJsonArray("cities");
        recommends = JsonParser.parseString(readData("recommends.json")).getAsJsonArray();
        registerServices();
    }

    /* ---------------- start / stop ---------------- */

    public static ParkBackend start(int port) throws IOException {
        ParkBackend b = new ParkBackend();
        b.http = serve(port, "backend", b::handle);
        return b;
    }

    /** a started HTTP server on the loopback port, its handler run on daemon threads of the given name */
    public static HttpServer serve(int port, String name, HttpHandler handler) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", handler);
        http.start();
        return http;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    private int getPort() {
        return http.getAddress().getPort();
    }

    /** the value for Constans.serverUrl (ends with "/") */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** the value for FileUploadUtils.OSS_END_POINT; objects are then at baseUrl() + bucket + "/" + key. A host name,
     *  not an IP: the OSS client sends an IP endpoint a Host header that OSSClient's default configuration leaves null.
     *  The client takes a host name outside OSS's own domains for the app bucket's own domain: a PUT names the key alone */
    public String ossEndpoint() {
        return "http://localhost:" + getPort();
    }

    /** the value for Constans.temp_card_serverUrl */
    public String tempCardUrl() {
        return baseUrl() + "parrot/parkplus/tempcard/order";
    }

    public static void main(String[] args) throws IOException {
        ParkBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : defaultPort);
        System.out.println("[backend] serverUrl " + b.baseUrl() + "  OSS endpoint " + b.ossEndpoint());
    }

    /* ---------------- state for hosts and tests ---------------- */

    /** the member of a mobile number, or null; used while holding lock() */
    public Member member(String mob) {
        return members.get(mob);
    }

    public Object lock() {
        return lock;
    }

    /** the last SMS code "sent" to a number, or null */
    public String lastSmsCode(String mob) {
        synchronized (lock) {
            String[] s = sms.get(mob);
            return s == null ? null : s[0];
        }
    }

    public String tokenOf(String mob) {
        synchronized (lock) {
            Member m = members.get(mob);
            return m == null ? null : m.token;
        }
    }

    /** the token stops working; auto-login by member_key still renews it */
    public void expireToken(String mob) {
        synchronized (lock) {
            members.get(mob).tokenExpiry = 0;
        }
    }

    /** the token and the auto-login both stop working (630007) */
    public void revokeLogin(String mob) {
        synchronized (lock) {
            members.get(mob).revoked = true;
        }
    }

    /** review of a car's licence: review_result "3" (passed) or "2" (failed) */
    public void reviewCar(String plateNo, boolean pass) {
        synchronized (lock) {
            for (Car c : cars) {
                if (plateNo.equals(str(c.info, "plate_no"))) {
                    c.info.addProperty("review_result", pass ? "3" : "2");
                }
            }
        }
    }

    /** a car enters a park; returns the parking case number */
    public String parkCar(String parkId, String plateNo, String plateColor, int minutesAgo) {
        synchronized (lock) {
            Session s = new Session();
            s.caseNo = "C" + parkId + (1000 + sessions.size());
            s.parkId = parkId;
            s.plateNo = plateNo;
            s.plateColor = plateColor;
            s.entry = System.currentTimeMillis() - minutesAgo * 60000L;
            sessions.add(s);
            return s.caseNo;
        }
    }

    public void leavePark(String caseNo) {
        synchronized (lock) {
            Session s = session(caseNo);
            if (s != null) {
                s.active = false;
            }
        }
    }

    /** the text of the QR code at the park's exit for a parking case (what ScanActivity reads) */
    public String tempCardQr(String caseNo) {
        synchronized (lock) {
            Session s = session(caseNo);
            return baseUrl() + "ws/wfeElephant/order?p=" + s.caseNo + "&v=" + s.plateNo + "&k=" + s.parkId;
        }
    }

    /**
     * Completes an order as its payment would: month card extended, parking fee paid, wallet recharged or
     * withdrawn. amount null = the order's amount (needed for recharge/withdraw orders, which carry none).
     */
    public void completeOrder(String outTradeNo, String amount, String payType) throws Exception {
        synchronized (lock) {
            Order o = orders.get(outTradeNo);
            BigDecimal a = new BigDecimal(amount != null ? amount : o.f.get("paid_amount"));
            Member m = memberById(o.owner);
            String code = o.f.get("business_code");
            if (code.equals("6")) {
                MonthCard c = card(o.f.get("park_id"), o.f.get("plate_no"), o.f.get("plate_color"));
                LocalDate[] period = period(c, o.quantity);
                c.valid = period[1];
                o.f.put("payment_start_date", period[0].toString());
                o.f.put("payment_end_date", period[1].toString());
            } else if (code.equals("7") || code.equals("8")) {
                Session s = session(o.caseNo);
                s.paid = s.paid.add(a);
            } else if (code.equals("9")) {
                m.balance = m.balance.add(a);
            } else if (code.equals("10")) {
                m.balance = m.balance.subtract(a);
            }
            o.f.put("total_fee", money(a));
            o.f.put("paid_amount", money(a));
            o.f.put("pay_type", payType == null ? "" : payType);
            o.f.put("trade_state", "0");
            o.f.put("time_end", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    public String balanceOf(String mob) {
        synchronized (lock) {
            return money(members.get(mob).balance);
        }
    }

    public void setBalance(String mob, String amount) {
        synchronized (lock) {
            members.get(mob).balance = new BigDecimal(amount);
        }
    }

    /** a member who logs in with this password */
    public void addMember(String mob, String password) {
        synchronized (lock) {
            newMember(mob, md5(password.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** a car of the member whose licence review has passed */
    public void addCar(String mob, String plateNo, String plateColor) {
        synchronized (lock) {
            Car c = new Car();
            c.owner = members.get(mob).id;
            c.info = new JsonObject();
            c.info.addProperty("id", String.valueOf(20001 + seq++));
            c.info.addProperty("plate_no", plateNo);
            c.info.addProperty("plate_color", plateColor);
            c.info.addProperty("review_result", "3");
            c.info.addProperty("is_valid", "1");
            cars.add(c);
        }
    }

    /** the member's wallet: real name and ID, trade password (null = not set) */
    public void setWallet(String mob, String usrName, String certId, String payPwd) {
        synchronized (lock) {
            Member m = members.get(mob);
            m.usrName = usrName;
            m.certId = certId;
            m.payPwd = payPwd;
        }
    }

    /** the trade password as decrypted from the app's request, or null */
    public String payPasswordOf(String mob) {
        synchronized (lock) {
            return members.get(mob).payPwd;
        }
    }

    /** the order's fields as the detail/list answers give them, or null */
    public Map<String, String> order(String outTradeNo) {
        synchronized (lock) {
            Order o = orders.get(outTradeNo);
            return o == null || o.deleted ? null : new LinkedHashMap<>(o.f);
        }
    }

    /** bytes stored by an OSS PUT at a path such as "/bucket/key" */
    public byte[] storedObject(String path) {
        return objects.get(path);
    }

    /* ---------------- HTTP ---------------- */

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("PUT")) {
                ossPut(ex, path);
            } else if (method.equals("POST")) {
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                if (path.equals("/" + Constans.OSS_CALLBACK_URL)) {
                    ossCallback(ex, form);
                } else {
                    service(ex, path, form);
                }
            } else if (method.equals("GET")) {
                get(ex, path);
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void service(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String service = p.get("service");
        String code = "0", desc = "成功", detail = "";
        try {
            if (service == null) {
                throw new Reply("100201", "缺少服务名");
            }
            String sign = p.get("sign");
            if (sign == null || !sign.equalsIgnoreCase(sign(p))) {
                throw new Reply("101000", "签名校验错误");
            }
            String key = service.isEmpty() ? "path:" + path.substring(path.lastIndexOf('/') + 1) : service;
            Svc svc = services.get(key);
            if (svc == null) {
                throw new Reply("100201", "未知服务");
            }
            synchronized (lock) {
                Member m = needsToken.get(key) ? auth(p.get("member_token")) : null;
                Object r = svc.run(p, m);
                detail = r == null ? "" : r instanceof String ? (String) r : gson.toJson(r);
            }
        } catch (Reply r) {
            code = r.code;
            desc = r.getMessage();
        }
        Map<String, String> env = new TreeMap<>();
        env.put("biz_result_code", code);
        env.put("biz_result_desc", desc);
        env.put("biz_result_detail", detail);
        env.put("biz_result", code + " " + desc);
        env.put("charset", "UTF-8");
        env.put("service", service == null ? "" : service);
        env.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        env.put("sign", sign(env));
        System.out.println("[backend] " + path + " " + service + " -> " + code + " " + desc);
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 of the fields but sign/sign_type, sorted by key, joined k=v with '&', with Constans.md5Key appended */
    static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("sign_type")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.setLength(Math.max(0, sb.length() - 1));
        return md5(sb.append(Constans.md5Key).toString().getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String html = "text/html; charset=UTF-8";
        if (path.equals("/parrot/protocol/parkplus/help") || path.equals("/parrot/protocol/parkplus/user")) {
            send(ex, 200, html, readData("pages/" + path.substring(path.lastIndexOf('/') + 1) + ".html")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/parrot/insurance/oneday")) {
            String query = ex.getRequestURI().getQuery();
            Member m;
            synchronized (lock) {
                m = memberById(query == null ? "" : parseForm(query).get("member_id"));
            }
            String who = m == null ? "" : m.nickname.isEmpty() ? m.mob : m.nickname;
            send(ex, 200, html, String.format(readData("pages/insurance.html"), who).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/parrot/recommend/")) {
            for (JsonElement e : recommends) {
                JsonObject r = e.getAsJsonObject();
                if (path.endsWith("/" + str(r, "id"))) {
                    String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + str(r, "title")
                            + "</title></head><body><h3>" + str(r, "title") + "</h3><p>" + str(r, "content")
                            + "</p></body></html>";
                    send(ex, 200, html, page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "text/plain", new byte[0]);
        } else if (path.startsWith("/img/")) {
            // placeholder art: the same plain picture for every name
            send(ex, 200, "image/png", Files.readAllBytes(new File(dataDir, "placeholder.png").toPath()));
        } else if (objects.containsKey(path)) {
            // Every stored object is served as image/jpeg, whatever Content-Type its PUT carried,
            // unlike OSS, which returns the Content-Type stored with the object.
            send(ex, 200, "image/jpeg", objects.get(path));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /* ---------------- OSS ---------------- */

    private void ossPut(HttpExchange ex, String path) throws IOException {
        Headers h = ex.getRequestHeaders();
        String auth = h.getFirst("Authorization");
        // Only the access key id is taken from the "OSS id:signature" Authorization header, and
        // the signature after the last colon is never checked. Real OSS recomputes that signature
        // from the secret and rejects a mismatch with SignatureDoesNotMatch, so here any signature
        // passes as long as the key id and security token match an issued STS key.
        String keyId = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 0
                ? auth.substring(4, auth.lastIndexOf(':')) : "";
        String[] key = stsKeys.get(keyId);
        if (key == null || !key[0].equals(h.getFirst("x-oss-security-token"))) {
            ossError(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
            return;
        }
        if (Long.parseLong(key[1]) < System.currentTimeMillis()) {
            ossError(ex, 403, "SecurityTokenExpired", "The security token you provided has expired.");
            return;
        }
        byte[] data = readAll(ex.getRequestBody());
        String etag = md5(data).toUpperCase();
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", randomHex(12));
        String bucket = FileUploadUtils.OSS_BUCKET, object = path.substring(1);
        path = "/" + bucket + "/" + object;
        objects.put(path, data);
        System.out.println("[backend] OSS PUT " + path + " (" + data.length + " bytes)");
        String cb = h.getFirst("x-oss-callback");
        if (cb == null) {
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        JsonObject callback = JsonParser.parseString(new String(Base64.getDecoder().decode(cb), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String varHeader = h.getFirst("x-oss-callback-var");
        JsonObject vars = varHeader == null ? new JsonObject() : JsonParser.parseString(
                new String(Base64.getDecoder().decode(varHeader), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only these five system variables are filled in. Any other name without the "x:" prefix,
        // such as imageInfo.width, becomes an empty value, whereas OSS also fills the imageInfo
        // variables when the upload is an image.
        Map<String, String> system = new HashMap<>();
        system.put("object", object);
        system.put("bucket", bucket);
        system.put("size", String.valueOf(data.length));
        system.put("etag", etag);
        system.put("mimeType", String.valueOf(h.getFirst("Content-Type")));
        Matcher mt = Pattern.compile("\\$\\{([^}]*)\\}").matcher(str(callback, "callbackBody"));
        StringBuffer body = new StringBuffer();
        while (mt.find()) {
            String name = mt.group(1);
            String v = name.startsWith("x:") ? (vars.has(name) ? vars.get(name).getAsString() : "") : system.get(name);
            mt.appendReplacement(body, Matcher.quoteReplacement(URLEncoder.encode(v == null ? "" : v, "UTF-8")));
        }
        mt.appendTail(body);
        String url = str(callback, "callbackUrl");
        String answer = null;
        if (url.matches("https?://(127\\.0\\.0\\.1|localhost)(:[0-9]+)?/.*")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The body is always sent form-encoded and the callback's callbackBodyType and
            // callbackHost are ignored. OSS would send a JSON body when callbackBodyType is
            // application/json, and would set the Host header from callbackHost.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            answer = c.getResponseCode() == 200 ? new String(readAll(c.getInputStream()), StandardCharsets.UTF_8) : null;
        }
        if (answer == null) {
            ossError(ex, 203, "CallbackFailed", "Error status : callback to " + url + " failed.");
        } else {
            send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String id = randomHex(12);
        ex.getResponseHeaders().set("x-oss-request-id", id);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        System.out.println("[backend] OSS " + status + " " + code);
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** the app server's side of the upload callback (Constans.OSS_CALLBACK_URL) */
    private void ossCallback(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject r = new JsonObject();
        synchronized (lock) {
            try {
                Member m = auth(p.get("member_token"));
                String url = null, file = p.get("filename");
                for (String path : objects.keySet()) {
                    if (path.endsWith("/" + file)) {
                        url = baseUrl() + path.substring(1);
                    }
                }
                if (url == null) {
                    throw new Reply("100201", "文件不存在");
                }
                if ("head".equals(p.get("biz_type"))) {
                    m.headImg = url;
                } else if ("vehicle".equals(p.get("biz_type"))) {
                    Car c = car(m, p.get("id"));
                    c.info.addProperty("review_result", "1");
                } else {
                    throw new Reply("100201", "未知业务");
                }
                r.addProperty("Status", "OK");
            } catch (Reply e) {
                r.addProperty("Status", "FAIL");
                r.addProperty("code", e.code);
            }
        }
        System.out.println("[backend] OSS callback " + p.get("biz_type") + " " + p.get("filename") + " -> " + r.get("Status").getAsString());
        send(ex, r.get("Status").getAsString().equals("OK") ? 200 : 400, "application/json",
                r.toString().getBytes(StandardCharsets.UTF_8));
    }

    /* ---------------- services ---------------- */

    private void on(String service, boolean token, Svc svc) {
        services.put(service, svc);
        needsToken.put(service, token);
    }

    private void registerServices() {
        // members
        on("parkplus.message.send", false, (p, m) -> {
            String mob = p.get("mob_no");
            if (mob == null || !mob.matches("1[0-9]{10}")) {
                throw new Reply("100201", "手机号格式错误");
            }
            String code = String.format("%04d", random.nextInt(10000));
            sms.put(mob, new String[]{code, String.valueOf(System.currentTimeMillis()), ""});
            System.out.println("[backend] SMS to " + mob + ": 您的验证码是" + code);
            return null;
        });
        on("parkplus.message.detect", false, (p, m) -> {
            checkCode(p.get("mob_no"), p.get("verify_no"), false);
            return null;
        });
        on("parkplus.applogin", false, (p, m) -> {
            Member u = members.get(p.get("mob_no"));
            if (u == null) {
                throw new Reply("630001", "该手机号未注册");
            }
            if (u.pwd == null || !u.pwd.equalsIgnoreCase(p.get("password"))) {
                throw new Reply("630005", "账号或密码错误");
            }
            return login(u);
        });
        on("parkplus.validate.login", false, (p, m) -> {
            checkCode(p.get("mob_no"), p.get("validate"), true);
            Member u = members.get(p.get("mob_no"));
            return login(u != null ? u : newMember(p.get("mob_no"), null));
        });
        on("parkplus.app.register", false, (p, m) -> {
            checkCode(p.get("mob_no"), p.get("validate"), false);
            if (members.containsKey(p.get("mob_no"))) {
                throw new Reply("630002", "该手机号已被注册");
            }
            if (p.get("password") == null || p.get("password").equalsIgnoreCase(md5(new byte[0]))) {
                throw new Reply("630004", "注册失败，密码为空");
            }
            checkCode(p.get("mob_no"), p.get("validate"), true);
            return login(newMember(p.get("mob_no"), p.get("password")));
        });
        on("parkplus.login.auto", false, (p, m) -> {
            String key = String.valueOf(p.get("member_key"));
            for (Member u : members.values()) {
                if (!u.revoked && u.token != null && memberKey(u.token).equalsIgnoreCase(key)) {
                    String old = u.token;
                    newToken(u);
                    u.replaced = old;
                    return token(u);
                }
                // a relogin sent in parallel, with the key of the token that the last one replaced
                if (!u.revoked && u.replaced != null && memberKey(u.replaced).equalsIgnoreCase(key)) {
                    return token(u);
                }
            }
            throw new Reply("630007", "登录信息过期，请重新登录");
        });
        on("parkplus.forget.password", false, (p, m) -> {
            Member u = members.get(p.get("mob_no"));
            if (u == null) {
                throw new Reply("630001", "该手机号未注册");
            }
            checkCode(p.get("mob_no"), p.get("validate"), true);
            newToken(u);
            return token(u);
        });
        on("parkplus.forget.resetpwd", true, (p, m) -> {
            if (p.get("password") == null || p.get("password").equalsIgnoreCase(md5(new byte[0]))) {
                throw new Reply("100201", "密码不能为空");
            }
            m.pwd = p.get("password");
            return null;
        });
        on("parkplus.reset.update", true, (p, m) -> {
            JsonObject f = json(p.get("field")).getAsJsonObject();
            int n = 0;
            if (f.has("nickname")) {
                m.nickname = f.get("nickname").getAsString();
                n++;
            }
            if (f.has("gender")) {
                if (!f.get("gender").getAsString().matches("[012]")) {
                    throw new Reply("100201", "性别错误");
                }
                m.gender = f.get("gender").getAsString();
                n++;
            }
            if (f.has("birthday")) {
                m.birthday = date(f.get("birthday").getAsString()).toString();
                n++;
            }
            if (f.has("address")) {
                m.address = f.get("address").getAsString();
                n++;
            }
            if (n == 0) {
                throw new Reply("100201", "没有可修改的字段");
            }
            return null;
        });
        on("parkplus.upload.policy", true, (p, m) -> {
            String id = "STS." + randomHex(8), secret = randomHex(15), token = randomHex(32);
            long expiry = System.currentTimeMillis() + 3600 * 1000L;
            stsKeys.put(id, new String[]{token, String.valueOf(expiry)});
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            Map<String, String> r = new LinkedHashMap<>();
            r.put("accessKeyId", id);
            r.put("accessKeySecret", secret);
            r.put("securityToken", token);
            r.put("expiration", iso.format(new Date(expiry)));
            return r;
        });
        on("parkplus.insurance.oneday", true, (p, m) -> {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("index_url", baseUrl() + "parrot/insurance/oneday?member_id=" + m.id);
            return r;
        });

        // cars
        on("parkplus.select.carinfo", true, (p, m) -> {
            JsonArray r = new JsonArray();
            for (Car c : cars) {
                if (c.owner.equals(m.id)) {
                    r.add(c.info);
                }
            }
            return r;
        });
        on("parkplus.delete.plateinfo", true, (p, m) -> {
            cars.remove(car(m, p.get("id")));
            return null;
        });
        on("parkplus.update.plateinfo", true, (p, m) -> {
            JsonObject in = json(p.get("field")).getAsJsonObject();
            String plate = str(in, "plate_no"), color = str(in, "plate_color");
            if (plate.length() < 7 || color.isEmpty()) {
                throw new Reply("100201", "车牌号错误");
            }
            Car edit = str(in, "id").isEmpty() ? null : car(m, str(in, "id"));
            for (Car c : cars) {
                if (c != edit && plate.equals(str(c.info, "plate_no")) && color.equals(str(c.info, "plate_color"))) {
                    if (c.owner.equals(m.id)) {
                        throw new Reply("100201", "请勿重复添加车辆");
                    }
                    if (str(c.info, "review_result").equals("3")) {
                        throw new Reply("630010", "车牌已被他人绑定");
                    }
                    if (str(c.info, "review_result").equals("1")) {
                        throw new Reply("630022", "车牌正在审核中");
                    }
                }
            }
            if (edit == null) {
                edit = new Car();
                edit.owner = m.id;
                edit.info = new JsonObject();
                edit.info.addProperty("id", String.valueOf(20001 + seq++));
                edit.info.addProperty("review_result", "0");
                edit.info.addProperty("is_valid", "1");
                cars.add(edit);
            } else if (!plate.equals(str(edit.info, "plate_no")) && str(edit.info, "review_result").matches("[13]")) {
                throw new Reply("100201", "已认证车辆不能修改车牌");
            }
            for (String k : new String[]{"city", "vin", "engine_no", "brands", "emission", "model", "plate_no",
                    "plate_color", "production_year", "remark", "mileage", "vehicle_type"}) {
                if (in.has(k) && !in.get(k).isJsonNull()) {
                    edit.info.add(k, in.get(k));
                }
            }
            return null;
        });
        on("parkplus.select.carbrand", true, (p, m) -> {
            JsonArray r = new JsonArray();
            for (JsonElement e : brands) {
                JsonObject b = pick(e.getAsJsonObject(), "id", "name", "img_url");
                b.addProperty("img_url", baseUrl() + str(b, "img_url"));
                r.add(b);
            }
            return r;
        });
        on("parkplus.select.carseries", true, (p, m) -> {
            JsonArray r = new JsonArray();
            for (JsonElement e : brands) {
                if (str(e.getAsJsonObject(), "id").equals(p.get("brand_id"))) {
                    for (JsonElement s : e.getAsJsonObject().getAsJsonArray("series")) {
                        JsonObject v = pick(s.getAsJsonObject(), "id", "name", "imgUrl");
                        v.addProperty("imgUrl", baseUrl() + str(v, "imgUrl"));
                        r.add(v);
                    }
                }
            }
            return r;
        });
        on("parkplus.select.carmodel", true, (p, m) -> {
            for (JsonElement e : brands) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("series")) {
                    if (str(s.getAsJsonObject(), "id").equals(p.get("series_id"))) {
                        return s.getAsJsonObject().get("models");
                    }
                }
            }
            return new JsonArray();
        });

        // regions, parks, recommendations
        on("path:province_list", false, (p, m) -> provinces);
        on("path:city_list", false, (p, m) -> {
            JsonArray r = new JsonArray();
            for (JsonElement e : cities) {
                if (str(e.getAsJsonObject(), "province_id").equals(p.get("province_id"))) {
                    r.add(e);
                }
            }
            return r;
        });
        on("parkplus.park.nearby", false, (p, m) -> {
            double lat = number(p.get("park_lat")), lng = number(p.get("park_lng"));
            double radius = number(p.get("park_radius")) * 1000;
            TreeMap<Double, JsonObject> near = new TreeMap<>();
            for (JsonObject park : parks) {
                double d = distance(lat, lng, park.get("lat").getAsDouble(), park.get("lng").getAsDouble());
                if (d <= radius) {
                    near.put(d + near.size() * 1e-9, parkView(park));
                }
            }
            return near.values();
        });
        on("parkplus.park.info", false, (p, m) -> parkView(park(p.get("id"))));
        on("parkplus.recommend", false, (p, m) -> recommendations(p.get("ishow")));
        on("parkplus.todayrecommend", false, (p, m) -> recommendations("2"));

        // month cards
        on("parkplus.monthcard.query", true, (p, m) -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (MonthCard c : cards) {
                if (ownsPlate(m, c.plateNo, c.plateColor)) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("park_id", c.parkId);
                    o.put("park_name", str(park(c.parkId), "park_name"));
                    o.put("plate_no", c.plateNo);
                    o.put("plate_color", c.plateColor);
                    o.put("paid_unit", c.unit);
                    o.put("paid_rule", c.rule);
                    o.put("card_no_list", c.cardNos);
                    r.add(o);
                }
            }
            if (r.isEmpty()) {
                throw new Reply("930004", "暂时还没有月卡信息");
            }
            return r;
        });
        on("parkplus.monthcard.detail", false, (p, m) -> {
            MonthCard c = card(p.get("park_id"), p.get("plate_no"), p.get("plate_color"));
            Map<String, String> r = new LinkedHashMap<>();
            r.put("park_id", c.parkId);
            r.put("plate_no", c.plateNo);
            r.put("plate_color", c.plateColor);
            r.put("valid_date", c.valid == null ? "" : c.valid.toString());
            return r;
        });
        on("parkplus.monthcard.queryfee", false, (p, m) -> {
            MonthCard c = card(p.get("park_id"), p.get("plate_no"), p.get("plate_color"));
            int qty = quantity(c, p.get("paid_quantity"));
            String amount = money(cardPrice(c, p.get("paid_unit")).multiply(BigDecimal.valueOf(qty)));
            Map<String, String> r = new LinkedHashMap<>();
            r.put("park_id", c.parkId);
            r.put("plate_no", c.plateNo);
            r.put("total_fee", amount);
            r.put("paid_amount", amount);
            return new Object[]{r};
        });
        on("parkplus.monthcard.order", true, (p, m) -> {
            MonthCard c = card(p.get("park_id"), p.get("plate_no"), p.get("plate_color"));
            if (!ownsPlate(m, c.plateNo, c.plateColor)) {
                throw new Reply("930004", "暂时还没有月卡信息");
            }
            int qty = quantity(c, p.get("paid_quantity"));
            String amount = money(cardPrice(c, c.unit).multiply(BigDecimal.valueOf(qty)));
            JsonObject park = park(c.parkId);
            LocalDate[] period = period(c, qty);
            Order o = newOrder(m, "6", park, c.plateNo, c.plateColor, amount, amount);
            o.quantity = qty;
            o.f.put("card_no", c.cardNos.length > 0 ? c.cardNos[0] : "");
            o.f.put("payment_start_date", period[0].toString());
            o.f.put("payment_end_date", period[1].toString());
            o.f.put("subject", "月卡充值");
            return new Object[]{listView(o, null)};
        });

        // parking sessions, parking and month-card payment (WeChat prepay; nothing is ever paid by it)
        on("parkplus.nocard.query", true, (p, m) -> {
            List<Map<String, String>> r = new ArrayList<>();
            for (Session s : sessions) {
                if (s.active && ownsPlate(m, s.plateNo, s.plateColor)) {
                    Map<String, String> o = new LinkedHashMap<>();
                    o.put("park_id", s.parkId);
                    o.put("park_name", str(park(s.parkId), "park_name"));
                    o.put("plate_no", s.plateNo);
                    o.put("plate_color", s.plateColor);
                    o.put("entry_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.entry)));
                    r.add(o);
                }
            }
            return r;
        });
        on("parkplus.nocard.pay", true, (p, m) -> {
            for (Session s : sessions) {
                if (s.active && s.parkId.equals(p.get("park_id")) && s.plateNo.equals(p.get("plate_no"))
                        && s.plateColor.equals(p.get("plate_color"))) {
                    return new Object[]{listView(charge(s, "8", m), null)};
                }
            }
            throw new Reply("940003", "没有停车信息");
        });
        on("parkplus.tempcard.order", true, (p, m) -> {
            Session s = session(p.get("p"));
            if (s == null || !s.active || !s.plateNo.equals(p.get("v")) || !s.parkId.equals(p.get("k"))) {
                throw new Reply("940003", "没有停车信息");
            }
            return listView(charge(s, "7", m), null);
        });
        on("parkplus.tempcard.payment", true, (p, m) -> prepay(p, m, "7"));
        on("parkplus.monthcard.payment", true, (p, m) -> prepay(p, m, "6"));
        on("parkplus.nocard.payment", true, (p, m) -> prepay(p, m, "8"));

        // orders
        on("parkplus.order.query", true, (p, m) -> {
            JsonArray fields = json(p.get("field")).getAsJsonArray();
            List<Map<String, Object>> r = new ArrayList<>();
            for (Order o : orders.values()) {
                if (!o.deleted && o.owner.equals(m.id) && o.f.get("business_code").matches("[678]")
                        && o.f.get("trade_state").equals(p.get("trade_state"))) {
                    r.add(0, listView(o, fields));
                }
            }
            if (r.isEmpty()) {
                throw new Reply("520004", "订单不存在");
            }
            return r;
        });
        on("parkplus.order.beckquery", true, (p, m) -> {
            JsonArray fields = p.get("field") == null || p.get("field").isEmpty() ? new JsonArray()
                    : json(p.get("field")).getAsJsonArray();
            String state = p.get("trade_state") == null ? "" : p.get("trade_state");
            List<Map<String, Object>> r = new ArrayList<>();
            for (Order o : orders.values()) {
                if (!o.deleted && o.owner.equals(m.id) && (state.isEmpty() || o.f.get("trade_state").equals(state))) {
                    Map<String, Object> v = listView(o, fields.size() > 0 ? fields : null, "card_no", "plate_no");
                    r.add(0, v);
                }
            }
            return r;
        });
        on("parkplus.order.detail", true, (p, m) -> {
            Order o = order(m, p.get("out_trade_no"));
            Map<String, Object> r = new LinkedHashMap<>();
            for (String k : new String[]{"park_id", "park_name", "card_no", "plate_no", "payment_start_date",
                    "payment_end_date", "parking_duration", "entry_time", "discount", "paid_receivable", "paid_amount",
                    "calc_sequence_no", "mch_id"}) {
                r.put(k, o.f.get(k));
            }
            for (JsonElement k : json(p.get("detail")).getAsJsonArray()) {
                r.put(k.getAsString(), o.f.get(k.getAsString()));
            }
            return r;
        });
        on("parkplus.order.delete", false, (p, m) -> {
            Order o = orders.get(p.get("out_trade_no"));
            if (o == null || o.deleted) {
                throw new Reply("520004", "订单不存在");
            }
            o.deleted = true;
            return null;
        });

        // wallet
        on("parkplus.payment.account", true, (p, m) -> {
            String name = p.get("usrName"), cert = p.get("certId");
            if (name == null || name.trim().isEmpty() || cert == null || !cert.matches("[0-9]{17}[0-9Xx]|[0-9]{15}")) {
                throw new Reply("100201", "实名信息错误");
            }
            if (m.certId != null) {
                throw new Reply("34", "手机号已经存在");
            }
            for (Member u : members.values()) {
                if (cert.equalsIgnoreCase(u.certId)) {
                    throw new Reply("33", "身份证已经存在");
                }
            }
            m.usrName = name.trim();
            m.certId = cert.toUpperCase();
            return null;
        });
        on("parkplus.payment.authenty", true, (p, m) -> {
            realNamed(m);
            Map<String, String> r = new LinkedHashMap<>();
            r.put("certId", m.certId);
            r.put("usrName", m.usrName);
            r.put("pwdStatus", String.valueOf(m.payPwd != null));
            return r;
        });
        on("parkplus.payment.accbal", true, (p, m) -> {
            realNamed(m);
            Map<String, String> r = new LinkedHashMap<>();
            r.put("avlBal", money(m.balance));
            return r;
        });
        on("parkplus.payment.querypaykeecard", true, (p, m) -> {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("count", String.valueOf(m.cards.size()));
            return r;
        });
        on("parkplus.recharge.createorder", true, (p, m) -> walletOrder(m, "9"));
        on("parkplus.withdraw.createorder", true, (p, m) -> walletOrder(m, "10"));
        on("parkplus.payment.setpwd", true, (p, m) -> {
            realNamed(m);
            m.payPwd = payPassword(p.get("transPwd"));
            return null;
        });
        on("parkplus.payment.changepwd", true, (p, m) -> {
            realNamed(m);
            if (m.payPwd == null || !m.payPwd.equals(payPassword(p.get("oldTransPwd")))) {
                throw new Reply("42", "原支付密码错误");
            }
            m.payPwd = payPassword(p.get("newTransPwd"));
            return null;
        });
    }

    /* ---------------- service helpers ---------------- */

    private Member auth(String token) throws Reply {
        for (Member u : members.values()) {
            if (token != null && token.equals(u.token) && !u.revoked && u.tokenExpiry > System.currentTimeMillis()) {
                return u;
            }
        }
        throw new Reply("630007", "登录信息过期，请重新登录");
    }

    private void checkCode(String mob, String code, boolean use) throws Reply {
        String[] s = sms.get(mob);
        if (s == null || !s[0].equals(code) || !s[2].isEmpty()
                || System.currentTimeMillis() - Long.parseLong(s[1]) > smsTtlMillis) {
            throw new Reply("1014002", "验证码错误");
        }
        if (use) {
            s[2] = "used";
        }
    }

    private Member newMember(String mob, String pwd) {
        Member u = new Member();
        u.id = String.valueOf(10001 + members.size());
        u.mob = mob;
        u.pwd = pwd;
        u.openMemid = "om" + md5(mob.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
        members.put(mob, u);
        return u;
    }

    private void newToken(Member u) {
        u.token = randomHex(16);
        u.replaced = null;
        u.tokenExpiry = System.currentTimeMillis() + tokenTtlMillis;
        u.revoked = false;
    }

    private Map<String, Object> login(Member u) {
        newToken(u);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("member_id", u.id);
        r.put("member_token", u.token);
        r.put("mob_no", u.mob);
        r.put("open_memid", u.openMemid);
        r.put("head_img", u.headImg);
        r.put("nickname", u.nickname);
        r.put("gender", u.gender);
        r.put("birthday", u.birthday);
        r.put("address", u.address);
        r.put("password", u.pwd != null);
        return r;
    }

    private static String memberKey(String token) {
        return md5((token + memberKeySecret).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> token(Member u) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("member_token", u.token);
        return r;
    }

    private Member memberById(String id) {
        for (Member u : members.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private Car car(Member m, String id) throws Reply {
        for (Car c : cars) {
            if (c.owner.equals(m.id) && str(c.info, "id").equals(id)) {
                return c;
            }
        }
        throw new Reply("100201", "车辆不存在");
    }

    private boolean ownsPlate(Member m, String plate, String color) {
        for (Car c : cars) {
            if (c.owner.equals(m.id) && plate.equals(str(c.info, "plate_no")) && color.equals(str(c.info, "plate_color"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject park(String id) throws Reply {
        for (JsonObject park : parks) {
            if (str(park, "id").equals(id)) {
                return park;
            }
        }
        throw new Reply("100201", "停车场不存在");
    }

    private JsonObject parkView(JsonObject park) {
        JsonObject v = park.deepCopy();
        v.remove("occupied");
        v.remove("card_price");
        v.remove("mch_id");
        int used = park.get("occupied").getAsInt();
        for (Session s : sessions) {
            if (s.active && s.parkId.equals(str(park, "id"))) {
                used++;
            }
        }
        v.addProperty("left_space", String.valueOf(Math.max(0, Integer.parseInt(str(park, "total_space")) - used)));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : park.getAsJsonArray("park_img")) {
            imgs.add(baseUrl() + e.getAsString());
        }
        v.add("park_img", imgs);
        return v;
    }

    /** great-circle distance in metres */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private List<Map<String, String>> recommendations(String ishow) {
        List<Map<String, String>> r = new ArrayList<>();
        for (JsonElement e : recommends) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "ishow").equals(ishow)) {
                Map<String, String> v = new LinkedHashMap<>();
                v.put("title", str(o, "title"));
                v.put("image", baseUrl() + str(o, "image"));
                v.put("url", baseUrl() + "parrot/recommend/" + str(o, "id"));
                v.put("create_time", String.valueOf(System.currentTimeMillis() / 1000 - o.get("days_ago").getAsLong() * 86400));
                r.add(v);
            }
        }
        return r;
    }

    private MonthCard card(String parkId, String plate, String color) throws Reply {
        for (MonthCard c : cards) {
            if (c.parkId.equals(parkId) && c.plateNo.equals(plate) && c.plateColor.equals(color)) {
                return c;
            }
        }
        throw new Reply("930004", "暂时还没有月卡信息");
    }

    private int quantity(MonthCard c, String q) throws Reply {
        int qty;
        try {
            qty = Integer.parseInt(q);
        } catch (NumberFormatException e) {
            throw new Reply("100201", "充值时长错误");
        }
        if (qty <= 0 || qty < Integer.parseInt(c.rule)) {
            throw new Reply("100201", "低于最低充值时长");
        }
        return qty;
    }

    private BigDecimal cardPrice(MonthCard c, String unit) throws Reply {
        JsonObject prices = park(c.parkId).getAsJsonObject("card_price");
        if (unit == null || !prices.has(unit)) {
            throw new Reply("100201", "充值单位错误");
        }
        return prices.get(unit).getAsBigDecimal();
    }

    /** the period a recharge of qty units buys: from the day after the card's validity (or today) */
    private static LocalDate[] period(MonthCard c, int qty) {
        LocalDate today = LocalDate.now();
        LocalDate start = c.valid == null || c.valid.isBefore(today) ? today : c.valid.plusDays(1);
        LocalDate end = c.unit.equals("00") ? start.plusDays(qty) : c.unit.equals("02") ? start.plusMonths(3L * qty)
                : c.unit.equals("03") ? start.plusYears(qty) : start.plusMonths(qty);
        return new LocalDate[]{start, end.minusDays(1)};
    }

    private Session session(String caseNo) {
        for (Session s : sessions) {
            if (s.caseNo.equals(caseNo)) {
                return s;
            }
        }
        return null;
    }

    /** the fee of a stay: free minutes, then the hourly price per started hour, capped per day */
    private static BigDecimal fee(JsonObject park, long minutes) {
        if (minutes <= Long.parseLong(str(park, "free_time"))) {
            return BigDecimal.ZERO;
        }
        BigDecimal price = new BigDecimal(str(park, "park_rule"));
        long days = minutes / 1440;
        BigDecimal day = price.multiply(BigDecimal.valueOf((minutes % 1440 + 59) / 60));
        if (str(park, "top_limit_amount").isEmpty()) {
            return price.multiply(BigDecimal.valueOf(24 * days)).add(day);
        }
        BigDecimal top = new BigDecimal(str(park, "top_limit_amount"));
        return top.multiply(BigDecimal.valueOf(days)).add(day.min(top));
    }

    /** the parking order of a session (a pending one with the same amount is reused) */
    private Order charge(Session s, String code, Member m) throws Reply {
        for (MonthCard c : cards) {
            if (c.parkId.equals(s.parkId) && c.plateNo.equals(s.plateNo) && c.plateColor.equals(s.plateColor)
                    && c.valid != null && !c.valid.isBefore(LocalDate.now())) {
                throw new Reply("940018", "月卡用户无需缴费");
            }
        }
        JsonObject park = park(s.parkId);
        long minutes = (System.currentTimeMillis() - s.entry) / 60000;
        BigDecimal due = fee(park, minutes).subtract(s.paid);
        if (due.signum() <= 0) {
            throw s.paid.signum() > 0 ? new Reply("940009", "停车费已支付") : new Reply("940012", "当前停车免费");
        }
        for (Order o : orders.values()) {
            if (s.caseNo.equals(o.caseNo) && !o.deleted && o.f.get("trade_state").equals("1")) {
                if (o.owner.equals(m.id) && o.f.get("business_code").equals(code) && !expired(o)
                        && o.f.get("paid_amount").equals(money(due))) {
                    return o;
                }
                o.deleted = true;
            }
        }
        Order o = newOrder(m, code, park, s.plateNo, s.plateColor, money(fee(park, minutes)), money(due));
        o.caseNo = s.caseNo;
        o.f.put("entry_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.entry)));
        o.f.put("payment_start_date", o.f.get("entry_time"));
        o.f.put("parking_duration", String.valueOf(minutes));
        o.f.put("dur_print", minutes / 60 + "小时" + minutes % 60 + "分钟");
        o.f.put("discount", money(s.paid));
        o.f.put("subject", "停车缴费");
        return o;
    }

    private Order newOrder(Member m, String code, JsonObject park, String plate, String color, String total, String due) {
        Order o = new Order();
        o.owner = m.id;
        o.created = System.currentTimeMillis();
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)) + String.format("%04d", ++seq % 10000);
        o.f.put("out_trade_no", no);
        o.f.put("business_code", code);
        o.f.put("trade_state", "1");
        o.f.put("trade_type", code);
        o.f.put("park_id", park == null ? "" : str(park, "id"));
        o.f.put("park_name", park == null ? "" : str(park, "park_name"));
        o.f.put("mch_id", park == null ? "" : str(park, "mch_id"));
        o.f.put("plate_no", plate);
        o.f.put("plate_color", color);
        o.f.put("card_no", "");
        o.f.put("total_amount", total);
        o.f.put("paid_receivable", total);
        o.f.put("total_fee", due);
        o.f.put("paid_amount", due);
        o.f.put("discount", "0.00");
        o.f.put("time_create", String.valueOf(o.created / 1000));
        o.f.put("time_end", "");
        o.f.put("pay_wait_time", String.valueOf(payWaitSeconds));
        o.f.put("calc_sequence_no", "CS" + no);
        o.f.put("calc_result_status", "1");
        o.f.put("username", m.nickname.isEmpty() ? m.mob : m.nickname);
        o.f.put("pay_type", "");
        orders.put(no, o);
        return o;
    }

    private static boolean expired(Order o) {
        return !o.f.get("business_code").equals("6")
                && System.currentTimeMillis() - o.created > Long.parseLong(o.f.get("pay_wait_time")) * 1000;
    }

    /** the requested fields of an order (all when fields is null), plus detail.park_name and detail.<extra> */
    private static Map<String, Object> listView(Order o, JsonArray fields, String... extra) {
        Map<String, Object> v = new LinkedHashMap<>();
        if (fields == null) {
            v.putAll(o.f);
        } else {
            for (JsonElement k : fields) {
                v.put(k.getAsString(), o.f.get(k.getAsString()));
            }
        }
        Map<String, String> detail = new LinkedHashMap<>();
        detail.put("park_name", o.f.get("park_name"));
        for (String k : extra) {
            detail.put(k, o.f.get(k));
        }
        v.put("detail", detail);
        return v;
    }

    private Order order(Member m, String no) throws Reply {
        Order o = orders.get(no);
        if (o == null || o.deleted || !o.owner.equals(m.id)) {
            throw new Reply("520004", "订单不存在");
        }
        return o;
    }

    /** WeChat prepay parameters for an unpaid order (the payment itself never completes here) */
    private Map<String, String> prepay(Map<String, String> p, Member m, String code) throws Reply {
        Order o = order(m, p.get("gv_trade_no"));
        if (!o.f.get("business_code").equals(code)) {
            throw new Reply("520004", "订单不存在");
        }
        if (o.f.get("trade_state").equals("0")) {
            throw new Reply("201002", "订单已支付");
        }
        if (expired(o)) {
            throw new Reply("520004", "订单已过期");
        }
        if (BigDecimal.valueOf(number(p.get("migbusiness_paid_amount"))).compareTo(new BigDecimal(o.f.get("paid_amount"))) != 0) {
            throw new Reply("100201", "支付金额与订单不符");
        }
        Map<String, String> r = new TreeMap<>();
        r.put("appid", String.valueOf(p.get("appid")));
        r.put("noncestr", randomHex(16));
        r.put("package", "Sign=WXPay");
        r.put("partnerid", o.f.get("mch_id"));
        r.put("prepayid", "wx" + o.f.get("out_trade_no") + randomHex(4));
        r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : r.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        r.put("sign", md5(sb.append("key=").append(Constans.md5Key).toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
        r.remove("package");
        o.f.put("prepay_id", r.get("prepayid"));
        return r;
    }

    private static void realNamed(Member m) throws Reply {
        if (m.certId == null) {
            throw new Reply("204002", "钱包未实名认证");
        }
    }

    private Map<String, String> walletOrder(Member m, String code) throws Reply {
        realNamed(m);
        Order o = newOrder(m, code, null, "", "", "0.00", "0.00");
        o.f.put("subject", code.equals("9") ? "钱包充值" : "钱包提现");
        Map<String, String> r = new LinkedHashMap<>();
        r.put("out_trade_no", o.f.get("out_trade_no"));
        return r;
    }

    /** the six-digit trade password from Des3Utils.encode's text (3DES/ECB/PKCS5, Base64) */
    private static String payPassword(String encoded) throws Reply {
        try {
            String pwd = des3Decrypt(Des3Utils.KEY.getBytes(StandardCharsets.UTF_8), encoded);
            if (pwd.matches("[0-9]{6}")) {
                return pwd;
            }
        } catch (Exception e) {
            System.out.println("[backend] trade password not readable: " + e);
        }
        throw new Reply("100201", "支付密码格式错误");
    }

    /* ---------------- small utilities ---------------- */

    /** the UTF-8 text of Base64 (line breaks allowed) 3DES/ECB/PKCS5 ciphertext */
    public static String des3Decrypt(byte[] key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static JsonElement json(String s) throws Reply {
        try {
            return JsonParser.parseString(s);
        } catch (Exception e) {
            throw new Reply("100201", "参数格式错误");
        }
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            r.add(k, o.get(k));
        }
        return r;
    }

    private static double number(String s) throws Reply {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            throw new Reply("100201", "参数格式错误");
        }
    }

    private static LocalDate date(String s) throws Reply {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            throw new Reply("100201", "日期格式错误");
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static String money(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
