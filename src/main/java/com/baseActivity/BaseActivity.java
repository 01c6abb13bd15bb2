/*
 * Subclasses of AppCompatActivity share this base, so every screen keeps the single foreground
 * flag on the AppController singleton current and can turn a Volley error into a message for the
 * user.
 */
package com.baseActivity;

import android.support.v7.app.AppCompatActivity;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Base of the app's activities: keeps AppController.appInForeground and gives the text that a
 * screen shows for a failed request.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set after super.onResume and cleared before super.onPause, so it is true
        // only while a screen is resumed. When one screen opens another, the old screen's onPause
        // clears it and the new screen's onResume sets it again.
        AppController.getInstance().appInForeground = true;
    }

    @Override
    protected void onPause() {
        AppController.getInstance().appInForeground = false;
        super.onPause();
    }

    /* the text shown for a failed request */
    public static String getErrorMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Connection timed out. Please try again.";
        } else if (error instanceof NetworkError) {
            return "No Internet connection.";
        } else if (error instanceof AuthFailureError) {
            return "Authentication failed. Please sign in again.";
        } else if (error instanceof ServerError) {
            return "Server is not responding. Please try again later.";
        } else if (error instanceof ParseError) {
            return "Unexpected answer from the server.";
        }
        // This is also reached for a null error or an unlisted VolleyError type. NoConnectionError
        // extends NetworkError, so it gets the no-Internet text.
        return "Something went wrong. Please try again.";
    }
}
