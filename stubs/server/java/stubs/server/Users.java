/*
 * Part of the STAND-IN API server (see ApiServer.java): the people it knows, seeded from
 * data.json "users" and created by sign-up. Each user is a JSON object of profile fields plus
 * "password", "token" (the login token that the app sends back) and "otp" while one is pending.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

public final class Users {
    private final SecureRandom random = new SecureRandom();
    private final JsonArray all;
    private int nextId;

    Users(ApiServer server) {
        all = server.data.getAsJsonArray("users");
        for (JsonElement e : all) {
            JsonObject user = e.getAsJsonObject();
            user.addProperty("token", newToken());
            nextId = Math.max(nextId, Integer.parseInt(Json.str(user, "id")));
        }
    }

    public synchronized JsonArray all() {
        return all;
    }

    public synchronized JsonObject byId(String id) {
        for (JsonElement e : all) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized JsonObject byEmail(String email) {
        for (JsonElement e : all) {
            if (Json.str(e.getAsJsonObject(), "email").equalsIgnoreCase(email == null ? "" : email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user with this id whose login token is token; null otherwise. */
    public synchronized JsonObject withToken(String id, String token) {
        JsonObject user = byId(id);
        return user != null && Json.str(user, "token").equals(token) ? user : null;
    }

    /** A new user with a fresh id and login token. */
    public synchronized JsonObject create(String name, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(++nextId));
        user.addProperty("name", name == null ? "" : name);
        user.addProperty("email", email.trim());
        user.addProperty("token", newToken());
        all.add(user);
        return user;
    }

    /** The refusal of a profile that lacks its city or country; null when it has both. */
    public static JsonObject incomplete(JsonObject user) {
        for (String field : new String[] {"city", "country"}) {
            if (Json.str(user, field).isEmpty()) {
                return Json.error(field, "Please complete your profile");
            }
        }
        return null;
    }

    /** A six-digit one-time code. */
    public String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
