/*
 * Both checks treat null and "" as empty; a string of spaces has a length above zero and counts as
 * not empty.
 */
package com.utils;

/**
 * Null-safe checks for strings.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
