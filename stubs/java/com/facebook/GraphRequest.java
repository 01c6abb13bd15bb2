/*
 * STAND-IN for the Facebook SDK's Graph requests (see login/LoginManager.java): the "me" request,
 * answered from the profile that the Facebook app handed with the token, with the fields that the
 * parameter "fields" names.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread from the handed profile without any network call, unlike the SDK,
     * which queries the Graph API; a profile that is not valid JSON gives a null object.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    JSONObject profile = new JSONObject(accessToken.profile);
                    for (String field : parameters.getString("fields", "id,name,email").split(",")) {
                        me.putOpt(field, profile.opt(field));
                    }
                } catch (JSONException e) {
                    me = null;
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
