/*
 * Part of the STAND-IN API server (see ApiServer.java): an event's feed and sponsors, the
 * organiser's contacts, and the messages (enquiries) sent to the organiser, seeded from
 * data/listing.json.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ListingApi {
    private ListingApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v2/listing", ListingApi::listing);
        server.route("/index.php/listing/organizer_contacts", ListingApi::contacts);
        server.route("/index.php/v2/auth/", "enquiry", ListingApi::enquiry);
        // a stall booking is an attend whose source is "stall" (the app's source is not sent)
        server.route("/index.php/v2/auth/", "source=stall", ListingApi::stall);
    }

    private static JsonObject area(ApiServer server) {
        return server.data.getAsJsonObject("listing");
    }

    /** The entries of the listing name whose event is the call's param (or event_id). */
    private static List<JsonObject> ofEvent(Call call, String name, String param) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : area(call.server).getAsJsonArray(name)) {
            if (Json.str(e.getAsJsonObject(), "event").equals(call.param(param, call.param("event_id")))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** v2/listing?type=feed (paged by max_result, next_page) or type=sponsor. */
    private static Object listing(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        if ("sponsor".equals(call.param("type"))) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject s : ofEvent(call, "sponsors", "event_id")) {
                out.add(Json.obj("company", Json.str(s, "company"), "title", Json.str(s, "title"),
                        "logo", s.has("logo") ? call.server.imageUrl(Json.str(s, "logo")) : ""));
            }
            return Json.obj("status", "1", "data", Json.array(out));
        }
        if (!"feed".equals(call.param("type"))) {
            return null;
        }
        if (call.user() == null) {
            return Json.error("user", "Please log in");
        }
        List<JsonObject> all = ofEvent(call, "feed", "event_id");
        int page = call.intParam("page", 1), max = call.intParam("max_result", 30);
        int from = Math.min(all.size(), Math.max(0, (page - 1) * max));
        JsonObject answer = Json.obj("status", "1", "next_page", from + max < all.size() ? String.valueOf(page + 1) : "");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject f : all.subList(from, Math.min(from + max, all.size()))) {
            JsonObject item = Json.obj("title", Json.str(f, "title"), "content", Json.str(f, "content"),
                    "date", Json.str(f, "date"), "user_image", call.server.imageUrl("organiser"),
                    "image", f.has("image") ? call.server.imageUrl(Json.str(f, "image")) : "");
            item.add("action", f.has("action") ? f.get("action") : Json.obj("activity", "", "label", "", "id", ""));
            out.add(item);
        }
        // a page with no posts carries no data
        if (!out.isEmpty()) {
            answer.add("data", Json.array(out));
        }
        return answer;
    }

    /** listing/organizer_contacts?event=: the organiser's contacts for the event. */
    private static Object contacts(Call call) {
        if (!call.keyOk()) {
            return Json.error("key", "Invalid key");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : ofEvent(call, "contacts", "event")) {
            out.add(Json.obj("name", Json.str(c, "name"), "email", Json.str(c, "email"), "phone", Json.str(c, "phone")));
        }
        return Json.obj("status", "1", "contacts", Json.array(out));
    }

    /** A message to the organiser (entity_type company, entity_id the organiser's id): stored. */
    private static Object enquiry(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject user = call.user();
        if (user == null) {
            return Json.error("user", "Please log in");
        }
        if (!Json.str(call.server.data.getAsJsonObject("organiser"), "id").equals(call.param("entity_id"))) {
            return Json.error("entity", "No such organiser");
        }
        if (call.param("message", "").isEmpty()) {
            return Json.error("message", "Please enter message");
        }
        area(call.server).getAsJsonArray("enquiries").add(Json.obj("user", Json.str(user, "id"),
                "entity", call.param("entity_id"), "type", call.param("entity_type"), "message", call.param("message")));
        return Json.obj("status", "1");
    }

    /** A stall booking for the event (event_id): stored; refused while the profile lacks city or country. */
    private static Object stall(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || user == null) {
            return Json.error("user", "Invalid user");
        }
        if (!"attend".equals(call.param("action")) || call.server.event(call.param("event_id", "")) == null) {
            return Json.error("event", "No such event");
        }
        JsonObject refusal = Users.incomplete(user);
        if (refusal != null) {
            return refusal;
        }
        area(call.server).getAsJsonArray("enquiries").add(Json.obj("user", Json.str(user, "id"),
                "entity", call.param("event_id"), "type", "stall", "message", ""));
        return Json.obj("status", "1");
    }
}
