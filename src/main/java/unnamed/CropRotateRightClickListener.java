/*
 * On click, replaces the crop bitmap with the result of Util.rotateImage by 90 degrees, rebuilds
 * the image view around the new bitmap and reruns face detection so highlights match the rotated
 * image.
 */
package unnamed;

import android.view.View;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.RotateBitmap;
import eu.janmuller.android.simplecropimage.Util;

public class CropRotateRightClickListener implements View.OnClickListener {

    final CropImage cropImage;

    public CropRotateRightClickListener(CropImage cropImage) {
        super();
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        CropImage.setBitmap(cropImage, Util.rotateImage(CropImage.getBitmap(cropImage), 90));

        // The bitmap is read again after setBitmap, so the view shows the rotated one.
        RotateBitmap rotateBitmap = new RotateBitmap(CropImage.getBitmap(cropImage));
        CropImage.getImageView(cropImage).setImageRotateBitmapResetBase(rotateBitmap, true);
        cropImage.faceDetection.run();
    }

}
