/*
 * Part of the STAND-IN API server (see ApiServer.java): the reminders set on the sessions of the
 * events' schedules (data/eventDetails.json). A reminder is kept where the event detail reports each
 * session's follow state: eventDetails.follows["<user>:<session>"].
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

final class AgendaApi {
    private AgendaApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v2/auth/", "agenda_follow", AgendaApi::follow);
    }

    /** A session reminder: entity = agenda_&lt;session id&gt;, alert_time. */
    private static Object follow(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || !call.sourceOk() || user == null) {
            return Json.error("user", "Invalid user");
        }
        JsonObject refusal = Users.incomplete(user);
        if (refusal != null) {
            return refusal;
        }
        String entity = call.param("entity", "");
        String alertTime = call.param("alert_time", "");
        JsonObject event = entity.startsWith("agenda_") ? eventOf(call.server, entity.substring(7)) : null;
        if (event == null || alertTime.isEmpty()) {
            return Json.error("entity", "No such session");
        }
        JsonObject follows = call.server.data.getAsJsonObject("eventDetails").getAsJsonObject("follows");
        String userId = Json.str(user, "id");
        String key = userId + ":" + entity.substring(7);
        String today = LocalDate.now().toString();
        if (!follows.has(key)) {
            int setToday = 0;
            for (Map.Entry<String, JsonElement> e : follows.entrySet()) {
                if (e.getKey().startsWith(userId + ":") && Json.str(e.getValue().getAsJsonObject(), "created").equals(today)) {
                    setToday++;
                }
            }
            if (setToday >= call.server.data.getAsJsonObject("agenda").get("dailyLimit").getAsInt()) {
                return Json.error("exceed-limit", "You can set " + setToday + " reminders a day");
            }
        }
        follows.add(key, Json.obj("status", "1", "alertTime", alertTime, "venue", Json.str(event, "venue"), "created", today));
        return Json.obj("status", "1", "entity", entity, "alertTime", alertTime);
    }

    /** The event whose schedule holds this session, or null. */
    private static JsonObject eventOf(ApiServer server, String sessionId) {
        JsonObject details = server.data.getAsJsonObject("eventDetails").getAsJsonObject("details");
        for (Map.Entry<String, JsonElement> event : details.entrySet()) {
            for (JsonElement day : event.getValue().getAsJsonObject().getAsJsonArray("days")) {
                for (JsonElement session : day.getAsJsonObject().getAsJsonArray("sessions")) {
                    if (Json.str(session.getAsJsonObject(), "id").equals(sessionId)) {
                        return server.event(event.getKey());
                    }
                }
            }
        }
        return null;
    }
}
