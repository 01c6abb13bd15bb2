package com.utils;

/**
 * View helpers of the sign-in screen; LoginFragment only creates one.
 */
public final class ViewUtil {
}
