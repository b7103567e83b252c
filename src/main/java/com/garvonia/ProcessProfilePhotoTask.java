/*
 * Runs BitmapFactory.decodeFile on a worker thread for the first file given to execute; the result
 * is null when decoding fails.
 */
package com.garvonia;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * Decodes the given photo file into a Bitmap in the background; subclasses show it in
 * onPostExecute.
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, Void, Object> {

	@Override
	protected Object doInBackground(File... params) {
		return BitmapFactory.decodeFile(params[0].getPath());
	}
}
