/*
 * Gives subclasses one menu rule: the home item finishes the screen and reports the event handled,
 * while every other item falls through to the default handling.
 */
package com.base;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Activity base of the app's screens: the action bar's Up closes the screen, back to the one
 * below it.
 */
public class BaseActivity extends Activity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
