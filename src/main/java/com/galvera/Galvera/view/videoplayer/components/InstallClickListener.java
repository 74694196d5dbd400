/*
 * Forwards taps on the header's game button to HeaderOverlay.openGame, which chooses between the
 * store and a launch.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.view.View;

final class InstallClickListener implements View.OnClickListener
{
	final HeaderOverlay owner;

	InstallClickListener(final HeaderOverlay owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v)
	{
		this.owner.openGame();
	}
}
