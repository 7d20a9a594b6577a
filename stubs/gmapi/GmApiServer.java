// Stand-in for the GM API server (a game's server, not rebuilt here), run in-process on 127.0.0.1
// at the port of the configured API URL. It takes form POSTs with an "action" field:
// game.info gives the game page for a token, order.create makes an order from the fields it gets.
package gmapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class GmApiServer {

    private static final String[] ORDER_FIELDS = {"sid", "token", "coins", "game_id", "serverid", "roleid", "item_name"};

    private final HttpServer server;
    private final String gamePage;
    private final AtomicLong nextOrder = new AtomicLong(100001);
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private volatile boolean payNowRoute;

    private GmApiServer(String apiUrl) throws IOException {
        URI uri = URI.create(apiUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        gamePage = "http://127.0.0.1:" + uri.getPort() + "/game/index.html";
        server.createContext(uri.getPath(), this::handle);
    }

    /** Starts the server at the host's port and path of apiUrl. */
    public static GmApiServer start(String apiUrl) throws IOException {
        GmApiServer api = new GmApiServer(apiUrl);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests: true makes order.create answer order_id "0", the pay-now route. */
    public void setPayNowRoute(boolean payNowRoute) {
        this.payNowRoute = payNowRoute;
    }

    /** The fields of the last request with this action, or null. */
    public synchronized Map<String, String> lastRequest(String action) {
        return lastRequests.get(action);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        synchronized (this) {
            lastRequests.put(form.get("action"), form);
        }
        String body;
        try {
            body = answer(form).toString();
        } catch (JSONException e) {
            body = "{\"status\":false,\"msg\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        String action = String.valueOf(form.get("action"));
        if (action.equals("game.info")) {
            String token = form.get("token");
            if (token == null || token.isEmpty()) {
                return new JSONObject().put("status", false).put("msg", "no token");
            }
            return new JSONObject().put("status", true).put("down_url", gamePage + "?accessToken=" + token);
        }
        if (!action.equals("order.create")) {
            return new JSONObject().put("status", false).put("msg", "unknown action " + action);
        }
        for (String field : ORDER_FIELDS) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return new JSONObject().put("status", false).put("msg", "missing " + field);
            }
        }
        BigDecimal coins;
        try {
            coins = new BigDecimal(form.get("coins"));
        } catch (NumberFormatException e) {
            return new JSONObject().put("status", false).put("msg", "bad coins");
        }
        String orderId = String.valueOf(nextOrder.getAndIncrement());
        if (form.containsKey("payChannelType")) {
            return new JSONObject().put("status", "true").put("channel_order_info",
                    new JSONObject().put("params", channelParams(form, orderId, coins)));
        }
        if (payNowRoute) {
            return new JSONObject().put("status", true).put("order_id", "0");
        }
        return new JSONObject().put("status", true).put("order_id", orderId).put("sdk_params", new JSONObject()
                .put("cpOrderId", orderId)
                .put("cpUserInfo", String.valueOf(form.get("developerinfo")))
                .put("amount", coins.toPlainString()));
    }

    private JSONObject channelParams(Map<String, String> form, String orderId, BigDecimal coins) throws JSONException {
        JSONObject params = new JSONObject()
                .put("appId", form.get("game_id"))
                .put("mhtOrderNo", orderId)
                .put("mhtOrderName", form.get("item_name"))
                .put("mhtOrderType", "01")
                .put("mhtCurrencyType", "156")
                .put("mhtOrderAmt", coins.movePointRight(2).setScale(0, RoundingMode.DOWN).toPlainString())
                .put("mhtOrderDetail", form.get("item_name"))
                .put("funcode", "WP001")
                .put("mhtOrderStartTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("notifyUrl", gamePage.replace("/game/index.html", "/notify"))
                .put("mhtCharset", "UTF-8")
                .put("payChannelType", form.get("payChannelType"));
        params.put("mhtSignature", md5(params.toString()));
        params.put("mhtSignType", "MD5");
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
