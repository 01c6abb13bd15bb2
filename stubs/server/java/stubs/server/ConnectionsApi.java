/*
 * Part of the STAND-IN API server (see ApiServer.java): connections between users at an event.
 * State: data.connections (seed data/connections.json), a list of
 * {id, sender, receiver, event, status, message, date}: status "0" = a request that the
 * receiver has not answered, "1" = friends, "-2" = reported as spam (a declined request is
 * dropped). VisitorsApi's action=connect adds the requests; ChatApi keeps the messages.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ConnectionsApi {
    private ConnectionsApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v2/get", "connect=friends", ConnectionsApi::friends);
        server.route("/index.php/v2/get", "connect=sender", ConnectionsApi::senders);
        server.route("/index.php/v2/auth/", "connect_response", ConnectionsApi::respond);
    }

    static JsonArray all(ApiServer server) {
        return server.data.getAsJsonArray("connections");
    }

    static JsonObject byId(ApiServer server, String id) {
        for (JsonElement e : all(server)) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A user, or one of the visitors (data.visitors.people) who never signed in. */
    static JsonObject person(ApiServer server, String id) {
        JsonObject user = server.users.byId(id);
        for (JsonElement e : server.data.getAsJsonObject("visitors").getAsJsonArray("people")) {
            if (user == null && Json.str(e.getAsJsonObject(), "id").equals(id)) {
                user = e.getAsJsonObject();
            }
        }
        return user;
    }

    /** The other person of a connection that user is part of; null when user is not in it. */
    static JsonObject other(ApiServer server, JsonObject connection, JsonObject user) {
        String id = Json.str(user, "id");
        if (id.equals(Json.str(connection, "sender"))) {
            return person(server, Json.str(connection, "receiver"));
        }
        return id.equals(Json.str(connection, "receiver")) ? person(server, Json.str(connection, "sender")) : null;
    }

    static String picture(ApiServer server, JsonObject user) {
        String picture = Json.str(user, "profile_picture");
        return picture.isEmpty() ? server.imageUrl("user-" + Json.str(user, "id")) : picture;
    }

    /* the user's friends at the event, with their last message and the count of unseen ones */
    private static Object friends(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || user == null) {
            return Json.error("user", "Not Permitted");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : all(call.server)) {
            JsonObject connection = e.getAsJsonObject();
            JsonObject friend = other(call.server, connection, user);
            if (friend == null || !Json.str(connection, "status").equals("1")
                    || !Json.str(connection, "event").equals(call.param("event_id", ""))) {
                continue;
            }
            String lastMessage = Json.str(connection, "message"), date = Json.str(connection, "date");
            int unseen = 0;
            for (JsonObject message : ChatApi.messages(call.server, Json.str(connection, "id"))) {
                lastMessage = Json.str(message, "message");
                date = Json.str(message, "sent_on");
                if (Json.str(message, "sender").equals(Json.str(friend, "id")) && !Json.str(message, "seen").equals("1")) {
                    unseen++;
                }
            }
            rows.add(Json.obj("id", Json.str(friend, "id"), "connect_id", Json.str(connection, "id"),
                    "name", Json.str(friend, "name"), "title", Json.str(friend, "designation"),
                    "profile_picture", picture(call.server, friend),
                    "isAppContact", Json.str(friend, "appContact").equals("1") ? 1 : 0,
                    "unseen_message", String.valueOf(unseen), "last_message", lastMessage, "last_message_date", date));
        }
        return Json.obj("status", "1", "data", Json.obj("status", "true",
                "connections", Json.obj("friends", Json.obj("detail", page(call, rows)))));
    }

    /* the requests that others sent the user at the event and that wait for an answer */
    private static Object senders(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || user == null) {
            return Json.error("user", "Not Permitted");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : all(call.server)) {
            JsonObject connection = e.getAsJsonObject();
            JsonObject sender = person(call.server, Json.str(connection, "sender"));
            if (sender == null || !Json.str(connection, "receiver").equals(Json.str(user, "id"))
                    || !Json.str(connection, "status").equals("0")
                    || !Json.str(connection, "event").equals(call.param("event_id", ""))) {
                continue;
            }
            rows.add(Json.obj("connect_id", Json.str(connection, "id"), "name", Json.str(sender, "name"),
                    "title", Json.str(sender, "designation"), "profile_picture", picture(call.server, sender),
                    "last_message", Json.str(connection, "message"), "last_message_date", Json.str(connection, "date")));
        }
        return Json.obj("status", "1", "data", Json.obj("status", "true",
                "connections", Json.obj("pending", Json.obj("sender", Json.obj("detail", page(call, rows))))));
    }

    /* the page asked for (page from 1, max_result rows a page) */
    static JsonArray page(Call call, List<JsonObject> rows) {
        int size = Math.max(1, call.intParam("max_result", 30));
        int from = (Math.max(1, call.intParam("page", 1)) - 1) * size;
        return Json.array(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /*
     * The answer to a request: status 1 (the receiver accepts: friends), -1 (declined, or withdrawn
     * by its sender: dropped) or -2 (the receiver reports the sender as spam).
     */
    private static Object respond(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || !call.sourceOk() || user == null) {
            return Json.error("user", "Not Permitted");
        }
        JsonObject connection = byId(call.server, call.param("connection_id", ""));
        String status = call.param("status", "");
        if (connection == null || other(call.server, connection, user) == null
                || !Json.str(connection, "status").equals("0")) {
            return Json.error("connection_id", "No such request");
        }
        boolean receiver = Json.str(connection, "receiver").equals(Json.str(user, "id"));
        if (status.equals("-1")) {
            all(call.server).remove(connection);
        } else if (receiver && (status.equals("1") || status.equals("-2"))) {
            connection.addProperty("status", status);
        } else {
            return Json.error("status", "Not Permitted");
        }
        return Json.obj("status", "1");
    }
}
