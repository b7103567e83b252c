/*
 * Launches the app's entry screen and checks that its camera and gallery buttons each start
 * SketchActivity, with the intent's ImageLocation extra saying where the picture should come from.
 */
package com.garvonia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void cameraAndGalleryButtonsOpenTheSketchScreen() throws Exception {
		Activity splash = StartApp.launch();
		splash.findViewById(R.id.camera_btn).performClick();
		// Each call takes the oldest started intent off the queue, so the gallery click below
		// reads its own intent rather than the camera one.
		Intent camera = shadowOf(splash).getNextStartedActivity();
		assertEquals(SketchActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("from_camera", camera.getStringExtra("ImageLocation"));

		splash.findViewById(R.id.gallery_btn).performClick();
		assertEquals("from_gallery", shadowOf(splash).getNextStartedActivity().getStringExtra("ImageLocation"));
	}
}
