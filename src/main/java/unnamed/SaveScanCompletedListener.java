/*
 * Media-scan callback that writes the scanned file's path and the Uri the scanner returned to the
 * info log, under the tag SketchActivity provides.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.garvonia.SketchActivity;

/**
 * Logs the media scan of a saved image.
 */
public class SaveScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final SaveImageTask task;

    public SaveScanCompletedListener(SaveImageTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i(SketchActivity.getLogTag(), "Scanned " + path + " -> uri=" + uri);
    }
}
