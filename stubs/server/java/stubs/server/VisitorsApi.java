/*
 * Part of the STAND-IN API server (see ApiServer.java): the visitors of an event (the users and
 * data/visitors.json "people" whose "events" hold it), a visitor's bio, and connection requests.
 * action=connect adds a pending request to data.connections as {id, sender, receiver, event,
 * status "0", message, date}, where ConnectionsApi lists it to the receiver and takes the answer.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class VisitorsApi {
    private VisitorsApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v1/event/visitors/", VisitorsApi::visitors);
        server.route("/index.php/v2/auth/", "connect", VisitorsApi::connect);
        server.route("/index.php/v2/auth/", VisitorsApi::bio);
    }

    /** The people known to the server: the users, then the visitors who never signed in. */
    private static List<JsonObject> people(ApiServer server) {
        List<JsonObject> people = new ArrayList<JsonObject>();
        for (JsonElement e : server.users.all()) {
            people.add(e.getAsJsonObject());
        }
        for (JsonElement e : server.data.getAsJsonObject("visitors").getAsJsonArray("people")) {
            people.add(e.getAsJsonObject());
        }
        return people;
    }

    private static JsonObject person(ApiServer server, String id) {
        for (JsonObject person : people(server)) {
            if (Json.str(person, "id").equals(id)) {
                return person;
            }
        }
        return null;
    }

    private static boolean attends(JsonObject person, String event) {
        return person.has("events") && person.getAsJsonArray("events").toString().contains("\"" + event + "\"");
    }

    /** The request between these two people at the event, whoever sent it; null when none. */
    private static JsonObject connection(ApiServer server, String one, String other, String event) {
        for (JsonElement e : ConnectionsApi.all(server)) {
            JsonObject c = e.getAsJsonObject();
            String sender = Json.str(c, "sender"), receiver = Json.str(c, "receiver");
            if (Json.str(c, "event").equals(event) && (sender.equals(one) && receiver.equals(other)
                    || sender.equals(other) && receiver.equals(one))) {
                return c;
            }
        }
        return null;
    }

    /* a page of the event's visitors (id, page, max), by name; q= keeps those whose name holds q */
    private static Object visitors(Call call) {
        if (!call.keyOk()) {
            return Json.error("key", "Invalid key");
        }
        String event = call.param("id", "");
        String me = call.param("user", "");
        String q = call.param("q", "").toLowerCase();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject person : people(call.server)) {
            if (!attends(person, event) || !Json.str(person, "name").toLowerCase().contains(q)) {
                continue;
            }
            String id = Json.str(person, "id");
            JsonObject connection = connection(call.server, me, id, event);
            String status = connection == null ? "connect" : Json.str(connection, "status").equals("1") ? "friend" : "pending";
            rows.add(Json.obj("userId", id, "name", Json.str(person, "name"), "title", Json.str(person, "designation"),
                    "company", Json.str(person, "company"),
                    "email", Json.str(person, "email"), "facebookId", Json.str(person, "facebookId"),
                    "linkedinId", Json.str(person, "linkedinId"), "profilePicture", ConnectionsApi.picture(call.server, person),
                    "location", Json.obj("cityName", Json.str(person, "city"), "countryName", Json.str(person, "country")),
                    "connectStatus", status, "connectionId", connection == null ? "" : Json.str(connection, "id")));
        }
        rows.sort(Comparator.comparing(row -> Json.str(row, "name")));
        int size = Math.max(1, call.intParam("max", 30));
        int from = (Math.max(1, call.intParam("page", 1)) - 1) * size;
        return Json.obj("status", "1", "data", Json.array(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
    }

    /* a visitor's card asks for their bio: user = encode_<their id>, no action */
    private static Object bio(Call call) {
        String user = call.param("user", "");
        if (call.param("action") != null || call.param("meinfo") == null || !user.startsWith("encode_")) {
            return null;
        }
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject person = person(call.server, user.substring("encode_".length()));
        if (person == null) {
            return Json.error("user", "No such user");
        }
        return Json.obj("status", "1", "userData", Json.obj("id", Json.str(person, "id"),
                "name", Json.str(person, "name"), "about", Json.str(person, "about")));
    }

    /* a connection request to receiver at event_id, with its message */
    private static Object connect(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || !call.sourceOk() || user == null) {
            return Json.error("user", "Invalid user");
        }
        JsonObject refusal = Users.incomplete(user);
        if (refusal != null) {
            return refusal;
        }
        String me = Json.str(user, "id"), receiver = call.param("receiver", ""), event = call.param("event_id", "");
        JsonObject visitor = person(call.server, receiver);
        if (visitor == null || receiver.equals(me) || !attends(visitor, event)) {
            return Json.error("receiver", "No such visitor");
        }
        if (connection(call.server, me, receiver, event) != null) {
            return Json.error("receiver", "Already connected or requested");
        }
        String today = LocalDate.now().toString();
        int sentToday = 0, last = 0;
        for (JsonElement e : ConnectionsApi.all(call.server)) {
            JsonObject c = e.getAsJsonObject();
            last = Math.max(last, Integer.parseInt(Json.str(c, "id")));
            if (Json.str(c, "sender").equals(me) && Json.str(c, "date").startsWith(today)) {
                sentToday++;
            }
        }
        if (sentToday >= call.server.data.getAsJsonObject("visitors").get("dailyLimit").getAsInt()) {
            return Json.error("exceed-limit", "You can send " + sentToday + " requests a day");
        }
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        ConnectionsApi.all(call.server).add(Json.obj("id", String.valueOf(last + 1), "sender", me,
                "receiver", receiver, "event", event, "status", "0", "message", call.param("message", ""), "date", date));
        return Json.obj("status", "1");
    }
}
