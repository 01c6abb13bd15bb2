/*
 * STAND-IN for the app's API server, which cannot be had here. It runs on this machine (JDK
 * com.sun.net.httpserver), is seeded from stubs/server/data.json and data/*.json and keeps its state for its run.
 * Every answer is computed from the request and that state. Each area of the API registers its
 * routes from a class of its own (AuthApi, EventsApi ...) in this package.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class ApiServer {

    /** One route's answer: a JsonElement, a String (sent as JSON text) or byte[] (a PNG). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static ApiServer running;

    public final Gson gson = new Gson();
    /** The seed; the areas keep all their state in it, so that reset() starts anew. */
    public JsonObject data;
    /** Every request received, oldest first. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public Users users;
    /** Requests being answered now, and when the last one ended (for AppRunner.settle). */
    public volatile int inFlight;
    public volatile long lastAnswered;
    /** A test's own setting: the requests that it takes fail with a 500, as a failing server's do (null: none). */
    public volatile Predicate<Call> failing;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        reset();
        AuthApi.register(this);
        EventsApi.register(this);
        AgendaApi.register(this);
        SpeakersApi.register(this);
        ExhibitorsApi.register(this);
        VisitorsApi.register(this);
        ConnectionsApi.register(this);
        ChatApi.register(this);
        ProfileApi.register(this);
        ListingApi.register(this);
        BadgeApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
    }

    /** Back to the seed: forgets every change and every request of the run so far. */
    public synchronized void reset() throws IOException {
        File seed = new File(System.getProperty("server.data", "stubs/server/data.json"));
        data = read(seed).getAsJsonObject();
        // each area's own seed, data/<name>.json, under the key <name>
        File[] areas = new File(seed.getParentFile(), "data").listFiles();
        for (File area : areas == null ? new File[0] : areas) {
            data.add(area.getName().replace(".json", ""), read(area));
        }
        users = new Users(this);
        calls.clear();
        failing = null;
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The server of this run, started on the port of the setting server.port (0: a free one). */
    public static synchronized ApiServer get() {
        if (running == null) {
            try {
                running = new ApiServer(Integer.getInteger("server.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Routes the requests whose path starts with pathPrefix (the longest prefix wins). */
    public void route(String pathPrefix, Handler handler) {
        route(pathPrefix, "", handler);
    }

    /**
     * Routes the requests to pathPrefix whose "action" parameter (form, else query) is action;
     * an action written "name=value" matches that parameter instead.
     */
    public void route(String pathPrefix, String action, Handler handler) {
        // a route that several areas serve asks each in turn until one answers (not null)
        routes.merge(pathPrefix + " " + action, handler, (first, next) -> call -> {
            Object answer = first.handle(call);
            return answer != null ? answer : next.handle(call);
        });
    }

    /** The app's key, as its resource api_key gives it. */
    public String apiKey() {
        return data.getAsJsonObject("app").get("key").getAsString();
    }

    /** The app's source, as api_user + app_id. */
    public String source() {
        JsonObject app = data.getAsJsonObject("app");
        return app.get("user").getAsString() + app.get("id").getAsString();
    }

    public JsonArray events() {
        return data.getAsJsonArray("events");
    }

    public JsonObject event(String id) {
        for (JsonElement e : events()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The base of the URLs of the images that the server hands out. */
    public String imageUrl(String name) {
        return "https://im.eventscdn.example/images/" + name + ".png";
    }

    private void serve(HttpExchange exchange) throws IOException {
        synchronized (this) {
            inFlight++;
        }
        try {
            answer(exchange);
        } finally {
            synchronized (this) {
                inFlight--;
                lastAnswered = System.currentTimeMillis();
            }
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange);
        calls.add(call);
        Object body;
        int status = 200;
        try {
            Handler handler = null;
            String best = "";
            String action = call.param("action");
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                String prefix = e.getKey().substring(0, e.getKey().indexOf(' '));
                String routeAction = e.getKey().substring(prefix.length() + 1);
                int eq = routeAction.indexOf('=');
                boolean matches = call.path.startsWith(prefix) && (routeAction.isEmpty()
                        || (eq < 0 ? routeAction.equals(action)
                        : routeAction.substring(eq + 1).equals(call.param(routeAction.substring(0, eq)))));
                if (matches && e.getKey().length() > best.length()) {
                    best = e.getKey();
                    handler = e.getValue();
                }
            }
            if (call.path.startsWith("/images/")) {
                handler = c -> Png.placeholder(c.path);
            }
            boolean fails = failing != null && failing.test(call);
            body = handler == null || fails ? null : handler.handle(call);
            if (fails) {
                status = 500;
                body = Json.error("server", "failing");
            } else if (body == null) {
                status = 404;
                body = Json.error("path", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = Json.error("server", String.valueOf(e));
        }
        byte[] bytes;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            bytes = (body instanceof JsonElement ? gson.toJson((JsonElement) body) : body.toString())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        call.answer = body;
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
