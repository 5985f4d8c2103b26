/*
 * Stand-in for the app's two outside servers, which can't be had here: the validation server
 * (ValidationServer) on 127.0.0.1 port 80, and the app's web service (WebService) over TLS on port
 * 443, with the key that the build makes (the JVM's trust store, -Djavax.net.ssl.trustStore).
 * stubs/hosts maps their host names to this machine; the JVM gets it as -Djdk.net.hosts.file.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    private static HttpServer server;

    private StubServers() {
    }

    /** Starts both servers once for this JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/check/index.php/validation", new ValidationServer());
        server.start();
        HttpsServer service = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        service.setHttpsConfigurator(new HttpsConfigurator(serviceTls()));
        service.createContext("/", new WebService());
        service.start();
    }

    /** TLS with the service's key from the keystore that the JVM trusts. */
    private static SSLContext serviceTls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream input = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(input, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The fields of a posted form. */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream input = exchange.getRequestBody()) {
            byte[] buffer = new byte[2048];
            int size;
            while ((size = input.read(buffer)) != -1) {
                body.write(buffer, 0, size);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String field : body.toString("UTF-8").split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
