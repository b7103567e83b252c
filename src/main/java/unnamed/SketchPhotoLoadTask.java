package unnamed;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.view.View;

import com.garvonia.ProcessProfilePhotoTask;
import com.garvonia.SketchActivity;
import com.garvonia.SketchAdapter;

/**
 * Shows the processed photo once the background step finishes, then rebuilds the effect list
 * around it.
 */
public class SketchPhotoLoadTask extends ProcessProfilePhotoTask {
    
    @Override
    protected void onPostExecute(Object thumb) {
        // The cast assumes the background step produced a Bitmap.
        displayBitmap((Bitmap) thumb);
    }
    
    final SketchActivity activity;

    public SketchPhotoLoadTask(SketchActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected void displayBitmap(Bitmap thumb) {
        SketchActivity.setSourceBitmap(activity, thumb);
        SketchActivity.setSketchAdapter(activity, new SketchAdapter(activity, SketchActivity.adapterItems(), true, SketchActivity.mainBitmap(activity)));
        SketchActivity.effectList(activity).setAdapter(SketchActivity.sketchAdapter(activity));
        SketchActivity.setFilteredBitmap(activity, SketchActivity.applyColorMatrix(activity, thumb, new ColorMatrix(),
                SketchActivity.defaultEffect()));
        SketchActivity.imageView(activity).setImageBitmap(SketchActivity.mainBitmap(activity));
        // The button starts hidden and disabled. ResolutionSelectListener and SaveImageTask read
        // its enabled state to choose the memory limit and the source bitmap.
        SketchActivity.effectButton(activity).setVisibility(View.INVISIBLE);
        SketchActivity.effectButton(activity).setEnabled(false);

        System.gc();
    }

}
