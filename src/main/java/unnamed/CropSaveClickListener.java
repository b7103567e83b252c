/*
 * Handles the crop screen's save click by calling CropImage.save; if that throws any Exception,
 * the activity is finished instead of reporting the error.
 */
package unnamed;

import android.view.View;

import eu.janmuller.android.simplecropimage.CropImage;

public class CropSaveClickListener implements View.OnClickListener {

    final CropImage cropImage;

    public CropSaveClickListener(CropImage cropImage) {
        super();
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        try {
            CropImage.save(cropImage);
        } catch (Exception e) {
            cropImage.finish();
        }
    }

}
