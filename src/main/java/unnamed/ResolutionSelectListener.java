/*
 * Dialog click handler that parses the chosen entry of sizeValues into a pixel size and starts
 * SaveImageTask with it. A size of 2000 is refused with a memory toast when freeMemory is under a
 * limit that depends on whether the alpha slider is enabled. Other sizes are never checked.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garvonia.SketchActivity;
import com.test.R;

public class ResolutionSelectListener implements DialogInterface.OnClickListener {

    final SketchActivity activity;
    final String[] sizeValues;
    /**
     * Fixed when the listener is built, not measured at click time; a value of 13 blocks 2000 only
     * while the slider is disabled.
     */
    final float freeMemory;
    
    public ResolutionSelectListener(SketchActivity activity,
            String[] sizeValues, float freeMemory) {
        super();
        this.activity = activity;
        this.sizeValues = sizeValues;
        this.freeMemory = freeMemory;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped entry, so sizeValues must hold integer strings in
        // dialog order; otherwise parseInt throws NumberFormatException.
        int selectedSize = Integer.parseInt(sizeValues[which]);
        if (SketchActivity.getAlphaSeekBar(activity).isEnabled()) {

            // With the slider enabled, size 2000 is refused below a threshold of 12. Otherwise the
            // limit is 14.
            if (selectedSize == 2000 && freeMemory < 12) {
                Toast.makeText(activity, R.string.memoryIssue,
                        Toast.LENGTH_LONG).show();
            } else {
                new SaveImageTask(activity).execute(selectedSize);
            }

        } else {
            if (selectedSize == 2000 && freeMemory < 14) {

                Toast.makeText(activity, R.string.memoryIssue,
                        Toast.LENGTH_LONG).show();
            } else {
                new SaveImageTask(activity).execute(selectedSize);
            }
        }
    }
}
