/*
 * Stand-in for the payment API at http://api.billing.example, the billing service of the SMS
 * payment SDK (c.mpayments.android), which is not rebuilt. It offers what an offers file gives it,
 * opens transactions for those offers and keeps them, and answers each one unpaid (PENDING); only a
 * test may mark one paid, by writing COMPLETED into statuses. For a PIN payment it takes the user's
 * number, makes a PIN that it would send there by SMS (kept in pins), and checks the PIN that comes
 * back: a wrong one makes the status PIN_RETRY, a right one leaves it unpaid. Reached through the
 * http proxy setting: see README.md.
 */
package paymentapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi implements HttpHandler {

    public static final String HOST = "api.billing.example";

    /** The context path that a server gives this handler. */
    public static final String PATH = "/api/payment/1_2/";

    /** Offers by operator (MCC and MNC, "22001") or by country code ("RS"). */
    private final JSONObject offers;

    /** The answer to each opened transaction, by id. */
    private final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();

    /** The status of each opened transaction, by id: PENDING until a test writes COMPLETED. */
    public final Map<String, String> statuses = new ConcurrentHashMap<>();

    /** The PIN sent for each transaction, by id: the SMS that the user's phone would get. */
    public final Map<String, String> pins = new ConcurrentHashMap<>();

    private final Random random = new Random();

    private final AtomicInteger lastId = new AtomicInteger();

    public PaymentApi(File offersFile) throws IOException, JSONException {
        offers = new JSONObject(new String(Files.readAllBytes(offersFile.toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String action = uri.getPath().substring(PATH.length());
        Map<String, String> query = query(uri.getRawQuery());
        try {
            if (!HOST.equals(uri.getHost())) {
                answer(exchange, 502, null);
            } else if (action.equals("getall")) {
                JSONObject offer = offer(query);
                answer(exchange, 200, offer == null ? new JSONObject().put("status", "UNSUPORTED_MNO")
                        : copy(offer).put("status", "OK"));
            } else if (action.equals("transaction")) {
                answer(exchange, 200, open(query));
            } else if (action.matches("transaction/[^/]+/(msisdn|pin)")
                    && transactions.containsKey(action.split("/")[1])) {
                answer(exchange, 200, pin(action.split("/")[1], action.split("/")[2], query));
            } else if (action.startsWith("transaction/") && transactions.containsKey(action.substring(12))) {
                String id = action.substring(12);
                answer(exchange, 200, new JSONObject().put("transactionId", id).put("status", statuses.get(id)));
            } else {
                answer(exchange, 404, null);
            }
        } catch (JSONException e) {
            answer(exchange, 500, null);
        }
    }

    /**
     * Opens a transaction for one of the prices that the caller's offer has. Its answer is the
     * offer (payment type, numbers, texts) with the chosen price in place of the price lists.
     */
    private JSONObject open(Map<String, String> query) throws JSONException {
        JSONObject offer = offer(query);
        JSONObject price = offer == null || query.get("price") == null ? null
                : price(offer, Double.parseDouble(query.get("price")));
        if (price == null) {
            return new JSONObject().put("status", "ERROR");
        }
        String id = "t" + lastId.incrementAndGet();
        JSONObject answer = copy(offer);
        answer.remove("prices");
        answer.remove("altPrices");
        answer.put("price", price.getDouble("amount"));
        answer.put("currency", price.optString("currency"));
        answer.putOpt("itemAmount", price.opt("itemAmount"));
        answer.put("transactionId", id).put("status", "OK");
        transactions.put(id, answer);
        statuses.put(id, "PENDING");
        return answer;
    }

    /**
     * Takes the number that the PIN goes to, or checks the PIN that the user typed.
     */
    private JSONObject pin(String id, String step, Map<String, String> query) throws JSONException {
        String value = query.get(step);
        if (value == null || value.isEmpty()) {
            return new JSONObject().put("transactionId", id).put("status", "ERROR");
        }
        if (step.equals("msisdn")) {
            pins.put(id, String.format("%04d", random.nextInt(10000)));
        } else if (!value.equals(pins.get(id))) {
            statuses.put(id, "PIN_RETRY");
        } else if (statuses.get(id).equals("PIN_RETRY")) {
            statuses.put(id, "PENDING");
        }
        return new JSONObject().put("transactionId", id).put("status", statuses.get(id));
    }

    private JSONObject offer(Map<String, String> query) {
        JSONObject offer = offers.optJSONObject(query.get("mcc") + query.get("mnc"));
        return offer != null ? offer : offers.optJSONObject(String.valueOf(query.get("country")));
    }

    private static JSONObject price(JSONObject offer, double amount) throws JSONException {
        for (String list : new String[] {"prices", "altPrices"}) {
            JSONArray prices = offer.optJSONArray(list);
            for (int i = 0; prices != null && i < prices.length(); i++) {
                if (prices.getJSONObject(i).getDouble("amount") == amount) {
                    return prices.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
