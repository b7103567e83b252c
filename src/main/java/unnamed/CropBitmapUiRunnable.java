/*
 * Main-thread half of a handoff. It is built with the latch a background runnable waits on,
 * replaces the view's bitmap and drops its boxes, then counts the latch down so that thread can go
 * on.
 */
package unnamed;

import android.graphics.Bitmap;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.RotateBitmap;

import java.util.concurrent.CountDownLatch;

/**
 * On the main thread, shows the crop screen's bitmap fitted to its view, then releases the thread
 * that waits on the latch.
 */
public class CropBitmapUiRunnable implements Runnable {

    final CropBitmapSyncRunnable syncRunnable;
    final Bitmap bitmap;
    final CountDownLatch latch;

    public CropBitmapUiRunnable(CropBitmapSyncRunnable syncRunnable, Bitmap bitmap, CountDownLatch latch) {
        super();
        this.syncRunnable = syncRunnable;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public void run() {
        CropImage.getImageView(syncRunnable.cropImage).setImageRotateBitmapResetBase(new RotateBitmap(bitmap), true);
        // Counted down only after the view has been set, so the waiting thread resumes with the
        // new image already in place.
        latch.countDown();
    }

}
