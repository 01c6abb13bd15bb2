/*
 * Part of the STAND-IN API server (see ApiServer.java): the organiser's events with the tabs of
 * an event's home (app_events), and one event's detail: the event, its venue, organiser, schedule
 * (days, sessions, each session's follow state for the user) and floor plans. Seed: data.json
 * "events" and "organiser", data/eventDetails.json (tabs, each event's details, follows).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class EventsApi {
    private EventsApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v2/app_events", EventsApi::events);
        server.route("/index.php/v1/event/detail/", EventsApi::detail);
    }

    private static JsonObject area(ApiServer server) {
        return server.data.getAsJsonObject("eventDetails");
    }

    /** GET app_events?appid=&appkey=: {events: [...], tabs: [[title, value, initial, {detail}]]}. */
    private static Object events(Call call) {
        JsonObject app = call.server.data.getAsJsonObject("app");
        if (!call.keyOk() || !Json.str(app, "id").equals(call.param("appid"))) {
            return Json.error("appkey", "Invalid app");
        }
        JsonArray events = new JsonArray();
        for (JsonElement e : call.server.events()) {
            JsonObject event = e.getAsJsonObject();
            String id = Json.str(event, "id");
            events.add(Json.obj("event_id", id, "event_name", Json.str(event, "name"),
                    "event_privacy", Json.str(event, "privacy"), "event_city", Json.str(event, "city"),
                    "event_country", Json.str(event, "country"), "edition_id", Json.str(event, "editionId"),
                    "event_logo_450", call.server.imageUrl("event-" + id),
                    "event_wrapper_image", call.server.imageUrl("wrapper-" + id),
                    "event_start_date", Json.str(event, "startDate"), "event_end_date", Json.str(event, "endDate")));
        }
        JsonArray tabs = new JsonArray();
        int position = 0;
        for (JsonElement e : area(call.server).getAsJsonArray("tabs")) {
            JsonObject tab = e.getAsJsonObject();
            String title = Json.str(tab, "title");
            String published = tab.has("published") ? Json.str(tab, "published") : "1";
            JsonArray row = new JsonArray();
            row.add(title);
            row.add(String.valueOf(++position));
            row.add(title.substring(0, 1));
            row.add(Json.obj("detail", Json.obj("type", Json.str(tab, "type"), "value", title, "published", published)));
            tabs.add(row);
        }
        return Json.obj("status", "1", "events", events, "tabs", tabs);
    }

    /** GET v1/event/detail/<key>?id=<event>&include=schedule,floorPlan...&user=<id> + ctoken, user_id. */
    private static Object detail(Call call) {
        JsonObject event = call.server.event(call.param("id", ""));
        if (!call.keyOk() || event == null) {
            return Json.obj("status", Json.obj("code", 0), "error", Json.error("id", "Event not found").get("error"));
        }
        String id = Json.str(event, "id");
        JsonObject details = area(call.server).getAsJsonObject("details").getAsJsonObject(id);
        String include = call.param("include", "");
        JsonObject data = new JsonObject();
        data.add("basic", Json.obj("id", id, "name", Json.str(event, "name"), "shortName", Json.str(event, "shortName"),
                "startDate", Json.str(event, "startDate"), "endDate", Json.str(event, "endDate"),
                "eventEdition", Json.str(event, "editionId"), "description", Json.str(details, "description"),
                "wrapper", call.server.imageUrl("wrapper-" + id)));
        data.add("location", Json.obj("venueName", Json.str(event, "venue"), "venueAddress", Json.str(event, "address"),
                "cityName", Json.str(event, "city"), "countryName", Json.str(event, "country"),
                "geoCoordinate", Json.str(event, "latitude") + "," + Json.str(event, "longitude")));
        JsonObject organiser = call.server.data.getAsJsonObject("organiser");
        data.add("organizer", Json.obj("id", Json.str(organiser, "id"), "name", Json.str(organiser, "name"),
                "address", Json.str(organiser, "address"), "cityName", Json.str(organiser, "city"),
                "countryName", Json.str(organiser, "country"), "logo", call.server.imageUrl("organiser-" + Json.str(organiser, "id"))));
        if (include.contains("schedule")) {
            data.add("schedule", schedule(call, event, details));
        }
        if (include.contains("floorPlan")) {
            data.add("floorPlan", floorPlans(call, details));
        }
        return Json.obj("status", Json.obj("code", 1), "data", data);
    }

    /** The sessions of every day in order, each with its day, tab, speakers and follow state. */
    private static JsonArray schedule(Call call, JsonObject event, JsonObject details) {
        JsonObject user = call.user();
        JsonArray schedule = new JsonArray();
        for (JsonElement d : details.getAsJsonArray("days")) {
            JsonObject day = d.getAsJsonObject();
            for (JsonElement s : day.getAsJsonArray("sessions")) {
                JsonObject session = s.getAsJsonObject();
                // a session seeded without a speakers list is sent without a delegate list
                JsonArray delegates = session.has("speakers") ? new JsonArray() : null;
                for (JsonElement p : delegates == null ? new JsonArray() : session.getAsJsonArray("speakers")) {
                    JsonObject speaker = p.getAsJsonObject();
                    delegates.add(Json.obj("id", Json.str(speaker, "id"), "name", Json.str(speaker, "name"),
                            "title", Json.str(speaker, "title"), "company", Json.obj("name", Json.str(speaker, "company")),
                            "image", call.server.imageUrl("speaker-" + Json.str(speaker, "id")),
                            "location", Json.obj("country", Json.str(speaker, "country"))));
                }
                schedule.add(Json.obj("id", Json.str(session, "id"), "title", Json.str(session, "title"),
                        "description", Json.str(session, "description"), "tab", Json.str(day, "tab"),
                        "hall", Json.str(session, "hall"), "days", Json.str(day, "date"),
                        "Start_time", Json.str(session, "start"), "end_time", Json.str(session, "end"),
                        "type", Json.str(session, "type"), "color", Json.str(session, "color"),
                        "follow", follow(call.server, user, Json.str(session, "id"), Json.str(event, "venue")), "delegate", delegates));
            }
        }
        return schedule;
    }

    /** The user's reminder for a session: follows["<user>:<session>"], else status "0"; with the event's venue. */
    private static JsonObject follow(ApiServer server, JsonObject user, String sessionId, String venue) {
        JsonObject follows = area(server).getAsJsonObject("follows");
        String key = (user == null ? "" : Json.str(user, "id")) + ":" + sessionId;
        if (user != null && follows.has(key)) {
            return follows.getAsJsonObject(key);
        }
        return Json.obj("status", "0", "alertTime", "", "venue", venue);
    }

    private static JsonArray floorPlans(Call call, JsonObject details) {
        JsonArray plans = new JsonArray();
        for (JsonElement e : details.getAsJsonArray("floorPlans")) {
            JsonObject plan = e.getAsJsonObject();
            plans.add(Json.obj("title", Json.str(plan, "title"), "url", call.server.imageUrl(Json.str(plan, "image"))));
        }
        return plans;
    }
}
