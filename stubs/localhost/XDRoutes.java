package localhost;

import com.android.vending.billing.PlayBillingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for XD's servers (the SDK's API host, with the account API of AccountService over users kept in static
 * maps and the payment API of PaymentApi over the products that a run gives it and the orders kept by trade number,
 * the IP lookup, the cloud-log receiver), as routes of {@link LocalServer}: each answers from what the request
 * holds. The API hosts reach it through the setting tds.host.replace; the https hosts that the code names without such
 * a setting reach 127.0.0.1:443 through the JVM's hosts file (stubs/localhost/hosts), where a TLS front with the JVM's
 * trust store key hands each request on to LocalServer.
 */
public class XDRoutes {
    /** The agreement region the API host answers with. */
    public static String agreementRegion = "GL";
    /** The codes "sent" by SMS, as a player reads them: by phone number (login, bind), by user id (unbind). */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The phone numbers that get a sign-in code only after the risk page's check (header Risk-Authenticate-Sig). */
    public static final java.util.Set<String> risky = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, String> ENTRIES = Map.of(0, "Guest", 2, "Apple", 3, "Google", 4, "Facebook",
            5, "TapTap", 6, "LINE", 7, "Twitter", 10, "Steam", 11, "Phone");
    /**
     * The accounts ("type token") to their user ids; the users and their bind lists by id; token kids to their user
     * ids and mac keys.
     */
    private static final Map<String, String> accounts = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private static final Map<String, List<JsonObject>> binds = new ConcurrentHashMap<>();
    private static final Map<String, String[]> kids = new ConcurrentHashMap<>();
    private static final AtomicInteger lastUser = new AtomicInteger(1000);
    /** The game's products in XD's catalogue (ProductSkuInfo), by SKU; the orders (CheckPayParams and more) by trade number. */
    public static final Map<String, JsonObject> products = new ConcurrentHashMap<>();
    public static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer front;

    /** The access tokens given so far expire, as they do at the end of their lifetime. */
    public static void expireTokens() {
        kids.clear();
    }

