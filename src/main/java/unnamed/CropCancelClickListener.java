/*
 * Handles the crop screen's cancel click by setting RESULT_CANCELED and then finishing the
 * activity, so the caller sees a cancellation.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import eu.janmuller.android.simplecropimage.CropImage;

public class CropCancelClickListener implements View.OnClickListener {

    final CropImage cropImage;

    public CropCancelClickListener(CropImage cropImage) {
        super();
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        cropImage.setResult(Activity.RESULT_CANCELED);
        cropImage.finish();
    }

}
