/* STAND-IN for the Facebook SDK (see login/LoginManager.java): hears the sign-in's outcome. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
