/* STAND-IN for the Facebook SDK (see login/LoginManager.java): hands the Facebook app's answer on. */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return LoginManager.getInstance()::onActivityResult;
        }
    }
}
