/*
 * Stand-in for the servers the app reaches and that can't be had here (README: stand-ins):
 * - the feed hosts: serveSites() answers, as the HTTP proxy named by http.proxyHost/http.proxyPort,
 *   each request with the file stubs/sites/<host><path>;
 * - the URL shortener that TweetAds posts to: serveShortener() answers on port 443 of this machine,
 *   which the JVM's hosts file (jdk.net.hosts.file) names for its host, with the key in
 *   javax.net.ssl.keyStore.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final Path SITES = Paths.get("stubs", "sites");
    private static final Pattern LONG_URL = Pattern.compile("'longUrl':\\s*'([^']*)'");
    private static final Map<String, String> SHORT_URLS = new ConcurrentHashMap<String, String>();
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    public static HttpServer serveSites() throws IOException {
        return serveSites(SITES);
    }

    /** Serves the feed hosts from another folder laid out as stubs/sites. */
    public static HttpServer serveSites(final Path sites) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            Path file = sites.resolve(host + exchange.getRequestURI().getPath()).normalize();
            if (file.startsWith(sites) && Files.isRegularFile(file)) {
                String type = URLConnection.guessContentTypeFromName(file.toString());
                reply(exchange, 200, type != null ? type : "application/xml", Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        return server;
    }

    public static HttpsServer serveShortener() throws IOException, NoSuchAlgorithmException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/urlshortener/v1/url", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body is matched only for a single-quoted 'longUrl' field, so a standard JSON
            // body with double quotes gets a 400 here, whereas the real URL shortener reads its
            // body as JSON.
            Matcher matcher = LONG_URL.matcher(body);
            if (!matcher.find()) {
                reply(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            String longUrl = matcher.group(1);
            String shortUrl = SHORT_URLS.computeIfAbsent(longUrl,
                    url -> "http://short.example/" + Integer.toString(LAST_ID.incrementAndGet(), 36));
            String json = "{\n \"kind\": \"urlshortener#url\",\n \"id\": \"" + shortUrl + "\",\n"
                    + " \"longUrl\": \"" + longUrl.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n}\n";
            reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
