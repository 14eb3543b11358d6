/*
 * Stand-in for the app's server, which cannot be had here: an HTTPS server on the JDK's
 * com.sun.net.httpserver. It records the fields posted to the app's PHP scripts and answers them,
 * and serves the word files of the bought topics from stubs/server/wordfiles. It listens on
 * 127.0.0.1:443; the app's host name is pointed here by -Djdk.net.hosts.file=stubs/server/hosts,
 * and its self-signed certificate is trusted through -Djavax.net.ssl.trustStore=stubs/server/server.p12.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final List<String> SCRIPTS = Arrays.asList("addUser.php", "incrementUses.php", "setLastAction.php", "addSub.php");
    private static final Path WORD_FILES = Paths.get("stubs/server/wordfiles").toAbsolutePath().normalize();

    private static HttpsServer server;
    private static final List<Map<String, String>> posts = new ArrayList<>();

    private AppServer() {}

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/server.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/grammar/php/", AppServer::script);
        server.createContext("/grammar/wordfiles/", AppServer::wordFile);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "app-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The form fields of every call to the script so far, oldest first. */
    public static synchronized List<Map<String, String>> posts(String script) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> post : posts) {
            if (script.equals(post.get("script"))) found.add(post);
        }
        return found;
    }

    private static void script(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath().substring("/grammar/php/".length());
        if (!"POST".equals(exchange.getRequestMethod()) || !SCRIPTS.contains(script)) {
            answer(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("script", script);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) fields.put(pair.substring(0, equals), decode(pair.substring(equals + 1)));
        }
        synchronized (AppServer.class) {
            posts.add(fields);
        }
        answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** The app sends its values unencoded, so a value that is not valid form encoding stays as sent. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static void wordFile(HttpExchange exchange) throws IOException {
        Path file = WORD_FILES.resolve(exchange.getRequestURI().getPath().substring("/grammar/wordfiles/".length())).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(WORD_FILES) || !Files.isRegularFile(file)) {
            answer(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 200, Files.readAllBytes(file));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
