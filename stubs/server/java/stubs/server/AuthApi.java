/*
 * Part of the STAND-IN API server (see ApiServer.java): sign-in. POST /index.php/v2/auth/ with
 * action signup (loginMethod Login, SignUp, OTP, Gmail), no action (loginMethod fb or li, with the
 * profile JSON in metadata), getPassword and attend. A sign-in answers status, encodeuser (the
 * user's login token) and userData; a refusal error.invalidData [{what, why}].
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class AuthApi {
    private static final String PATH = "/index.php/v2/auth/";

    private AuthApi() {
    }

    static void register(ApiServer server) {
        server.route(PATH, "signup", AuthApi::signup);
        server.route(PATH, "getPassword", AuthApi::password);
        server.route(PATH, "attend", AuthApi::attend);
        server.route(PATH, AuthApi::social);
    }

    private static Object signup(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        String method = call.param("loginMethod", "");
        String user = call.param("user", "");
        Users users = call.server.users;
        if (method.equals("Login") || method.equals("OTP")) {
            int ps = user.indexOf("_ps_");
            JsonObject person = !user.startsWith("emp_") || ps < 0 ? null : users.byEmail(user.substring("emp_".length(), ps));
            if (person == null) {
                return Json.error("Email", "Email id is not registered");
            }
            String secret = user.substring(ps + "_ps_".length());
            String kept = Json.str(person, method.equals("OTP") ? "otp" : "password");
            if (kept.isEmpty() || !kept.equals(secret)) {
                return Json.error("Password", method.equals("OTP") ? "Invalid code" : "Invalid password");
            }
            person.remove("otp");
            return signedIn(call.server, person);
        }
        if (user.startsWith("encode_")) {
            return ProfileApi.refresh(call);
        }
        String email = user.startsWith("em_") ? user.substring(3).trim() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Json.error("Email", "Invalid email id");
        }
        JsonObject person = users.byEmail(email);
        if (method.equals("SignUp")) {
            if (person != null) {
                return Json.obj("status", "1", "userData", Json.obj("userExists", 1));
            }
            users.create(call.param("name"), email).addProperty("otp", users.newCode());
            return Json.obj("status", "1", "userData", Json.obj("userExists", 0, "mail_send", "otp"));
        }
        if (method.equals("Gmail")) {
            return signedIn(call.server, person != null ? person : users.create("", email));
        }
        return Json.error("loginMethod", "Unknown login method");
    }

    /** Facebook and LinkedIn: signs in, or creates, the person with the email of the profile. */
    private static Object social(Call call) {
        String method = call.param("loginMethod", "");
        if (!method.equals("fb") && !method.equals("li")) {
            return null;
        }
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject profile = profile(call);
        String email = email(profile);
        if (email.isEmpty()) {
            return Json.error("Email", "The profile has no email id");
        }
        JsonObject person = call.server.users.byEmail(email);
        return signedIn(call.server, person != null ? person : call.server.users.create(name(profile), email));
    }

    /** Sends a reset link (kept as the user's resetCode) to a known email. */
    private static Object password(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject person = call.server.users.byEmail(call.param("user", "").replaceFirst("^em_", ""));
        if (person == null) {
            return Json.error("Email", "Email id is not registered");
        }
        person.addProperty("resetCode", call.server.users.newCode());
        return Json.obj("status", "1");
    }

    /**
     * Attends event_id: the signed-in user (user = encode_...), who needs a city and a country,
     * and an email that the event registered if the event is restricted; or, for the sign-in of a
     * restricted event, the person of the email (user = em_...) or profile (metadata), signed in.
     */
    private static Object attend(Call call) {
        if (!call.keyOk() || !call.sourceOk()) {
            return Json.error("key", "Invalid key");
        }
        JsonObject event = call.server.event(call.param("event_id", ""));
        if (event == null) {
            return Json.error("event", "No such event");
        }
        String user = call.param("user", "");
        JsonObject person = call.user();
        boolean byEmail = !user.startsWith("encode_");
        String email = byEmail ? (user.startsWith("em_") ? user.substring(3).trim() : email(profile(call))) : Json.str(person, "email");
        if (!byEmail && person == null) {
            return Json.error("user", "Invalid user");
        }
        if ((byEmail || Json.str(event, "privacy").equals("1"))
                && !event.getAsJsonArray("registered").contains(new JsonPrimitive(email.toLowerCase()))) {
            return Json.error("user", "Not Permitted");
        }
        if (byEmail) {
            person = call.server.users.byEmail(email);
            person = person != null ? person : call.server.users.create(name(profile(call)), email);
        } else if (Users.incomplete(person) != null) {
            return Users.incomplete(person);
        }
        if (!person.has("events")) {
            person.add("events", new JsonArray());
        }
        if (!person.getAsJsonArray("events").contains(event.get("id"))) {
            person.getAsJsonArray("events").add(event.get("id"));
        }
        return byEmail ? signedIn(call.server, person) : Json.obj("status", "1");
    }

    /** The Facebook or LinkedIn profile that the app sent in metadata ({} when none). */
    private static JsonObject profile(Call call) {
        try {
            JsonElement profile = JsonParser.parseString(call.param("metadata", "{}"));
            return profile.isJsonObject() ? profile.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String email(JsonObject profile) {
        return Json.str(profile, profile.has("emailAddress") ? "emailAddress" : "email").trim();
    }

    private static String name(JsonObject profile) {
        return profile.has("firstName") ? (Json.str(profile, "firstName") + " " + Json.str(profile, "lastName")).trim()
                : Json.str(profile, "name");
    }

    /** The answer of a sign-in, as handleLoginResponse and checkRegisteredUser read it. */
    static JsonObject signedIn(ApiServer server, JsonObject person) {
        String id = Json.str(person, "id");
        String picture = Json.str(person, "profilePicture");
        return Json.obj("status", "1", "encodeuser", Json.str(person, "token"), "userData", Json.obj(
                "id", id, "name", Json.str(person, "name"), "email", Json.str(person, "email"),
                "phone", Json.str(person, "phone"), "about", Json.str(person, "about"),
                "userCompany", Json.str(person, "company"), "designation", Json.str(person, "designation"),
                "city", Json.str(person, "city"), "country", Json.str(person, "country"),
                "cityName", Json.str(person, "city"), "countryName", Json.str(person, "country"),
                "profilepicture", picture.isEmpty() ? server.imageUrl("user" + id) : picture));
    }
}
