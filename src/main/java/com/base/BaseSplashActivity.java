/*
 * Entry screen that sends both buttons to one click handler, which starts the sketch screen and
 * tells it through the ImageLocation extra where its photo comes from.
 */
package com.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvonia.SketchActivity;
import com.test.R;

/**
 * Start screen: the app's name and two buttons that open the sketch screen with the photo taken
 * from the camera or picked from the gallery.
 */
public class BaseSplashActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		findViewById(R.id.gallery_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SketchActivity.class);
		// Any clicked view other than camera_btn sends from_gallery, and only the two buttons are
		// registered as sources of clicks here.
		intent.putExtra("ImageLocation", v.getId() == R.id.camera_btn ? "from_camera" : "from_gallery");
		startActivity(intent);
	}
}
