/*
 * Each method takes the result Intent of one ImageChooser request, puts the bitmap in the given
 * view and returns it.
 */
package com.picker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture that ImageChooser brought back and returns it.
 */
public final class ImageResultHelper {
    private ImageResultHelper() {
    }

    /** The camera's picture, from the extra "data". */
    public static Bitmap handleCameraResult(Intent data, ImageView view, Context context) {
        // With no output Uri asked for, the camera returns only a small thumbnail in this extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        view.setImageBitmap(photo);
        return photo;
    }

    /** The picked picture, read from its Uri. */
    public static Bitmap handleGalleryResult(Intent data, ImageView view, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(data.getData());
        // decodeStream returns null for data it cannot decode, and that null is then set on the
        // view and returned.
        Bitmap photo = BitmapFactory.decodeStream(in);
        in.close();
        view.setImageBitmap(photo);
        return photo;
    }
}
