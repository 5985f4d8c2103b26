/*
 * Stand-in for the app's web service (HttpTransportHandler.ROOT and ROOT_PRIVATE alike): a posted
 * form whose `keyword` names the function, answered with JSON `status` (1 taken, 0 refused) and
 * `message`. "register" checks the phone, makes a random code and "sends" it: prints it and keeps
 * it in OUTBOX; "verify" takes the phone with its code. A GET is the service's web site.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebService implements HttpHandler {
    /** The last code sent to each phone. */
    public static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServers.answer(exchange, 200, "text/html",
                    "<html><body><h1>Custom Project</h1><p>Selamat datang.</p></body></html>");
            return;
        }
        Map<String, String> form = StubServers.readForm(exchange);
        String phone = form.get("phone");
        String keyword = String.valueOf(form.get("keyword"));
        try {
            JSONObject answer;
            if (keyword.equals("register")) {
                answer = register(phone);
            } else if (keyword.equals("verify")) {
                answer = verify(phone, form.get("code"));
            } else {
                answer = refuse("Fungsi tidak dikenal: " + keyword);
            }
            StubServers.answer(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            StubServers.answer(exchange, 500, "text/plain", e.toString());
        }
    }

    private JSONObject register(String phone) throws JSONException {
        if (phone == null || !phone.matches("\\d{8,15}")) {
            return refuse("Nomor telepon tidak valid: " + phone);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        OUTBOX.put(phone, code);
        System.out.println("[stub SMS] to " + phone + ": " + code);
        return new JSONObject().put("status", 1).put("message", "Kode verifikasi sudah dikirim.");
    }

    private JSONObject verify(String phone, String code) throws JSONException {
        if (phone == null || code == null || !OUTBOX.remove(phone, code)) {
            return refuse("Kode verifikasi salah.");
        }
        return new JSONObject().put("status", 1).put("message", "Nomor telepon sudah terverifikasi.");
    }

    private JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message);
    }
}
