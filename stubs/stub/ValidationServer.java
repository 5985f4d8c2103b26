/*
 * Stand-in for the publisher's validation server (SMValidationModel.URL). It computes each answer
 * from the posted `ver` against its settings, read from system properties at each request:
 *   validation.enabled (true), validation.current (12), validation.minimum (1),
 *   validation.message (a text for the status), validation.link (http://service.example/update).
 * Disabled: status 2; below the minimum version: 3; below the current version: 4; else 1.
 * A setting or a `ver` that is no number is a server error: 500.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class ValidationServer implements HttpHandler {
    private static final String[] MESSAGES = {
            "",
            "",
            "Aplikasi sedang tidak aktif.",
            "Versi ini tidak bisa dipakai lagi. Mohon perbarui aplikasi.",
            "Versi baru sudah tersedia. Perbarui sekarang?"
    };

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            int version = Integer.parseInt(StubServers.readForm(exchange).get("ver"));
            int current = Integer.parseInt(System.getProperty("validation.current", "12"));
            int minimum = Integer.parseInt(System.getProperty("validation.minimum", "1"));

            int status;
            if (!Boolean.parseBoolean(System.getProperty("validation.enabled", "true"))) {
                status = 2;
            } else if (version < minimum) {
                status = 3;
            } else if (version < current) {
                status = 4;
            } else {
                status = 1;
            }

            JSONObject answer = new JSONObject()
                    .put("status", status)
                    .put("message", System.getProperty("validation.message", MESSAGES[status]))
                    .put("link", System.getProperty("validation.link", "http://service.example/update"))
                    .put("curr ver", String.valueOf(current));
            StubServers.answer(exchange, 200, "application/json", answer.toString());
        } catch (NumberFormatException | JSONException e) {
            StubServers.answer(exchange, 500, "text/plain", e.toString());
        }
    }
}
