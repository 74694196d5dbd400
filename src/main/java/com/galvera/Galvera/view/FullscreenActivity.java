/*
 * Activity that requests a full-screen window without a title, builds the web view and shows the
 * shared controller view. Back is taken over to hide Galvera, and each resume passes the current
 * configuration to the controller.
 */
package com.galvera.Galvera.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galvera.Galvera.Galvera;

/**
 * The full-screen social hub: the same overlay as ModalActivity, filling a full-screen window
 * without a title bar. The only activity where the page's set_fullscreen acts.
 */
public class FullscreenActivity extends GalveraActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initWebView();
		setContentView(controller);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides Galvera as a whole, as in ModalActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Galvera.hideGalvera();
			// Returning true consumes the key, so the default Back handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getController() != null) {
			// Re-applied on every resume, so a configuration change made while the activity was in
			// the background reaches the controller.
			getController().onConfigurationChanged(getResources().getConfiguration());
		}
	}
}
