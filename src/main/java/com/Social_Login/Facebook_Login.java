/*
 * Signs the person in with Facebook as soon as the activity is created and reports the outcome to
 * the caller through the activity result. onCreate registers a callback on the shared LoginManager
 * and then starts a login that asks for public_profile and email. The login screen's answer comes
 * back through onActivityResult, which hands it to the CallbackManager so that the callback runs.
 * On success, a Graph "me" request is sent asynchronously. Every path ends in finishWith, which
 * sets the result and closes the activity.
 */
package com.Social_Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs the person in with Facebook for LoginFragment (started with "fblogin" = true). It answers
 * 1001 with the person's profile JSON in the extra "callBack", 1002 on an error and 1003 when the
 * person cancels.
 */
public class Facebook_Login extends Activity {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A response with no JSON object is answered with 1002 and no data.
                        // Otherwise the answer is 1001 with the object's text, which holds the id,
                        // name and email fields requested below.
                        finishWith(object == null ? 1002 : 1001, object == null ? null : object.toString());
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                finishWith(1003, null);
            }

            @Override
            public void onError(FacebookException error) {
                finishWith(1002, null);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered callback never runs, so the activity would stay
        // open with no result set.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void finishWith(int resultCode, String callBack) {
        Intent result = new Intent();
        // On cancel and on error the extra is still put, with a null value, so the caller reads
        // null for "callBack".
        result.putExtra("callBack", callBack);
        setResult(resultCode, result);
        finish();
    }
}
