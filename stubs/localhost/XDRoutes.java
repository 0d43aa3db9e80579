package localhost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for XD's servers (the SDK's API host, the IP lookup, the cloud-log receiver), as routes of
 * {@link LocalServer}: each answers from what the request holds. The API hosts reach it through the setting
 * tds.host.replace; the https hosts that the code names without such a setting reach 127.0.0.1:443 through the JVM's
 * hosts file (stubs/localhost/hosts), where a TLS front with the JVM's trust store key hands each request on to
 * LocalServer.
 */
public class XDRoutes {
    /** The agreement region the API host answers with. */
    public static String agreementRegion = "GL";
    private static HttpsServer front;

    public static void register(String base) {
        LocalServer.route("/api/init/v1/config", request -> {
            Map<String, String> query = query(request.query);
            String region = query.containsKey("loc") ? query.get("loc") : "US";
            return "{\"code\":200,\"data\":{\"configs\":{\"region\":\"" + region + "\",\"appId\":\"" + query.get("clientId")
                    + "-app\",\"bindEntries\":[\"TapTap\",\"Google\"]}}}";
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
