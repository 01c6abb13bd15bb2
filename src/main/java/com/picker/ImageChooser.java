/*
 * Opens a two-item dialog and, depending on the choice, starts the camera or the gallery picker
 * for a result. The activity's onActivityResult later receives CAMERA or GALLERY as the request
 * code.
 */
package com.picker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.app.res.AppResources;

/**
 * Lets the person take a photo (result 1016, the picture in the extra "data") or pick one from
 * the gallery (result 1017, its Uri). The result goes to the activity that context is.
 */
public final class ImageChooser {
    /**
     * Request codes that come back in onActivityResult; the two must differ so the results can be
     * told apart.
     */
    public static final int CAMERA = 1016;
    public static final int GALLERY = 1017;

    private ImageChooser() {
    }

    /**
     * context is cast to Activity only when an item is tapped, so passing any other Context fails
     * with a ClassCastException at that moment.
     */
    public static void showChooser(final Context context) {
        new AlertDialog.Builder(context, AppResources.Style.AppCompatAlertDialogStyle)
                .setTitle("Profile photo")
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index: 0 is "Camera", and any other index opens the
                        // gallery.
                        if (which == 0) {
                            ((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
                        } else {
                            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
                        }
                    }
                })
                .show();
    }
}
