package unnamed;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.view.View;

import com.garvonia.ProcessProfilePhotoTask;
import com.garvonia.SketchActivity;
import com.garvonia.SketchAdapter;

/**
 * Shows the processed photo once the background step finishes, then rebuilds the thumb list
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
        SketchActivity.setOriginalBitmap(activity, thumb);
        SketchActivity.setThumbAdapter(activity, new SketchAdapter(activity, SketchActivity.getThumbIds(), true, SketchActivity.getOriginalBitmap(activity)));
        SketchActivity.getThumbList(activity).setAdapter(SketchActivity.getThumbAdapter(activity));
        SketchActivity.setBottomBitmap(activity, SketchActivity.filterBitmap(activity, thumb, new ColorMatrix(),
                SketchActivity.getSketchMatrix()));
        SketchActivity.getSketchImage(activity).setImageBitmap(SketchActivity.getOriginalBitmap(activity));
        // The slider starts hidden and disabled. ResolutionSelectListener and SaveImageTask read
        // its enabled state to choose the memory limit and the source bitmap.
        SketchActivity.getAlphaSeekBar(activity).setVisibility(View.INVISIBLE);
        SketchActivity.getAlphaSeekBar(activity).setEnabled(false);

        System.gc();
    }

}
