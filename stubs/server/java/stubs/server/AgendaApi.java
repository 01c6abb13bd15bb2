/* Part of the STAND-IN API server (see ApiServer.java): the events' sessions and the reminders set on them. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class AgendaApi {
    private AgendaApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v2/auth/", "agenda_follow", AgendaApi::follow);
    }

    private static JsonObject agenda(ApiServer server) {
        return server.data.getAsJsonObject("agenda");
    }

    /** A session reminder: entity = agenda_&lt;session id&gt;, alert_time. */
    private static Object follow(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || !call.sourceOk() || user == null) {
            return Json.error("user", "Invalid user");
        }
        if (Json.str(user, "city").isEmpty()) {
            return Json.error("city", "Please add your city");
        }
        if (Json.str(user, "country").isEmpty()) {
            return Json.error("country", "Please add your country");
        }
        String entity = call.param("entity", "");
        JsonObject session = entity.startsWith("agenda_") ? session(call.server, entity.substring(7)) : null;
        String alertTime = call.param("alert_time", "");
        if (session == null || alertTime.isEmpty()) {
            return Json.error("entity", "No such session");
        }
        JsonObject agenda = agenda(call.server);
        String userId = Json.str(user, "id");
        String today = LocalDate.now().toString();
        JsonObject reminder = reminder(call.server, userId, Json.str(session, "id"));
        if (reminder == null) {
            int setToday = 0;
            for (JsonElement e : agenda.getAsJsonArray("reminders")) {
                JsonObject r = e.getAsJsonObject();
                if (Json.str(r, "user").equals(userId) && Json.str(r, "created").equals(today)) {
                    setToday++;
                }
            }
            if (setToday >= agenda.get("dailyLimit").getAsInt()) {
                return Json.error("exceed-limit", "You can set " + setToday + " reminders a day");
            }
            reminder = Json.obj("user", userId, "session", Json.str(session, "id"), "created", today);
            agenda.getAsJsonArray("reminders").add(reminder);
        }
        reminder.addProperty("alertTime", alertTime);
        return Json.obj("status", "1", "entity", entity, "alertTime", alertTime);
    }

    private static JsonObject session(ApiServer server, String id) {
        for (JsonElement e : agenda(server).getAsJsonArray("sessions")) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The reminder that this user set on this session, or null. */
    static JsonObject reminder(ApiServer server, String userId, String sessionId) {
        for (JsonElement e : agenda(server).getAsJsonArray("reminders")) {
            JsonObject r = e.getAsJsonObject();
            if (Json.str(r, "user").equals(userId) && Json.str(r, "session").equals(sessionId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The event's schedule as the event detail sends it, with the reminder that user (may be
     * null) set on each session under "follow".
     */
    static JsonArray schedule(ApiServer server, String eventId, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : agenda(server).getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            if (!Json.str(s, "event").equals(eventId)) {
                continue;
            }
            JsonObject item = s.deepCopy();
            item.remove("event");
            item.remove("venue");
            JsonArray delegates = new JsonArray();
            for (JsonElement d : s.getAsJsonArray("delegate")) {
                JsonObject delegate = d.getAsJsonObject().deepCopy();
                delegate.add("company", Json.obj("name", Json.str(delegate, "company")));
                delegate.addProperty("image", server.imageUrl(Json.str(delegate, "image")));
                delegates.add(delegate);
            }
            item.add("delegate", delegates);
            JsonObject reminder = user == null ? null : reminder(server, Json.str(user, "id"), Json.str(s, "id"));
            item.add("follow", Json.obj("status", reminder == null ? "0" : "1",
                    "alertTime", reminder == null ? "" : Json.str(reminder, "alertTime"), "venue", Json.str(s, "venue")));
            out.add(item);
        }
        return out;
    }
}
