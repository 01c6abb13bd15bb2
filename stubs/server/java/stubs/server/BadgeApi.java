/*
 * Part of the STAND-IN API server (see ApiServer.java): the badge of a user at an event, and
 * its QR and bar code images (drawn with zxing for the badge id). A user has a badge at the
 * events they attend (the user's "events").
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

final class BadgeApi {
    private BadgeApi() {
    }

    static void register(ApiServer server) {
        server.route("/index.php/v2/get", "badge=true", BadgeApi::badge);
        server.route("/badges/qr/", call -> draw(new QRCodeWriter().encode(badgeId(call), BarcodeFormat.QR_CODE, 0, 0), 4));
        server.route("/badges/bar/", call -> draw(new Code128Writer().encode(badgeId(call), BarcodeFormat.CODE_128, 0, 40), 2));
    }

    private static Object badge(Call call) {
        JsonObject user = call.user();
        if (!call.keyOk() || user == null) {
            return Json.error("user", "Not Permitted");
        }
        JsonObject event = call.server.event(call.param("event_id", ""));
        JsonArray badges = new JsonArray();
        if (event != null && user.has("events") && user.getAsJsonArray("events").toString()
                .contains("\"" + Json.str(event, "id") + "\"")) {
            String id = Json.str(event, "shortName") + "-" + Json.str(user, "id");
            badges.add(Json.obj("badge_id", id,
                    "qr_code", "https://api.events.example/badges/qr/" + id + ".png",
                    "bar_code", "https://api.events.example/badges/bar/" + id + ".png"));
        }
        return Json.obj("status", "1", "data", Json.obj("badge_detail", badges));
    }

    private static String badgeId(Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        return name.replace(".png", "");
    }

    private static byte[] draw(BitMatrix matrix, int scale) {
        boolean[][] dark = new boolean[matrix.getHeight()][matrix.getWidth()];
        for (int y = 0; y < dark.length; y++) {
            for (int x = 0; x < dark[0].length; x++) {
                dark[y][x] = matrix.get(x, y);
            }
        }
        return Png.modules(dark, scale);
    }
}
