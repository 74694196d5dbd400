/*
 * Hosts a NativeOverlayView whose web view exposes a GalveraWebAppBridge to page scripts, and
 * hands a result back to the caller. initWebView builds the view, bridge and interface once and
 * loads the URL from the launching intent. A result stored by setResultData becomes the activity
 * result and, on finish, is also sent to any ResultReceiver the intent carried. onPause and
 * onResume cancel and restart the panel's timeout, and onDestroy tears down the bridge and web
 * view.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.widget.RelativeLayout;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.communication.social.FacebookHelper;
import com.galvera.Galvera.communication.GalveraWebAppBridge;
import com.galvera.Galvera.config.Config;

/**
 * GalveraActivity
 * This is the activity class, which contain the WebView 
 * for displaying the Galvera WebView UI.
 */
public class GalveraActivity extends Activity
{
	/**
	 * Stays RESULT_CANCELED unless setResultData runs, so a plain finish reports a cancel with
	 * null data.
	 */
	protected int resultCode = Activity.RESULT_CANCELED;
	/**
	 * resultData - data returned when the activity finishes
	 */
	public Bundle resultData = null;
	protected NativeOverlayView controller = null;
	protected GalveraWebAppBridge bridge = null;

	/**
	 * Stores the result and sets it as the activity result.
	 */
	public final void setResultData(int resultCode, Bundle resultData)
	{
		this.resultCode = resultCode;
		this.resultData = resultData;
		Intent intent = new Intent();
		// The Bundle goes under the "data" key, the same key onActivityResult reads from returned
		// intents.
		intent.putExtra("data", resultData);
		setResult(resultCode, intent);
	}
	
	private ResultReceiver getResultReceiver()
	{
		return getIntent().getParcelableExtra("GalveraResultReceiver");
	}
	
	protected final void initWebView()
	{
		// Only the first call creates these; later calls reuse them and only load the URL again.
		if (controller == null)
		{
			
			controller = new NativeOverlayView(this);
			bridge = new GalveraWebAppBridge(controller);
			// onDestroy removes the interface by this same name, so the two names must match.
			WebViewJsBridge.addInterface(controller.overlayController.webView, bridge, "everyplaynative");
			
			controller.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String defaultUrl = Config.getString("kGalveraBaseWebUrlKey") + Config.getString("kGalveraDefaultPathKey");
		// Without extras or a "url" extra, the base web URL plus the default path is loaded.
		String url = extras != null ? extras.getString("url", defaultUrl) : defaultUrl;
		controller.setUrl(url);
	}
	
	public final void finishWithResult(int resultCode, Bundle data)
	{
		setResultData(resultCode, data);
		finish();
	}
	
	public final NativeOverlayView getController()
	{
		return controller;
	}

	@Override
	public void finish()
	{
		super.finish();
		
		if (getResultReceiver() != null)
		{
			getResultReceiver().send(resultCode, resultData);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookHelper.onActivityResult(requestCode, resultCode, data);
		
		Bundle resultData = null;

		if (data != null) {
			try {
		        // Any exception while reading the extra is swallowed and leaves resultData null,
		        // so IntentLauncher still hears of the result.
		        resultData = data.getBundleExtra("data");
			} catch (Exception e) {}
		}

		IntentLauncher.deliverActivityResult(requestCode, resultCode, data, resultData);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A builder with nothing enabled yields an empty policy, which replaces any VM policy
		// already set for the process.
		StrictMode.VmPolicy policyVm = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policyVm);
		
		GalveraActivityTracker.registerCallbacks(getApplication());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (controller != null)
		{
			// Teardown detaches the view, removes the interface, destroys the bridge, then the web
			// view; nulling both fields makes a later call skip this block.
			ViewUtils.removeFromParentLater(controller);
			WebViewJsBridge.removeInterface(controller.overlayController.webView, "everyplaynative");
			
			bridge.destroy();
			
			controller.destroyWebView();

			bridge = null;
			controller = null;
		}
	}
	
	@Override
	protected void onPause()
	{
		if (controller != null)
		{
			SocialPanel overlayController = controller.overlayController;
			if (overlayController != null)
			{
				overlayController.cancelTimeout();
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (controller != null)
		{
			SocialPanel overlayController = controller.overlayController;
			if (overlayController != null)
			{
				overlayController.startTimeout();
			}
		}
	}

}
