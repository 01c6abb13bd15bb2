/* Part of the STAND-IN API server (see ApiServer.java): one request as the server read it. */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {
    public final ApiServer server;
    public final String method;
    public final String path;
    /** The host that the app named, before the mapping to this server. */
    public final String host;
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    public final Map<String, String> form = new LinkedHashMap<String, String>();
    /** Uploaded files of a multipart form, by field name. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    /** What the server answered. */
    public volatile Object answer;

    Call(ApiServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        host = headers.containsKey("x-forwarded-host") ? headers.get("x-forwarded-host") : "";
        parse(exchange.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, form, files);
        } else {
            parse(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A parameter of the form, else of the query; null when neither has it. */
    public String param(String name) {
        return form.containsKey(name) ? form.get(name) : query.get(name);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Whether the request carries the app's key (key, authkey or appkey). */
    public boolean keyOk() {
        String key = server.apiKey();
        return key.equals(param("key")) || key.equals(param("authkey")) || key.equals(param("appkey"))
                || path.contains("/" + key);
    }

    /** Whether the request names the app as its source (source or keyuser). */
    public boolean sourceOk() {
        return server.source().equals(param("source")) || server.source().equals(param("keyuser"));
    }

    /**
     * The signed-in user that the request names: "user" = encode_&lt;id&gt;_&lt;token&gt;, or user_id
     * (or id, user) with ctoken; null when the token does not match.
     */
    public JsonObject user() {
        String user = param("user");
        if (user != null && user.startsWith("encode_")) {
            String[] parts = user.substring("encode_".length()).split("_", 2);
            if (parts.length == 2) {
                return server.users.withToken(parts[0], parts[1]);
            }
        }
        String token = param("ctoken", param("user_token"));
        String id = param("user_id", param("id", user));
        return token == null || id == null ? null : server.users.withToken(id, token);
    }

    @Override
    public String toString() {
        return method + " " + path + " " + query + " " + form;
    }
}
