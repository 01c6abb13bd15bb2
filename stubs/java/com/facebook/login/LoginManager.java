/*
 * STAND-IN for the Facebook SDK's sign-in, which is not served here. logInWithReadPermissions()
 * asks the Facebook app (an activity answering ACTION_LOGIN) for the person, for result; the
 * app's answer (the extra "profile", the person's profile as JSON, with its "token") reaches the
 * registered callback through CallbackManager.onActivityResult. It makes up no key and talks to
 * no server: GraphRequest answers from the profile that the app handed over.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 4651;

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The manager argument is ignored in this stub, whereas the SDK registers the callback
        // with that manager.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("permissions", String.join(",", permissions)), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no activity answering ACTION_LOGIN this stub reports an error, where the SDK's
            // default sign-in falls back to a web login.
            callback.onError(new FacebookException("Facebook app not installed"));
        }
    }

    /** The Facebook app's answer. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("profile") == null) {
            callback.onError(new FacebookException("no answer from the Facebook app"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("profile"))));
        }
        return true;
    }
}
