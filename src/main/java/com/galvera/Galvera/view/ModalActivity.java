/*
 * Hosts the shared controller view inside a full-screen transparent RelativeLayout as a modal
 * without a title bar. onCreate builds the container and moves the controller into it, and
 * onResume passes the current configuration to the controller. onDestroy unregisters the top bar
 * from UploadSessions, detaches the views and clears the controller background. The back key hides
 * Galvera rather than finishing only this activity.
 */
package com.galvera.Galvera.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.communication.UploadSessions;

public class ModalActivity extends GalveraActivity {
	
	private RelativeLayout container = null;
	private ImageView iconView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		
		container = new RelativeLayout(this);
		ViewUtils.setBackgroundCompat(container, new ColorDrawable(Color.TRANSPARENT));
		// Clicks that reach the container itself finish the modal with result code 0 through
		// BackClickListener.
		container.setOnClickListener(new BackClickListener(this));
		this.addContentView(container, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// controller is used right after initWebView with no null check, so initWebView has to
		// leave it set.
		initWebView();
		
		RelativeLayout.LayoutParams controllerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		controller.setLayoutParams(controllerParams);
		// A view that still has a parent can't be added to another ViewGroup, so controller is
		// passed to removeFromParentLater first.
		ViewUtils.removeFromParentLater(controller);
		container.addView(controller);
	}
	
	@Override
	protected void onDestroy() {
		UploadSessions.unregisterListener(controller.overlayController.topBar);
		if (iconView != null) {
			ViewUtils.removeFromParentLater(iconView);
			iconView.setImageBitmap(null);
			iconView = null;
		}
		
		if (container != null) {
			ViewUtils.removeFromParentLater(container);
			container = null;
		}
		
		if (controller != null) {
			controller.setDisableMenuSwipe(false);
			ViewUtils.setBackgroundCompat(controller, null);
		}

		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides Galvera as a whole rather than finishing only this activity. Other keys
		// return false unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Galvera.hideGalvera();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Menu swipe stays off while this modal exists; onDestroy turns it back on.
		controller.setDisableMenuSwipe(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (getController() != null) {
			getController().onConfigurationChanged(getResources().getConfiguration());
		}
	}
}
