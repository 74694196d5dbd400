/*
 * Loading spinner for the INIT and BUFFERING states: the inherited state list is cleared and only
 * these two are registered. The spinner is a ProgressBar built in code rather than inflated. It is
 * centred in the player and returned as the content view under the name "loadingspinner".
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayerComponent;

public final class LoadingOverlay extends VideoPlayerComponent
{
	private ProgressBar	spinner;

	public LoadingOverlay(final Context context)
	{
		super(context);

		this.states.clear();
		this.registerState(GalveraGenericVideoPlayerView.PlayerState.INIT);
		this.registerState(GalveraGenericVideoPlayerView.PlayerState.BUFFERING);

		this.spinner = new ProgressBar(context);
		final RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.spinner.setLayoutParams(spinnerParams);
	}

	@Override
	public final View getContentView()
	{
		return this.spinner;
	}

	@Override
	public final String getComponentName()
	{
		return "loadingspinner";
	}
}
