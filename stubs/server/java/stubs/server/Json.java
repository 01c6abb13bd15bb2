/* Part of the STAND-IN API server (see ApiServer.java): small builders of its JSON answers. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Json {
    private static final Gson GSON = new Gson();

    private Json() {
    }

    /** An object from key, value pairs; values are JsonElements, strings, numbers or booleans. */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    public static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** The refusal that the app reads: status "0" with error.invalidData [{what, why}]. */
    public static JsonObject error(String what, String why) {
        JsonArray invalid = new JsonArray();
        invalid.add(obj("what", what, "why", why));
        return obj("status", "0", "error", obj("invalidData", invalid));
    }

    /** A string member, or "" when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
