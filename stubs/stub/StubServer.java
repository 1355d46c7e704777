package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stub base: a small HTTP server on this machine (127.0.0.1, a free port) standing in for one of
 * the library's servers. A subclass answers each request from its path and its parameters (the
 * query string of a GET, the form body of a POST); no answer is a 404.
 */
public abstract class StubServer {
    private HttpServer server;
    /** The address that the library's server setting is pointed at, ending in "/". */
    public String url;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        byte[] answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query == null ? "" : query);
        } catch (Exception e) {
            answer = null;
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    /** The answer's body, or null for a 404. */
    protected abstract byte[] answer(String path, String query) throws Exception;

    /** Splits "a=1&b=2" into its decoded pairs. */
    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
    }
}
