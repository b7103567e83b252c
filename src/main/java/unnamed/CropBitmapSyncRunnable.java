/*
 * Blocks the calling thread while UI work runs: it reads the crop bitmap, posts a
 * CropBitmapUiRunnable holding that bitmap and a one-count latch to the crop handler, waits on the
 * latch, then runs face detection.
 */
package unnamed;

import android.graphics.Bitmap;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.concurrent.CountDownLatch;

public class CropBitmapSyncRunnable implements Runnable {

    final CropImage cropImage;

    public CropBitmapSyncRunnable(CropImage cropImage) {
        super();
        this.cropImage = cropImage;
    }

    @Override
    public void run() {
        final CountDownLatch latch = new CountDownLatch(1);
        final Bitmap b = CropImage.getBitmap(cropImage);
        CropImage.getHandler(cropImage).post(new CropBitmapUiRunnable(this, b, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Detection starts only after the latch has been released, so the posted work comes first.
        cropImage.faceDetection.run();
    }

}
