// Stand-in for the app's backend server, written for this project: a small in-memory server used
// by the tests and by the README's run. Its state starts from seed.json on the class path.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Backend {

    /** One backend call: reads the request's headers and answers a JSON object. */
    interface Call {
        JSONObject answer(HttpExchange exchange) throws JSONException;
    }

    private static final String[] LOGIN_KEYS = {"codPerfil", "codUsuario", "codMensajero",
            "MyToken", "nomUsuario", "imgMensajero", "codVehicu", "zonas"};

    private final Map<String, Call> calls = new HashMap<>();
    /**
     * Each request's own values ("body", "code", "file"), kept until it is answered: an
     * HttpExchange's attributes are those of its context, which every request shares.
     */
    private static final Map<HttpExchange, Map<String, Object>> VALUES = new ConcurrentHashMap<>();
    private final JSONObject state;
    /** The requests, services and guides that the courier's and the client's calls share. */
    final Services services;
    private HttpServer server;

    private Backend() throws IOException, JSONException {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        calls.put("POST /ws/login", this::login);
        calls.put("POST /ws/UpdateTokenFCM", this::updateTokenFCM);
        calls.put("GET /api/user/status", this::userStatus);
        calls.put("POST /ws/setLogMensajero", this::setLogMensajero);
        services = new Services(this);
        new AvailableCalls(this);
        new CourierCalls(this);
        new GuideCalls(this);
        new RouteCalls(this);
        new ClientCalls(this);
        new RequestCalls(this);
        new DocumentCalls(this);
        new InspectionCalls(this);
    }

    /** Adds a call, keyed "METHOD /path"; the area classes beside this one add theirs. */
    void on(String key, Call call) {
        calls.put(key, call);
    }

    /** args[0]: the port, 8080 if none is given. */
    public static void main(String[] args) throws IOException, JSONException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening on " + backend.url());
    }

    /** Starts a backend with a fresh copy of the seed data; port 0 takes a free port. */
    public static Backend start(int port) throws IOException, JSONException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address for vars.ipServer; vars.ipservernewapi is this plus "/api". */
    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state, as in seed.json. */
    public synchronized JSONObject state() {
        return state;
    }

    /** The live account with this email, or null. */
    public synchronized JSONObject account(String email) throws JSONException {
        return find("email", email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        values(exchange).put("body", exchange.getRequestBody().readAllBytes());
        String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Call call = calls.get(key);
        int code = 200;
        JSONObject answer;
        if (call == null) {
            code = 404;
            answer = result(false, "Ruta no encontrada: " + key);
        } else {
            try {
                synchronized (this) {
                    answer = call.answer(exchange);
                }
                code = (Integer) values(exchange).getOrDefault("code", code);
            } catch (JSONException | RuntimeException e) {
                code = 500;
                answer = result(false, String.valueOf(e.getMessage()));
            }
        }
        // A call that serves a stored image (CourierCalls' signatures) sets it as value "file".
        byte[] file = (byte[]) VALUES.remove(exchange).get("file");
        byte[] body = file != null ? file : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                file != null ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject login(HttpExchange exchange) throws JSONException {
        JSONObject account = account(header(exchange, "email"));
        if (account == null
                || !account.getString("password").equals(header(exchange, "password"))) {
            return result(false, "Usuario o contraseña incorrectos.");
        }
        account.put("MyToken", UUID.randomUUID().toString());
        JSONObject answer = result(true, "Bienvenido " + account.getString("nomUsuario") + ".");
        for (String key : LOGIN_KEYS) {
            answer.put(key, account.get(key));
        }
        answer.put("emaUsuario", account.getString("email"));
        JSONObject confApp = new JSONObject(state.getJSONObject("confApp").toString());
        // An account's own pending inspection flag (InspectionCalls clears it) overrides the app's.
        if (account.has("indActInspeccion")) {
            confApp.put("indActInspeccion", account.getString("indActInspeccion"));
        }
        answer.put("confApp", confApp);
        return answer;
    }

    private JSONObject updateTokenFCM(HttpExchange exchange) throws JSONException {
        JSONObject account = find("codUsuario", header(exchange, "codUsuario"));
        if (account == null) {
            return result(false, "Usuario no encontrado.");
        }
        account.put("tokenFCM", header(exchange, "tokenFCM"));
        account.put("codSistema", header(exchange, "codSistema"));
        account.put("versionApp", header(exchange, "versionApp"));
        return result(true, "Token actualizado.");
    }

    /** The header "mail" carries the user's codUsuario; an unknown user is not active. */
    private JSONObject userStatus(HttpExchange exchange) throws JSONException {
        JSONObject account = find("codUsuario", header(exchange, "mail"));
        JSONObject answer = new JSONObject();
        answer.put("active", account != null && account.getBoolean("active"));
        return answer;
    }

    private JSONObject setLogMensajero(HttpExchange exchange) throws JSONException {
        JSONObject account = find("codMensajero", header(exchange, "codMensajero"));
        if (account == null) {
            return result(false, "Mensajero no encontrado.");
        }
        JSONObject entry = new JSONObject();
        entry.put("codMensajero", account.getString("codMensajero"));
        entry.put("codEstado", header(exchange, "codEstado"));
        entry.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        state.getJSONArray("logMensajero").put(entry);
        return result(true, "Estado registrado.");
    }

    /** The live account whose key holds this value, or null. */
    JSONObject find(String key, String value) throws JSONException {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return first(state.getJSONArray("accounts"), key, value);
    }

    /** The live entries of the state's array under key that match, in their order. */
    JSONArray where(String key, Predicate<JSONObject> match) throws JSONException {
        JSONArray all = state.getJSONArray(key);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (match.test(all.getJSONObject(i))) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** The first live entry of the array whose key holds this value, or null. */
    static JSONObject first(JSONArray entries, String key, String value) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).optString(key).equals(value)) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account of the request's MyToken header, or null. */
    JSONObject byToken(HttpExchange exchange) throws JSONException {
        return find("MyToken", header(exchange, "MyToken"));
    }

    static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** This request's own values, until it is answered. */
    static Map<String, Object> values(HttpExchange exchange) {
        return VALUES.computeIfAbsent(exchange, request -> new HashMap<>());
    }

    /** The request's body as bytes. */
    static byte[] bytes(HttpExchange exchange) {
        return (byte[]) values(exchange).get("body");
    }

    /** The request's body as a JSON object. */
    static JSONObject body(HttpExchange exchange) throws JSONException {
        return new JSONObject(new String(bytes(exchange), StandardCharsets.UTF_8));
    }

    /** The request's query parameters, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** An error answer {code, message} with HTTP status 400, as the scanner screens read it. */
    static JSONObject refuse(HttpExchange exchange, String code, String message)
            throws JSONException {
        values(exchange).put("code", 400);
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    static JSONObject result(boolean status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return new JSONObject(answer);
    }
}
