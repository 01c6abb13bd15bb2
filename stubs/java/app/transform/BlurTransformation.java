/*
 * STAND-IN for the blur of the picasso transformations library, which is not served here (it
 * blurs with RenderScript): scales the picture down by the sampling and box-blurs it.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context) {
        this(context, 25, 1);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two box-blur passes on the CPU, first along rows and then along columns, replace the
        // library's RenderScript blur, so the pixels differ from what the real transformation
        // gives.
        int[] out = blur(blur(pixels, width, height, 1, width), width, height, width, 1);
        Bitmap bitmap = Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();
        return bitmap;
    }

    /* averages each pixel with its neighbours along one direction (step 1: rows, width: columns) */
    private int[] blur(int[] pixels, int width, int height, int step, int lineStep) {
        int[] out = new int[pixels.length];
        int lines = step == 1 ? height : width, length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int d = Math.max(0, i - radius); d <= Math.min(length - 1, i + radius); d++, n++) {
                    int p = pixels[line * lineStep + d * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
