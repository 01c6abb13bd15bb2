/*
 * hasPermission tells whether both PHOTO permissions are already granted, and requestPermission
 * asks for both. The answer arrives later in the activity's onRequestPermissionsResult, with the
 * same request code.
 */
package com.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions by request code. Code 1: the camera and the storage that the profile photo
 * needs.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    private static final String[] PHOTO = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasPermission(Activity activity, int requestCode) {
        // Returns false at the first permission not granted; only when both are granted does it
        // return true.
        for (String permission : PHOTO) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(int requestCode, Activity activity) {
        ActivityCompat.requestPermissions(activity, PHOTO, requestCode);
    }
}
