/*
 * Robolectric tests of the sketch screen's flow: the camera or gallery request, the crop request
 * it sends, loading the cropped photo, thumbnails and the alpha slider, saving at a chosen size,
 * sharing and closing. Other apps are answered by hand: the test writes the file the camera or
 * crop screen would write, then delivers the result. loaded() gives the other tests a screen in
 * its ready state.
 */
package com.garvonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import com.test.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.ResolutionSelectListener;

@RunWith(RobolectricTestRunner.class)
public class SketchActivityTest {

	/**
	 * Opaque colour with distinct channels, so checks can tell the photo apart from grey or tinted
	 * results.
	 */
	static final int PHOTO = Color.rgb(100, 150, 200);

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Using Runnable::run as the executor runs each AsyncTask body at once on the calling
		// thread, so background work is done when each call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static SketchActivity start(String imageLocation) {
		Intent intent = new Intent().putExtra("ImageLocation", imageLocation);
		// setup runs create, start and resume, and visible attaches the window so views get a size
		// and a layout.
		return Robolectric.buildActivity(SketchActivity.class, intent).setup().visible().get();
	}

	public static Bitmap solid(int width, int height, int color) {
		// An ARGB_8888 bitmap filled with one colour, so any pixel checked has a known value.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static void writeJpeg(File file, Bitmap bitmap) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 keeps a solid colour close to exact after JPEG decoding; the asserts
			// still allow a small tolerance.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/**
	 * Reads the output Uri the screen put in the camera intent, writes the photo there as a camera
	 * app would, and delivers resultCode with no data.
	 */
	public static Intent answerCamera(SketchActivity activity, int resultCode, Bitmap photo) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), photo);
		shadowOf(activity).receiveResult(camera, resultCode, null);
		return camera;
	}

	/** The camera's photo, then the crop screen's 600x600 square, answered as those apps do. */
	public static SketchActivity loaded() throws Exception {
		SketchActivity activity = start("from_camera");
		answerCamera(activity, Activity.RESULT_OK, solid(800, 500, PHOTO));
		// The crop request follows the camera result. Its image-path is overwritten with a 600x600
		// square, as CropImage's save would do, and the same path comes back with RESULT_OK.
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		String path = crop.getStringExtra("image-path");
		writeJpeg(new File(path), solid(600, 600, PHOTO));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", path));
		// Runs whatever the result handling posted, so the loaded state is complete on return.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Compares only RGB, each channel within the tolerance, since a JPEG round trip shifts
	 * channels slightly; alpha is ignored.
	 */
	public static void assertColor(int expected, int actual, int tolerance) {
		assertEquals(Color.red(expected), Color.red(actual), tolerance);
		assertEquals(Color.green(expected), Color.green(actual), tolerance);
		assertEquals(Color.blue(expected), Color.blue(actual), tolerance);
	}

	@Test
	public void cameraPhotoGoesToTheSquareCrop() throws Exception {
		SketchActivity activity = start("from_camera");
		Intent camera = answerCamera(activity, Activity.RESULT_OK, solid(800, 500, PHOTO));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// The crop screen works on the very file the camera wrote.
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), crop.getStringExtra("image-path"));
		// Asks for a 1:1 box scaled to 600x600.
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		assertEquals(600, crop.getIntExtra("outputX", 0));
		assertEquals(600, crop.getIntExtra("outputY", 0));

		// A cancelled camera ends the sketch screen.
		SketchActivity cancelled = start("from_camera");
		answerCamera(cancelled, Activity.RESULT_CANCELED, solid(800, 500, PHOTO));
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void galleryPhotoIsCopiedForTheCrop() throws Exception {
		SketchActivity activity = start("from_gallery");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The crop's path must decode to an image of the picked width, 300.
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		writeJpeg(picked, solid(300, 200, PHOTO));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		Bitmap copy = BitmapFactory.decodeFile(crop.getStringExtra("image-path"));
		assertEquals(300, copy.getWidth());

		// Cancelling the pick also ends the screen.
		SketchActivity cancelled = start("from_gallery");
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void croppedPhotoLoadsWithItsGrayCopyAndThumbs() throws Exception {
		SketchActivity activity = loaded();
		Bitmap shown = ((BitmapDrawable) SketchActivity.getSketchImage(activity).getDrawable()).getBitmap();
		// The cropped square is shown, and its centre pixel is within 3 of each PHOTO channel.
		assertColor(PHOTO, shown.getPixel(300, 300), 3);
		// The strip's adapter holds 37 thumbnail entries.
		assertEquals(37, SketchActivity.getThumbList(activity).getAdapter().getCount());
		activity.onItemClick(null, null, 1, 0);
		SeekBar seekBar = SketchActivity.getAlphaSeekBar(activity);
		seekBar.setProgress(0);
		activity.onStopTrackingTouch(seekBar);
		// With thumbnail 1 chosen and the slider at 0, the centre must be grey, within 5 of
		// rgb(135,135,135) per channel.
		assertColor(Color.rgb(135, 135, 135), SketchActivity.getResultBitmap(activity).getPixel(300, 300), 5);
	}

	@Test
	public void thumbLaysItsTextureAndFirstItemShowsThePhoto() throws Exception {
		SketchActivity activity = loaded();
		activity.onItemClick(null, null, 1, 0);
		int pixel = SketchActivity.getResultBitmap(activity).getPixel(300, 300);
		// Thumbnail 1's texture tints the centre: red above 150 and blue below 120, unlike PHOTO's
		// red 100 and blue 200.
		assertTrue(Color.red(pixel) > 150);
		assertTrue(Color.blue(pixel) < 120);
		SeekBar seekBar = SketchActivity.getAlphaSeekBar(activity);
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		assertTrue(seekBar.isEnabled());
		// The slider is shown and enabled, and starts at 128 for a texture.
		assertEquals(128, seekBar.getProgress());

		// Position 0 shows the original bitmap itself, and the slider is hidden and disabled.
		activity.onItemClick(null, null, 0, 0);
		assertEquals(SketchActivity.getOriginalBitmap(activity),
				((BitmapDrawable) SketchActivity.getSketchImage(activity).getDrawable()).getBitmap());
		assertEquals(View.INVISIBLE, seekBar.getVisibility());
		assertFalse(seekBar.isEnabled());
	}

	@Test
	public void sliderReleaseRedrawsFromTheGrayCopy() throws Exception {
		SketchActivity activity = loaded();
		activity.onItemClick(null, null, 1, 0);
		SeekBar seekBar = SketchActivity.getAlphaSeekBar(activity);
		seekBar.setProgress(255);
		activity.onStopTrackingTouch(seekBar);
		int full = SketchActivity.getResultBitmap(activity).getPixel(300, 300);
		activity.onStopTrackingTouch(seekBar);
		// Releasing twice at 255 gives the same pixel, so each release draws afresh instead of
		// layering on the previous result.
		assertEquals(full, SketchActivity.getResultBitmap(activity).getPixel(300, 300));
		seekBar.setProgress(0);
		activity.onStopTrackingTouch(seekBar);
		// At 0 the result differs from the full-strength one.
		assertNotEquals(full, SketchActivity.getResultBitmap(activity).getPixel(300, 300));
	}

	@Test
	public void saveWritesTheChosenSizeAndScansIt() throws Exception {
		SketchActivity activity = loaded();
		File folder = new File(Environment.getExternalStorageDirectory(), "GarvoNia");
		// A plain file where the output folder should be makes the save fail: a failure toast and
		// nothing scanned.
		assertTrue(folder.createNewFile());
		activity.findViewById(R.id.save_btn).performClick();
		// Item 0 of the size dialog is 800.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		// With that file removed, the same save succeeds.
		assertTrue(folder.delete());

		activity.findViewById(R.id.save_btn).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The size choices offered, in order.
		assertArrayEquals(new CharSequence[] { "800", "1200", "1600", "2000" }, dialog.getItems());
		dialog.clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
		// Item 0 saves an 800x800 image from the 600x600 square; the file is scanned and its path
		// ends the toast.
		assertEquals(800, bitmap.getWidth());
		assertEquals(800, bitmap.getHeight());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getPath()));
	}

	@Test
	public void lowMemoryRefusesTheLargestSize() throws Exception {
		SketchActivity activity = loaded();
		String[] values = { "800", "1200", "1600", "2000" };
		// Calls the listener directly with 13f and item 3 (2000). Before a thumbnail is chosen
		// this must refuse with the memory toast and create no folder; after thumbnail 1 the same
		// call saves one file.
		new ResolutionSelectListener(activity, values, 13f).onClick(null, 3);
		assertEquals(activity.getString(R.string.memoryIssue), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "GarvoNia").exists());
		activity.onItemClick(null, null, 1, 0);
		new ResolutionSelectListener(activity, values, 13f).onClick(null, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "GarvoNia").listFiles().length);
	}

	@Test
	public void shareSendsAJpegAndItsReturnClosesTheDialog() throws Exception {
		SketchActivity activity = loaded();
		activity.findViewById(R.id.share_btn).performClick();
		assertTrue(SketchActivity.getProgressDialog(activity).isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(BitmapFactory.decodeFile(stream.getPath()));
		// The chooser's return dismisses the dialog.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertFalse(SketchActivity.getProgressDialog(activity).isShowing());
	}

	@Test
	public void backUpAndMissingCardCloseTheScreen() throws Exception {
		SketchActivity back = loaded();
		// The back button and the home menu item each finish the screen.
		back.findViewById(R.id.back_btn).performClick();
		assertTrue(back.isFinishing());

		SketchActivity up = loaded();
		shadowOf(up).clickMenuItem(android.R.id.home);
		assertTrue(up.isFinishing());

		// Without external storage the screen shows no_sdcard and finishes at start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SketchActivity noCard = start("from_camera");
		assertEquals(noCard.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertTrue(noCard.isFinishing());
	}

}