    public static void register(String base) {
        LocalServer.route("/api/init/v1/config", request -> {
            Map<String, String> query = query(request.query);
            String region = query.containsKey("loc") ? query.get("loc") : "US";
            return "{\"code\":200,\"data\":{\"configs\":{\"region\":\"" + region + "\",\"appId\":\"" + query.get("clientId")
                    + "-app\",\"logoutUrl\":\"https://account.example/cancellation\",\"bindEntries\":[\"Guest\",\"TapTap\",\"Phone\","
                    + "\"Google\",\"Facebook\",\"Twitter\",\"LINE\",\"Apple\",\"Steam\"],\"bindEntriesConfig\":["
                    + "{\"entryName\":\"TapTap\",\"canBind\":1,\"canUnbind\":1},{\"entryName\":\"Phone\",\"canBind\":1,\"canUnbind\":1},"
                    + "{\"entryName\":\"Google\",\"canBind\":1,\"canUnbind\":1},{\"entryName\":\"Facebook\",\"canBind\":1,\"canUnbind\":1},"
                    + "{\"entryName\":\"Twitter\",\"canBind\":1,\"canUnbind\":1},{\"entryName\":\"LINE\",\"canBind\":1,\"canUnbind\":1},"
                    + "{\"entryName\":\"Apple\",\"canBind\":1,\"canUnbind\":1},{\"entryName\":\"Steam\",\"canBind\":1,\"canUnbind\":1}]}}}";
        });
        LocalServer.route("/api/init/v1/agreement", request -> {
            String pages = "https://protocol.example/" + query(request.query).get("clientId") + "/" + agreementRegion;
            return "{\"code\":200,\"data\":{\"agreementRegion\":\"" + agreementRegion + "\",\"agreementVersion\":\"2.0\","
                    + "\"agreementUrl\":\"" + pages + "/merger.html\",\"isKRPushServiceSwitchEnable\":" + "KR".equals(agreementRegion)
                    + ",\"agreements\":[{\"type\":\"terms-of-service\",\"url\":\"" + pages + "/terms.html\"},"
                    + "{\"type\":\"privacy-policy\",\"url\":\"" + pages + "/privacy.html\"}]}}";
        });
        LocalServer.route("/api/account/v1/agreement/confirm", request -> {
            JsonObject confirm = JsonParser.parseString(request.body).getAsJsonObject();
            return "{\"code\":200,\"data\":{\"isSuccess\":true,\"agreementVersion\":" + confirm.get("agreementVersion") + "}}";
        });
        LocalServer.route("/api/login/v1/union", request -> {
            JsonObject signIn = JsonParser.parseString(request.body).getAsJsonObject();
            String account = account(signIn);
            String id = accounts.get(account);
            if (id == null) {
                id = String.valueOf(lastUser.incrementAndGet());
                int type = signIn.get("type").getAsInt();
                String name = ENTRIES.get(type) + " user " + id;
                users.put(id, JsonParser.parseString("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"nickName\":\"" + name
                        + "\",\"avatar\":\"\",\"loginType\":" + type + "}").getAsJsonObject());
                binds.put(id, new ArrayList<>());
                bind(id, account);
            }
            return "{\"code\":200,\"data\":" + newToken(id) + "}";
        });
        LocalServer.route("/api/account/v1/info", request -> {
            String id = user(request);
            JsonObject user = users.get(id).deepCopy();
            JsonArray names = new JsonArray();
            binds.get(id).forEach(item -> names.add(item.get("loginName")));
            user.add("boundAccounts", names);
            return "{\"code\":200,\"data\":" + user + "}";
        });
        LocalServer.route("/api/account/v1/bind/list", request -> {
            JsonArray list = new JsonArray();
            binds.get(user(request)).forEach(list::add);
            return "{\"code\":200,\"data\":" + list + "}";
        });
        LocalServer.route("/api/account/v1/bind", request -> {
            String id = user(request);
            JsonObject signIn = JsonParser.parseString(request.body).getAsJsonObject();
            String account = account(signIn);
            String owner = accounts.get(account);
            if (owner != null && !owner.equals(id)) {
                throw new LocalServer.Failure(40003, "This account is already bound to another user");
            } else if (owner == null) {
                bind(id, account);
            }
            return "{\"code\":200,\"data\":{\"status\":true}}";
        });
        LocalServer.route("/api/account/v1/unbind", request -> {
            String id = user(request);
            JsonObject unbind = JsonParser.parseString(request.body).getAsJsonObject();
            int type = unbind.get("type").getAsInt();
            if (type == 11) {
                checkCode(id, unbind.has("verificationCode") ? unbind.get("verificationCode").getAsString() : null);
            }
            accounts.entrySet().removeIf(account -> account.getValue().equals(id) && account.getKey().startsWith(type + " "));
            boolean bound = binds.get(id).removeIf(item -> item.get("loginType").getAsInt() == type);
            return "{\"code\":200,\"data\":{\"status\":" + bound + "}}";
        });
        LocalServer.route("/api/login/v1/verification/code/send", request -> {
            String to = JsonParser.parseString(request.body).getAsJsonObject().get("phoneNumber").getAsString();
            if (risky.contains(to) && !request.headers.containsKey("Risk-Authenticate-Sig")) {
                throw new LocalServer.Failure(40024, "Risk verification required");
            }
            return sendCode(to);
        });
        LocalServer.route("/api/account/v1/unbind/verification/code/send", request -> {
            String id = user(request);
            if (binds.get(id).stream().noneMatch(item -> item.get("loginType").getAsInt() == 11)) {
                throw new LocalServer.Failure(400, "No phone number is bound to this account");
            }
            return sendCode(id);
        });
        LocalServer.route("/api/login/v1/token/refresh", request ->
                "{\"code\":200,\"data\":{\"isUpdated\":true,\"token\":" + newToken(user(request)) + "}}");
        LocalServer.route("/api/login/v1/syn", request ->
                "{\"code\":200,\"data\":{\"sessionToken\":\"tds-session-" + user(request) + "-" + hex(8) + "\"}}");
        payment();
        // Sign in with Apple posts its answer here (response_mode form_post); the page hands it on in the URL it redirects to
        LocalServer.route("/api/login/v1/apple/web/callback", request -> {
            if (request.method.equals("POST")) {
                throw new LocalServer.Redirect(request.path + "?" + request.body);
            }
            return "{}";
        });
        LocalServer.route("/network/v1/connectivityTest", request -> "{\"code\":200}");
        // the IP lookup: every caller here is on the loopback address, which this stand-in places in Los Angeles
        LocalServer.route("/area", request -> "{\"country_code\":\"US\",\"city\":\"Los Angeles\",\"timeZone\":\"America/Los_Angeles\"}");
        LocalServer.Route track = request -> {
            if (!JsonParser.parseString(request.body).getAsJsonObject().has("__logs__")) {
                throw new IllegalArgumentException("no __logs__");
            }
            return "{}";
        };
        LocalServer.route("/logstores/sdk6-prod/track", track);
        LocalServer.route("/logstores/sdk6-test/track", track);
        try {
            if (front == null) {
                front = startTlsFront(base);
            }
        } catch (Exception e) {
            System.err.println("XDRoutes: no TLS front on 127.0.0.1:443, the https hosts stay unreachable: " + e);
        }
    }

