/*
 * One helper that turns a bitmap with a rotation matrix; createBitmap sizes the result to the
 * turned bounds and filters the pixels.
 */
package eu.janmuller.android.simplecropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Util {

    /**
     * Returns a new bitmap turned by the given degrees; 90 and -90 swap width and height.
     */
    public static Bitmap rotateImage(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
