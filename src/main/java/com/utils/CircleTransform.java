package com.utils;

import app.transform.CropCircleTransformation;

/**
 * A picture cropped to a circle (profile photos).
 */
public class CircleTransform extends CropCircleTransformation {
}