    /** The game's product in XD's catalogue. */
    public static void product(String sku, String name, String price, String currency) {
        JsonObject product = new JsonObject();
        product.addProperty("productSkuCode", sku);
        product.addProperty("channelSkuCode", sku);
        product.addProperty("productSkuName", name);
        product.addProperty("desc", name);
        product.addProperty("salePrice", price);
        product.addProperty("costPrice", price);
        product.addProperty("currency", currency);
        products.put(sku, product);
    }

    /** Google refunds the paid order: the player has to buy it again (supplyStatus 1). */
    public static void refund(String tradeNo) {
        JsonObject order = orders.get(tradeNo);
        if (order == null || !order.has("purchaseToken")) {
            throw new IllegalArgumentException("no paid order " + tradeNo);
        }
        order.addProperty("supplyStatus", 1);
    }

    /** Keeps the user's new order under a new trade number, which it answers. */
    private static String keep(JsonObject order, String userId) {
        String tradeNo = "XD" + hex(8);
        order.addProperty("userId", userId);
        order.addProperty("tradeNo", tradeNo);
        orders.put(tradeNo, order);
        return tradeNo;
    }

    /** The paths of PaymentApi; the user is the one of the request's token. */
    private static void payment() {
        LocalServer.route("/payment/product/v1/query/game/skus", request -> {
            Map<String, String> query = query(request.query);
            JsonArray list = new JsonArray();
            for (String sku : query.get("skus").split(",")) {
                if (products.containsKey(sku)) {
                    JsonObject product = products.get(sku).deepCopy();
                    product.addProperty("region", query.get("region"));
                    list.add(product);
                }
            }
            return "{\"code\":200,\"data\":" + list + "}";
        });
        LocalServer.route("/trade/v1/client/createOrder", request -> {
            JsonObject order = JsonParser.parseString(request.body).getAsJsonObject();
            if (!products.containsKey(order.get("productId").getAsString())) {
                throw new LocalServer.Failure(400, "Unknown product " + order.get("productId").getAsString());
            }
            String tradeNo = keep(order, user(request));
            // a CN order by Alipay (channel 4): the order string for Alipay's SDK, as the server makes it for the app
            String payUrl = order.get("channelType").getAsInt() != 4 ? "" : "app_id=ssrpg&method=alipay.trade.app.pay&biz_content="
                    + URLEncoder.encode("{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":" + order.get("price")
                    + ",\"subject\":" + products.get(order.get("productId").getAsString()).get("productSkuName") + "}", "UTF-8");
            return "{\"code\":200,\"data\":{\"paymentEnvCode\":0,\"tradeNo\":\"" + tradeNo + "\",\"outTradNo\":"
                    + order.get("outTradeNo") + ",\"payUrl\":\"" + payUrl + "\"}}";
        });
        LocalServer.route("/callback/v1/client/pay/notify", request -> {
            String id = user(request);
            JsonObject notify = JsonParser.parseString(request.body).getAsJsonObject();
            String token = notify.get("rawCallback").getAsString(), sku = notify.get("productId").getAsString();
            JsonObject order = orders.get(notify.get("tradeNo").getAsString());
            boolean restore = notify.get("orderType").getAsInt() == 3;
            if (order == null && restore) { // a replenishment: the user's order of the game's order id
                order = orders.values().stream().filter(known -> known.get("userId").getAsString().equals(id)
                        && known.get("outTradeNo").equals(notify.get("outTradeNo"))).findFirst().orElse(null);
                if (order == null && products.containsKey(sku)) { // none yet: made as createOrder makes one, at the catalogue's price
                    String price = products.get(sku).get("salePrice").getAsString();
                    order = new JsonObject();
                    for (String[] key : new String[][]{{"appRoleId", "roleId"}, {"appServerId", "serverId"}, {"remark", "gameExt"},
                            {"channelType", "channelType"}, {"orderType", "orderType"}, {"outTradeNo", "outTradeNo"}, {"productId", "productId"}}) {
                        order.add(key[0], notify.get(key[1]));
                    }
                    order.add("currency", products.get(sku).get("currency"));
                    order.addProperty("price", price);
                    order.addProperty("priceAmountMicros", new BigDecimal(price).movePointRight(6).toBigInteger().toString());
                    keep(order, id);
                }
            }
            org.json.JSONObject purchase = PlayBillingService.purchases.get(token);
            boolean used = orders.values().stream().anyMatch(known -> known.has("purchaseToken")
                    && known.get("purchaseToken").getAsString().equals(token));
            boolean accepted = order != null && order.get("userId").getAsString().equals(id) && !order.has("purchaseToken")
                    && order.get("productId").getAsString().equals(sku) && !used && purchase != null
                    && sku.equals(purchase.optString("productId"));
            if (accepted) {
                order.addProperty("purchaseToken", token);
                if (restore) { // Unity's restorePurchase hands on only the token: consumed at Google
                    PlayBillingService.purchases.remove(token);
                }
                JsonObject refunded = order.has("refundTradeNo") ? orders.get(order.get("refundTradeNo").getAsString()) : null;
                if (refunded != null) {
                    refunded.addProperty("supplyStatus", 5);
                }
            }
            return "{\"code\":200,\"data\":{\"isSuccess\":" + accepted + "}}";
        });
        LocalServer.route("/order/v1/user/order", request -> {
            JsonObject order = orders.get(query(request.query).get("tradeNo"));
            if (order == null || !order.get("userId").getAsString().equals(user(request))) {
                throw new LocalServer.Failure(400, "No such order");
            }
            return "{\"code\":200,\"data\":{\"tradeNo\":\"" + order.get("tradeNo").getAsString() + "\",\"outTradeNo\":"
                    + order.get("outTradeNo") + ",\"currency\":" + order.get("currency") + ",\"orderStatus\":"
                    + (order.has("purchaseToken") ? 0 : 1) + "}}";
        });
        // the web pay pages' intent:// links that may open an app: its scheme must be in this list (the CDN's file)
        LocalServer.route("/sdk6.0/webview/android-scheme.json", request ->
                "{\"data\":{\"intentSchemes\":[\"weixin\",\"alipays\",\"alipay\"]}}");
        LocalServer.route("/order/v1/user/repayOrders", request -> {
            String id = user(request);
            JsonArray list = new JsonArray();
            for (JsonObject order : orders.values()) {
                if (order.get("userId").getAsString().equals(id) && order.has("supplyStatus")
                        && order.get("supplyStatus").getAsInt() == 1) {
                    JsonObject refund = new JsonObject();
                    for (String key : new String[]{"tradeNo", "productId", "currency", "outTradeNo", "channelType", "supplyStatus"}) {
                        refund.add(key, order.get(key));
                    }
                    refund.addProperty("refundAmount", Long.parseLong(order.get("priceAmountMicros").getAsString()) / 1e6);
                    refund.addProperty("platform", 2);
                    list.add(refund);
                }
            }
            return "{\"code\":200,\"data\":{\"list\":" + list + "}}";
        });
    }

