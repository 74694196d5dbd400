/*
 * Runnable that looks up the player's component named bottombar and turns off its content view.
 */
package com.galvera.Galvera.view.videoplayer;

import android.view.View;

import com.galvera.Galvera.view.videoplayer.components.BottomBarOverlay;

/**
 * Disables and dims the bottom bar while a video loads; EnableBottomBarTask undoes it once
 * playback has started.
 */
final class DisableBottomBarTask implements Runnable
{
	final EventsOverlay	overlay;

	DisableBottomBarTask(final EventsOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public final void run()
	{
		final BottomBarOverlay bar = (BottomBarOverlay) this.overlay.videoPlayer.getComponent("bottombar");
		// A missing bar or content view makes this run a no-op.
		if(bar != null)
		{
			final View container = bar.contentView;
			if(container != null)
			{
				container.setEnabled(false);
				// Half opacity marks the bar as unavailable while it is disabled.
				container.setAlpha(0.5f);
			}
		}
	}
}
