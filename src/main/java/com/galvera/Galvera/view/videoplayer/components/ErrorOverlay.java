/*
 * Error indicator shown only in the ERROR state. The constructor clears the inherited state list,
 * registers ERROR alone, inflates the error layout centred in the player, then calls initView.
 * Other components find it through the name "errorindicator".
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayerComponent;

public final class ErrorOverlay extends VideoPlayerComponent
{
	private View	errorView;

	public ErrorOverlay(final Context context)
	{
		super(context);

		this.states.clear();
		this.registerState(GalveraGenericVideoPlayerView.PlayerState.ERROR);

		this.errorView = this.inflateLayout(R.layout.galvera_video_error);
		final RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		errorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.errorView.setLayoutParams(errorParams);

		this.initView();
	}

	@Override
	public final View getContentView()
	{
		return this.errorView;
	}

	@Override
	public final String getComponentName()
	{
		return "errorindicator";
	}
}
