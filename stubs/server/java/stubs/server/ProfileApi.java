/*
 * Part of the STAND-IN API server (see ApiServer.java): the profile. POST /index.php/v2/auth/
 * with action signup and user = encode_... (the profile's refresh, Refresh_Details), Update_Details (the edited fields; place_id names one of data.json "cities") and
 * photo_upload (multipart: the picture, kept in data.profile.photos and served under /uploads/);
 * GET /index.php/v2/places?q= (the cities whose "City, Country" holds q) and
 * /json/designation.json (data.profile.designations).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class ProfileApi {
    private static final String PATH = "/index.php/v2/auth/";

    private ProfileApi() {
    }

    static void register(ApiServer server) {
        server.route(PATH, "Update_Details", ProfileApi::update);
        server.route(PATH, "photo_upload", ProfileApi::photo);
        server.route("/uploads/", ProfileApi::uploaded);
        server.route("/index.php/v2/places", ProfileApi::places);
        server.route("/json/designation.json", call -> profile(call).getAsJsonArray("designations"));
    }

    private static JsonObject profile(Call call) {
        return call.server.data.getAsJsonObject("profile");
    }

    /** The refresh of the profile (AuthApi's signup with a login token): the user's data, as a sign-in answers. */
    static Object refresh(Call call) {
        JsonObject person = call.user();
        return person == null ? Json.error("user", "Invalid user") : AuthApi.signedIn(call.server, person);
    }

    /** Keeps the edited fields of the signed-in user; answers as a sign-in does. */
    private static Object update(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject person = call.user();
        if (person == null) {
            return Json.error("user", "Invalid user");
        }
        for (String field : new String[]{"name", "phone", "company", "designation", "about"}) {
            if (call.param(field) != null) {
                person.addProperty(field, call.param(field));
            }
        }
        JsonObject place = city(call.server, call.param("place_id", ""));
        if (place != null) {
            person.addProperty("placeId", Json.str(place, "placeId"));
            person.addProperty("city", Json.str(place, "city"));
            person.addProperty("country", Json.str(place, "country"));
        }
        return AuthApi.signedIn(call.server, person);
    }

    private static JsonObject city(ApiServer server, String placeId) {
        for (JsonElement e : server.data.getAsJsonArray("cities")) {
            if (Json.str(e.getAsJsonObject(), "placeId").equalsIgnoreCase(placeId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Keeps the uploaded picture as the user's new profile picture; answers its URL. */
    private static Object photo(Call call) {
        JsonObject person = call.user();
        if (!call.keyOk() || person == null) {
            return Json.error("user", "Invalid user");
        }
        byte[] image = call.files.get("image");
        if (image == null || image.length == 0) {
            return Json.error("image", "No image");
        }
        JsonObject photos = profile(call).getAsJsonObject("photos");
        String name = Json.str(person, "id") + "_" + (photos.size() + 1) + ".jpg";
        photos.addProperty(name, Base64.getEncoder().encodeToString(image));
        String url = "https://im.eventscdn.example/uploads/" + name;
        person.addProperty("profilePicture", url);
        return Json.obj("status", "1", "userData", Json.obj("profilepicture", url));
    }

    private static Object uploaded(Call call) {
        String photo = Json.str(profile(call).getAsJsonObject("photos"), call.path.substring("/uploads/".length()));
        return photo.isEmpty() ? null : Base64.getDecoder().decode(photo);
    }

    /** The cities whose "City, Country" holds the typed text, as the place search answers. */
    private static Object places(Call call) {
        if (!call.keyOk()) {
            return Json.error("key", "Invalid key");
        }
        String q = call.param("q", "").trim().toLowerCase();
        List<JsonElement> found = new ArrayList<JsonElement>();
        for (JsonElement e : call.server.data.getAsJsonArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            String description = Json.str(city, "city") + ", " + Json.str(city, "country");
            if (!q.isEmpty() && description.toLowerCase().contains(q)) {
                found.add(Json.obj("description", description, "place_id", Json.str(city, "placeId")));
            }
        }
        return Json.obj("status", "1", "places", Json.array(found));
    }
}
