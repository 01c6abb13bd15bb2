/* STAND-IN for OneSignal's OSNotification (3.x field names); see OneSignal.java. */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    public boolean isAppInFocus;
    public boolean shown;
    public int androidNotificationId;
    public OSNotificationPayload payload = new OSNotificationPayload();

    /**
     * The 3.x SDK's toJSONObject also writes displayType and groupedNotifications.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("isAppInFocus", isAppInFocus);
            json.put("shown", shown);
            json.put("androidNotificationId", androidNotificationId);
            json.put("payload", payload.toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
