/*
 * Part of the STAND-IN API server (see ApiServer.java): the messages of a connection.
 * State: data.chat (seed data/chat.json), a list of {id, connection, sender, message, sent_on,
 * seen}; sent_on is "yyyy-MM-dd HH:mm:ss", seen "1" once the receiver has opened the
 * conversation.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class ChatApi {
    private ChatApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v2/conversation", ChatApi::conversation);
        server.route("/index.php/v2/auth/", "conversation", ChatApi::send);
    }

    /** The messages of a connection, oldest first. */
    static List<JsonObject> messages(ApiServer server, String connection) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : server.data.getAsJsonArray("chat")) {
            if (Json.str(e.getAsJsonObject(), "connection").equals(connection)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /* the other person, the connection's state and a page of messages, newest first */
    private static Object conversation(Call call) {
        JsonObject user = call.user();
        JsonObject connection = ConnectionsApi.byId(call.server, call.param("connect_id", ""));
        JsonObject other = connection == null || user == null ? null : ConnectionsApi.other(call.server, connection, user);
        if (!call.keyOk() || other == null) {
            return Json.error("user", "Not Permitted");
        }
        List<JsonObject> newestFirst = messages(call.server, Json.str(connection, "id"));
        Collections.reverse(newestFirst);
        JsonArray page = ConnectionsApi.page(call, newestFirst);
        if (page.size() == 0 && call.intParam("page", 1) > 1) {
            return new JsonObject();
        }
        JsonArray detail = new JsonArray();
        for (JsonElement e : page) {
            JsonObject message = e.getAsJsonObject();
            if (Json.str(message, "sender").equals(Json.str(other, "id"))) {
                message.addProperty("seen", "1");
            }
            detail.add(Json.obj("id", Json.str(message, "id"), "sender_id", Json.str(message, "sender"),
                    "message", Json.str(message, "message"), "sent_on", Json.str(message, "sent_on")));
        }
        JsonObject person = Json.obj("id", Json.str(other, "id"), "name", Json.str(other, "name"),
                "title", Json.str(other, "designation"), "profile_picture", ConnectionsApi.picture(call.server, other));
        for (String key : new String[] {"company", "city", "country", "phone", "about", "facebookId", "linkedinId", "email"}) {
            person.addProperty(key, Json.str(other, key));
        }
        return Json.obj("status", "1", "data", Json.obj("user", person,
                "connect_status", Json.str(connection, "status"), "conversation", Json.obj("detail", detail)));
    }

    /* a message from one friend to the other */
    private static Object send(Call call) {
        JsonObject user = call.user();
        JsonObject connection = ConnectionsApi.byId(call.server, call.param("connection_id", ""));
        if (!call.keyOk() || !call.sourceOk() || user == null || connection == null
                || ConnectionsApi.other(call.server, connection, user) == null) {
            return Json.error("user", "Not Permitted");
        }
        String text = call.param("message", "").trim();
        if (!Json.str(connection, "status").equals("1") || text.isEmpty()) {
            return Json.error("message", "Not sent");
        }
        JsonArray chat = call.server.data.getAsJsonArray("chat");
        int id = 0;
        for (JsonElement e : chat) {
            id = Math.max(id, Integer.parseInt(Json.str(e.getAsJsonObject(), "id")));
        }
        chat.add(Json.obj("id", String.valueOf(id + 1), "connection", Json.str(connection, "id"),
                "sender", Json.str(user, "id"), "message", text,
                "sent_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "seen", "0"));
        return Json.obj("status", "1");
    }
}
