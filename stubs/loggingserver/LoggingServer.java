/*
 * Stand-in for the remote logging server that dbLogger.DbLoggerTask posts to
 * (DbLoggerTask.serverUrl), which can't be had here. HTTPS on loopback with a given PKCS12 key:
 * POST /api/logging/ with a JSON object as body stores that object as one line of the rows file
 * and answers {"success": true}; any other body is answered {"success": false} and not stored.
 */
package loggingserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingServer {

    private final HttpsServer server;
    private final Path rows;

    public LoggingServer(int port, String keyStoreFile, String password, Path rows) throws Exception {
        this.rows = rows;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keyStoreFile))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/logging/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean success = "POST".equals(exchange.getRequestMethod()) && store(body);
            byte[] answer = ("{\"success\": " + success + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    private synchronized boolean store(String body) throws IOException {
        JSONObject row;
        try {
            row = new JSONObject(body);
        } catch (JSONException e) {
            return false;
        }
        Files.write(rows, (row.toString() + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return true;
    }

    public void stop() {
        server.stop(0);
    }
}
