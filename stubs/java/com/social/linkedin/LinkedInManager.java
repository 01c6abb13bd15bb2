/*
 * STAND-IN for the LinkedIn SDK's sign-in, which is not served here. login() asks the LinkedIn
 * app (an activity answering ACTION_AUTHORIZE) for the member, with request code 3672; the app's
 * answer, the member's profile as JSON in the extra "profile", comes back through
 * onActivityResult and makes the session. It makes up no key and talks to no server.
 */
package com.social.linkedin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.social.linkedin.errors.LinkedInAuthError;
import com.social.linkedin.listeners.LinkedInAuthListener;
import com.social.linkedin.scope.LinkedInScope;

import org.json.JSONException;
import org.json.JSONObject;

public final class LinkedInManager {
    public static final String ACTION_AUTHORIZE = "com.social.linkedin.AUTHORIZE";
    public static final int REQUEST_CODE = 3672;

    private static LinkedInManager instance;
    private final Session session = new Session();
    private LinkedInAuthListener listener;

    private LinkedInManager() {
    }

    public static synchronized LinkedInManager getInstance(Context context) {
        if (instance == null) {
            instance = new LinkedInManager();
        }
        return instance;
    }

    public Session getSession() {
        return session;
    }

    public void login(Activity activity, LinkedInScope scope, LinkedInAuthListener listener, boolean showGoToAppStoreDialog) {
        this.listener = listener;
        session.profile = null;
        try {
            activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).putExtra("scope", scope.toString()), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            listener.onAuthError(new LinkedInAuthError("LinkedIn app not installed"));
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        try {
            if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("profile") == null) {
                throw new JSONException("sign-in cancelled");
            }
            session.profile = new JSONObject(data.getStringExtra("profile"));
            listener.onAuthSuccess();
        } catch (JSONException e) {
            listener.onAuthError(new LinkedInAuthError(e.getMessage()));
        }
    }

    /** The signed-in member, as the LinkedIn app handed it. */
    public static final class Session {
        JSONObject profile;

        public boolean isLoggedIn() {
            return profile != null;
        }
    }
}
