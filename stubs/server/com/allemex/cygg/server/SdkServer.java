/*
 * Serves an HTTP API on localhost, using apps, configs and products read from the sdk-server.json
 * resource, with accounts and orders kept only in memory maps whose ids come from one shared
 * counter. The /cardPay path returns an HTML page for the order named in its query. Every other
 * path parses a URL-encoded form body and dispatches on the path name; a failed check turns into
 * code 1 and its message in the JSON reply, which is still sent with HTTP status 200.
 */
package com.allemex.cygg.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's server (the test base address, http://localhost:8686/): init, login,
 * register, bind, updatePassword, createOrder, verifyOrder and the card page. Its apps and their
 * products come from sdk-server.json beside it; accounts and orders live in memory.
 */
public class SdkServer {
    public static final int PORT = 8686;

    /**
     * The apps by appId.
     */
    public final JSONObject apps;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private int lastId = 0;

    public SdkServer(JSONObject apps) {
        this.apps = apps;
    }

    public static SdkServer load() throws IOException {
        try (InputStream in = SdkServer.class.getResourceAsStream("sdk-server.json")) {
            return new SdkServer(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    public static void main(String[] args) throws IOException {
        load().start(PORT);
        System.out.println("SDK server on http://localhost:" + PORT + "/");
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=UTF-8";
        byte[] body;
        if (path.equals("/cardPay")) {
            type = "text/html; charset=UTF-8";
            body = cardPage(form(exchange.getRequestURI().getRawQuery()).get("orderId")).getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject();
            try {
                answer.put("data", answer(path.substring(1), form, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"));
                answer.put("code", 0);
                answer.put("msg", "ok");
            } catch (IllegalArgumentException e) {
                answer.put("code", 1);
                answer.put("msg", e.getMessage());
            }
            body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> form, String base) {
        JSONObject app = apps.getJSONObject(form.get("appId"));
        check(app != null, "unknown app " + form.get("appId"));
        JSONObject data = new JSONObject();
        switch (path) {
            case "init":
                data.put("configs", app.getJSONObject("configs"));
                data.put("products", app.getJSONObject("products"));
                return data;
            case "login":
                JSONObject user;
                if ("1".equals(form.get("userType"))) {
                    user = find("deviceId", form.get("deviceId"));
                    if (user == null) {
                        user = newAccount();
                        user.put("deviceId", form.get("deviceId"));
                    }
                } else {
                    user = find("name", form.get("userName"));
                    check(user != null && user.getString("password").equals(form.get("password")), "wrong user name or password");
                }
                return session(user);
            case "register":
                check(find("name", form.get("userName")) == null, "user name taken");
                user = newAccount();
                user.put("name", form.get("userName"));
                user.put("password", form.get("password"));
                return session(user);
            case "bind":
                user = accounts.get(form.get("userId"));
                check(user != null && user.getString("name") == null, "no guest to bind");
                check(find("name", form.get("userName")) == null, "user name taken");
                user.put("name", form.get("userName"));
                user.put("password", form.get("password"));
                data.put("id", user.getString("id"));
                data.put("name", user.getString("name"));
                return data;
            case "updatePassword":
                user = accounts.get(form.get("userId"));
                check(user != null && form.get("oldPassword").equals(user.getString("password")), "wrong old password");
                user.put("password", form.get("password"));
                return data;
            case "createOrder":
                check(accounts.containsKey(form.get("userId")), "unknown user");
                JSONObject product = app.getJSONObject("products").getJSONObject(form.get("productId"));
                check(product != null, "unknown product");
                JSONObject order = new JSONObject(new HashMap<String, Object>(form));
                order.put("id", String.valueOf(++lastId));
                order.put("payId", product.getString("pay_id"));
                order.put("paid", false);
                orders.put(order.getString("id"), order);
                data.put("id", order.getString("id"));
                data.put("extra", base + "cardPay?orderId=" + order.getString("id"));
                return data;
            case "verifyOrder":
                order = orders.get(form.get("orderId"));
                check(order != null, "unknown order");
                check(!order.getBooleanValue("paid"), "order already paid");
                check(order.getString("payId").equals(JSON.parseObject(form.get("purchaseData")).getString("productId")), "purchase of another product");
                order.put("paid", true);
                data.put("id", order.getString("id"));
                return data;
            default:
                throw new IllegalArgumentException("unknown request " + path);
        }
    }

    private String cardPage(String orderId) {
        JSONObject order = orders.get(orderId);
        String what = order == null ? "unknown order" : order.getString("amount") + " " + order.getString("currency");
        return "<html><body><p>Card payment: " + what + "</p>"
                + "<button onclick=\"Google1.success()\">Pay</button>"
                + "<button onclick=\"Google1.failed('Card payment cancelled')\">Cancel</button>"
                + "</body></html>";
    }

    private JSONObject newAccount() {
        JSONObject user = new JSONObject();
        user.put("id", String.valueOf(++lastId));
        accounts.put(user.getString("id"), user);
        return user;
    }

    private JSONObject find(String key, String value) {
        for (JSONObject user : accounts.values()) {
            if (value != null && value.equals(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    /**
     * A guest that has no name yet can still bind one.
     */
    private JSONObject session(JSONObject user) {
        JSONObject data = new JSONObject();
        data.put("id", user.getString("id"));
        data.put("token", UUID.randomUUID().toString());
        data.put("canBind", user.getString("name") == null);
        return data;
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
