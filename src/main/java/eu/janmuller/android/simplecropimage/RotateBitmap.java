/*
 * Holds one bitmap unchanged; the crop view reads it back through getBitmap to build its fitting
 * matrix.
 */
package eu.janmuller.android.simplecropimage;

import android.graphics.Bitmap;

/**
 * The bitmap as the crop view shows it.
 */
public class RotateBitmap {

    private final Bitmap bitmap;

    public RotateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
