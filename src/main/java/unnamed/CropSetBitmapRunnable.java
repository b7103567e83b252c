/*
 * Holds a crop screen and a bitmap and, when run, stores the bitmap through CropImage.setBitmap,
 * so the assignment can be posted and done later.
 */
package unnamed;

import android.graphics.Bitmap;

import eu.janmuller.android.simplecropimage.CropImage;

public class CropSetBitmapRunnable implements Runnable {

    final CropImage cropImage;
    final Bitmap bitmap;
    
    public CropSetBitmapRunnable(CropImage cropImage, Bitmap bitmap) {
        super();
        this.cropImage = cropImage;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        CropImage.setBitmap(cropImage, bitmap);
    }

}