    /** The sign-in's account, "type token" (a phone's token: "areaCode number"), once a phone's secret is its last code. */
    private static String account(JsonObject signIn) throws LocalServer.Failure {
        int type = signIn.get("type").getAsInt();
        if (!ENTRIES.containsKey(type) || !signIn.has("token")) {
            throw new LocalServer.Failure(400, "Unsupported login type " + type);
        }
        String token = signIn.get("token").getAsString();
        if (type == 11) {
            checkCode(token.substring(token.indexOf(' ') + 1), signIn.has("secret") ? signIn.get("secret").getAsString() : null);
        }
        return type + " " + token;
    }

    private static void checkCode(String to, String code) throws LocalServer.Failure {
        if (code == null || !code.equals(sentCodes.get(to))) {
            throw new LocalServer.Failure(40114, "Wrong verification code");
        }
    }

    private static String sendCode(String to) {
        sentCodes.put(to, String.format("%06d", random.nextInt(1_000_000)));
        return "{\"code\":200,\"data\":{\"sendStatus\":\"success\",\"resendTime\":60}}";
    }

    private static void bind(String id, String account) {
        int type = Integer.parseInt(account.substring(0, account.indexOf(' ')));
        String token = account.substring(account.indexOf(' ') + 1);
        accounts.put(account, id);
        JsonObject item = new JsonObject();
        item.addProperty("loginName", ENTRIES.get(type).toLowerCase(Locale.ROOT));
        item.addProperty("bindDate", LocalDate.now().toString());
        item.add("nickName", users.get(id).get("nickName"));
        item.addProperty("openId", type == 11 ? token.substring(token.indexOf(' ') + 1) : token);
        item.addProperty("loginType", type);
        item.addProperty("status", 1);
        binds.get(id).add(item);
    }

