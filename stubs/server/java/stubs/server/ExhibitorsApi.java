/*
 * Part of the STAND-IN API server (see ApiServer.java): an event's exhibitors and products, and a
 * person's contact requests (bookmarks) to exhibitors, seeded from data/exhibitors.json.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ExhibitorsApi {
    private ExhibitorsApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/listing/products", ExhibitorsApi::products);
        server.route("/index.php/listing/exhibitors", ExhibitorsApi::listing);
        server.route("/index.php/v1/event/exhibitors/", ExhibitorsApi::exhibitors);
        server.route("/index.php/v2/auth/", "exhibitorconnect", ExhibitorsApi::connect);
    }

    private static JsonObject area(ApiServer server) {
        return server.data.getAsJsonObject("exhibitors");
    }

    /** The event's products as a bare array, each with its number of exhibitors, most first. */
    private static Object products(Call call) {
        if (!call.keyOk()) {
            return Json.error("key", "Invalid key");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : area(call.server).getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            if (Json.str(product, "event").equals(call.param("event"))) {
                String id = Json.str(product, "id");
                out.add(Json.obj("id", id, "name", Json.str(product, "name"),
                        "exhibitor_count", String.valueOf(exhibitors(call, id, false).size())));
            }
        }
        if ("count".equals(call.param("orderby"))) {
            out.sort(Comparator.comparing((JsonObject p) -> Integer.parseInt(Json.str(p, "exhibitor_count"))).reversed());
        }
        return Json.array(out);
    }

    /** The exhibitors of an event (of one product when product_id is given), paged by max_result. */
    private static Object listing(Call call) {
        if (!call.keyOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject user = call.user();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject e : page(exhibitors(call, call.param("product_id"), false), call.intParam("page", 1), call.intParam("max_result", 30))) {
            out.add(Json.obj("exhibitor_id", Json.str(e, "id"), "exhibitor_name", Json.str(e, "name"),
                    "exhibitor_logo", call.server.imageUrl(Json.str(e, "logo")), "exhibitor_booth_no", Json.str(e, "booth"),
                    "exhibitor_website", Json.str(e, "website"), "exhibitor_city", Json.str(e, "city"),
                    "exhibitor_country", Json.str(e, "country"), "connect_status", status(call.server, user, e)));
        }
        return Json.obj("status", "1", "data", Json.array(out));
    }

    /** v1/event/exhibitors/&lt;key&gt;?id=&lt;event&gt;: the event's exhibitors, or only the person's bookmarks. */
    private static Object exhibitors(Call call) {
        if (!call.keyOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject user = call.user();
        if (user == null) {
            return Json.error("user", "Please log in");
        }
        boolean bookmarkedOnly = "true".equals(call.param("bookmarkedOnly"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject e : page(exhibitors(call, null, bookmarkedOnly), call.intParam("page", 1), call.intParam("max", 30))) {
            out.add(Json.obj("id", Json.str(e, "id"), "name", Json.str(e, "name"),
                    "logo", call.server.imageUrl(Json.str(e, "logo")), "boothNo", Json.str(e, "booth"),
                    "website", Json.str(e, "website"), "description", Json.str(e, "description"),
                    "company", Json.str(e, "company"),
                    "location", Json.obj("cityName", Json.str(e, "city"), "countryName", Json.str(e, "country")),
                    "contact", Json.obj("email", Json.str(e, "email"), "phone", Json.str(e, "phone")),
                    "connectStatus", status(call.server, user, e)));
        }
        return Json.obj("status", "1", "data", Json.array(out));
    }

    /** A contact request (bookmark) to an exhibitor: stored, refused without city and country or over the daily limit. */
    private static Object connect(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject user = call.user();
        if (user == null) {
            return Json.error("user", "Please log in");
        }
        JsonObject exhibitor = exhibitor(call.server, call.param("exhibitor"));
        if (exhibitor == null) {
            return Json.error("exhibitor", "No such exhibitor");
        }
        JsonObject refusal = Users.incomplete(user);
        if (refusal != null) {
            return refusal;
        }
        if (status(call.server, user, exhibitor).equals("1")) {
            return Json.obj("status", "1");
        }
        String today = LocalDate.now().toString();
        JsonArray requests = area(call.server).getAsJsonArray("requests");
        int sentToday = 0;
        for (JsonElement r : requests) {
            if (Json.str(r.getAsJsonObject(), "user").equals(Json.str(user, "id"))
                    && Json.str(r.getAsJsonObject(), "date").equals(today)) {
                sentToday++;
            }
        }
        if (sentToday >= area(call.server).get("dailyLimit").getAsInt()) {
            return Json.error("exceed-limit", "You have exhausted your daily limit");
        }
        requests.add(Json.obj("user", Json.str(user, "id"), "exhibitor", Json.str(exhibitor, "id"),
                "event", Json.str(exhibitor, "event"), "status", call.param("status", "1"), "date", today));
        return Json.obj("status", "1");
    }

    /** The event's exhibitors (call's "event" or "id"), of a product if given, or the person's bookmarks. */
    private static List<JsonObject> exhibitors(Call call, String product, boolean bookmarkedOnly) {
        String event = call.param("event", call.param("id"));
        JsonObject user = call.user();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : area(call.server).getAsJsonArray("exhibitors")) {
            JsonObject exhibitor = e.getAsJsonObject();
            if (Json.str(exhibitor, "event").equals(event)
                    && (product == null || exhibitor.getAsJsonArray("products").contains(new JsonPrimitive(product)))
                    && (!bookmarkedOnly || status(call.server, user, exhibitor).equals("1"))) {
                out.add(exhibitor);
            }
        }
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, int page, int max) {
        int from = Math.max(0, (page - 1) * max);
        return all.subList(Math.min(from, all.size()), Math.min(from + max, all.size()));
    }

    private static JsonObject exhibitor(ApiServer server, String id) {
        for (JsonElement e : area(server).getAsJsonArray("exhibitors")) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** "1" when the person has sent this exhibitor a contact request (bookmarked it), else "0". */
    private static String status(ApiServer server, JsonObject user, JsonObject exhibitor) {
        for (JsonElement r : area(server).getAsJsonArray("requests")) {
            JsonObject request = r.getAsJsonObject();
            if (user != null && Json.str(request, "user").equals(Json.str(user, "id"))
                    && Json.str(request, "exhibitor").equals(Json.str(exhibitor, "id"))) {
                return "1";
            }
        }
        return "0";
    }
}
