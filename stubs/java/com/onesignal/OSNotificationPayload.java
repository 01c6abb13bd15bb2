/* STAND-IN for OneSignal's OSNotificationPayload (3.x field names); see OneSignal.java. */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("body", body);
            json.put("additionalData", additionalData);
            // Unlike the SDK, a "title" in additionalData replaces the title here.
            if (additionalData != null && additionalData.has("title")) {
                json.put("title", additionalData.getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