    /**
     * The user of the request's access token, from its header Authorization: MAC id="kid",ts,nonce,mac, once the mac
     * is the HMAC-SHA1 with the token's mac key over ts, nonce, method, path and query, and the Host header's host and port.
     */
    private static String user(LocalServer.Request request) throws Exception {
        String header = request.headers.containsKey("Authorization") ? request.headers.get("Authorization").get(0) : "";
        Map<String, String> mac = new HashMap<>();
        for (Matcher field = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header); field.find(); ) {
            mac.put(field.group(1), field.group(2));
        }
        String[] token = mac.containsKey("id") ? kids.get(mac.get("id")) : null;
        if (token == null) {
            throw new LocalServer.Failure(401, "unknown token");
        }
        String host = request.headers.get("Host").get(0);
        String normalized = mac.get("ts") + "\n" + mac.get("nonce") + "\n" + request.method + "\n" + request.path
                + (request.query == null ? "" : "?" + request.query) + "\n" + (host.contains(":") ? host.replace(':', '\n') : host + "\n80") + "\n\n";
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(token[1].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        if (!Base64.getEncoder().encodeToString(hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8))).equals(mac.get("mac"))) {
            throw new LocalServer.Failure(401, "wrong mac");
        }
        return token[0];
    }

    /** A new XDAccessToken of the user, as JSON. */
    private static String newToken(String id) {
        String kid = hex(16), macKey = hex(16);
        kids.put(kid, new String[]{id, macKey});
        return "{\"kid\":\"" + kid + "\",\"tokenType\":\"mac\",\"macKey\":\"" + macKey + "\",\"macAlgorithm\":\"hmac-sha-1\"}";
    }

    private static String hex(int bytes) {
        byte[] random = new byte[bytes];
        XDRoutes.random.nextBytes(random);
        return HexFormat.of().formatHex(random);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return query;
    }

    private static HttpsServer startTlsFront(String base) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        // the first provider's TLS, as the client's: under Robolectric the JDK's own fails beside Conscrypt
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer front = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        front.setHttpsConfigurator(new HttpsConfigurator(tls));
        front.createContext("/", exchange -> forward(exchange, base));
        front.start();
        return front;
    }

    private static void forward(HttpExchange exchange, String base) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + exchange.getRequestURI().getRawPath()
                + (query == null ? "" : "?" + query)).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        exchange.getRequestHeaders().forEach((name, values) -> connection.setRequestProperty(name, String.join(",", values)));
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        in.transferTo(answer);
        exchange.sendResponseHeaders(status, answer.size());
        try (OutputStream out = exchange.getResponseBody()) {
            answer.writeTo(out);
        }
    }
}
