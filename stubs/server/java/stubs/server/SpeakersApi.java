/*
 * Part of the STAND-IN API server (see ApiServer.java): an event's speakers, page by page, and
 * the speakers that each person follows, seeded from data/speakers.json.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SpeakersApi {
    private SpeakersApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v1/event/speakers/", SpeakersApi::speakers);
        server.route("/index.php/v2/auth/", "speaker", SpeakersApi::follow);
    }

    private static JsonObject area(ApiServer server) {
        return server.data.getAsJsonObject("speakers");
    }

    /**
     * v1/event/speakers/&lt;key&gt;?id=&lt;event&gt;&amp;max=&amp;page=: a page of the event's
     * speakers (one without a city comes without a location).
     */
    private static Object speakers(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || user == null) {
            return Json.obj("status", Json.obj("code", "0", "message", "Invalid key or user"));
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : area(call.server).getAsJsonArray("speakers")) {
            if (Json.str(e.getAsJsonObject(), "event").equals(call.param("id"))) {
                all.add(e.getAsJsonObject());
            }
        }
        int max = call.intParam("max", 30);
        int from = Math.max(0, (call.intParam("page", 1) - 1) * max);
        if (from > 0 && from >= all.size()) {
            return Json.obj("status", Json.obj("code", "0", "message", "No more speakers"));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject s : all.subList(Math.min(from, all.size()), Math.min(from + max, all.size()))) {
            String place = Json.str(s, "city") + ", " + Json.str(s, "country");
            out.add(Json.obj("id", Json.str(s, "id"), "name", Json.str(s, "name"), "title", Json.str(s, "title"),
                    "company", Json.str(s, "company"), "email", Json.str(s, "email"),
                    "location", !s.has("city") ? null : Json.obj("cityName", Json.str(s, "city"),
                            "countryName", Json.str(s, "country"), "name", place, "code", Json.str(s, "code")),
                    "profilePicture", call.server.imageUrl("speaker-" + Json.str(s, "id")),
                    "about", Json.str(s, "about"), "linkedinProfile", Json.str(s, "linkedin"),
                    "isFollowing", follows(call.server, user, Json.str(s, "id")) ? "1" : "0"));
        }
        JsonObject stats = new JsonObject();
        if (from + max < all.size()) {
            stats.addProperty("nextPage", String.valueOf(call.intParam("page", 1) + 1));
        }
        return Json.obj("status", Json.obj("code", "1"), "data", Json.obj("stats", stats, "speakers", Json.array(out)));
    }

    /** Follow a speaker (speaker_id): stored; refused while the person's profile lacks city or country. */
    private static Object follow(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject user = call.user();
        if (user == null) {
            return Json.error("user", "Please log in");
        }
        String speaker = call.param("speaker_id", "");
        boolean known = false;
        for (JsonElement e : area(call.server).getAsJsonArray("speakers")) {
            known |= Json.str(e.getAsJsonObject(), "id").equals(speaker);
        }
        if (!known) {
            return Json.error("speaker", "No such speaker");
        }
        JsonObject refusal = Users.incomplete(user);
        if (refusal != null) {
            return refusal;
        }
        if (!follows(call.server, user, speaker)) {
            area(call.server).getAsJsonArray("follows").add(Json.obj("user", Json.str(user, "id"), "speaker", speaker));
        }
        return Json.obj("status", "1");
    }

    /** Whether the person follows this speaker. */
    static boolean follows(ApiServer server, JsonObject user, String speaker) {
        JsonArray follows = area(server).getAsJsonArray("follows");
        for (JsonElement f : follows) {
            if (Json.str(f.getAsJsonObject(), "user").equals(Json.str(user, "id"))
                    && Json.str(f.getAsJsonObject(), "speaker").equals(speaker)) {
                return true;
            }
        }
        return false;
    }
}
