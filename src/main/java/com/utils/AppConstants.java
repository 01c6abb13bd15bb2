/*
 * Server paths are appended to BASE_URL, which ends with "/". The three numbers are equal, so a
 * list that reaches MIN_LIST_SIZE holds exactly one full page.
 */
package com.utils;

/**
 * Constants shared by the screens that talk to the API server.
 */
public final class AppConstants {
    private AppConstants() {
    }

    public static final String BASE_URL = "https://api.events.example/";
    /* rows asked for in one page of a list */
    public static final int PAGE_SIZE = 30;
    public static final int MAX_RESULTS = 30;
    /* a list pages on only once it holds a full page */
    public static final int MIN_LIST_SIZE = 30;
}
