/*
 * Wraps one public Gson field that is null until assigned.
 */
package com.utils;

import com.google.gson.Gson;

/**
 * Holds the Gson that turns a list into the JSON kept in the preferences.
 */
public final class GsonHolder {

    public Gson gson;

    public GsonHolder() {
    }
}
