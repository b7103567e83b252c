package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garvonia.SketchActivity;
import com.test.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Scales the current image to a square of the given size and writes it as a JPEG into GarvoNia
 * on external storage.
 */
public class SaveImageTask extends AsyncTask<Integer, Void, Void> {

    final SketchActivity activity;
    SaveImageTask(SketchActivity activity) {
        super();
        this.activity = activity;
    }

    private boolean useFilteredSource;
    String savedPath;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SketchActivity.setProgressDialog(activity, ProgressDialog
                .show(activity, null, activity.getString(R.string.saving)));
        // This is read on the UI thread before the background step runs. When it is true,
        // the result bitmap is saved; otherwise the original bitmap is saved.
        useFilteredSource = SketchActivity.getAlphaSeekBar(activity).isEnabled();
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return saveImage(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSaveFinished(result);
    }

    protected Void saveImage(Integer... params) {
        int selectedSize = params[0];
        File sd = new File(Environment.getExternalStorageDirectory()
                + "/GarvoNia/");
        // The result is not checked. An existing folder is fine, and a failed create shows up as
        // FileNotFoundException below.
        sd.mkdir();

        Calendar c = Calendar.getInstance();
        // The name relies on the millisecond timestamp, so two saves in the same millisecond would
        // share a file.
        File myImagesFilePath = new File(sd, "photo_sketch_"
                + c.getTimeInMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            System.gc();
            Bitmap scaledBitmap;
            if (useFilteredSource) {
                // Width and height both become selectedSize, so a non-square source is stretched.
                scaledBitmap = Bitmap.createScaledBitmap(
                        SketchActivity.getResultBitmap(activity), selectedSize, selectedSize, true);
                out = new FileOutputStream(myImagesFilePath);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            } else {
                scaledBitmap = Bitmap.createScaledBitmap(SketchActivity.getOriginalBitmap(activity),
                        selectedSize, selectedSize, true);
                out = new FileOutputStream(myImagesFilePath);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();
            scaledBitmap.recycle();
            System.gc();
            // Set only after a complete write. On failure it stays null.
            savedPath = myImagesFilePath.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(SketchActivity.getLogTag(), "Error==" + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(SketchActivity.getLogTag(), "Error==" + e);
                }
            }
        }
        return null;
    }

    protected void onSaveFinished(Void result) {
        // Calls AsyncTask's default onPostExecute, not this class's override.
        super.onPostExecute(result);
        // The media scan runs only while the dialog is still showing and a file was written. The
        // toast is shown either way, naming the file or the failure.
        if (SketchActivity.getProgressDialog(activity).isShowing()) {
            SketchActivity.getProgressDialog(activity).dismiss();
            if (savedPath != null) {
                MediaScannerConnection.scanFile(activity,
                        new String[] { savedPath }, null, new SaveScanCompletedListener(this));
            }
        }
        Toast.makeText(activity, savedPath != null ? activity.getString(R.string.file_saved_at) + savedPath
                : activity.getString(R.string.save_failed), Toast.LENGTH_LONG).show();
    }
}
