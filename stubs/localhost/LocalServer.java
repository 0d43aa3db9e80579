package localhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers that the game reaches (XD's hosts, the analytics event receiver): one HTTP server on
 * 127.0.0.1 at a free port. Each path that a caller uses has a {@link Route} that answers from what the request
 * holds; every request is kept, in order, in {@link #received} so that a run can show it.
 */
public class LocalServer {

    public interface Route {
        /** The JSON answer to the request; a {@link Redirect} becomes a 302, another exception a 400 answer that carries its message. */
        String answer(Request request) throws Exception;
    }

    /** A route's error with its own code, answered with HTTP 401 for 401, else 400: {"code","msg","detail"}. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A route's answer that sends the client on: HTTP 302 to this location. */
    public static class Redirect extends Exception {
        public Redirect(String location) {
            super(location);
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bytes);
            }
            body = bytes.toString(StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    public static final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts the server once; returns its base URL, http://127.0.0.1:port. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalServer::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Request request = new Request(exchange);
            received.add(request);
            Route route = routes.get(request.path);
            if (route == null) {
                status = 404;
                answer = "{\"code\":404,\"msg\":\"no such path: " + request.path + "\"}";
            } else {
                answer = route.answer(request);
            }
        } catch (Redirect e) {
            status = 302;
            answer = "";
            exchange.getResponseHeaders().set("Location", e.getMessage());
        } catch (Failure e) {
            status = e.code == 401 ? 401 : 400;
            String msg = String.valueOf(e.getMessage()).replace("\"", "'");
            answer = "{\"code\":" + e.code + ",\"msg\":\"" + msg + "\",\"detail\":\"" + msg + "\"}";
        } catch (Exception e) {
            status = 400;
            answer = "{\"code\":400,\"msg\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
