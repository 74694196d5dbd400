/*
 * Posted to the main handler by EventsOverlay once playback starts, it re-enables the player's
 * "bottombar" component and restores it to full opacity; a missing bar or content view makes it a
 * no-op.
 */
package com.galvera.Galvera.view.videoplayer;

import android.view.View;

import com.galvera.Galvera.view.videoplayer.components.BottomBarOverlay;

final class EnableBottomBarTask implements Runnable
{
	final EventsOverlay	overlay;

	EnableBottomBarTask(final EventsOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public final void run()
	{
		final BottomBarOverlay bar = (BottomBarOverlay) this.overlay.videoPlayer.getComponent("bottombar");
		if(bar != null)
		{
			final View container = bar.contentView;
			if(container != null)
			{
				container.setEnabled(true);
				container.setAlpha(1.0f);
			}	
		}
	}
}
