/*
 * Fixes BlurTransformation's two numeric arguments at 2 and 2, so every instance blurs the same
 * way.
 */
package com.utils;

import android.content.Context;

import app.transform.BlurTransformation;

/**
 * A picture blurred to lie behind the profile photo (the drawer's header).
 */
public class BackgroundTransform extends BlurTransformation {

    public BackgroundTransform(Context context) {
        super(context, 2, 2);
    }
}
